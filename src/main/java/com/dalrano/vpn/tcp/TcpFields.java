/*
 * Maps TCP header fields to byte offsets within a whole IPv4 packet, assuming a 20-byte IP header
 * with no options, so each offset is 20 plus the field's place in the TCP header. dst and src
 * reuse the IP address fields of TcpIpUtils. Whole-byte fields give an offset and a byte width;
 * the data offset and the eight flags give a byte and a bit mask inside it.
 */
package com.dalrano.vpn.tcp;

import com.dalrano.vpn.TcpIpUtils;

public class TcpFields {
    static TcpIpUtils.Field dst = TcpIpUtils.dst;
    static TcpIpUtils.Field src = TcpIpUtils.src;
    static TcpIpUtils.Field srcPort = new TcpIpUtils.Field("tcp.srcport", 20, 2);
    static TcpIpUtils.Field dstPort = new TcpIpUtils.Field("tcp.dstport", 22, 2);
    public static TcpIpUtils.Field seq = new TcpIpUtils.Field("tcp.seq", 24, 4);
    static TcpIpUtils.Field ack = new TcpIpUtils.Field("tcp.ack", 28, 4);

    static TcpIpUtils.Field data_offset = new TcpIpUtils.Field("tcp.dataOffset", 32, new TcpIpUtils.FieldMask(8, 4));
    /**
     * All flags share byte 33, the TCP header's fourteenth byte; masks number bits so that FIN,
     * its lowest flag, is 1 and CWR, its highest, is 8.
     */
    static TcpIpUtils.Field flag_cwr = new TcpIpUtils.Field("tcp.cwr", 33, new TcpIpUtils.FieldMask(8, 1));
    static TcpIpUtils.Field flag_ece = new TcpIpUtils.Field("tcp.ece", 33, new TcpIpUtils.FieldMask(7, 1));
    static TcpIpUtils.Field flag_urg = new TcpIpUtils.Field("tcp.urg", 33, new TcpIpUtils.FieldMask(6, 1));
    static TcpIpUtils.Field flag_ack = new TcpIpUtils.Field("tcp.ack", 33, new TcpIpUtils.FieldMask(5, 1));
    static TcpIpUtils.Field flag_psh = new TcpIpUtils.Field("tcp.psh", 33, new TcpIpUtils.FieldMask(4, 1));
    static TcpIpUtils.Field flag_rst = new TcpIpUtils.Field("tcp.rst", 33, new TcpIpUtils.FieldMask(3, 1));
    static TcpIpUtils.Field flag_syn = new TcpIpUtils.Field("tcp.syn", 33, new TcpIpUtils.FieldMask(2, 1));
    static TcpIpUtils.Field flag_fin = new TcpIpUtils.Field("tcp.fin", 33, new TcpIpUtils.FieldMask(1, 1));

    static TcpIpUtils.Field windowSize = new TcpIpUtils.Field("tcp.winsize", 34, 2);
    static TcpIpUtils.Field tcpChecksum = new TcpIpUtils.Field("tcp.checksum", 36, 2);
    static TcpIpUtils.Field urgentPointer = new TcpIpUtils.Field("tcp.urg", 38, 2);
    /**
     * Starts right after a 20-byte TCP header, with zero width.
     */
    static TcpIpUtils.Field options = new TcpIpUtils.Field("tcp.options", 40, 0);

}
