/*
 * Static helpers that turn a DNS query packet into a negative reply: they set the header flags and
 * the authority count, and append a record built from the query's own name. The header fields
 * address a full IPv4/UDP packet through OFFSET. getQueryName and addSoa, by contrast, index the
 * array they are given from the start of the DNS header.
 */
package com.dalrano.vpn.udp;

import com.dalrano.vpn.BinaryUtils;
import com.dalrano.vpn.TcpIpUtils;

import java.util.Arrays;

public class DnsPacket {
    private static final int OFFSET               = 28;
    /**
     * Size of the fixed DNS header; the question section begins here.
     */
    private static final int DNS_DATA_OFFSET      = 12;
    static               byte[] FLAG_RESPONSE_NO_SUCH_NAME    =
            new byte[]{(byte) 0x81, 0x03};  // response, recursion desired, nx domain
    static               byte[] FLAG_RESPONSE_SOA             =
            new byte[]{(byte) 0x85, (byte) 0x83}; // Authoritative answer && nx domain

    /* DNS header fields, placed after the IPv4 (20 bytes) and UDP (8 bytes) headers */
    static final TcpIpUtils.Field                    DNS_ID                = new TcpIpUtils.Field("DNS_ID", OFFSET, 2);
    static final TcpIpUtils.Field                    DNS_FLAGS             = new TcpIpUtils.Field("DNS_FLAGS", OFFSET + 2, 2);
    static final TcpIpUtils.Field                    DNS_COUNT_QUERIES     = new TcpIpUtils.Field("DNS_COUNT_QUERIES", OFFSET + 4, 2);
    static final TcpIpUtils.Field                    DNS_COUNT_ANSWERS     = new TcpIpUtils.Field("DNS_COUNT_ANSWERS", OFFSET + 6, 2);
    static final TcpIpUtils.Field                    DNS_COUNT_AUTH_RR     = new TcpIpUtils.Field("DNS_COUNT_AUTH_RR", OFFSET + 8, 2);
    static final TcpIpUtils.Field                    DNS_COUNT_ADD_RR      = new TcpIpUtils.Field("DNS_COUNT_ADD_RR", OFFSET + 10, 2);
    static final TcpIpUtils.Field                    DNS_DATA              = new TcpIpUtils.Field("DNS_DATA", OFFSET + DNS_DATA_OFFSET, 0);

    /**
     * Big-endian 1 for a two-byte count field.
     */
    public static byte[] ONE      = new byte[]{0, 1};

    public static void setNoSuchName(byte[] packetData) {
        DNS_FLAGS.setValue(packetData, FLAG_RESPONSE_NO_SUCH_NAME);
    }

    public static void setSoaFlags(byte[] packetData) {
        DNS_FLAGS.setValue(packetData, FLAG_RESPONSE_SOA);
    }

    /**
     * Sets the authority record count to one, to go with the record that addSoa appends.
     */
    public static void setAuthorityRss(byte[] packetData) {
        DNS_COUNT_AUTH_RR.setValue(packetData, ONE);
    }

    /**
     * Returns a new, longer array and leaves the input unchanged, so the caller must use the
     * result.
     */
    public static byte[] addSoa(byte[] packet) {
        return BinaryUtils.concat(packet, getSoaAnswer(getQueryName(packet)));
    }

    /**
     * Walks the length-prefixed labels up to the zero length byte and returns them including that
     * byte. Example: "3 www 7 example 3 com 0" starting at 12 moves the offset to 16, 24, 28 and
     * then 29, giving 17 bytes.
     */
    private static byte[] getQueryName(byte[] packet) {
        int offset = DNS_DATA_OFFSET;
        int byteBlockSize;
        do {
            byteBlockSize = BinaryUtils.toUnsignedInt((byte) 0, packet[offset]);
            offset += byteBlockSize + 1;
        } while (byteBlockSize != 0);
        return Arrays.copyOfRange(packet, DNS_DATA_OFFSET, offset);
    }

    private static byte[] getSoaAnswer(byte[] query) {
        return BinaryUtils.concat(query, makeGenericSoa());
    }

    /**
     * Parsed anew on every call, so each reply gets its own copy of these fixed record bytes.
     */
    private static byte[] makeGenericSoa() {
        return BinaryUtils.hexStringToByteArray(
                "0006000100000e1000541966616b652d666f722d6e656761746976652d63616368696e67076164677561726403636f6d000a686f73746d61737465720163066269676d6972036e65740000018894000007080000038400093a8000015180");
    }
}
