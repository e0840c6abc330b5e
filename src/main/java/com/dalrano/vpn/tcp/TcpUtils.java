/*
 * Static helpers over IPv4 TCP packets held as byte arrays or ByteBuffers: flag tests, header and
 * payload lengths, the TCP checksum, and builders for plain and reset replies. Lengths come from
 * the IP total length or the array length together with the TCP data offset, and the IP header is
 * always taken as TcpIpUtils.IP_HDR_LENGTH bytes. The builders first set addresses and ports
 * through TcpIpUtils.buildGenericResponseForTcpOrUdpRequest, then fill in the TCP fields. The
 * reset builders compute the checksum as their last step.
 */
package com.dalrano.vpn.tcp;

import com.dalrano.vpn.BinaryUtils;
import com.dalrano.vpn.TcpIpUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class TcpUtils {


    static byte[] HTTP_GET = new byte[]{(byte) 'G', (byte) 'E', (byte) 'T'};

    /**
     * Data offset counts 32-bit words, so 5 means a 20-byte header with no options.
     */
    static byte[] DATA_OFFSET_WITHOUT_OPTS = new byte[]{5}; // By default: no tcp options

    public static byte[] DEFAULT_WINDOW_SIZE = new byte[]{(byte) 0xFF, (byte) 0xFF};
    static byte[] ZERO_WINDOW_SIZE = new byte[]{0, 0};

    public static boolean isSyn(ByteBuffer tcpBuffer) {
        return TcpFields.flag_syn.isSet(tcpBuffer);
    }


    public static int getIpPacketLength(ByteBuffer buffer) {
        return TcpIpUtils.len.getShortAsJavaInt(buffer);
    }


    /**
     * Multiplies the data offset by 4 to get header bytes, e.g. 5 gives 20 and 8 gives 32.
     */
    public static int getTcpHeaderLength(ByteBuffer tcpPacket) {
        int dataOffset = TcpFields.data_offset.getByteAsJavaShort(tcpPacket);
        return dataOffset * 4;
    }

    public static int getTcpHeaderLength(byte[] packet) {
        // The offset byte sits in the lowest of four bytes, so it is read as unsigned before being
        // scaled by 4.
        return (int) (BinaryUtils.toUnsignedLong(new byte[]{0, 0, 0, TcpFields.data_offset.getValue(packet)[0]}) * 4L);
    }

    /**
     * Returns data without IP and TCP headers
     */
    public static byte[] getTcpBody(byte[] packet) {
        // The body runs from the end of both headers to the end of the array, so any bytes past
        // the packet's own length are included. With a 20-byte IP header and data offset 5, it
        // starts at index 40.
        int from = TcpIpUtils.IP_HDR_LENGTH + getTcpHeaderLength(packet);
        return Arrays.copyOfRange(packet, from, packet.length);
    }


    public static int getTcpDataLength(ByteBuffer tcpPacket) {
        // Uses the IP total length field rather than the buffer limit. A total of 1500 with a
        // 20-byte IP header and data offset 5 gives 1460 payload bytes.
        int totalLength = getIpPacketLength(tcpPacket);
        int tcpHeaderLength = getTcpHeaderLength(tcpPacket);
        return totalLength - tcpHeaderLength -
                TcpIpUtils.IP_HDR_LENGTH;
    }

    public static int getTcpSegmentLength(byte[] packet) {
        return packet.length - TcpIpUtils.IP_HDR_LENGTH - getTcpHeaderLength(packet);
    }



    private static void updateIpChecksum(ByteBuffer tcpHeaderBuffer) {
        byte[] checksum = TcpIpUtils.calcIpChecksum(tcpHeaderBuffer);
        TcpIpUtils.checksum.setValue(tcpHeaderBuffer, checksum);
    }

    public static void updateTcpChecksum(ByteBuffer tcpHeaderBuffer) {
        // update checksum

        int totalLength = TcpIpUtils.len.getShortAsJavaInt(tcpHeaderBuffer);
        byte[] result = new byte[totalLength];
        for (int i = 0; i < totalLength; i++) {
            result[i] = tcpHeaderBuffer.get(i);
        }
        byte[] checksum = calcTcpChecksum(result);
        TcpFields.tcpChecksum.setValue(tcpHeaderBuffer, checksum);
    }

    public static void updateTcpChecksum(byte[] tcpSegment) {
        TcpFields.tcpChecksum.setValue(tcpSegment, calcTcpChecksum(tcpSegment));
    }

    private static String flagsAsString(byte[] tcpHeader) {
        String flagsString = "Flags: ";
        flagsString += (TcpFields.flag_syn.isSet(tcpHeader)) ? "SYN," : "";
        flagsString += (TcpFields.flag_ack.isSet(tcpHeader)) ? "ACK," : "";
        flagsString += (TcpFields.flag_fin.isSet(tcpHeader)) ? "FIN," : "";
        flagsString += (TcpFields.flag_rst.isSet(tcpHeader)) ? "RST" : "";
        return flagsString;
    }

    /**
     * Zeroes the checksum field in the caller's array and sums the pseudo header plus the segment
     * after the IP header. It returns the two-byte result and leaves the field zeroed until the
     * caller writes that result.
     */
    public static byte[] calcTcpChecksum(byte[] tcpSegment) {
        // reset previous checksum
        TcpFields.tcpChecksum.setValue(tcpSegment, BinaryUtils.ZERO_ZERO);

        byte[] src = TcpFields.src.getValue(tcpSegment);
        byte[] dst = TcpFields.dst.getValue(tcpSegment);
        // The pseudo header gets the unpadded length, e.g. 41 for a 41-byte segment, even though
        // the copy below is padded to 42.
        int len = tcpSegment.length - TcpIpUtils.IP_HDR_LENGTH;
        byte[] pseudoHeader = TcpIpUtils.buildPseudoHeader(src, dst, TcpIpUtils.TCP, len);
        // bytes for checksum calc must be an even number
        byte[] tcpSegmentNew = Arrays.copyOfRange(tcpSegment, TcpIpUtils.IP_HDR_LENGTH, tcpSegment.length);
        if (tcpSegmentNew.length % 2 != 0) {
            tcpSegmentNew = Arrays.copyOf(tcpSegmentNew, tcpSegmentNew.length + 1);
        }
        byte[] wholeData = ByteBuffer.allocate(pseudoHeader.length + tcpSegmentNew.length)
                .put(pseudoHeader)
                .put(tcpSegmentNew)
                .array();

        long sum = calculateChecksum(wholeData);
        return BinaryUtils.toArray(sum, 2);
    }

    /**
     * Layout: source address at bytes 0-3 and destination at 4-7, with byte 8 left zero by the new
     * array. The protocol goes at byte 9 and the segment length as an unsigned 16-bit value at
     * bytes 10-11.
     */
    public static byte[] buildPseudoHeader(byte[] src, byte[] dst, byte[] protocol, int segmentLength) {
        byte[] pseudoHeader = new byte[TcpIpUtils.PSEUDO_HEADER_LENGTH];
        BinaryUtils.arraycopy(src, pseudoHeader);
        BinaryUtils.arraycopy(dst, pseudoHeader, 4);
        BinaryUtils.arraycopy(protocol, pseudoHeader, 9);
        BinaryUtils.arraycopy(BinaryUtils.toUnsignedShort(segmentLength), pseudoHeader, 10);
        return pseudoHeader;
    }

    /**
     * Computes the one's complement sum of big-endian 16-bit words, folding the carry back after
     * each add, then inverts it. For example, 0xFFFF + 0x0001 = 0x10000 folds to 0x0001, and
     * ~0x0001 & 0xFFFF gives 0xFFFE.
     */
    private static long calculateChecksum(byte[] buf) {
        int i = 0;
        long sum = 0;
        long length = buf.length;
        while (length > 1) {
            // The byte is sign-extended when shifted, so the mask is needed: (byte) 0x80 gives
            // 0xFFFF8000, masked to 0x8000.
            long v = buf[i] << 8;
            v &= 0xFF00;
            v |= buf[i + 1] & 0xFF;

            sum += v;
            length -= 2;
            i += 2;
            // The int literal 0xFFFF0000 is negative and widens to a long mask over every bit
            // above 15.
            if ((sum & 0xFFFF0000) > 0) {
                sum = sum & 0xFFFF;
                sum += 1;
            }
        }
        // A trailing odd byte counts as the high half of a word whose low byte is zero.
        if (length > 0) {
            sum += (buf[i] << 8 & 0xFF00);
            if ((sum & 0xFFFF0000) > 0) {
                sum = sum & 0xFFFF;
                sum += 1;
            }
        }
        sum = ~sum;
        sum = sum & 0xFFFF;
        return sum;
    }


    public String toString(ByteBuffer tcpHeaderBuffer) {
        int total = TcpIpUtils.len.getShortAsJavaInt(tcpHeaderBuffer);
        int id = TcpIpUtils.id.getShortAsJavaInt(tcpHeaderBuffer);
        int srcPort = TcpFields.srcPort.getShortAsJavaInt(tcpHeaderBuffer);
        int dstPort = TcpFields.dstPort.getShortAsJavaInt(tcpHeaderBuffer);
        long sequenceNumber = TcpFields.seq.getIntAsJavaLongValue(tcpHeaderBuffer);
        long acknowledgmentNumber = TcpFields.ack.getIntAsJavaLongValue(tcpHeaderBuffer);


        return "Total Length: " +
                total + "\n" +
                "Identification: " +
                id + "\n" +
                "srcPort: " +
                srcPort + "\n" +
                "dstPort: " +
                dstPort + "\n" +
                "Sequence number: " +
                sequenceNumber + "\n" +
                "Acknowledgment number: " +
                acknowledgmentNumber + "\n";
    }


    public static void logTcpPacket(String tag, TcpConnection.State state, byte[] buffer, boolean fromTun) {
    }

    public static byte[] buildTcpResponse(byte[] src, byte[] dst, byte[] srcPort, byte[] dstPort, byte[] seq, byte[] ack, byte[] body) {
        // The generic builder sizes the array for the headers plus the body, which is why the body
        // is copied into the last body.length bytes below. The checksum is not set in this method.
        byte[] ipResponse = TcpIpUtils.buildGenericResponseForTcpOrUdpRequest(src, dst, srcPort, dstPort, TcpIpUtils.TCP, body == null ? 0 : body.length);

        TcpFields.seq.setValue(ipResponse, seq);
        TcpFields.ack.setValue(ipResponse, ack);

        TcpFields.data_offset.setValue(ipResponse, DATA_OFFSET_WITHOUT_OPTS);

        if (body != null && body.length > 0)
            TcpFields.flag_psh.setValue(ipResponse, BinaryUtils.ONE);
        TcpFields.windowSize.setValue(ipResponse, DEFAULT_WINDOW_SIZE);

        if (body != null && body.length > 0) {
            BinaryUtils.arraycopy(body, ipResponse, ipResponse.length - body.length);
        }

        return ipResponse;
    }

    /**
     * Builds a reset with no payload, ack 0 and a zero window. The checksum is computed last so it
     * covers every field set before it.
     */
    public static byte[] buildTcpRstResponse(byte[] src, byte[] dst, byte[] srcPort, byte[] dstPort, byte[] seq) {
        byte[] ipResponse = TcpIpUtils.buildGenericResponseForTcpOrUdpRequest(src, dst, srcPort, dstPort, TcpIpUtils.TCP, 0);
        TcpFields.seq.setValue(ipResponse, seq);
        TcpFields.ack.setValue(ipResponse, new byte[]{0, 0, 0, 0});
        TcpFields.data_offset.setValue(ipResponse, DATA_OFFSET_WITHOUT_OPTS);
        TcpFields.windowSize.setValue(ipResponse, ZERO_WINDOW_SIZE);
        TcpFields.flag_rst.setFlag(ipResponse);
        updateTcpChecksum(ipResponse);
        return ipResponse;
    }

    public static void buildTcpRstResponse(ByteBuffer ipResponse, byte[] seq) {
        // Writes the same fields as the byte[] version into the given buffer. updateTcpChecksum
        // then reads the IP total length from that buffer to choose how many bytes to sum.
        TcpIpUtils.buildGenericResponseForTcpOrUdpRequest(ipResponse, 40);
        TcpFields.seq.setValue(ipResponse, seq);
        TcpFields.ack.setValue(ipResponse, new byte[]{0, 0, 0, 0});
        TcpFields.data_offset.setValue(ipResponse, DATA_OFFSET_WITHOUT_OPTS);
        TcpFields.windowSize.setValue(ipResponse, ZERO_WINDOW_SIZE);
        TcpFields.flag_rst.setFlag(ipResponse);
        updateTcpChecksum(ipResponse);

    }

}
