/*
 * Collects replies to UDP requests that UdpProxyClient senders registered on a shared selector,
 * and writes them back into the VPN as IPv4/UDP packets. This thread polls the selector with
 * selectNow, cancels each ready key and queues its channel together with the 28-byte request
 * header attached at registration. Four ChannelResponseHandler workers take those pairs and build
 * a reply header from the stored request header. Each worker reads every waiting datagram, fixes
 * lengths and checksums, passes each packet to vpnService, then closes the channel. The runned
 * flag, cleared by shutdown, stops this thread and the workers.
 */
package com.dalrano.vpn.udp;

import android.annotation.SuppressLint;
import android.util.Log;

import com.dalrano.vpn.BinaryUtils;
import com.dalrano.vpn.TcpIpUtils;
import com.dalrano.vpn.VpnServiceImpl;
import com.ixrolix.awax.PacketsRepository;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.dalrano.vpn.udp.UdpUtils.UDP_CHANNELS_CNT;
import static com.dalrano.vpn.udp.UdpUtils.UDP_DATA_OFFSET;
import static com.dalrano.vpn.udp.UdpUtils.closeSilent;

@SuppressLint("LogNotTimber")
class UdpResponsesHandler extends Thread {
    private static final String TAG = "UdpResponsesHandler";

    /**
     * Size of the UDP header; the UDP length field counts these bytes plus the payload.
     */
    private static final int UDP_HEADER_SIZE = 8;

    /**
     * Numbers workers across all instances, for their thread names.
     */
    private static int COUNTER = 0;

    /**
     * Turns out into a reply header for len payload bytes; for example, len 100 gives a total of
     * 128 and a UDP length of 108, with the TcpIpUtils checksum field zeroed.
     */
    public static void buildUdpPacket(ByteBuffer out, int len) {
        TcpIpUtils.buildGenericResponseForTcpOrUdpRequest(out, UDP_DATA_OFFSET + len);
        UdpUtils.length.setValue(out, BinaryUtils.toUnsignedShort(len + UDP_HEADER_SIZE));
        TcpIpUtils.checksum.setValue(out, BinaryUtils.ZERO_ZERO);
    }

    /**
     * Builds a reply header from the request bytes, then copies data in right after it at
     * UDP_DATA_OFFSET.
     */
    public static byte[] buildUdpPacket(ByteBuffer requestPacket, byte[] data) {
        byte[] response = TcpIpUtils.buildGenericResponseForTcpOrUdpRequest(requestPacket.array(), data.length);
        System.arraycopy(data, 0, response, UDP_DATA_OFFSET, data.length);
        return response;
    }

    private final Selector selector;
    private final VpnServiceImpl vpnService;
    private final PacketsRepository packetsRepository;
    private final AtomicBoolean runned = new AtomicBoolean(true);
    private final BlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();

    public UdpResponsesHandler(Selector selector, VpnServiceImpl vpnService, PacketsRepository packetsRepository) {
        super("A_ReceiverThread");

        this.selector = selector;
        this.vpnService = vpnService;
        this.packetsRepository = packetsRepository;

        // Four workers share queue, and each handles one channel at a time.
        for (int i = 0; i < 4; i++) {
            new ChannelResponseHandler().start();
        }
        this.start();
    }

    private void readDataFromRemote() throws IOException, InterruptedException {

        // selectNow never blocks, so the empty case sleeps one second instead; a reply that
        // arrives meanwhile waits up to that long.
        int readyChannels = selector.selectNow();

        if (readyChannels == 0) {
            Thread.sleep(1000);
            return;
        }

        Set<SelectionKey> keys = selector.selectedKeys();
        for (SelectionKey key : keys) {
            DatagramChannel channel = (DatagramChannel) key.channel();
            // Readable keys go to a worker; keys that are invalid or not readable are cancelled
            // and their channels closed here, because no worker will ever see them.
            if (key.isValid() && key.isReadable()) {
                // A worker reads the channel once and closes it, so it is not selected again.
                key.cancel();
                queue.add(new Object[]{key.channel(), key.attachment()});
            } else {
                key.cancel();
                closeSilent(channel);
                Log.e(TAG, "readDataFromRemote: readable=false channelClosed #" + channel.hashCode() + " total=" + UDP_CHANNELS_CNT.get());
            }
        }
        // The selector never removes entries from its selected-key set, so without this the same
        // keys would be handled again on the next pass.
        keys.clear();

    }

