/*
 * Forwards UDP packets captured by the VPN to remote hosts and arranges for their replies to come
 * back. processUdpRequest queues raw IPv4/UDP packets. Sender threads take them from the queue and
 * answer queries the DNS filter blocks with a locally written SOA response. Other packets go out
 * on a protected non-blocking DatagramChannel, which the sender then registers on the shared
 * selector with the request header attached. UdpResponsesHandler, built over that same selector,
 * reads the replies. This thread only watches the queue and adds senders while it stays backed up,
 * and shutdown clears the flags the loops check.
 */
package com.dalrano.vpn.udp;

import android.annotation.SuppressLint;
import android.util.Log;

import com.dalrano.vpn.TcpIpUtils;
import com.dalrano.vpn.VpnServiceImpl;
import com.ixrolix.awax.PacketsRepository;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.spi.SelectorProvider;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static com.dalrano.vpn.udp.UdpUtils.UDP_DATA_OFFSET;

@SuppressLint("LogNotTimber")
public class UdpProxyClient extends Thread {
    /**
     * Static, so sender numbers in log tags stay distinct across all UdpProxyClient instances.
     */
    private static final AtomicInteger SENDER_IDS = new AtomicInteger(0);

    private static final String TAG = "UdpProxyClient";

    private final VpnServiceImpl vpnService;
    private final PacketsRepository packetsRepository;
    /**
     * Created here and shared with UdpResponsesHandler; senders register their channels on it so
     * the receiver picks up the replies.
     */
    private final Selector readSelector;
    private final UdpResponsesHandler udpDataReceiver;
    private final List<Sender> udpDataSenders = new ArrayList<>();
    private volatile boolean runned = true;
    /**
     * Unbounded, so put in processUdpRequest never waits for space; the monitor loop in run only
     * checks whether it is empty.
     */
    private final BlockingQueue<ByteBuffer> udpRequestsQueue = new LinkedBlockingQueue<>();

    public UdpProxyClient(VpnServiceImpl vpnService, PacketsRepository packetsRepository) throws IOException {
        super("UdpProxyClient");

        this.vpnService = vpnService;
        this.packetsRepository = packetsRepository;
        this.readSelector = SelectorProvider.provider().openSelector();
        // The selector and receiver are built before any Sender exists, since senders register
        // channels on this selector.
        udpDataReceiver = new UdpResponsesHandler(readSelector, vpnService, packetsRepository);
        // Two senders start at once; run adds more later if the queue stays backed up.
        for (int i = 0; i < 2; i++) {
            udpDataSenders.add(new Sender());
        }
        start();
    }

    public void processUdpRequest(ByteBuffer udpRequest) {
        try {
            this.udpRequestsQueue.put(udpRequest);
            readSelector.wakeup();

        } catch (Throwable e) {
            // An InterruptedException from put leaves here unwrapped, even though this method
            // declares no checked exceptions.
            throw sneakyThrow(e);
        }
    }

