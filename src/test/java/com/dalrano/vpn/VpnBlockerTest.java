/*
 * Each test starts the real VpnServiceImpl through AwaxBlocker, then writes packets into FakeTun's
 * tunnel and checks the replies, the notifications, the log and the saved counters. FakeTun's
 * lists and AwaxBlocker's counters are static and outlive a test, so setUp clears them and
 * tearDown stops any running service. The service works on its own threads, so results are polled
 * with timeouts rather than read at once. TCP tests reach the proxy by reflection and feed its
 * connections one segment at a time, reading the answers from the tunnel.
 */
package com.dalrano.vpn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.ParcelFileDescriptor;

import androidx.test.core.app.ApplicationProvider;

import com.dalrano.vpn.tcp.TcpConnection;
import com.dalrano.vpn.tcp.TcpProxyClient;
import com.ixrolix.awax.AppConfig;
import com.ixrolix.awax.LocalStorage;
import com.ixrolix.awax.PacketsRepository;
import com.ixrolix.awax.SplashScreen;
import com.ixrolix.awax.TestAwaxApp;
import com.ixrolix.awax.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/**
 * The blocker from AwaxBlocker through VpnServiceImpl and its reader, UDP proxy and DNS filter, with
 * FakeTun standing in for the tun device and the DNS server. The TCP proxy answers every segment
 * from the tunnel with a reset; its connections to remote are driven here as it makes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeTun.Builder.class, FakeTun.Poll.class, FakeTun.Protect.class})
public class VpnBlockerTest {
    // Bits of the TCP flags byte, found at offset 33 of these packets: the TCP header starts at
    // 20, as seq at 24 and ack at 28 show, and flags sit 13 bytes into it.
    private static final int FIN = 1, SYN = 2, RST = 4, ACK = 0x10;
    private final Application app = ApplicationProvider.getApplicationContext();
    // Set only by startBlocking; deliver and tearDown use it, so they need a started service
    // first.
    private ServiceController<VpnServiceImpl> controller;

    @Before
    public void setUp() throws Exception {
        // Clears recorded DNS servers, allowed apps, queries and protected sockets, and refused,
        // so a test sees only its own.
        FakeTun.reset();
        AwaxBlocker.blockedBannersCnt = AwaxBlocker.blockedSizeKb = 0;
        AppConfig.INSTANCE.setCustomValue("vpnDns", "127.0.0.1");
        // AwaxApp copies the bundled filter lists in the background; they count as fresh, so the
        // service's filter does not ask the server at start.
        await(() -> !LocalStorage.getAppFilters().isEmpty());
        LocalStorage.setFilterLastUpdate(System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        // Only when started, since deliver needs the controller; a stop that runs here keeps the
        // next test from meeting a live tunnel.
        if (AwaxBlocker.isStarted()) deliver(new Intent(app, VpnServiceImpl.class).setAction(VpnServiceImpl.ACTION_STOP));
    }

    private VpnServiceImpl startBlocking() {
        // A null prepare result means consent is already given, so startVpnService returns null
        // instead of a consent intent.
        ShadowVpnService.setPrepareResult(null);
        assertNull(AwaxBlocker.startVpnService(app));
        Intent start = nextServiceIntent();
        assertEquals(VpnServiceImpl.ACTION_START, start.getAction());
        // Builds the service from the start intent it sent, as the system would, with flags 0 and
        // start id 1.
        controller = Robolectric.buildService(VpnServiceImpl.class, start).create().startCommand(0, 1);
        VpnServiceImpl service = controller.get();
        // The listed host is blocked only once the filter has loaded its lists; tests that send
        // queries need that before they begin.
        await(() -> service.getDnsFilter().shouldBlock(FakeTun.query("googleadservices.com", 1)) != null);
        return service;
    }

    private void deliver(Intent intent) {
        // Hands a later intent to the same service instance, as the system does for each further
        // startService.
        controller.withIntent(intent).startCommand(0, 2);
    }

    /** The next intent sent to VpnServiceImpl (Firebase starts services of its own). */
    private Intent nextServiceIntent() {
        // Other services' intents are taken from the queue and dropped while looking; null once
        // the queue is empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (new ComponentName(app, VpnServiceImpl.class).equals(intent.getComponent())) return intent;
        }
        return null;
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(VpnServiceImpl.VPN_NOTIFICATION_ID);
    }

    private static Intent action(Notification n, int i) {
        // The intent behind action i's PendingIntent, so delivering it stands in for a tap on that
        // button.
        return shadowOf(n.actions[i].actionIntent).getSavedIntent();
    }

    // Checks the title and the first actions.length buttons in order; any further buttons are not
    // checked.
    private void assertNotification(int title, String... actions) {
        Notification n = notification();
        assertEquals(app.getString(title), n.extras.getString(Notification.EXTRA_TITLE));
        for (int i = 0; i < actions.length; i++) assertEquals(actions[i], action(n, i).getAction());
    }

    // One line per packet in the repository's flow, as "domain dns status", e.g.
    // "googleadservices.com local blocked".
    private static List<String> log(VpnServiceImpl service) {
        List<String> log = new ArrayList<>();
        for (PacketsRepository.DnsPacket p : service.packetsRepository.getPacketsFlow().getValue()) {
            log.add(p.domain + " " + p.dns + " " + p.status);
        }
        return log;
    }

    private static void await(BooleanSupplier condition) {
        // Polls up to 200 times, 50 ms apart, about 10 s, then asserts, so a condition never met
        // fails the test instead of hanging it.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Asserts reply is the SOA negative answer to query: same DNS id, back to the asking port. */
    private static void assertSoaAnswer(byte[] query, byte[] reply) {
        assertNotNull(reply);
        // Offsets 28 on are the DNS message after the IPv4 and UDP headers; the reply must come
        // from the address the query was sent to.
        assertArrayEquals(TcpIpUtils.dst.getValue(query), TcpIpUtils.src.getValue(reply));
        assertArrayEquals(TcpIpUtils.srcPort.getValue(query), TcpIpUtils.dstPort.getValue(reply));
        assertArrayEquals(Arrays.copyOfRange(query, 28, 30), Arrays.copyOfRange(reply, 28, 30));
        // The standard DNS flags for a response marked authoritative with recursion desired and
        // available, and rcode 3 (NXDOMAIN).
        assertEquals(0x8583, BinaryUtils.toUnsignedInt(reply[30], reply[31]));
        // Offset 36 is the DNS authority count: one record, the SOA.
        assertEquals(1, BinaryUtils.toUnsignedInt(reply[36], reply[37]));
        assertTrue(new String(reply).contains("fake-for-negative-caching"));
    }

    /** A connection the service's TCP proxy makes from a local SYN to 127.0.0.1:port, after the handshake. */
    private static TcpConnection open(VpnServiceImpl service, int port, int seq) throws Exception {
        // Reflection reaches the TCP proxy inside the reader, so segments go straight to it rather
        // than through the tunnel's reader thread.
        TcpProxyClient proxy = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "ipProxyClient"), "tcpProxyClient");
        ByteBuffer syn = packet(service, port, SYN, seq, new byte[0]);
        // prepareRequest makes the connection for the SYN, and processLocalRequest then starts it;
        // its SYN-ACK comes back through the tunnel.
        TcpConnection connection = ReflectionHelpers.callInstanceMethod(proxy, "prepareRequest", ReflectionHelpers.ClassParameter.from(ByteBuffer.class, syn));
        connection.processLocalRequest(syn);
        // a reset left over from an earlier connection may come first
        byte[] synAck = next(SYN);
        assertEquals(SYN | ACK, synAck[33]);
        // The SYN takes one sequence number, so the SYN-ACK acknowledges seq + 1, e.g. -99 for a
        // SYN at -100.
        assertEquals(seq + 1, ByteBuffer.wrap(synAck).getInt(28));
        // Local's ACK completes the handshake with its next sequence number, seq + 1.
        send(service, connection, port, ACK, seq + 1, new byte[0]);
        return connection;
    }

    /** A segment from local in a buffer from the service's pool, as its reader hands it over. */
    private static ByteBuffer packet(VpnServiceImpl service, int port, int flags, int seq, byte[] data) {
        // Every connection here uses local port 40080, so segments of an earlier connection can
        // still be in the tunnel.
        byte[] packet = FakeTun.tcp(40080, port, flags, seq, data);
        // Copies the packet into a buffer from the service's pool, so released() can later find
        // that buffer back in the pool.
        return service.getReadBuffer(packet, packet.length);
    }

    private static ByteBuffer send(VpnServiceImpl service, TcpConnection connection, int port, int flags, int seq, byte[] data) throws IOException {
        // Returned so the caller can check whether the connection handed the buffer back.
        ByteBuffer packet = packet(service, port, flags, seq, data);
        connection.processLocalRequest(packet);
        return packet;
    }

    /** The next packet the service writes into the tunnel with one of flags set, or null. */
    private static byte[] next(int flags) throws Exception {
        // Skips packets without any of the flags; FakeTun.next gives null after 5 s without a
        // packet, which ends the loop.
        for (byte[] p; (p = FakeTun.next()) != null; ) {
            if ((p[33] & flags) != 0) return p;
        }
        return null;
    }

    private static boolean released(VpnServiceImpl service, ByteBuffer buffer) {
        Queue<ByteBuffer> pool = ReflectionHelpers.getField(service, "ipPacketsBuffers");
        // Compared with == because ByteBuffer.equals compares content, and another pooled buffer
        // with equal bytes would match.
        return pool.stream().anyMatch(b -> b == buffer);
    }

    private static void install(String packageName, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The system flag separates system apps from user apps in the allowed-app checks.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(ApplicationProvider.<Application>getApplicationContext().getPackageManager()).installPackage(info);
    }

    @Test
    public void turningOnAsksConsentThenRunsInTheForegroundWithATunnelForTheAllowedApps() {
        install("com.example.game", false);
        install("com.example.ignored", false);
        install("com.example.whitelisted", false);
        install("com.android.chrome", true);
        install("com.android.settings", true);
        install("com.android.vending", false);
        LocalStorage.setIgnoredByUserApps(Set.of("com.example.ignored"));

        // A non-null prepare result stands for needing the user's consent, so startVpnService
        // returns that intent and starts nothing.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        assertEquals("android.net.vpn.PREPARE", AwaxBlocker.startVpnService(app).getAction());
        assertNull(nextServiceIntent());
        assertFalse(LocalStorage.isVpnPermissionsGranted());

        VpnServiceImpl service = startBlocking();
        assertTrue(LocalStorage.isVpnPermissionsGranted());
        assertTrue(AwaxBlocker.isStarted());
        assertEquals(VpnServiceImpl.VPN_NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        assertNotification(R.string.title_running, VpnServiceImpl.ACTION_PAUSE);
        assertEquals(List.of("127.0.0.1"), FakeTun.dnsServers);
        // With no WhitelistApps setting the bundled whitelist applies; the setting replaces it.
        assertEquals(Set.of("com.example.game", "com.example.whitelisted", "com.android.chrome"), new HashSet<>(FakeTun.allowedApps));
        AppConfig.INSTANCE.setCustomValue("WhitelistApps", "com.example.whitelisted");
        // Cleared because the restarted service's establish adds to the same list.
        FakeTun.allowedApps.clear();
        AwaxBlocker.restart(app);
        deliver(nextServiceIntent());
        // Against the first set, com.example.whitelisted leaves the tunnel and com.android.vending
        // joins it.
        assertEquals(Set.of("com.example.game", "com.android.vending", "com.android.chrome"), new HashSet<>(FakeTun.allowedApps));
    }

    @Test
    public void aListedHostIsAnsweredWithTheSoaNegativeAnswerCountedAndLogged() throws Exception {
        VpnServiceImpl service = startBlocking();
        Notification before = notification();
        byte[] query = FakeTun.query("googleadservices.com", 0x1234);
        // The answer comes from the service itself: the DNS server saw no query.
        assertSoaAnswer(query, FakeTun.exchange(query));
        assertTrue(FakeTun.dnsQueries.isEmpty());
        assertTrue(log(service).toString(), log(service).contains("googleadservices.com local blocked"));
        // onRequestBlocked counts it and shows the counters in a new notification
        assertNotSame(before, notification());
        // The text is formatted from AwaxBlocker's static counters, which the block just raised.
        assertEquals(String.format(app.getString(R.string.notify_message), AwaxBlocker.blockedBannersCnt, AwaxBlocker.blockedSizeKb),
                notification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void anyOtherHostIsForwardedToItsDnsServerAndTheReplyWrittenBack() throws Exception {
        VpnServiceImpl service = startBlocking();
        byte[] query = FakeTun.query("example.org", 0x4321);
        byte[] reply = FakeTun.exchange(query);
        assertNotNull(reply);
        assertEquals(List.of("example.org"), FakeTun.dnsQueries);
        // The proxy protects the one socket it forwards through, keeping that socket's traffic out
        // of the tunnel.
        assertEquals(1, FakeTun.protectedSockets.size());
        // The DNS part after the 28 bytes of headers must be exactly what the server answered.
        assertArrayEquals(FakeTun.answer(Arrays.copyOfRange(query, 28, query.length)), Arrays.copyOfRange(reply, 28, reply.length));
        assertArrayEquals(TcpIpUtils.dst.getValue(query), TcpIpUtils.src.getValue(reply));
        assertArrayEquals(FakeTun.TUN_ADDRESS, TcpIpUtils.dst.getValue(reply));
        assertArrayEquals(TcpIpUtils.srcPort.getValue(query), TcpIpUtils.dstPort.getValue(reply));
        // The IPv4 total-length field must equal the whole packet's size.
        assertEquals(reply.length, TcpIpUtils.len.getShortAsJavaInt(java.nio.ByteBuffer.wrap(reply)));
        String dns = "/127.0.0.1:" + FakeTun.dnsPort;
        // Awaited, not asserted at once, as the response's log entry can land after the reply is
        // read.
        await(() -> log(service).contains(" " + dns + " dns response"));
        assertTrue(log(service).contains("example.org " + dns + " sent"));
    }

    @Test
    public void notificationActionsPauseAndResumeAndRestartAndStopStops() throws Exception {
        VpnServiceImpl service = startBlocking();
        // establish() adds the service's channel and then its ParcelFileDescriptor, so the last
        // one opened is the current tunnel.
        ParcelFileDescriptor first = (ParcelFileDescriptor) FakeTun.opened.get(FakeTun.opened.size() - 1);
        IpProxyClient reader = ReflectionHelpers.getField(service, "ipProxyClient");

        // While running, action 0 is pause, which closes the tunnel's descriptor.
        deliver(action(notification(), 0));
        assertTrue(VpnServiceImpl.PAUSED.get());
        assertFalse(first.getFileDescriptor().valid());
        assertNotification(R.string.title_disabled, VpnServiceImpl.ACTION_RESUME);

        // While paused, action 0 is resume, which brings blocking back.
        deliver(action(notification(), 0));
        assertFalse(VpnServiceImpl.PAUSED.get());
        assertNotification(R.string.title_running, VpnServiceImpl.ACTION_PAUSE);
        byte[] query = FakeTun.query("ad.doubleclick.net", 7);
        assertSoaAnswer(query, FakeTun.exchange(query));

        int tunnels = FakeTun.opened.size();
        AwaxBlocker.restart(app);
        deliver(nextServiceIntent());
        // A restart opens a new tunnel; exchange writes to FakeTun.device, which is always the
        // newest one.
        assertTrue(FakeTun.opened.size() > tunnels);
        assertSoaAnswer(query, FakeTun.exchange(query));

        AwaxBlocker.stopVpnService(app);
        deliver(nextServiceIntent());
        assertFalse(AwaxBlocker.isStarted());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNotNull(notification());
        // The reader thread must finish within 5 s of the stop.
        reader.join(5000);
        assertFalse(reader.isAlive());
    }

    @Test
    public void updateFiltersAndTheUpdateNotification() throws Exception {
        VpnServiceImpl service = startBlocking();
        byte[] newlyListed = FakeTun.query("amtso.org", 3);
        // amtso.org is not on the lists loaded at start.
        assertNull(service.getDnsFilter().shouldBlock(newlyListed));

        // FilterActivity's update button
        LocalStorage.setFilterLastUpdate(0);
        // With the last update set to 0 the lists count as stale, so this intent makes the filter
        // fetch them from the test server.
        deliver(new Intent(app, VpnServiceImpl.class).setAction("UPDATE_FILTERS"));
        await(() -> service.getDnsFilter().shouldBlock(newlyListed) != null);
        assertTrue(TestAwaxApp.server.requests().contains("/filters/filter_3.txt"));

        AwaxBlocker.showUpdateNotification(app, "Version 1.0.101", "Please update");
        // showUpdateNotification only sends an intent; the service shows the notification once it
        // is delivered.
        deliver(nextServiceIntent());
        Notification update = notification();
        assertEquals("Version 1.0.101", update.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Please update", update.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(VpnServiceImpl.ACTION_UPDATE_APP, action(update, 0).getAction());

        // Action 1 dismisses the update notice and brings back the running notification.
        deliver(action(update, 1));
        assertNotification(R.string.title_running, VpnServiceImpl.ACTION_PAUSE);

        deliver(action(update, 0));
        // Action 0 launches SplashScreen with the update action in the AWAX_ACTION extra.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        assertEquals(VpnServiceImpl.ACTION_UPDATE_APP, launch.getStringExtra("AWAX_ACTION"));
    }

    @Test
    public void countersAreRestoredKeptAndSavedOnStop() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("default", Context.MODE_PRIVATE);
        // Seeds saved counters of 40 requests, 100 KB and 3 hosts, which the service loads as it
        // starts.
        prefs.edit().putLong("blockedRequests", 40).putLong("BLOCKED_SIZE_KB_PREF", 100).putLong("blockedHosts", 3).commit();
        startBlocking();
        for (int i = 0; i < 10; i++) {
            byte[] query = FakeTun.query("doubleclick.net", 10 + i);
            assertSoaAnswer(query, FakeTun.exchange(query));
        }
        long banners = AwaxBlocker.getBlockedBannersCnt(app);
        long kb = AwaxBlocker.getBlockedSizeKb(app);
        // every blocked request counts; the size saved is an estimate of 0 to 9 KB each
        assertEquals(50, banners);
        // Up to 9 KB for each of 10 requests puts the total between 100 and 190.
        assertTrue(kb + "", kb >= 100 && kb <= 100 + 10 * 9);

        AwaxBlocker.stopVpnService(app);
        deliver(nextServiceIntent());
        // a new process: only what the service saved
        AwaxBlocker.blockedBannersCnt = AwaxBlocker.blockedSizeKb = 0;
        // Passes only when the getters read back what the stop saved, since the statics are now
        // zero.
        assertEquals(banners, AwaxBlocker.getBlockedBannersCnt(app));
        assertEquals(kb, AwaxBlocker.getBlockedSizeKb(app));
        assertEquals(3, AwaxBlocker.getBlockedHosts(app));
    }

    @Test
    public void aTcpSynIsAnsweredWithAResetThatAcknowledgesIt() throws Exception {
        startBlocking();
        // A SYN to port 443, where nothing is connected through the tunnel.
        byte[] syn = FakeTun.tcp(40080, 443, SYN, 1000, new byte[0]);
        byte[] reset = FakeTun.exchange(syn);
        assertNotNull(reset);
        // The reset swaps the SYN's ports, so it comes from the port the SYN went to.
        assertArrayEquals(TcpIpUtils.dstPort.getValue(syn), TcpIpUtils.srcPort.getValue(reset));
        assertArrayEquals(TcpIpUtils.srcPort.getValue(syn), TcpIpUtils.dstPort.getValue(reset));
        assertEquals(RST | ACK, reset[33]);
        // The SYN takes one sequence number, so the reset acknowledges 1000 + 1.
        assertEquals(1001, ByteBuffer.wrap(reset).getInt(28));
    }

    @Test
    public void aTcpConnectionCarriesItsSegmentsInOrderPastTheSeqWrapAndCloses() throws Exception {
        VpnServiceImpl service = startBlocking();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            int port = server.getLocalPort();
            // After the SYN, seq is -99; 20 segments of 11 bytes move it to 121, crossing 0, where
            // the unsigned sequence wraps.
            int seq = -100; // the upload passes seq 2^32
            TcpConnection connection = open(service, port, seq++);
            Socket remote = server.accept();
            remote.setSoTimeout(5000);
            StringBuilder sent = new StringBuilder();
            for (int i = 0; i < 20; i++) {
                byte[] data = String.format("segment %02d;", i).getBytes();
                // Each segment starts at the running seq, so they arrive in order without gaps.
                send(service, connection, port, ACK, seq, data);
                seq += data.length;
                sent.append(new String(data));
            }
            byte[] received = new byte[sent.length()];
            // The remote socket must receive the 220 bytes unchanged and in order.
            new DataInputStream(remote.getInputStream()).readFully(received);
            assertEquals(sent.toString(), new String(received));
            // a retransmitted segment is dropped, its buffer handed back
            assertTrue(released(service, send(service, connection, port, ACK, -99, "segment 00;".getBytes())));

            // remote closes; local acks the FIN and closes too
            remote.close();
            // Remote's close makes the proxy send local a FIN; its seq is at offset 24.
            int finSeq = ByteBuffer.wrap(next(FIN)).getInt(24);
            send(service, connection, port, FIN | ACK, seq, new byte[0]);
            byte[] ack = FakeTun.next();
            // The proxy's ACK takes the seq after its FIN and acknowledges local's FIN at seq + 1.
            assertEquals(finSeq + 1, ByteBuffer.wrap(ack).getInt(24));
            assertEquals(seq + 1, ByteBuffer.wrap(ack).getInt(28));
            // An ACK after both FINs changes nothing, and its buffer goes back to the pool.
            assertTrue(released(service, send(service, connection, port, ACK, seq + 1, new byte[0])));
            ThreadPoolExecutor executor = ReflectionHelpers.getField(connection, "executor");
            // Once closed, the connection's executor ends all its threads.
            await(() -> executor.getPoolSize() == 0);
        }
    }

    @Test
    public void aRefusedOrResetRemoteConnectionResetsTheLocalSide() throws Exception {
        VpnServiceImpl service = startBlocking();
        int closedPort;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The socket is closed at once, leaving a port with nothing listening.
            closedPort = closed.getLocalPort();
        }
        open(service, closedPort, 1000);
        // The refused connect resets local.
        assertNotNull(next(RST));
        // data that comes while the connect runs is handed back once it fails
        TcpConnection refused = open(service, closedPort, 2000);
        // Data after the handshake, sent while the connect to the closed port may still be
        // running.
        ByteBuffer data = packet(service, closedPort, ACK, 2001, "GET / HTTP/1.0\r\n\r\n".getBytes());
        try {
            refused.processLocalRequest(data);
        } catch (IOException resetFirst) {
            // the connect failed before the data came: the connection is reset already
        }
        assertNotNull(next(RST));
        // The pooled data buffer must come back once the connection has failed.
        await(() -> released(service, data));

        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            open(service, server.getLocalPort(), 1000);
            Socket remote = server.accept();
            // A linger of 0 makes close send a reset instead of a FIN.
            remote.setSoLinger(true, 0);
            remote.close();
            // The proxy must pass a reset on to local as a reset, not turn it into a FIN.
            assertEquals(RST | ACK, next(RST | FIN)[33]);
        }
    }

    @Test
    public void aTunnelTheSystemRefusesShowsTheErrorAndItsEnableThenStartsBlocking() throws Exception {
        // establish() now returns null, as when the system refuses the tunnel.
        FakeTun.refused = true;
        startBlocking();
        // No tunnel, so the blocker does not count as started.
        assertFalse(AwaxBlocker.isStarted());
        assertNotification(R.string.title_error, VpnServiceImpl.ACTION_RESUME);

        FakeTun.refused = false;
        // With the error notification, action 0 is resume, which retries the tunnel.
        deliver(action(notification(), 0));
        assertTrue(AwaxBlocker.isStarted());
        assertNotification(R.string.title_running, VpnServiceImpl.ACTION_PAUSE);
        byte[] query = FakeTun.query("ad.doubleclick.net", 7);
        assertSoaAnswer(query, FakeTun.exchange(query));
    }

    @Test
    public void aRequestThatCannotBeForwardedHasItsSocketClosed() throws Exception {
        startBlocking();
        byte[] query = FakeTun.query("example.org", 9);
        // connecting to port 0 throws, as connecting to an unreachable network does
        TcpIpUtils.dstPort.setValue(query, new byte[2]);
        FakeTun.device.write(ByteBuffer.wrap(query));
        // The proxy still makes and protects a socket for the query before forwarding fails.
        await(() -> FakeTun.protectedSockets.size() == 1);
        await(() -> FakeTun.protectedSockets.get(0).isClosed());
    }

    @Test
    public void trafficIsStoredJustAfterEachLocalHourInAZoneWhoseHoursAreNotUtcHours() {
        long hour = 3600_000L, now = System.currentTimeMillis();
        // the zone's clock shows hh:59:57 now, as a half-hour zone's does at a UTC half hour
        TimeZone zone = new SimpleTimeZone((int) (hour - 3000 - now % hour), "off-hour");
        // The format is static and shared, so its zone is put back in finally for later tests.
        TimeZone saved = TrafficLogger.TRAFFIC_LOGGER_FORMAT.getTimeZone();
        TrafficLogger.TRAFFIC_LOGGER_FORMAT.setTimeZone(zone);
        SharedPreferences prefs = app.getSharedPreferences("traffic", Context.MODE_PRIVATE);
        // The key of the local hour that ends about 3 s from now.
        String endingHour = TrafficLogger.TRAFFIC_LOGGER_FORMAT.format(new Date());
        TrafficLogger logger = new TrafficLogger(true, new AtomicLong(1234), prefs);
        try {
            // The 1234 counted must appear under that key soon after the hour ends, within the 10
            // s await.
            await(() -> prefs.contains(endingHour));
            assertEquals(1234, prefs.getLong(endingHour, 0));
        } finally {
            logger.shutdown();
            TrafficLogger.TRAFFIC_LOGGER_FORMAT.setTimeZone(saved);
        }
    }
}
