/*
 * Acts as the far end of one TCP connection opened by local: it answers local's packets itself and
 * relays the byte stream to a remote SocketChannel. processLocalRequest sorts each packet by its
 * RST, SYN and FIN flags and by state. A SYN gets a SYN-ACK, the next ACK starts the remote
 * connect on the executor, and each in-order data segment is acknowledged at once and then queued
 * for remote. Remote data returns through forwardResponseData. Every packet to local passes
 * writeToLocal, which stamps the shared sequence numbers, IP id and checksums.
 */
package com.dalrano.vpn.tcp;

import android.util.Log;

import androidx.annotation.NonNull;

import com.dalrano.vpn.BinaryUtils;
import com.dalrano.vpn.TcpIpUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * VPN Server TCP-connection. ONE per local connection (from/to local socket)
 * <p>
 * This class for two actions:
 * 1) process local TCP requests
 * 2) write it to local
 */
public class TcpConnection {

    /**
     * Milliseconds connectToRemote keeps retrying finishConnect before it throws.
     */
    private static final long CONNECT_TIMEOUT = 15000;
    private TcpProxyClient tcpProxyClient;

    public enum State {
        CLOSED, LISTEN, SYN_RCVD, ESTABLISHED, FIN_WAIT_1, FIN_WAIT_2, CLOSE_WAIT, LAST_ACK, CLOSING, TIME_WAIT
    }

    /**
     * A 20-byte IPv4 header plus a 20-byte TCP header with no options: the header part of every
     * packet built from ackPacketBuffer, and the offset where forwarded payload starts.
     */
    private static short IP_TCP_HDRS_LENGTH = 20 * 2;

    private final TcpProxyClient.ConnectionInfo info;
    /**
     * Next sequence number expected from local and the ack value of every packet sent to it; set
     * from the SYN, then raised by each accepted payload and by local's FIN.
     */
    private final AtomicLong clientSeq = new AtomicLong(0);
    private final AtomicLong clientSeqStart = new AtomicLong(0);
    /**
     * Sequence number of the next byte sent to local; prepareToSend gives out the current value as
     * a packet's seq and moves it on by that packet's payload size.
     */
    final AtomicLong vpnServerSeq;
    SocketChannel socketChannel;

    /**
     * IP identification for packets to local; writeToLocal and prepareToSend each increment it, so
     * ids step by two.
     */
    private final AtomicInteger ipHdrId;
    volatile State state = State.LISTEN;
    AtomicBoolean socketChannelConnected = new AtomicBoolean(false);

    private ReadWriteLock lock = new ReentrantReadWriteLock(true);

    /**
     * Header template with addresses and ports swapped so it travels remote to local; it is sent
     * as bare ACK, FIN or RST and copied into each forwarded response, and any flag set on it
     * stays set.
     */
    private final ByteBuffer ackPacketBuffer = ByteBuffer.allocate(IP_TCP_HDRS_LENGTH);
    /**
     * One thread, so the connect and the writes to remote run in the order they were queued and
     * the segments reach remote in sequence. With an unbounded queue extra tasks wait there; the
     * thread ends after 50 ms idle (see the constructor), so a closed connection keeps none.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 50, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
    private final Lock connectionLock = new ReentrantLock();
    private final Condition connectedCondition = connectionLock.newCondition();
    /**
     * Guarded by connectionLock; set when a connect attempt ends, whether it succeeded or not, and
     * never cleared.
     */
    private boolean connectEnded;
    private String TAG;

    public TcpConnection(TcpProxyClient.ConnectionInfo info, TcpProxyClient tcpProxyClient) {
        this.info = info;
        this.tcpProxyClient = tcpProxyClient;
        this.vpnServerSeq = new AtomicLong(new Random().nextInt(Integer.MAX_VALUE));
        this.ipHdrId = new AtomicInteger(new Random().nextInt(Integer.MAX_VALUE));
        this.TAG = info.toString();
        executor.allowCoreThreadTimeOut(true);
    }

