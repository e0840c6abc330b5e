/*
 * Watches the shared Selector for outbound sockets that have data and passes what it reads to the
 * TcpConnection attached to each ready key. The loop in run selects with a 10 ms timeout and
 * drains each ready channel into one reused buffer behind a 40-byte header area. It forwards the
 * bytes, and on end of stream or a read error it tells the connection that its socket closed.
 * addToConnectionsMap records which connection owns a channel, and shutdown ends the loop.
 */
package com.dalrano.vpn.tcp;

import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.dalrano.vpn.VpnServiceImpl;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

class TcpResponsesHandler extends Thread {
    private static final String TAG = "TcpResponsesHandler";
    private static final AtomicInteger COUNTER = new AtomicInteger(0);

    private final Map<SocketChannel, TcpConnection> connectionMap = new ConcurrentHashMap<>();

    private final Selector selector;
    private final TcpProxyClient tcpProxyClient;

    private ByteBuffer readBuffer = ByteBuffer.allocate(20480);
    private volatile boolean runned = true;

    public TcpResponsesHandler(Selector selector, TcpProxyClient tcpProxyClient) {
        super("A_TcpInetReader" + "_" + COUNTER.incrementAndGet());
        this.selector = selector;
        this.tcpProxyClient = tcpProxyClient;
    }

    /**
     * put runs before the check, so on a duplicate the new connection has already replaced the old
     * one by the time the IOException is thrown.
     */
    public void addToConnectionsMap(SocketChannel socketChannel, TcpConnection connection) throws IOException {
        if (connectionMap.put(socketChannel, connection) != null) {
            throw new IOException("Connection for this socketChannel already exist");
        }
    }

    private Map<SocketChannel, Boolean> dataMap = new ConcurrentHashMap<>();
    private ExecutorService executor = Executors.newCachedThreadPool();

    private BlockingQueue<Pair<SocketChannel, ByteBuffer>> receivedDataQueue = new ArrayBlockingQueue<>(100);
    private BlockingQueue<ResponseReader> responseReadersPool = new ArrayBlockingQueue<>(100);

    private ResponseReader getReader(SocketChannel socketChannel, TcpConnection tcpConnection) {
        ResponseReader responseReader = responseReadersPool.poll();
        if (responseReader == null) {
            responseReader = new ResponseReader();
        }
        responseReader.socketChannel = socketChannel;
        responseReader.tcpConnection = tcpConnection;
        return responseReader;
    }

    private boolean hasMoreData(@NonNull SocketChannel channel) {
        Boolean hasMore = dataMap.get(channel);
        if (Boolean.TRUE.equals(hasMore)) {
            return true;
        } else {
            dataMap.remove(channel);
            return false;
        }
    }

    private void readDataFromRemoteAsync(SocketChannel channel, TcpConnection tcpConnection) {
        ResponseReader reader = getReader(channel, tcpConnection);
        executor.execute(reader);
    }


    public class ResponseReader implements Runnable {

        SocketChannel socketChannel;
        TcpConnection tcpConnection;

        private ResponseReader() {
        }

        private void readDataFromRemote() {
            int dataLen;
            ByteBuffer readBuffer = ByteBuffer.allocate(VpnServiceImpl.MTU);
            readLoop:
            do {
                try {
                    // payload is written after a reserved 40-byte header area
                    readBuffer.position(40);
                    dataLen = socketChannel.read(readBuffer);
                    if (dataLen > 0) {
                        try {
                            tcpConnection.forwardResponseData(readBuffer, dataLen);
                        } catch (Exception e) {
                            Log.e(TAG, "readDataFromRemote: ", e);
                            break readLoop;
                        }
                    } else if (dataLen == -1) {
                        try {
                            socketChannel.close();
                        } catch (Exception ignored) {
                        }
                        tcpConnection.socketChannelClosed(null);
                    }
                    if (!(dataLen > 0 && runned)) {
                        break readLoop;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "readDataFromRemote: ", e);
                    tcpConnection.socketChannelClosed(e);
                    break readLoop;
                }
            } while (dataLen > 0);


            tcpProxyClient.releaseBuffer(readBuffer);

        }

        @Override
        public void run() {
            if (socketChannel == null) return;
            synchronized (socketChannel) {
                readDataFromRemote();
            }
            responseReadersPool.offer(this);
        }
    }

    @Override
    public void run() {
        int readLen;
        // One buffer serves every key, with position and limit reset per key. That caps each key
        // at 9100 bytes per pass (9140 minus the 40-byte header area).
        ByteBuffer readBuffer = ByteBuffer.allocate(9140);
        while (runned) {
            try {
                // The timeout bounds how long the loop waits before it checks runned again. A
                // failed select is logged and retried.
                selector.select(10);
            } catch (Exception e) {
                Log.e(TAG, "run: ", e);
                continue;
            }
            Iterator<SelectionKey> keyIterator = selector.selectedKeys().iterator();
            while (keyIterator.hasNext()) {
                SelectionKey selectionKey = keyIterator.next();

                // The selector never removes keys from the selected set itself, so without this
                // the key would be handled again after the next select.
                keyIterator.remove();
                SocketChannel channel = (SocketChannel) selectionKey.channel();
                // The attachment is taken to be the owning TcpConnection. A key whose channel is
                // no longer that connection's socketChannel is skipped without reading.
                TcpConnection tcpConnection = (TcpConnection) selectionKey.attachment();
                if (channel != tcpConnection.socketChannel) {

                    Log.e(TAG, "run: channel != info.socketChannel");
                    continue;
                }


                // payload is written after a reserved 40-byte header area
                readBuffer.position(40);
                readBuffer.limit(readBuffer.capacity());

                try {
                    readLen = channel.read(readBuffer);
                    if (readLen > 0) {
                        // Reads repeat until read returns 0 (nothing more for now, or the buffer
                        // is full) or -1. For example, reads of 1000 and 500 followed by 0 leave
                        // position 1540, so 1500 bytes are forwarded. Data left over when the
                        // buffer is full keeps the key ready and is read on the next pass.
                        while (readLen > 0) {
                            readLen = channel.read(readBuffer);
                        }
                        tcpConnection.forwardResponseData(readBuffer, readBuffer.position() - 40);
                    }
                } catch (IOException e) {
                    // A failed read (e.g. a reset by remote) is passed on, so local is reset
                    // rather than closed as normal.
                    tcpConnection.socketChannelClosed(e);
                    continue;
                }

                if (readLen > 0) {
                    tcpConnection.forwardResponseData(readBuffer, readLen);
                } else if (readLen == -1) {
                    selectionKey.cancel();
                    tcpConnection.socketChannelClosed(null);
                }
            }
        }
    }

    public void shutdown() {
        runned = false;
    }

}
