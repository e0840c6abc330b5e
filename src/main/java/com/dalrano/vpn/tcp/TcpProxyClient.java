/*
 * Answers TCP packets from the tunnel through processTcpRequest with a reset built from the packet
 * itself, which the VpnServiceImpl writes back to the local side. The constructor opens one
 * Selector and starts a TcpResponsesHandler and a SocketChannelRegisterThread on it. The
 * TcpConnectionHelper calls for registering channels, mapping channels to connections, protecting
 * sockets and writing replies go either to those two threads or to the VPN service. ConnectionInfo
 * carries the addresses, ports, key and outbound channel of one flow, and shutdown stops both
 * helper threads.
 */
package com.dalrano.vpn.tcp;

import android.util.Log;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;

import com.dalrano.vpn.BinaryUtils;
import com.dalrano.vpn.TcpIpUtils;
import com.dalrano.vpn.VpnServiceImpl;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class TcpProxyClient extends Thread implements TcpConnectionHelper {
    static final int CONNECTIONS_LIMIT = 50;

    public static class ConnectionInfo {
        final byte[] dstPort;
        final byte[] dstAddress;
        final byte[] srcPort;
        final byte[] srcAddress;
        final int srcPortVal;
        final int dstPortVal;
        final SocketAddress socketAddress;
        final long connectionKey;
        long seqVal;
        SocketChannel socketChannel;
        TcpConnection connection;

        /**
         * Packs the destination port, destination address and source port, in that order, into the
         * 8 bytes of one long. With 2-, 4- and 2-byte fields this matches the layout of
         * getConnectionKey(ByteBuffer), and more than 8 bytes in total makes put throw
         * BufferOverflowException.
         */
        public static long getConnectionKey(ConnectionInfo info) {
            return
                    ByteBuffer.allocate(8).put(info.dstPort).put(info.dstAddress).put(info.srcPort).getLong(0);
        }

        /**
         * The raw fields are copied first because the key, the numeric ports and the socket
         * address are derived from them. The TcpConnection is built last, once every final field
         * is set, because it receives this object.
         */
        public ConnectionInfo(ByteBuffer tcpHeader, TcpProxyClient proxyToClient) {
            dstPort = TcpFields.dstPort.getValue(tcpHeader);
            dstAddress = TcpFields.dst.getValue(tcpHeader);
            srcPort = TcpFields.srcPort.getValue(tcpHeader);
            srcAddress = TcpFields.src.getValue(tcpHeader);
            seqVal = TcpFields.seq.getIntAsJavaLongValue(tcpHeader);
            connectionKey = getConnectionKey(this);
            dstPortVal = BinaryUtils.toUnsignedInt(dstPort[0], dstPort[1]);
            socketAddress = TcpIpUtils.getSocketAddress(dstAddress, dstPortVal);
            srcPortVal = BinaryUtils.toUnsignedInt(srcPort[0], srcPort[1]);
            connection = new TcpConnection(this, proxyToClient);
        }

        @NonNull
        @Override
        public String toString() {
            return ":" + srcPortVal +
                    "<->" + socketAddress + ")";
        }
    }

    static final String TAG = "TcpProxyClient";
    private final LongSparseArray<TcpConnection> connections = new LongSparseArray<>();
    final VpnServiceImpl vpnService;
    final TcpResponsesHandler inputDataReader;
    final SocketChannelRegisterThread socketChannelRegister;


    /**
     * Builds an RST reply from the first 60 bytes of the request, with addresses and seq/ack swapped.
     */
    private ByteBuffer makeRstPacket(ByteBuffer srcTcpPacket) {
        // The reply is always 60 bytes, copied from the start of the request. A request buffer
        // with capacity under 60 makes limit() throw IllegalArgumentException, which
        // resetLocalConnection catches and logs.
        int packetLen = 60;
        ByteBuffer reply = ByteBuffer.allocate(packetLen);
        srcTcpPacket.position(0);
        srcTcpPacket.limit(packetLen);
        // The length is written into the request buffer before the copy, so the copied header
        // already says 60 and updateTcpChecksum later sums exactly 60 bytes. The caller's buffer
        // is changed by this step and by the position and limit calls.
        TcpIpUtils.len.setValue(srcTcpPacket, packetLen);
        // Copies bytes 0 to 59 and leaves both buffers at position 60.
        reply.put(srcTcpPacket);

        TcpIpUtils.swapSrcDst(reply);
        TcpIpUtils.buildGenericResponseForTcpOrUdpRequest(
                reply,
                packetLen, true);
        // Both values are read before either is written, so neither is lost. For example, a
        // request with seq 1000 and ack 0 gives a reply with seq 0 and ack 1000, which becomes
        // 1001 in the SYN step below.
        byte[] ack = TcpFields.ack.getValue(reply);
        byte[] seq = TcpFields.seq.getValue(reply);
        TcpFields.ack.setValue(reply, seq);
        TcpFields.seq.setValue(reply, ack);
        TcpFields.flag_rst.setFlag(reply);
        // A SYN takes one sequence number, and a SYN-SENT stack takes a reset only with ACK set
        // and seq + 1 acknowledged, so the reply to a SYN drops the SYN flag and acks seq + 1.
        if (TcpFields.flag_syn.isSet(reply)) {
            TcpFields.flag_syn.clearFlag(reply);
            TcpFields.flag_ack.setFlag(reply);
            // Java int addition wraps, so an ack read as -1 (0xFFFFFFFF) is written back as 0.
            TcpFields.ack.setValue(reply, TcpFields.ack.getJavaIntValue(reply) + 1);
        }
        // The checksum goes last so that it covers the swapped addresses, the swapped seq/ack and
        // the flags.
        TcpUtils.updateTcpChecksum(reply);

        return reply;
    }

    /**
     * Packs the 16-bit destination port, the 32-bit destination address and the 16-bit source port
     * into one long, high bits first. With destination port 443 (0x01BB) and source port 50000
     * (0xC350), the key is 0x01BB, then the four address bytes, then 0xC350.
     */
    private static long getConnectionKey(ByteBuffer tcpHeader) {

        return ByteBuffer.allocate(8)
                .putShort(TcpFields.dstPort.getJavaShortValue(tcpHeader))
                .putInt(TcpFields.dst.getJavaIntValue(tcpHeader))
                .putShort(TcpFields.srcPort.getJavaShortValue(tcpHeader)).getLong(0);

    }

    /**
     * Both helper threads are started here on the new selector, so they are running before any
     * request arrives. This thread itself is not started by the constructor.
     */
    public TcpProxyClient(VpnServiceImpl vpnService) throws IOException {
        super("TcpProxyClient");
        this.vpnService = vpnService;
        selector = Selector.open();
        inputDataReader = new TcpResponsesHandler(selector, this);
        socketChannelRegister = new SocketChannelRegisterThread(selector);
        inputDataReader.start();
        socketChannelRegister.start();
    }

    public void releaseBuffer(ByteBuffer byteBuffer) {
        vpnService.releaseBuffer(byteBuffer);
    }


    static int counter = 0;

    final ArrayBlockingQueue<byte[]> tcpRequestQueue = new ArrayBlockingQueue<>(1024);
    private final BlockingQueue<ByteBuffer> tcpRequestsQueue = new LinkedBlockingQueue<>();
    private final Map<Long, ConnectionInfo> infoMap = new ConcurrentHashMap<>();
    private final ExecutorService service = Executors.newFixedThreadPool(5, r -> new Thread(r, "A_TcpProxy" + "_" + counter++));
    private volatile boolean runned = true;

    public ByteBuffer getBuffer() {
        return null;
    }

    /**
     * Only clears the flags. TcpResponsesHandler leaves its loop after its current pass, within
     * about one 10 ms select timeout.
     */
    public void shutdown() {
        runned = false;
        socketChannelRegister.shutdown();
        inputDataReader.shutdown();

    }

    public void writeResponseToLocal(ByteBuffer readBuffer) throws IOException {
        vpnService.writePacketToLocal(readBuffer);
    }

    @Override
    public void writeResponseToLocal(byte[] readBuffer) throws IOException {
        vpnService.writeResponseToLocal(new byte[][]{readBuffer});
    }

    /**
     * Every packet passed in, SYN or not, is answered with a reset, and infoMap is neither read
     * nor changed on this path.
     */
    public void processTcpRequest(ByteBuffer tcpRequest) {
        resetLocalConnection(tcpRequest);
    }

    private TcpConnection prepareRequest(@NonNull ByteBuffer tcpRequest) {
        ConnectionInfo info;
        long connectionKey = getConnectionKey(tcpRequest);
        info = infoMap.get(connectionKey);
        boolean isSYN = TcpUtils.isSyn(tcpRequest);
        if (info == null) {
            if (isSYN) {
                info = new ConnectionInfo(tcpRequest, this);
                infoMap.put(connectionKey, info);
            } else {
                Log.w(TAG, "processTcpRequest: no connection for key " + connectionKey);
                return null;
            }
        } else if (isSYN) {
            info.connection = null;
            info.connection = new TcpConnection(info, this);
        }
        return info.connection;
    }

    /**
     * Any exception, including one thrown while building the reset, is logged and swallowed, so it
     * never reaches the caller of processTcpRequest.
     */
    private void resetLocalConnection(ByteBuffer tcpRequest) {
        try {
            vpnService.writePacketToLocal(makeRstPacket(tcpRequest));
        } catch (Exception e) {
            Log.e(TAG, "processTcpRequest: Failed to send RST packet to local", e);
        }
    }


    Selector selector;


    @Override
    public void addToConnectionsMap(SocketChannel socketChannel, TcpConnection connection) throws IOException {
        inputDataReader.addToConnectionsMap(socketChannel, connection);
    }

    @Override
    public void registerSocketChannel(SocketChannel socketChannel) {
        socketChannelRegister.registerChannel(socketChannel);
    }

    @Override
    public void protectSocket(Socket socket) throws IOException {
        // A false result from protect becomes an IOException, so the caller stops instead of using
        // the socket.
        if (!vpnService.protect(socket)) {
            throw new IOException("Failed to protect socket");
        }
    }

    /**
     * Errors on close are ignored and the field is cleared, so a second call for the same info
     * does nothing.
     */
    public void closeExtConnectionIfExist(ConnectionInfo info) {
        if (info.socketChannel != null) {
            try {
                info.socketChannel.close();
            } catch (Throwable ignored) {
            }
            info.socketChannel = null;
        }
    }


}