    private void buildAckResponse(ByteBuffer buffer, boolean replyWithNoFragmentPacket) {
        TcpIpUtils.swapSrcDst(buffer);
        TcpIpUtils.buildGenericResponseForTcpOrUdpRequest(buffer, IP_TCP_HDRS_LENGTH, replyWithNoFragmentPacket);
        TcpFields.flag_ack.setFlag(buffer);
        TcpFields.ack.setValue(buffer, clientSeq.intValue());
        TcpUtils.updateTcpChecksum(buffer);
    }

    /**
     * Starts the close from this side; local's later ACK or FIN goes through the general paths of
     * processLocalRequest, as FIN_WAIT_1 has no branch of its own.
     */
    private void closeConnectionActive() {
        sendFinAck();
        state = State.FIN_WAIT_1;
    }

    /**
     * Answers local's FIN: clientSeq moves one past the FIN, the request is turned around into the
     * ACK, remote is closed, then a FIN goes out. After the reset to 0 the two packets carry ids 2
     * and 4, as each writeToLocal adds two.
     */
    private void closeConnectionPassive(ByteBuffer localRequest) {
        lock.writeLock().lock();
        try {
            clientSeq.incrementAndGet();
            ipHdrId.set(0);
            ByteBuffer responseBuffer = TcpIpUtils.swapSrcDst(localRequest);
            // clear TCP flags byte
            localRequest.put(33, (byte) 0);
            TcpFields.flag_ack.setFlag(responseBuffer);
            writeToLocal(responseBuffer, 0);
            tcpProxyClient.closeExtConnectionIfExist(info);
            TcpFields.flag_fin.setFlag(ackPacketBuffer);
            writeToLocal(ackPacketBuffer, 1);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Spins on finishConnect with no pause until connected or CONNECT_TIMEOUT passes, then
     * registers for reads with this connection as attachment so the selector's thread can find it.
     */
    private void connectToRemote() throws IOException {
        socketChannel = SocketChannel.open();
        // closeExtConnectionIfExist closes it when local resets or closes the connection.
        info.socketChannel = socketChannel;
        socketChannel.configureBlocking(false);
        tcpProxyClient.protectSocket(socketChannel.socket());
        long startedAt = System.currentTimeMillis();
        boolean connected = socketChannel.connect(info.socketAddress);
        while (!connected) {
            if (System.currentTimeMillis() > startedAt + CONNECT_TIMEOUT) {
                throw new IOException("Can`t connect within " + CONNECT_TIMEOUT);
            }
            connected = socketChannel.finishConnect();
        }
        // register can block while another thread is inside select on this selector; waking it
        // first lets the registration through.
        tcpProxyClient.selector.wakeup();

        socketChannel.register(tcpProxyClient.selector, SelectionKey.OP_READ, this);
    }

    /**
     * Runs on the single executor thread, so write tasks queued later for this connection run
     * after the connect attempt.
     */
    private void connectToRemoteAsync() {
        executor.execute(() -> {
            connectionLock.lock();
            try {
                connectToRemote();
            } catch (Exception e) {
                Log.e(TAG, "connectToRemoteAsync: ", e);
                // Local already counts the connection as established and its data as delivered,
                // so it is reset.
                socketChannelClosed(new IOException(e));
            } finally {
                connectEnded = true;
                connectedCondition.signalAll();
                connectionLock.unlock();
            }
        });
    }

    /**
     * Turns local's SYN in place into the SYN-ACK: the SYN flag stays, ACK is added with clientSeq
     * and the IP id is zeroed. writeToLocal fills seq and checksums; sent with size 1,
     * vpnServerSeq 1000 gives seq 1000, then 1001.
     */
    private ByteBuffer convertRequestToResponseSynAck(ByteBuffer requestResponseSyn) {
        TcpIpUtils.id.setValue(requestResponseSyn, BinaryUtils.ZERO_ZERO);
        TcpIpUtils.swapSrcDst(requestResponseSyn);
        TcpFields.flag_ack.setFlag(requestResponseSyn);
        TcpFields.ack.setValue(requestResponseSyn, clientSeq.intValue());
        ((Buffer) requestResponseSyn).flip();

        return requestResponseSyn;
    }

    private void logSentBytesQueue(String message) {}

    public void closeSilently() {
        synchronized (this) {
            try {
                socketChannel.close();
            } catch (Throwable e) {
                Log.w(TAG, "closeSilently: ", e);
            }
        }
    }

    /**
     * Expects remote's bytes after the first 40 bytes and overwrites those 40 with the template
     * header. For length 1000 the IP length becomes 1040 and vpnServerSeq advances by 1000.
     */
    public void forwardResponseData(ByteBuffer remoteResponse, int length) {
        ((Buffer) remoteResponse).position(0);
        for (int i = 0; i < IP_TCP_HDRS_LENGTH; i++) {
            remoteResponse.put(i, ackPacketBuffer.get(i));
        }
        TcpIpUtils.len.setValue(remoteResponse, length + IP_TCP_HDRS_LENGTH);

        writeToLocal(remoteResponse, length);
    }

    public boolean isClosed() {
        return state == State.CLOSED;
    }

    /**
     * clientSeq must already hold its final value, as processSynRequest ensures; seq and ack
     * written here are overwritten on each send by prepareToSend.
     */
    public void prepareAckResponsePacket(ByteBuffer localRequest) {
        ((Buffer) ackPacketBuffer).position(0);
        ackPacketBuffer.put(TcpIpUtils.DEFAULT_IP_HEADER);
        TcpIpUtils.len.setValue(ackPacketBuffer, IP_TCP_HDRS_LENGTH);
        TcpFields.data_offset.setValue(ackPacketBuffer, TcpUtils.DATA_OFFSET_WITHOUT_OPTS);
        TcpIpUtils.proto.setValue(ackPacketBuffer, TcpIpUtils.TCP);

        TcpIpUtils.src.setValue(ackPacketBuffer, TcpIpUtils.dst.getValue(localRequest));
        TcpIpUtils.dst.setValue(ackPacketBuffer, TcpIpUtils.src.getValue(localRequest));

        TcpIpUtils.srcPort.setValue(ackPacketBuffer, TcpIpUtils.dstPort.getValue(localRequest));
        TcpIpUtils.dstPort.setValue(ackPacketBuffer, TcpIpUtils.srcPort.getValue(localRequest));

        TcpFields.seq.setValue(ackPacketBuffer, vpnServerSeq.intValue());
        TcpFields.ack.setValue(ackPacketBuffer, clientSeq.intValue());
        TcpFields.data_offset.setValue(ackPacketBuffer, TcpUtils.DATA_OFFSET_WITHOUT_OPTS);
        TcpFields.flag_ack.setFlag(ackPacketBuffer);
        TcpFields.windowSize.setValue(ackPacketBuffer, TcpUtils.DEFAULT_WINDOW_SIZE);
    }

    /**
     * Flags are checked in order RST, SYN, FIN, then state; each path releases localRequest once,
     * and for data sent to remote the write task does so after sending.
     */
    public void processLocalRequest(ByteBuffer localRequest) throws IOException {
        TcpIpUtils.id.getShortAsJavaInt(localRequest);

        if (TcpFields.flag_rst.isSet(localRequest)) {
            state = State.CLOSED;
            tcpProxyClient.closeExtConnectionIfExist(info);
            tcpProxyClient.releaseBuffer(localRequest);
            return;
        }

        // A SYN restarts the connection in any state; processSynRequest drops an existing remote
        // connection first.
        if (TcpFields.flag_syn.isSet(localRequest)) {
            state = State.SYN_RCVD;
            processSynRequest(localRequest);
            tcpProxyClient.releaseBuffer(localRequest);
            return;
        }

        if (TcpFields.flag_fin.isSet(localRequest)) {
            validateServerSeqValue(localRequest);
            state = State.CLOSE_WAIT;
            closeConnectionPassive(localRequest);
            tcpProxyClient.releaseBuffer(localRequest);
            // Set only after the ACK and FIN are out, since writeToLocal drops packets in
            // LAST_ACK.
            state = State.LAST_ACK;
            return;
        }


        // handshake without data
        if (state == State.SYN_RCVD) {
            validateServerSeqValue(localRequest);
            tcpProxyClient.releaseBuffer(localRequest);
            state = State.ESTABLISHED;

            connectToRemoteAsync();
            return;
        }

        validateServerSeqValue(localRequest);

        // Only a segment whose seq equals clientSeq goes on: with clientSeq 5000, a seq 4000
        // retransmit or a seq 6000 segment ahead is released without an ACK.
        boolean valid = validateClientSeqValue(localRequest);
        if (valid) {
            processAckRequest(localRequest);
        } else {
            tcpProxyClient.releaseBuffer(localRequest);
        }
    }

    /**
     * In LAST_ACK the ACK is local's reply to our FIN and ends the connection. Otherwise the
     * payload is the IP length less both headers, e.g. 1500 - 32 - 20 = 1448 bytes, acknowledged
     * before it reaches remote.
     */
    private void processAckRequest(ByteBuffer localRequest) throws IOException {
        if (state == State.LAST_ACK) {
            state = State.CLOSED;
            tcpProxyClient.releaseBuffer(localRequest);
            return;
        }
        int ipPacketLength = TcpUtils.getIpPacketLength(localRequest);
        // IP header is 20 bytes
        int payloadLen = ipPacketLength - TcpUtils.getTcpHeaderLength(localRequest) - TcpIpUtils.IP_HDR_LENGTH;
        if (payloadLen == 0) {
            TcpFields.ack.getUnsignedIntValue(localRequest);
            tcpProxyClient.releaseBuffer(localRequest);
            return;
        }

        if (state != State.ESTABLISHED) {
            tcpProxyClient.releaseBuffer(localRequest);
            throw new IOException("Wrong state. state != ESTABLISHED " + state);
        }
        sendAck(payloadLen);

        // Далее, проверяем есть ли в имеющейся пачке данные, которые надо отправить.
        // Если есть - в отдельном треде отправялем их.
        // Обратите внимание что TCP ангажемент отправлять их уже принял и подтвердил, поэтому дальше это наш головняк.
        writeToRemoteAsync(localRequest, ipPacketLength - payloadLen, ipPacketLength);
    }

    /**
     * Returns true only on an exact match; lower means already received, higher means a gap.
     */
    private boolean validateClientSeqValue(ByteBuffer localRequest) {
        long receivedSeqVal = TcpFields.seq.getIntAsJavaLongValue(localRequest);
        // clientSeq counts on past 2^32, the header's seq wraps there.
        long actualSeqVal = clientSeq.longValue() & 0xFFFFFFFFL;
        if (actualSeqVal > receivedSeqVal) {
            Log.e(TAG, "receivedSeqVal: " + receivedSeqVal + " < " + actualSeqVal + " actualSeqVal");
            return false;
        } else if (actualSeqVal < receivedSeqVal) {
            Log.e(TAG, "receivedSeqVal: " + receivedSeqVal + " > " + actualSeqVal + " actualSeqVal. " + (receivedSeqVal - actualSeqVal) + " bytes must be requested? TODO");
            return false;
        }
        return true;
    }

    private void validateServerSeqValue(ByteBuffer localRequest) {
        long receivedSeqVal = TcpFields.ack.getIntAsJavaLongValue(localRequest);
        long actualSeqVal = vpnServerSeq.longValue() & 0xFFFFFFFFL;
        if (receivedSeqVal > actualSeqVal) {
            Log.w(TAG, String.format("validateServerSeqValue: receivedSeqVal %d > actualSeqVal %d", receivedSeqVal, actualSeqVal));
        }
    }

    private void processSynRequest(ByteBuffer localRequest) {
        tcpProxyClient.closeExtConnectionIfExist(info);
        clientSeqStart.set(TcpFields.seq.getIntAsJavaLongValue(localRequest));
        // The SYN takes one sequence number: SYN seq 700 makes clientSeq 701.
        clientSeq.set(clientSeqStart.incrementAndGet());

        prepareAckResponsePacket(localRequest);
        ByteBuffer packet = convertRequestToResponseSynAck(localRequest);
        writeToLocal(packet, 1);
    }

    private void sendAck(int payloadLen) {
        // Raised before the send so the ack stamped by prepareToSend covers this segment:
        // clientSeq 701 plus 100 bytes gives ack 801.
        clientSeq.addAndGet(payloadLen);
        writeToLocal(ackPacketBuffer, 0);
    }

    private void sendFinAck() {
        // The FIN flag stays set in ackPacketBuffer for later packets built from it. The FIN
        // takes one sequence number, so size 1 moves vpnServerSeq past it.
        TcpFields.flag_fin.setFlag(ackPacketBuffer);
        writeToLocal(ackPacketBuffer, 1);
    }

    /**
     * The LAST_ACK check comes after prepareToSend, so a dropped packet still moves vpnServerSeq
     * by its size. IOExceptions are logged, not passed on.
     */
    private void writeToLocal(ByteBuffer remoteResponse, int payloadSize) {
        ipHdrId.incrementAndGet();

        try {
            prepareToSend(remoteResponse, payloadSize);
            if (state == State.LAST_ACK) {
                Log.e(TAG, "writeToLocal: FAILED. local connection closed");
                return;
            }
            tcpProxyClient.writeResponseToLocal(remoteResponse);
        } catch (IOException e) {
            Log.e(TAG, "writeToLocal: ", e);
        }
    }

    private void prepareToSend(ByteBuffer responseData, int payloadSize) {
        short ipId = (short) ipHdrId.incrementAndGet();
        // getAndAdd returns the old value: with vpnServerSeq 1000 and 500 bytes the packet gets
        // seq 1000 and the next starts at 1500.
        int seq = payloadSize == 0
                ? vpnServerSeq.intValue()
                : (int) vpnServerSeq.getAndAdd(payloadSize);
        int ack = clientSeq.intValue();

        TcpIpUtils.id.setValue(responseData, ipId);
        TcpFields.seq.setValue(responseData, seq);
        TcpFields.ack.setValue(responseData, ack);

        TcpIpUtils.updateIpChecksum(responseData);
        TcpUtils.updateTcpChecksum(responseData);
    }

    public void socketChannelClosed(IOException e) {
        // Local is told only from ESTABLISHED: with a FIN on a normal close (e is null), with a
        // reset when the remote connection failed. The channel is closed on the executor in
        // every state.
        if (state == State.ESTABLISHED) {
            if (e == null) {
                closeConnectionActive();
            } else {
                state = State.CLOSED;
                TcpFields.flag_rst.setFlag(ackPacketBuffer);
                writeToLocal(ackPacketBuffer, 0);
            }
        }
        // Queued behind pending connect and write tasks, so the channel closes after they run.
        executor.execute(() -> {
            try {
                socketChannel.close();
            } catch (Exception e1) {
                Log.w(TAG, "socketChannelClosed: executor", e1);
            }
        });
    }

    public boolean socketConnected() {
        return socketChannelConnected.get();
    }


    private void writeToRemoteAsync(ByteBuffer portion, int positionFrom, int bufferLimit) {
        executor.execute(() -> {
            connectionLock.lock();
            try {
                // Waits only while the connect attempt runs; one signal from connectToRemoteAsync
                // ends it. After a failed connect the write fails below.
                while (!connectEnded) {
                    connectedCondition.await();
                }
                writeToRemote(portion, positionFrom, bufferLimit);
            } catch (Exception e) {
                Log.e(TAG, "writeToRemoteAsync: ", e);
                // The data was acknowledged to local and is lost, so local is reset.
                socketChannelClosed(new IOException(e));
            } finally {
                connectionLock.unlock();
                // Released whether the write succeeded or not, so the caller gives the buffer up
                // when queuing.
                tcpProxyClient.releaseBuffer(portion);
            }
        });
    }


    /**
     * position and limit select only the payload; the loop repeats until all of it is written, as
     * a non-blocking write can take several rounds, e.g. 1000 then 448 of 1448.
     */
    private void writeToRemote(ByteBuffer portion, int positionFrom, int bufferLimit) throws IOException {
        ((Buffer) portion).position(positionFrom);
        ((Buffer) portion).limit(bufferLimit);
        int length = bufferLimit - positionFrom;

        int wrote = 0;
        while (wrote < length) {
            wrote += socketChannel.write(portion);
            if (wrote < length) {
                Log.w(TAG, "writeToRemote: partially sent "
                        + " wrote: "
                        + wrote + " from: " + length);
            }
        }
    }

    @Override
    @NonNull
    public String toString() {
        return "TcpConn (hash:" + hashCode() + ")  (:" + info.srcPortVal + "<->" + info.socketAddress + ") ";
    }
}
