package com.dalrano.vpn.tcp;

import java.io.IOException;
import java.net.Socket;
import java.nio.channels.SocketChannel;

/**
 * Declares what a TCP connection needs from its host: writing bytes to local, handling a Socket,
 * mapping a channel to its TcpConnection, and registering a channel.
 */
public interface TcpConnectionHelper {
    void writeResponseToLocal(byte[] bytes) throws IOException;

    void protectSocket(Socket socket) throws IOException;

    void addToConnectionsMap(SocketChannel socketChannel, TcpConnection connection) throws IOException;

    void registerSocketChannel(SocketChannel socketChannel);
}
