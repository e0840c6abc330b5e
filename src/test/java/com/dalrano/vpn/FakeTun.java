package com.dalrano.vpn;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.system.StructPollfd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLinux;
import org.robolectric.shadows.ShadowVpnService;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test stand-in for what the OS gives the VPN: the tun device and a DNS server.
 * <p>
 * {@link Builder} records what the service asks of VpnService.Builder and establish() hands it one
 * end of a connected pair of UDP sockets on 127.0.0.1, so each packet is one datagram as on a tun
 * device; {@link #device} is the other end, where the test writes IP packets and reads replies.
 * libcore's poll(2) is native and does nothing under Robolectric, so {@link Poll} polls these
 * descriptors; like Android's, a descriptor closed by another thread wakes the poll (POLLNVAL).
 * {@link Protect} lets the UDP proxy protect its sockets, as Robolectric's shadow does for Socket.
 * {@link #dnsPort} is a DNS server on 127.0.0.1 that answers every A query with 93.184.216.34.
 * Needs --add-exports java.base/sun.nio.ch (pom.xml) to take the socket's descriptor, and
 * --add-opens java.base/java.io for Robolectric to close a ParcelFileDescriptor made from one.
 */
public class FakeTun {
    public static final byte[] TUN_ADDRESS = {(byte) 192, (byte) 168, (byte) 155, 1};
    static final List<String> dnsServers = new CopyOnWriteArrayList<>();
    static final List<String> allowedApps = new CopyOnWriteArrayList<>();
    static final List<String> dnsQueries = new CopyOnWriteArrayList<>();
    static final List<DatagramSocket> protectedSockets = new CopyOnWriteArrayList<>();
    static final List<Object> opened = new CopyOnWriteArrayList<>();
    private static final Map<FileDescriptor, FileInputStream> descriptors = new ConcurrentHashMap<>();
    static volatile DatagramChannel device;
    /** While true, establish() returns null, as when the VPN is not prepared or was revoked. */
    static volatile boolean refused;
    public static int dnsPort;

    static {
        try {
            DatagramChannel dns = DatagramChannel.open().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            dnsPort = ((InetSocketAddress) dns.getLocalAddress()).getPort();
            Thread server = new Thread(() -> {
                ByteBuffer buf = ByteBuffer.allocate(1500);
                while (true) {
                    try {
                        buf.clear();
                        java.net.SocketAddress from = dns.receive(buf);
                        byte[] q = Arrays.copyOf(buf.array(), buf.position());
                        dnsQueries.add(com.dalrano.vpn.udp.UdpUtils.parseDnsQueryNames(Arrays.copyOfRange(q, 12, q.length)));
                        dns.send(ByteBuffer.wrap(answer(q)), from);
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "FakeDnsServer");
            server.setDaemon(true);
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The DNS server's answer to query q: q with the answer flags and one A record. */
    static byte[] answer(byte[] q) {
        byte[] a = BinaryUtils.concat(q, BinaryUtils.hexStringToByteArray("c00c000100010000003c00045db8d822"));
        a[2] = (byte) 0x81;
        a[3] = (byte) 0x80;
        a[7] = 1;
        return a;
    }

    static void reset() {
        dnsServers.clear();
        allowedApps.clear();
        dnsQueries.clear();
        protectedSockets.clear();
        device = null;
        refused = false;
    }

    /** An IPv4/UDP DNS query for an A record of host, from the tunnel's address to the DNS server. */
    public static byte[] query(String host, int dnsId) {
        ByteBuffer dns = ByteBuffer.allocate(18 + host.length());
        dns.putShort((short) dnsId).putShort((short) 0x0100).putShort((short) 1).putShort((short) 0).putInt(0);
        for (String label : host.split("\\.")) {
            dns.put((byte) label.length()).put(label.getBytes());
        }
        dns.put((byte) 0).putShort((short) 1).putShort((short) 1);
        return new TcpIpUtils.Builder(TcpIpUtils.UDP, TUN_ADDRESS, InetAddress.getLoopbackAddress().getAddress(), dns.array())
                .setSrcPort(BinaryUtils.toUnsignedShort(40000 + dnsId % 1000))
                .setDstPort(BinaryUtils.toUnsignedShort(dnsPort))
                .build();
    }

    /** An IPv4/TCP segment with a 20-byte header from the tunnel's address to 127.0.0.1:dstPort. */
    public static byte[] tcp(int srcPort, int dstPort, int flags, int seq, byte[] data) {
        byte[] packet = new TcpIpUtils.Builder(TcpIpUtils.TCP, TUN_ADDRESS, InetAddress.getLoopbackAddress().getAddress(), data)
                .setSrcPort(BinaryUtils.toUnsignedShort(srcPort))
                .setDstPort(BinaryUtils.toUnsignedShort(dstPort))
                .build();
        ByteBuffer.wrap(packet).putInt(24, seq).put(32, (byte) 0x50).put(33, (byte) flags);
        return packet;
    }

    /** The next packet the service writes into the tunnel within 5 s, or null. */
    static byte[] next() throws InterruptedException {
        ByteBuffer packet = ByteBuffer.allocate(VpnServiceImpl.MTU);
        for (int i = 0; i < 100; i++) {
            if (read(device, packet) > 0) return Arrays.copyOf(packet.array(), packet.position());
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Writes packet into the newest tunnel and returns the next packet the service writes there, or
     * null; sends again every 3 s, as a resolver does, in case the tunnel was replaced meanwhile.
     */
    static byte[] exchange(byte[] packet) throws Exception {
        ByteBuffer reply = ByteBuffer.allocate(VpnServiceImpl.MTU);
        for (int i = 0; i < 180; i++) {
            DatagramChannel tun = device;
            if (i % 60 == 0) {
                while (read(tun, reply) > 0) reply.clear();
                tun.write(ByteBuffer.wrap(packet));
            }
            if (read(tun, reply) > 0) return Arrays.copyOf(reply.array(), reply.position());
            Thread.sleep(50);
        }
        return null;
    }

    private static int read(DatagramChannel tun, ByteBuffer into) {
        try {
            return tun.read(into);
        } catch (IOException e) {
            return 0; // the service's end is closed
        }
    }

    static boolean isOpen(ParcelFileDescriptor tun) {
        return tun.getFileDescriptor().valid();
    }

    @Implements(VpnService.Builder.class)
    public static class Builder {
        @RealObject
        VpnService.Builder builder;

        @Implementation
        protected VpnService.Builder addDnsServer(String address) {
            dnsServers.add(address);
            return builder;
        }

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addAllowedApplication(String packageName) {
            allowedApps.add(packageName);
            return builder;
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws Exception {
            if (refused) return null;
            InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
            DatagramChannel service = DatagramChannel.open().bind(loopback);
            DatagramChannel tun = DatagramChannel.open().bind(loopback);
            service.connect(tun.getLocalAddress());
            tun.connect(service.getLocalAddress());
            tun.configureBlocking(false);
            FileDescriptor fd = (FileDescriptor) Class.forName("sun.nio.ch.SelChImpl").getMethod("getFD").invoke(service);
            descriptors.put(fd, new FileInputStream(fd));
            ParcelFileDescriptor pfd = new ParcelFileDescriptor(fd);
            opened.addAll(List.of(service, pfd));
            device = tun;
            return pfd;
        }
    }

    /** Robolectric's VpnService shadow protects a Socket; the UDP proxy protects a DatagramSocket. */
    @Implements(VpnService.class)
    public static class Protect extends ShadowVpnService {
        @Implementation
        protected boolean protect(DatagramSocket socket) {
            protectedSockets.add(socket);
            return true;
        }
    }

    /**
     * Static, as Libcore's one Linux object keeps the shadow of the test that made it, which may
     * have run without this one.
     */
    @Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
    public static class Poll extends ShadowLinux {
        @Implementation
        protected static int poll(StructPollfd[] fds, int timeoutMs) throws ErrnoException {
            List<StructPollfd> open = new ArrayList<>();
            for (StructPollfd p : fds) {
                p.revents = 0;
                // as poll(2): a negative descriptor (closed before the call) is skipped
                if (p.fd != null && p.fd.valid()) open.add(p);
            }
            long end = System.currentTimeMillis() + timeoutMs;
            do {
                int ready = 0;
                for (StructPollfd p : open) {
                    try {
                        if (!p.fd.valid()) p.revents = (short) OsConstants.POLLNVAL;
                        else if (descriptors.get(p.fd).available() > 0) p.revents = (short) OsConstants.POLLIN;
                    } catch (IOException e) {
                        p.revents = (short) OsConstants.POLLNVAL;
                    }
                    if (p.revents != 0) ready++;
                }
                if (ready > 0) return ready;
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new ErrnoException("poll", OsConstants.EINTR);
                }
            } while (System.currentTimeMillis() < end);
            return 0;
        }
    }
}