    @Override
    public void run() {
        // Each failure is logged and the loop goes on, so one bad pass does not stop reply
        // handling.
        while (runned.get()) {
            try {
                readDataFromRemote();
            } catch (Exception e) {
                Log.e(TAG, "readDataFromRemote FAILED: ", e);
            }
        }
    }

    /**
     * Also stops the workers, which check the same flag.
     */
    public void shutdown() {
        runned.set(false);
    }

    public class ChannelResponseHandler extends Thread {

        int handler_id = UdpResponsesHandler.COUNTER++;
        int processed = 0;

        public ChannelResponseHandler() {
            super();
            this.setName("A_UDP_" + handler_id);
        }

        public void run() {

            // One buffer per worker, reused for every channel; its MTU capacity caps header plus
            // payload, and read silently drops the excess of a longer datagram.
            ByteBuffer responseBuffer = ByteBuffer.allocate(VpnServiceImpl.MTU);

            while (runned.get()) {
                int n = 0;
                DatagramChannel channel = null;
                try {
                    Object[] obj = queue.poll(VpnServiceImpl.BLOCKING_QUEUE_TIMEOUT, TimeUnit.MILLISECONDS);
                    if (obj != null) {

                        channel = (DatagramChannel) obj[0];
                        byte[] requestPacketHeader = (byte[]) obj[1];
                        responseBuffer.position(0);
                        // Writes the 28-byte request header at the start; each read places its
                        // payload after it.
                        responseBuffer.put(requestPacketHeader);

                        // The reply reuses the request header with source and destination swapped.
                        TcpIpUtils.swapSrcDst(responseBuffer);
                        TcpIpUtils.id.setValue(responseBuffer, 0);
                        UdpUtils.checksum.setValue(responseBuffer, 0);

                        // Drains every datagram already waiting; because the channel is
                        // non-blocking, read returns 0 once none is left and the loop ends.
                        while (runned.get()) {
                            responseBuffer.position(UDP_DATA_OFFSET);
                            n = channel.read(responseBuffer);
                            if (n <= 0) {
                                break;
                            }

                            // Lengths are set before the header checksum is recomputed; for
                            // example, a 45-byte reply gives a packet length of 73 and a UDP
                            // length of 53.
                            TcpIpUtils.len.setValue(responseBuffer, UDP_DATA_OFFSET + n);
                            TcpIpUtils.updateIpChecksum(responseBuffer);
                            UdpUtils.length.setValue(responseBuffer, UDP_HEADER_SIZE + n);
                            // Zero means no UDP checksum, which IPv4 allows.
                            UdpUtils.checksum.setValue(responseBuffer, 0);

                            ByteBuffer dataBuffer = vpnService.getReadBuffer(responseBuffer.array(), UDP_DATA_OFFSET + n);
                            vpnService.writePacketToLocal(dataBuffer);
                            packetsRepository.add("< ", "", UdpUtils.getSrcSocketAddress(responseBuffer).toString(), "dns response");
                            processed++;
                        }

                        // end of stream: this handler stops
                        if (n == -1) {
                            // finally still closes the channel before this worker thread ends.
                            return;
                        }
                    }
                } catch (IOException ignored) {

                } catch (Throwable e) {
                    Log.e(TAG, "run: ", e);
                } finally {
                    // Each channel gets one pass and is then closed, whether it drained, failed or
                    // hit end of stream; after a poll timeout channel is null, and closeSilent
                    // returns at once.
                    closeSilent(channel);
                }
            }
        }
    }
}
