/*
 * Static helpers that copy a packet's UDP payload out, or write bytes into it, at
 * UdpUtils.UDP_DATA_OFFSET.
 */
package com.dalrano.vpn.udp;

import com.dalrano.vpn.BinaryUtils;

import java.util.Arrays;

public class UdpPacket {
    public static byte[] getUdpData(byte[] packet) {
        return Arrays.copyOfRange(packet, UdpUtils.UDP_DATA_OFFSET, packet.length);
    }

    public static void setData(byte[] packet, byte[] source) {
        BinaryUtils.arraycopy(source, packet, UdpUtils.UDP_DATA_OFFSET);
    }
}
