/*
 * Reads, writes and assembles IPv4 packets that carry TCP or UDP. It works on byte arrays or on
 * ByteBuffers through Field descriptors, each holding a fixed byte offset and width, with
 * FieldMask selecting bit ranges inside one byte. The offsets assume a 20-byte IP header with no
 * options, so the ports and the UDP length sit at bytes 20 to 25. New packets are filled field by
 * field, and the IP checksum is computed only after the addresses, protocol and length are in
 * place. The ByteBuffer helpers turn a received packet into a reply in place and recompute the
 * checksum after changing the length and id.
 */
package com.dalrano.vpn;

import android.util.Log;

import com.dalrano.vpn.udp.UdpUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class TcpIpUtils {
    /**
     * Twelve bytes: two 4-byte addresses, a zero byte, the protocol byte and a 2-byte segment
     * length, as buildPseudoHeader lays them out.
     */
    public static int PSEUDO_HEADER_LENGTH = 12;
    public static final int IP_HDR_LENGTH = 20;
    public static final int UDP_HDR_LEN = 8;
    public static final int TCP_HDR_LEN = 20;
    /**
     * Protocol numbers are one-byte arrays so Arrays.equals can compare them with proto.getValue;
     * UDP is 17 and TCP is 6.
     */
    public static byte[] UDP = {17};
    public static byte[] TCP = {6};

    private static final String TAG = "IpPacket";

//        ip hdr:

    public static Field verAndHdrLen = new Field("ip.ver and ip.hdr.len", 0, 1);

    /**
     * Offsets and widths follow the IPv4 header layout; the checksum at offsets 10 and 11 is the
     * one word calcIpChecksum leaves out of its sum.
     */
    public static Field dsfieldEcn = new Field("ip.dsfield.ecn", 1, 1);
    public static Field len = new Field("ip.len", 2, 2); //length is including ip HEADER + Tcp header + Payload
    public static Field id = new Field("ip.id", 4, 2);
    public static Field flags = new Field("ip.flags", 6, 2);
    public static Field ttl = new Field("ip.ttl", 8, 1);
    public static Field proto = new Field("ip.proto", 9, 1);
    public static Field checksum = new Field("ip.checksum", 10, 2);
    public static Field src = new Field("ip.src", 12, 4);
    public static Field dst = new Field("ip.dst", 16, 4);
    //    udp hdr:
    public static Field srcPort = new Field("udp.srcport", 20, 2);
    public static Field dstPort = new Field("udp.dstport", 22, 2);
    /**
     * Valid only for UDP; in a TCP packet, bytes 24 and 25 fall inside the sequence number.
     */
    public static Field udp_length = new Field("udp.length", 24, 2);

    /**
     * Fields in the order ipPacketToString prints them; udp_length is not listed, so the dump ends
     * at the destination port.
     */
    static List<Field> ipHeadersList = Arrays.asList(
            verAndHdrLen,
            dsfieldEcn,
            len,
            id,
            flags,
            ttl,
            proto,
            checksum,
            src,
            dst,
            srcPort,
            dstPort
    );
    /**
     * 0x45 packs version 4 into the high nibble and a header length of 5 32-bit words, 20 bytes,
     * into the low nibble.
     */
    private static final byte[] ip_ver_and_hdrLength = new byte[] {0x45};

    private static final byte[] empty_flags = new byte[] {0x00, 0x00};

    /**
     * 0x40 in the first flags byte sets the don't-fragment bit; only the response template uses
     * it, while Builder writes empty_flags.
     */
    private static final byte[] dont_fragment_flags = new byte[] {0x40, 00};

    private static final byte[] default_ttl = new byte[]{58};
    /**
     * Template copied into every byte-array response; length, id, protocol, addresses and checksum
     * stay zero here until the response code fills them.
     */
    public static final byte[] DEFAULT_IP_HEADER = new byte[IP_HDR_LENGTH];

    static {
        // Runs once at class load, so the template is complete before any response can be built
        // from it.
        verAndHdrLen.setValue(DEFAULT_IP_HEADER, ip_ver_and_hdrLength);
        dsfieldEcn.setValue(DEFAULT_IP_HEADER, BinaryUtils.ZERO);
        flags.setValue(DEFAULT_IP_HEADER, dont_fragment_flags);
        ttl.setValue(DEFAULT_IP_HEADER, default_ttl);
    }

    /**
     * Builds one log line. The protocol prints as TCP, UDP or its byte value, and the ports are
     * read from offsets 20 and 22 whatever the protocol is.
     */
    public static String IpHeaderAsString(ByteBuffer buff) {
        StringBuilder sb = new StringBuilder();
        sb.append("IP_PACKET id:");
        sb.append(id.getShortAsJavaInt(buff));
        sb.append(" len:");
        sb.append(len.getShortAsJavaInt(buff));
        sb.append(" ");
        sb.append(Arrays.equals(TCP, proto.getValue(buff))?"TCP":
                Arrays.equals(UDP, proto.getValue(buff))?"UDP":
                        String.valueOf(proto.getValue(buff)[0]));
        // getByAddress fails only for an address of the wrong length, and this field always yields
        // 4 bytes, so the empty catches exist only for the checked exception.
        try {
            sb.append(" src:");
            sb.append(InetAddress.getByAddress(src.getValue(buff)).getHostAddress());
            sb.append(":");
            sb.append(srcPort.getShortAsJavaInt(buff));
        } catch (UnknownHostException e) {
        }
        try {
            sb.append(" -> dst:");
            sb.append(InetAddress.getByAddress(dst.getValue(buff)).getHostAddress());
            sb.append(":");
            sb.append(dstPort.getShortAsJavaInt(buff));
        } catch (UnknownHostException e) {
        }

        return sb.toString();
    }

    /**
     * Assembles the whole packet in its constructor; the setters only patch the port fields, and
     * build hands out the same array, so a later setter call changes an array already returned.
     */
    public static class Builder {
        private final boolean isUdp;

        private byte[] result;

        public Builder(byte[] proto, byte[] src, byte[] dst,  byte[] data) {
            isUdp = Arrays.equals(proto, UDP);
            // The transport header size follows the protocol, and anything other than UDP gets the
            // 20-byte TCP size; a UDP packet with 10 payload bytes gives 20 + 8 + 10 = 38.
            result = new byte[IP_HDR_LENGTH + (isUdp?UDP_HDR_LEN:TCP_HDR_LEN) + data.length];
            verAndHdrLen.setValue(result, ip_ver_and_hdrLength);
            dsfieldEcn.setValue(result, BinaryUtils.ZERO);
            // ip.len counts the whole array, both headers and the payload: 38 in the UDP example
            // above.
            len.setValue(result, BinaryUtils.toUnsignedShort(result.length));
            // Two random bytes for the identification field, so each built packet gets a fresh id.
            id.setValue(result, BinaryUtils.getRandomBytes(2));
            flags.setValue(result, empty_flags);
            ttl.setValue(result, default_ttl);
            TcpIpUtils.proto.setValue(result, proto);
            TcpIpUtils.src.setValue(result, src);
            TcpIpUtils.dst.setValue(result, dst);
            // Set only after every other header field, because the sum covers all 20 header bytes
            // except the checksum itself; the ports and payload lie outside it, so the port
            // setters need no recalculation.
            checksum.setValue(result, calcIpChecksum(result));
            // The payload starts right after both headers: offset 40 for TCP, 28 for UDP.
            int dataSrcPos = IP_HDR_LENGTH + TCP_HDR_LEN;
            if (isUdp) {
                // The UDP length covers its 8-byte header plus the payload, 18 for 10 payload
                // bytes; a zero UDP checksum over IPv4 means no checksum was computed.
                UdpUtils.length.setValue(result, BinaryUtils.toUnsignedShort(data.length + UDP_HDR_LEN));
                UdpUtils.checksum.setValue(result, BinaryUtils.ZERO_ZERO);
                dataSrcPos = IP_HDR_LENGTH + UDP_HDR_LEN;
            }
            // For TCP only the payload is copied, and the TCP header bytes other than the ports
            // stay zero here.
            System.arraycopy(data, 0, result, dataSrcPos, data.length);
        }

        public byte[] build() {
            return result;
        }

        public Builder setSrcPort(byte[] srcPort) {
            // TCP and UDP both keep their ports at offsets 20 and 22.
            TcpIpUtils.srcPort.setValue(result, srcPort);
            return this;
        }

        public Builder setDstPort(byte[] dstPort) {
            TcpIpUtils.dstPort.setValue(result, dstPort);
            return this;
        }
    }

    /**
     * The request's addresses and ports are passed through unchanged. The overload swaps them, and
     * respDataLength is the response payload length.
     */
    public static byte[] buildGenericResponseForTcpOrUdpRequest(byte[] req, int respDataLength) {
        return buildGenericResponseForTcpOrUdpRequest(
                src.getValue(req),
                srcPort.getValue(req),
                dst.getValue(req),
                dstPort.getValue(req),
                proto.getValue(req),
                respDataLength);
    }

    /**
     * In request and response packets, swap src and dst
     */
    public static byte[] buildGenericResponseForTcpOrUdpRequest(
            byte[] requestSrcAddr,
            byte[] requestSrcPort,
            byte[] requestDstAddr,
            byte[] requestDstPort,
            byte[] proto,
            int respDataLength) {

        // Both header sizes plus the payload: a TCP reply with 100 payload bytes is 20 + 20 + 100
        // = 140 bytes.
        int responseTotalLength = IP_HDR_LENGTH + getHeaderLength(proto) + respDataLength;
        byte[] response = new byte[responseTotalLength];
        // Starting from the template means the version, header length, don't-fragment flag and TTL
        // are already set.
        BinaryUtils.arraycopy(DEFAULT_IP_HEADER, response);
        len.setValue(response, BinaryUtils.toUnsignedShort(responseTotalLength));
        id.setValue(response, BinaryUtils.getRandomBytes(2));
        TcpIpUtils.proto.setValue(response, proto);
        src.setValue(response, requestDstAddr);
        dst.setValue(response, requestSrcAddr);
        // Computed after length, id, protocol and addresses and before the ports, which lie
        // outside the 20 summed bytes.
        checksum.setValue(response, calcIpChecksum(response));
        srcPort.setValue(response, requestDstPort);
        dstPort.setValue(response, requestSrcPort);
        // A TCP reply gets only its ports; every other TCP header byte stays zero here.
        if (Arrays.equals(proto, UDP)) {
            UdpUtils.length.setValue(response, BinaryUtils.toUnsignedShort(respDataLength + UDP_HDR_LEN));
            UdpUtils.checksum.setValue(response, BinaryUtils.ZERO_ZERO);
        }

        return response;
    }

    /**
     * Adds the nine header words other than the checksum as unsigned 16-bit values; at most 9 ×
     * 0xFFFF, the sum fits in an int.
     */
    private static byte[] calcIpChecksum(byte[] header) {
        int checksum = 0;
        for (int i=0; i< IP_HDR_LENGTH; i +=2) {
            // skip the checksum field itself
            if (i != 10 && i != 11) {
                checksum += BinaryUtils.toUnsignedInt(header[i], header[i+1]);
            }
        }
        return calcIpChecksum(checksum);
    }

    /**
     * The same sum, read with absolute gets, so the buffer's position does not move.
     */
    public static byte[] calcIpChecksum(ByteBuffer b) {
        int checksum = 0;
        for (int i=0; i< IP_HDR_LENGTH; i +=2) {
            // skip the checksum field itself
            if (i != 10 && i != 11) {
                checksum += BinaryUtils.toUnsignedInt(b.get(i), b.get(i+1));
            }
        }
        return calcIpChecksum(checksum);
    }

    /**
     * Folds the 32-bit sum to 16 bits and complements it. The int fills the first four bytes of an
     * 8-byte buffer, and the loop adds those bytes as two 16-bit words. For example, sum
     * 0x0001F203 gives 0x0001 + 0xF203 = 0xF204, whose complement ends in 0x0DFB and is returned
     * as {0x0D, 0xFB}.
     */
    private static byte[] calcIpChecksum(int checksum) {

        ByteBuffer bb = ByteBuffer.allocate(8).putInt(checksum);
        byte[] bytes = bb.array();
        long sum = 0;
        int length = bytes.length;
        int i = 0;

        //calculate the sum of all 16 bit words
        while (length > 0) {
            // Each byte is masked with 0xff before shifting, so a negative byte cannot spread its
            // sign into the sum.
            sum+=(bytes[i++] & 0xff) << 8;
            if ((--length) == 0) break;
            sum+=(bytes[i++] & 0xff);
            --length;
        }

        //one's complement the result
        sum = ~((sum & 0xFFFF) + (sum >> 16));

        //now convert the long into a byte array
        bytes = ByteBuffer.allocate(8).putLong(sum).array();
        // The last two bytes of the big-endian long are the low 16 bits of the complemented sum,
        // and the higher bytes are dropped.
        return Arrays.copyOfRange(bytes, 6, 8);
    }


    /**
     * Swaps addresses and ports in place with absolute gets and puts, leaving the position
     * unchanged. The IP checksum stays valid, since the same aligned words are summed in a
     * different order.
     */
    public static ByteBuffer swapSrcDst(ByteBuffer packet) {
        int srcAddr = packet.getInt(src.start);
        int dstAddr = packet.getInt(dst.start);
        packet.putInt(src.start, dstAddr);
        packet.putInt(dst.start, srcAddr);

        short srcPortS = packet.getShort(srcPort.start);
        short dstPortS = packet.getShort(dstPort.start);
        packet.putShort(srcPort.start, dstPortS);
        packet.putShort(dstPort.start, srcPortS);
        return packet;
    }

    /**
     * Recomputes the checksum from the buffer's current header bytes, so it belongs after any
     * change to the first 20 bytes.
     */
    public static void updateIpChecksum(ByteBuffer packet) {
        checksum.setValue(packet, calcIpChecksum(packet));
    }

    /**
     * Writes each listed field as its name, a tab and its hex bytes, one field per line.
     */
    public static String ipPacketToString(byte[] packet) {
        StringBuilder sb = new StringBuilder();
        for (Field field: ipHeadersList) {
            sb.append(field.name).append("\t").append(BinaryUtils.toHex(field.getValue(packet))).append("\n");
        }
        return sb.toString();
    }

    /**
     * Formats the source port followed by the destination InetSocketAddress; getSocketAddress
     * throws unchecked if the address has an invalid length.
     */
    public static String request2String(byte[] b) {
        byte[] dstPort = TcpIpUtils.dstPort.getValue(b);
        byte[] dstAddress = TcpIpUtils.dst.getValue(b);
        byte[] srcPort = TcpIpUtils.srcPort.getValue(b);
        byte[] srcAddress = TcpIpUtils.src.getValue(b);

        InetSocketAddress dstSocketAddr = TcpIpUtils.getSocketAddress(dstAddress, dstPort);
        return BinaryUtils.toUnsignedInt(srcPort[0], srcPort[1]) + "->" + dstSocketAddr + ")";

    }

    /**
     * The byte-array checks compare the protocol byte with the one-byte TCP and UDP arrays.
     */
    public static boolean isTcp(byte[] packet) {
        return Arrays.equals(getType(packet), TCP);
    }

    public static boolean isUdp(byte[] packet) {
        return Arrays.equals(getType(packet), UDP);
    }

    /**
     * The ByteBuffer checks read the protocol byte at offset 9 as 0 to 255 and compare it with 6
     * or 17.
     */
    public static boolean isTcp(ByteBuffer packet) {
        return 6 == proto.getUnsignedShortValue(packet);
    }

    public static boolean isUdp(ByteBuffer packet) {
        return 17 == proto.getUnsignedShortValue(packet);
    }

    public static byte[] getType(byte[] packet) {
        return proto.getValue(packet);
    }

    /**
     * Builds the 12-byte pseudo header that TCP and UDP include in their checksums; it is a
     * separate array and is never written into the packet.
     */
    public static byte[] buildPseudoHeader(byte[] srcAddress, byte[] dstAddress, byte[] protoType, int segmentLength)
    {

        byte[] headerBytes = new byte[TcpIpUtils.PSEUDO_HEADER_LENGTH];
        // source address
        BinaryUtils.arraycopy(srcAddress, headerBytes);
        // destination address
        BinaryUtils.arraycopy(dstAddress, headerBytes, 4);
        // reserved zero byte, then protocol
        BinaryUtils.arraycopy(protoType, headerBytes, 9);
        BinaryUtils.arraycopy(BinaryUtils.toUnsignedShort(segmentLength), headerBytes, 10);
        return headerBytes;
    }

    public static int getDstPort(byte[] packet) {
        return BinaryUtils.toSignedInt(UdpUtils.dstPort.getValue(packet));
    }

    /**
     * Uses ZERO_ZERO as the id, the same as passing true.
     */
    public static void buildGenericResponseForTcpOrUdpRequest(ByteBuffer packet, int totalLength) {
        buildGenericResponseForTcpOrUdpRequest(packet, totalLength, true);
    }
    /**
     * Turns a buffer already holding a packet into a reply in place. It writes the total length,
     * then the id (ZERO_ZERO when replyWithNoFragmentPacket is true, two random bytes otherwise),
     * and then recomputes the checksum so that it covers both changes. Flags, addresses and ports
     * are left as they are.
     */
    public static void buildGenericResponseForTcpOrUdpRequest(ByteBuffer packet, int totalLength, boolean replyWithNoFragmentPacket) {
        TcpIpUtils.len.setValue(packet, BinaryUtils.toUnsignedShort(totalLength));
        TcpIpUtils.id.setValue(packet, replyWithNoFragmentPacket ? BinaryUtils.ZERO_ZERO :BinaryUtils.getRandomBytes(2));
        TcpIpUtils.checksum.setValue(packet, calcIpChecksum(packet));
    }

    public static void logTcpdump(ByteBuffer packet, boolean out) {
        len.getShortAsJavaInt(packet);
    }

    /**
     * Fewer than 20 bytes throws before ip.len is read. Otherwise the buffer's position must equal
     * ip.len: a position of 60 with ip.len 60 passes, while 59 or 61 logs the bytes in hex and
     * throws.
     */
    public static void validateIpPacket(ByteBuffer packet, int requestLength) throws IOException {
        if (requestLength < IP_HDR_LENGTH) {
            throw new IOException("length " + requestLength + " < IP_HDR_LENGTH");
        }
        int len = TcpIpUtils.len.getShortAsJavaInt(packet);
        if (packet.position() != len) {
            Log.e(TAG, "validateIpPacket: " + BinaryUtils.toHex(packet, requestLength));
            throw new IOException("Wrong IP packet size. Expected " + len + " actual " + packet.position());
        }
    }

    public static byte[] getHeaderLengthValue(byte[] protoType) {
        return BinaryUtils.toUnsignedShort(getHeaderLength(protoType));
    }

    public static int getHeaderLength(byte[] protoType) {
        if (Arrays.equals(protoType, UDP)) {
            return UDP_HDR_LEN;
        } else if (Arrays.equals(protoType, TCP)) {
            return TCP_HDR_LEN;
        } else {
            Log.e(TAG, "getHeaderLength: UNKNOWN PROTO");
            return -1;
        }
    }

    public static byte[] getData(byte[] packet) {
        if (isUdp(packet)) {
            return UdpUtils.data.getValue(packet);
        }
        return null;
    }

    /**
     * One header field, given by its start offset and either a byte length or, for bit fields, a
     * FieldMask over the single byte at start. The accessors read and write at absolute positions,
     * and multi-byte ByteBuffer values follow the buffer's byte order.
     */
    public static class Field {
        final String name;
        public final int start;
        /**
         * Zero when built with the two-argument constructor, in which case setValue(byte[],
         * byte[]) copies the whole data array.
         */
        int bytesLength;
        /**
         * Null for plain byte fields; when set, the field covers only the byte at start.
         */
        FieldMask mask;

        /**
         * The ByteBuffer setFlag and clearFlag write ONE or ZERO through the mask and throw
         * RuntimeException for a field without one.
         */
        public void setFlag(ByteBuffer packet) {
            setValue(packet, BinaryUtils.ONE[0]);
        }

        public void clearFlag(ByteBuffer packet) {
            setValue(packet, BinaryUtils.ZERO[0]);
        }

        public void setFlag(byte[] packet) {
            setValue(packet, BinaryUtils.ONE);
        }

        /**
         * Needs a mask and extracts the field's bits as a small number; for example, 0x45 with
         * startBit 8 and cnt 4 gives 4.
         */
        public byte getFlagValue(ByteBuffer b) {
            return mask.getValue(b.get(start));
        }

        public byte getFlagValue(byte[] b) {
            return mask.getValue(b[start]);
        }

        public Field(String name, int start, FieldMask mask) {
            this.name = name;
            this.start = start;
            this.mask = mask;
            this.bytesLength = 1;
        }

        public Field(String name, int start, int length) {
            this.name = name;
            this.start = start;
            this.bytesLength = length;
        }

        public Field(String name, int start) {
            this.name = name;
            this.start = start;
        }

        /**
         * With a mask only data[0] is used; otherwise every byte of data is written from start,
         * whatever bytesLength says.
         */
        public void setValue(ByteBuffer packet, byte[] data) {
            if (mask != null) {
                setValue(packet, data[0]);
            } else {
                for (int i=0; i< data.length; i++) {
                    packet.put(start + i, data[i]);
                }
            }
        }

        /**
         * Copies bytesLength bytes, so data shorter than the field throws
         * ArrayIndexOutOfBoundsException and longer data is cut short; a bytesLength of 0 copies
         * all of data.
         */
        public void setValue(byte[] packet, byte[] data) {
            if (mask != null) {
                packet[start] = mask.setValue(packet[start], data[0]);
            } else {
                System.arraycopy(data, 0, packet, start, bytesLength == 0 ? data.length : bytesLength);
            }
        }

        /**
         * Reads, modifies and writes back the byte at start, so the bits outside the mask keep
         * their values.
         */
        public void setValue(ByteBuffer packet, byte data) {
            if (mask != null) {
                byte flags = packet.get(start);
                flags = mask.setValue(flags, data);
                packet.put(start, flags);
            }
            else {
                throw new RuntimeException("mask == null");
            }
        }

        /**
         * Copies bytesLength bytes from start into a new array; for a mask field this is the raw
         * byte, not the extracted bits.
         */
        public byte[] getValue(ByteBuffer packet) {
            byte[] data = new byte[bytesLength];
            getValue(packet, data);
            return data;
        }


        /**
         * The 0xFFFFFFFFL mask reads the 4 bytes as unsigned, so 0xFFFFFFFF becomes 4294967295
         * rather than -1.
         */
        public long getIntAsJavaLongValue(ByteBuffer packet) {
            return packet.getInt(start) & 0xFFFFFFFFL;
        }

        public int getIntValue(byte[] packet) {
            return BinaryUtils.getInt(packet, start);
        }

        /**
         * The wrapped window starts at start and spans bytesLength bytes, and getLong needs 8 of
         * them.
         */
        public long getLongValue(byte[] packet) {
            return ByteBuffer.wrap(packet, start, bytesLength).getLong();
        }

        public long getLongValue(ByteBuffer packet) {
            return packet.getLong(start);
        }

        /**
         * For a mask field, returns one byte holding the extracted bits; otherwise, a copy of
         * bytesLength bytes.
         */
        public byte[] getValue(byte[] packet) {
            if (mask != null) {
                return new byte[] {getFlagValue(packet)};
            } else {
                return Arrays.copyOfRange(packet, start, start + bytesLength);
            }
        }

        /**
         * Writes 4 or 2 bytes according to bytesLength, and any other length leaves the buffer
         * unchanged; a 2-byte field keeps the low 16 bits, so 70000 is stored as 4464.
         */
        public void setValue(ByteBuffer packet, int data) {
            if (mask != null) {
                throw new RuntimeException("not supported for mask");
            }

            if (bytesLength == 4) {
                packet.putInt(start, data);
            } else if (bytesLength == 2) {
                packet.putShort(start, (short) data);
            }
        }

        /**
         * Always writes two bytes, whatever bytesLength is.
         */
        public void setValue(ByteBuffer packet, short data) {
            if (mask != null) {
                throw new RuntimeException("not supported for mask");
            }

            packet.putShort(start, data);
        }

        /**
         * Fills the whole buffer argument starting at start, so its length decides how many bytes
         * are read. The position is saved and restored, and the cast to Buffer calls
         * Buffer.position(int) directly.
         */
        public void getValue(ByteBuffer packet, byte[] buffer) {
            int p = packet.position();
            ((Buffer) packet).position(start);
            packet.get(buffer);
            ((Buffer) packet).position(p);
        }

        /**
         * Reads the single byte at start as 0 to 255; the ByteBuffer isTcp and isUdp use it for
         * the protocol byte.
         */
        public int getUnsignedShortValue(ByteBuffer packet) {
            return packet.get(start) & 0xff;
        }

        public short getJavaShortValue(ByteBuffer packet) {
            return packet.getShort(start);
        }

        public int getJavaIntValue(ByteBuffer packet) {
            return packet.getInt(start);
        }

        /**
         * Masks the signed short to 0 to 65535, so a length of 0xFFFF reads as 65535, not -1.
         */
        public int getShortAsJavaInt(ByteBuffer packet) {
            return packet.getShort(start) & 0xffff;
        }



        public long getUnsignedIntValue(ByteBuffer packet) {
            return packet.getInt(start) & 0xFFFFFFFFL;
        }

        /**
         * With a mask, returns the extracted bits; without one, reads two bytes from start as an
         * unsigned value.
         */
        public int getByteAsJavaShort(ByteBuffer packet) {
            if (mask != null) {
                return mask.getValue(packet.get(start)) & 0xff;
            }
            return packet.getShort(start) & 0xffff;
        }

        public boolean isNotSet(byte[] packet) {
            return !isSet(packet);
        }

        /**
         * A field without a mask always counts as set; with one, it is set when the extracted bits
         * are non-zero.
         */
        public boolean isSet(byte[] packet) {
            if (mask != null) {
                return getValue(packet)[0] != 0;
            }
            return true;
        }

        public boolean isSet(ByteBuffer packet) {
            if (mask != null) {
                return getFlagValue(packet) != 0;
            }
            return true;
        }
    }

    /**
     * Selects cnt bits whose top bit is startBit - 1, counting bit 0 as the lowest; startBit 8
     * with cnt 4 is the high nibble, and startBit 4 with cnt 4 is the low nibble.
     */
    public static class FieldMask {
        final int startBit;
        final int cnt;

        public FieldMask(int startBit, int cnt) {

            this.startBit = startBit;
            this.cnt = cnt;
        }

        public byte setValue(byte b, byte data) {
            // The field's bits in b are cleared, then the shifted data is written there. With
            // startBit 8 and cnt 4, data 4 becomes 0x40 and the low nibble of b stays.
            int bits = ((1 << cnt) - 1) << (startBit - cnt);
            return (byte) ((b & ~bits) | ((data << (startBit - cnt)) & bits));

        }

        /**
         * Shifts the field's top bit up to bit 7, drops anything above with & 0xff, then shifts
         * down so the field ends at bit 0; 0x45 with startBit 4 and cnt 4 goes 0x50, then 5.
         */
        public byte getValue(byte data) {
            return (byte) ((((data << (8 - startBit)) & 0xff) >>> (8 - cnt)));
        }
    }


    /**
     * dst always yields 4 bytes, so the address length is valid here.
     */
    public static InetAddress getDstInetAddress(byte[] data) { return getInetAddress(dst.getValue(data)); }

    /**
     * Takes a 4-byte IPv4 or 16-byte IPv6 address without a name lookup; any other length throws
     * UnknownHostException, passed on unchecked.
     */
    public static InetAddress getInetAddress(byte[] data) {
        try {
            return InetAddress.getByAddress(data);
        } catch (Throwable throwable) {
            // The throw satisfies the compiler's flow analysis, since rethrow never returns
            // normally.
            throw rethrow(throwable);
        }
    }

    /**
     * InetSocketAddress throws IllegalArgumentException for a port outside 0 to 65535.
     */
    public static InetSocketAddress getSocketAddress(byte[] address, int port) {
        return new InetSocketAddress(getInetAddress(address), port);
    }


    public static InetSocketAddress getSocketAddress(byte[] address, byte[] port) {
        return getSocketAddress(address, BinaryUtils.toUnsignedInt(port[0], port[1]));
    }

    // rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at runtime and the original throwable
        // leaves unchanged.
        throw (T) thrown;
    }
}
