/*
 * Handles one UDP exchange through a plain socket. The constructor opens a socket, protects it
 * from the VPN and connects it to the destination. processRequest sends the request's payload,
 * waits up to 500 ms for one reply, and writes that reply to the local side as a UDP packet built
 * from the stored addresses and ports. The socket is then closed whether or not the exchange
 * succeeded, and closed marks the connection as finished.
 */
package com.dalrano.vpn.udp;

import android.util.Log;

import com.dalrano.vpn.BinaryUtils;
import com.dalrano.vpn.TcpIpUtils;
import com.dalrano.vpn.VpnServiceImpl;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Arrays;

public class UdpConnection {
    private final VpnServiceImpl vpnService;
    private final byte[] rawSrcAddress;
    private final byte[] rawSrcPort;
    private final byte[] rawDstAddress;
    private final byte[] rawDstPort;

    public boolean closed = false;
    /**
     * IPv4 header (20) plus UDP header (8); the payload starts here in both the request and the
     * response.
     */
    private static short DATA_OFFSET_BYTES = 28;
    private DatagramSocket socket;
    private final String TAG;
    private DatagramChannel datagramChannel;


    public UdpConnection(VpnServiceImpl vpnService, byte[] rawSrcAddress, byte[] rawSrcPort,
                         byte[] rawDstAddress, byte[] rawDstPort) throws IOException {
        this.vpnService = vpnService;
        this.rawSrcAddress = rawSrcAddress;
        this.rawSrcPort = rawSrcPort;
        this.rawDstAddress = rawDstAddress;
        this.rawDstPort = rawDstPort;

        InetSocketAddress remoteAddress = TcpIpUtils.getSocketAddress(this.rawDstAddress, this.rawDstPort);
        // Only the first byte of the source port appears in the tag.
        TAG = "UdpConn " + hashCode() + " (:" + BinaryUtils.toUnsignedInt(this.rawSrcPort[0]) +
                "->" + remoteAddress + ")";

        socket = DatagramChannel.open().socket();
        try {
            // Bounds receive to 500 ms, so a missing reply surfaces as a SocketTimeoutException,
            // which is an IOException.
            socket.setSoTimeout(500);
            boolean socketProtected = vpnService.protect(socket);
            socket.connect(remoteAddress);
            if (!socketProtected) {
                throw new IOException("DatagramSocket not protected :(");
            }
        } catch (IOException e) {
            // No instance is returned, so nothing else could close the socket.
            socket.close();
            throw e;
        }
    }

    private void processRequestBySocket(byte[] rawRequest) throws IOException{
        writeToRemote(Arrays.copyOfRange(rawRequest, DATA_OFFSET_BYTES, rawRequest.length));
        // DatagramPacket cuts replies longer than 16000 bytes to fit.
        byte[] buffer = new byte[16000];
        int responseLength = readFromRemote(buffer);
        byte[] result = Arrays.copyOfRange(buffer, 0, responseLength);
        // An empty reply is dropped, and nothing is written to the local side.
        if (result.length > 0) {
            byte[] response = TcpIpUtils.buildGenericResponseForTcpOrUdpRequest(rawSrcAddress, rawSrcPort,
                    rawDstAddress, rawDstPort,
                    TcpIpUtils.UDP, result.length);
            // The UDP length counts header plus payload, e.g. 8 + 100 = 108 for a 100-byte reply.
            TcpIpUtils.udp_length.setValue(response, BinaryUtils.toUnsignedShort(TcpIpUtils.UDP_HDR_LEN + responseLength));// header + data
            BinaryUtils.arraycopy(result, response, DATA_OFFSET_BYTES);
            writeToLocal(response);
        }
    }

    private int readFromRemote(byte[] buffer) throws IOException {
        DatagramPacket receivePacket = new DatagramPacket(buffer, buffer.length);
        socket.receive(receivePacket);
        return receivePacket.getLength();
    }

    private void writeToLocal(byte[] response) throws IOException {
        vpnService.writeResponseToLocal(response);
    }

    private void writeToRemote(byte[] data) throws IOException {
        writeToSocket(data);
    }

    private void writeToSocket(byte[] data) throws IOException {
        DatagramPacket sendPacket = new DatagramPacket(data, data.length);
        socket.send(sendPacket);
    }

    /**
     * Single use: after this call the socket is closed whatever happened, so a second call fails.
     * Any failure, including the receive timeout, still reaches the caller.
     */
    public void processRequest(byte[] rawRequest) throws IOException {
        try {
            processRequestBySocket(rawRequest);
        } finally {
            closed = true;
            try {
                socket.close();
            } catch (Exception e) {
                Log.e(TAG, "processRequest: ", e);
            }
        }
    }

    private void writeToRemote(ByteBuffer buffer) throws IOException {
        buffer.array();
        datagramChannel.write(buffer);
    }
}