    // Rethrows the original exception unwrapped, even if it is checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Starts one more sender whenever the queue is still non-empty on two consecutive checks.
    @Override
    public void run() {
        // Worked trace with a backlog on every check: at 100 ms addedNew flips to false, and at
        // 200 ms a sender is added and it flips back. Growth is therefore at most one sender per
        // two 100 ms checks, and a single empty check resets the count.
        boolean addedNew = true;
        while (runned) {
            try {
                // An interrupt only cuts the sleep short; the loop ends only when runned is
                // cleared.
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            boolean haveData = !udpRequestsQueue.isEmpty();
            if (haveData) {
                if (addedNew) {
                    addedNew = false;
                } else {
                    udpDataSenders.add(new Sender());
                    addedNew = true;
                }
            } else {
                addedNew = true;
            }
        }
    }

    /**
     * Clears the flag that the monitor and every Sender check, and stops the receiver; a sender
     * notices only after its current poll of up to one second.
     */
    public void shutdown() {
        this.runned = false;
        udpDataReceiver.shutdown();
    }

    /**
     * Loops on the shared queue until runned is cleared, handling one packet per iteration.
     */
    public class Sender extends Thread {
        final int senderId = SENDER_IDS.incrementAndGet();
        final String TAG = "A_UdpSender_" + senderId;

        /**
         * Fetched once per sender, not once per packet.
         */
        final DnsFilter filter = vpnService.getDnsFilter();

        private Sender() {
            super();
            // The thread starts right away; TAG and filter are already set because field
            // initializers run before the constructor body, after super().
            start();
        }

        private DatagramChannel makeChannel() throws IOException {
            DatagramChannel dc = DatagramChannel.open();
            // protect asks VpnService to keep this socket outside the VPN; if it refuses, the
            // channel is closed and the packet fails into the catch block of run.
            if (!vpnService.protect(dc.socket())) {
                dc.close();
                throw new IOException("UDP Socket not protected");
            }
            // A channel must be non-blocking to register on a selector; the response workers also
            // rely on read returning 0 once no datagram is waiting.
            dc.configureBlocking(false);

            return dc;
        }

        @Override
        public void run() {
            // Declared outside the loop so finally can hand the polled buffer back to vpnService
            // on every path, including continue.
            ByteBuffer packet = null;
            while (runned) {
                DatagramChannel udpChannel = null;
                try {
                    // The one-second timeout lets the loop recheck runned while the queue is idle.
                    packet = udpRequestsQueue.poll(1000L, TimeUnit.MILLISECONDS);
                    if (packet != null) {

                        int packetLen = TcpIpUtils.len.getShortAsJavaInt(packet);
                        int packetId = TcpIpUtils.id.getShortAsJavaInt(packet);

                        // Below UDP_DATA_OFFSET there is no payload, and above capacity the later
                        // limit call would throw; for example, a length of 20 is dropped here, and
                        // finally still releases the buffer.
                        if (packetLen < UDP_DATA_OFFSET || packetLen > packet.capacity()) {
                            Log.e(TAG, "run: invalid packet length " + packetLen);
                            continue;
                        }

                        String blockedHost;
                        // A non-null result is the blocked hostname: the query is answered locally
                        // and nothing is sent upstream.
                        if ((blockedHost = filter.shouldBlock(packet.array())) != null) {
                            vpnService.onRequestBlocked(blockedHost);
                            vpnService.writePacketToLocal(UdpUtils.makeSoaResponse(packet));
                            packetsRepository.add("> " + packetId, blockedHost, "local", "blocked");

                        } else {
                            udpChannel = makeChannel();

                            // Taken from the packet's IPv4 destination address and UDP destination
                            // port.
                            InetSocketAddress dst = UdpUtils.getSocketAddressForRequest(packet);
                            udpChannel.connect(dst);

                            while (!udpChannel.isConnected()) {
                                Thread.sleep(10);
                            }

                            // Position and limit frame just the payload; for example, packetLen 60
                            // frames bytes 28 to 59, so 32 bytes must be written.
                            packet.position(UDP_DATA_OFFSET);
                            packet.limit(packetLen);
                            int expectedWriteLen = packetLen - UDP_DATA_OFFSET;
                            int writeLen = 0;

                            // A DatagramChannel write sends the whole datagram or nothing,
                            // returning 0 when it cannot send, so this loop retries until the
                            // payload has gone out.
                            do {
                                writeLen += udpChannel.write(packet);
                            } while (writeLen < expectedWriteLen);

                            // The query name is parsed from the whole backing array, not only the
                            // framed bytes.
                            String hostname = UdpUtils.getDnsRequestAddress(packet.array());
                            packetsRepository.add("> " + packetId, hostname, dst.toString(), "sent");

                            // The 28-byte header is copied into its own array because the packet
                            // buffer is handed back in finally; a response worker later turns this
                            // copy into the reply header.
                            byte[] response_packet_header = new byte[UDP_DATA_OFFSET];
                            packet.position(0);
                            packet.get(response_packet_header);
                            // register blocks while another thread is inside a select on this
                            // selector, which is why the selector is woken on both sides of the
                            // call.
                            readSelector.wakeup();
                            // From here on, UdpResponsesHandler owns the channel and either reads
                            // it or closes it.
                            udpChannel.register(readSelector, SelectionKey.OP_READ, response_packet_header);
                            readSelector.wakeup();
                        }
                    }
                } catch (Throwable ioex) {
                    Log.e(TAG, " run: ", ioex);
                    // A channel that failed before it was registered has no reader to close it.
                    if (udpChannel != null && !udpChannel.isRegistered()) {
                        UdpUtils.closeSilent(udpChannel);
                    }
                } finally {
                    vpnService.releaseBuffer(packet);
                }
            }
        }
    }
}
