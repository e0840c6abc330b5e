/*
 * Runs one worker that takes raw outgoing UDP packets from a shared queue and either answers them
 * locally or forwards their payload. Each packet first goes to DnsFilter.shouldBlock. A blocked
 * name is reported to the service and answered with a response from UdpUtils.makeSoaResponse,
 * written back to the local side. Other packets are sent over a DatagramChannel kept for each
 * remote address, which is opened on demand, protected, connected and registered for reads on the
 * shared selector. The address and channel maps are shared with the caller, and the loop runs
 * until shutdown clears its flag.
 */
package com.dalrano.vpn.udp;

import android.util.Log;

import com.dalrano.vpn.VpnServiceImpl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class SenderThread extends Thread {
    /**
     * Used only to give each sender thread a distinct name.
     */
    private static int NUM;
    private final VpnServiceImpl vpnService;
    private final Selector selector;
    final Map<InetSocketAddress, DatagramChannel> address2channelMap;
    /**
     * Maps each channel to the time it was opened; filled in makeChannel.
     */
    private final Map<DatagramChannel, Long> channelsMap;
    private final AtomicBoolean runned = new AtomicBoolean(true);
    private final String TAG;
    private final DnsFilter filter;
    /**
     * Reused for every send from this thread; its 65535 bytes cap the payload copied from one
     * request.
     */
    private final ByteBuffer sendBuffer;
    private final BlockingQueue<byte[]> requestsQueue;
    private Set<String> requestedNames = new HashSet<>();

    public SenderThread(Selector selector, VpnServiceImpl vpnService,
                        BlockingQueue<byte[]> requestsQueue,
                        Map<DatagramChannel, Long> channelsMap,
                        Map<InetSocketAddress, DatagramChannel> address2channelMap) {
        super("A_UdpSender_" + NUM++);
        this.vpnService = vpnService;
        this.selector = selector;
        this.channelsMap = channelsMap;

        sendBuffer = ByteBuffer.allocate(65535);
        filter = vpnService.getDnsFilter();

        this.requestsQueue = requestsQueue;
        this.address2channelMap = address2channelMap;
        TAG = getName();
    }

    /**
     * Returns true when the request was answered locally and must not be forwarded. Any exception,
     * whether from parsing or from writing the answer, is logged, and the request is then
     * forwarded as if it were not blocked.
     */
    private boolean blockRequest(byte[] rawRequest) {
        try {
            String host = filter.shouldBlock(rawRequest);
            if (host != null) {
                vpnService.onRequestBlocked(host);
                byte[] answer = UdpUtils.makeSoaResponse(rawRequest);
                vpnService.writeResponseToLocal(answer);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "block request failed: ", e);
        }
        return false;
    }

    private void sendDatagram(byte[] rawRequest) {
        try {
            // Failures in channel setup or sending are logged and the request is dropped, so no
            // reply is produced for it.
            DatagramChannel datagramChannel = prepareChannel(rawRequest);
            sendDatagram(rawRequest, datagramChannel);
        } catch (Exception e) {
            Log.e(TAG, "SenderThread: sendDatagram: ", e);
        }
    }

    /**
     * Reuses the channel for the request's destination unless it is missing or no longer
     * connected; in that case a new channel replaces the map entry.
     */
    private DatagramChannel prepareChannel(byte[] rawRequest)
            throws IOException, InterruptedException {
        final InetSocketAddress remoteAddress = UdpUtils.getSocketAddressForRequest(rawRequest);
        DatagramChannel datagramChannel = address2channelMap.get(remoteAddress);
        if (datagramChannel == null || !datagramChannel.isConnected()) {
            datagramChannel = makeChannel(remoteAddress, rawRequest);
        }
        return datagramChannel;
    }

    private DatagramChannel makeChannel(InetSocketAddress remoteAddress, byte[] rawRequest) throws IOException, InterruptedException {
        DatagramChannel datagramChannel = selector.provider().openDatagramChannel();
        address2channelMap.put(remoteAddress, datagramChannel);
        channelsMap.put(datagramChannel, System.currentTimeMillis());
        // VpnService.protect lets this socket's traffic bypass the VPN tunnel instead of
        // re-entering it, so an unprotected socket is rejected.
        if (!vpnService.protect(datagramChannel.socket()))
            throw new IOException("UDP Socket not protected");
        datagramChannel.configureBlocking(false);
        datagramChannel.connect(remoteAddress);
        // Polls in 10 ms steps. An interrupt ends the wait with InterruptedException, which
        // sendDatagram logs.
        while (!datagramChannel.isConnected()) {
            Thread.sleep(10);
        }
        // The attachment is the request that opened the channel; later requests that reuse this
        // channel do not replace it.
        datagramChannel.register(selector, SelectionKey.OP_READ, rawRequest);
        return datagramChannel;
    }

    private void saveRequestUrl(byte[] rawRequest) {
        final String name = UdpUtils.getDnsRequestAddress(rawRequest);
        if (name.length() > 0) {
            requestedNames.add(name);
        }
    }

    @Override
    public void run() {
        while (runned.get()) {
            try {
                // The timeout makes the loop recheck runned regularly, so shutdown takes effect
                // within that delay even when the queue is empty.
                byte[] rawRequest = requestsQueue.poll(VpnServiceImpl.BLOCKING_QUEUE_TIMEOUT, TimeUnit.MILLISECONDS);
                if (rawRequest == null) {
                    continue;
                }
                if (blockRequest(rawRequest)) continue;
                sendDatagram(rawRequest);
            } catch (InterruptedException e) {
                Log.w(TAG, "run: ", e);
            } catch (Throwable e) {
                Log.e(TAG, "run: ", e);
            }
        }
    }

    public void shutdown() {
        runned.set(false);
    }

    /**
     * Sends only the UDP payload, the bytes from UDP_DATA_OFFSET onward, to the connected remote.
     * A short write is logged, not retried.
     */
    private int sendDatagram(byte[] rawRequest, DatagramChannel channel) throws IOException {
        sendBuffer.clear();
        sendBuffer.put(rawRequest, UdpUtils.UDP_DATA_OFFSET, rawRequest.length - UdpUtils.UDP_DATA_OFFSET);
        sendBuffer.flip();
        int length = channel.write(sendBuffer);
        if (length < rawRequest.length - UdpUtils.UDP_DATA_OFFSET) {
            Log.e(TAG, "sendDatagram: wrote " + length + " from " + (rawRequest.length - UdpUtils.UDP_DATA_OFFSET));
        }
        return length;
    }
}
