/*
 * Registers socket channels with one shared selector for read readiness, with no attachment, from
 * its own thread. Any thread can hand over channels through registerChannel. The loop takes one
 * channel per pass, sleeps 50 ms when the queue is empty, and logs a failed registration and
 * carries on.
 */
package com.dalrano.vpn.tcp;

import android.util.Log;

import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Register new socket channels to selector
 */
public class SocketChannelRegisterThread extends Thread {
    private static final String TAG = "SocketRegisterThread";


    private final Queue<SocketChannel> socketChannels = new LinkedBlockingQueue<>();
    private final Selector selector;
    /**
     * Read once per pass, so after shutdown the thread ends when the current registration or sleep
     * is done.
     */
    private volatile boolean runned = true;

    public SocketChannelRegisterThread(Selector selector) {
        super("A_TcpRegisterThread");
        this.selector = selector;
    }

    public void registerChannel(SocketChannel socketChannel) {
        socketChannels.add(socketChannel);
    }

    @Override
    public void run() {
        while (runned){
            try {
                SocketChannel socketChannel;
                if((socketChannel = socketChannels.poll()) != null){
                    socketChannel.register(selector, SelectionKey.OP_READ, null);
                }else {
                    sleep(50);
                }
            } catch (Exception e) {
                Log.e(TAG, "socketChannel.register failed ", e);
            }
        }
    }

    public void shutdown() {
        runned = false;
    }

}
