/*
 * Reads and writes UDP fields in raw IPv4 packet bytes at fixed offsets, and builds UDP replies.
 * Senders use it to find a request's destination, pull out the queried DNS name and answer blocked
 * queries with an SOA response. Reply workers use its length and checksum fields and the source
 * address. Both close channels through closeSilent, which also decrements UDP_CHANNELS_CNT.
 */
package com.dalrano.vpn.udp;

import com.dalrano.vpn.BinaryUtils;
import com.dalrano.vpn.TcpIpUtils;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

public class UdpUtils extends TcpIpUtils {

    /**
     * A 20-byte IPv4 header without options plus the 8-byte UDP header; the payload starts here.
     */
    public static final int UDP_DATA_OFFSET = 28;

    /**
     * The UDP fields sit right after a 20-byte IPv4 header: 0x14 is byte 20, and the next fields
     * are at 22, 24 and 26.
     */
    public static Field srcPort = new Field("udp.srcport", 0x14, 2);

    public static Field dstPort = new Field("udp.dstport", 0x16, 2);

    public static Field length = new Field("udp.length", 0x18, 2);
    public static Field checksum = new Field("udp.checksum", 0x1A, 2);
    public static Field data = new Field("udp.data", UDP_DATA_OFFSET);
    /**
     * The two zero bytes written as the UDP checksum.
     */
    static byte[] ZERO_2 = {0, 0};
    public static final AtomicLong UDP_CHANNELS_CNT = new AtomicLong(0);

    /**
     * Failures to disconnect or close are ignored, so callers in finally blocks never throw; a
     * null channel returns before the counter is touched, and any other channel decrements it
     * once.
     */
    public static void closeSilent(DatagramChannel channel) {
        if (channel == null) {
            return;
        }

        try {
            if (channel.isConnected()) {
                channel.disconnect();
            }
        } catch (Exception ignored) {
        }

        try {
            channel.close();
        } catch (Exception ignored) {
        }

        UDP_CHANNELS_CNT.decrementAndGet();
    }

    public static String getDnsRequestAddress(byte[] packetData) {
        // Skips the 12-byte DNS header and leaves off the last 4 bytes, where a single question's
        // type and class sit; for example, a 60-byte array copies bytes 40 to 55, and arrays of 44
        // bytes or fewer give an empty string.
        int len = packetData.length - UDP_DATA_OFFSET - 16;
        if (len <= 0) {
            return "";
        }
        byte[] dst = new byte[len];
        System.arraycopy(packetData, UDP_DATA_OFFSET + 12, dst, 0, len);
        return UdpUtils.parseDnsQueryNames(dst);
    }

    public static InetSocketAddress getSocketAddressForRequest(ByteBuffer requestPacket) {
        int port = dstPort.getShortAsJavaInt(requestPacket);
        byte[] ip = new byte[4];
        TcpIpUtils.dst.getValue(requestPacket, ip);
        return new InetSocketAddress(TcpIpUtils.getInetAddress(ip), port);
    }

    public static InetSocketAddress getSrcSocketAddress(ByteBuffer requestPacket) {
        int port = srcPort.getShortAsJavaInt(requestPacket);
        byte[] ip = new byte[4];
        TcpIpUtils.src.getValue(requestPacket, ip);
        return new InetSocketAddress(TcpIpUtils.getInetAddress(ip), port);
    }

    public static byte[] makeNoSuchNameResponse(byte[] request) {
        byte[] data = UdpPacket.getUdpData(request);
        byte[] response = makeUdpResponse(request, data.length);
        UdpPacket.setData(response, data);
        DnsPacket.setNoSuchName(response);

        return response;
    }

    /**
     * DnsPacket.addSoa extends the payload first, so the reply header is sized for the longer data
     * before it is copied in.
     */
    public static byte[] makeSoaResponse(byte[] request) {
        byte[] data = UdpPacket.getUdpData(request);
        data = DnsPacket.addSoa(data);
        byte[] response = makeUdpResponse(request, data.length);
        UdpPacket.setData(response, data);
        DnsPacket.setSoaFlags(response);
        DnsPacket.setAuthorityRss(response);

        return response;
    }

    public static byte[] makeUdpResponse(byte[] request, int dataLen) {
        byte[] response = TcpIpUtils.buildGenericResponseForTcpOrUdpRequest(request, dataLen);
        // A zero UDP checksum means none was computed, which IPv4 permits.
        checksum.setValue(response, ZERO_2);

        return response;

    }

    public static String parseDnsQueryNames(byte[] payloadData) {
        StringBuilder sb = new StringBuilder();

        if (payloadData.length == 0) {
            return "";
        }
        int len = BinaryUtils.toUnsignedInt((byte) 0, payloadData[0]);
        int i = 1;
        int k = 0;
        while (len > 0 && i + len <= payloadData.length) {
            byte[] sub = Arrays.copyOfRange(payloadData, i, i + len);
            sb.append(new String(sub));
            k += len + 1;
            i = k + 1;
            // After the last label k can pass the end, so it is checked before it is used as an
            // index.
            if (k >= payloadData.length) {
                break;
            }
            len = BinaryUtils.toUnsignedInt((byte) 0, payloadData[k]);
            if (len > 0 && i + len <= payloadData.length) sb.append(".");
        }
        return sb.toString();
    }

    public static InetSocketAddress getSocketAddressForRequest(byte[] requestPacket) {
        return TcpIpUtils.getSocketAddress(TcpIpUtils.dst.getValue(requestPacket), UdpUtils.dstPort.getValue(requestPacket));
    }


    /**
     * Only the first len bytes of the backing array are copied, so leftover bytes in the buffer
     * past the packet never count as payload.
     */
    public static ByteBuffer makeSoaResponse(ByteBuffer requestPacket) {
        int len = TcpIpUtils.len.getShortAsJavaInt(requestPacket);
        byte[] responseData = UdpUtils.makeSoaResponse(Arrays.copyOf(requestPacket.array(), len));
        return ByteBuffer.wrap(responseData);
    }
}
