/*
 * Runs an Android VPN tunnel for the device's non-system apps and passes the packets read from it
 * to an IpProxyClient, writing replies back into the tunnel, while a foreground notification shows
 * counters of blocked requests. onStartCommand dispatches on string actions: START builds the
 * tunnel with startVpnIface and starts the proxy client, PAUSE and STOP close it, and RESUME and
 * RESTART rebuild it. readPacketFromLocal polls the tunnel descriptor and copies each accepted
 * IPv4 TCP or UDP packet into a pooled ByteBuffer that goes back through releaseBuffer;
 * writePacketToLocal and writeResponseToLocal write into the same descriptor. Two network
 * callbacks share the connectivity manager: CheckInetCallback narrows the tunnel to this app when
 * the VPN network stops working for five seconds, and ReconnectCallback restores the full tunnel
 * once a probe connection succeeds. The static STARTED and PAUSED flags decide whether the package
 * receiver and the reader loop may rebuild the tunnel.
 */
package com.dalrano.vpn;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructPollfd;
import android.util.Log;

import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.core.app.NotificationCompat;

import com.dalrano.vpn.udp.DnsFilter;
import com.ixrolix.awax.AppConfig;
import com.ixrolix.awax.AwaxCommonApp;
import com.ixrolix.awax.EventBlockerStateChanged;
import com.ixrolix.awax.LocalStorage;
import com.ixrolix.awax.PacketsRepository;
import com.ixrolix.awax.Utils;
import com.ixrolix.awax.common.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import lombok.SneakyThrows;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * The service holds one tunnel at a time: mInterface, the in and out streams and the poll entry
 * all point at its descriptor, and they are set together in startVpnIfaceForApps and cleared
 * together in closeVpnIface.
 */
@SuppressLint("LogNotTimber")
public class VpnServiceImpl extends VpnService {
    private static final String TAG = "VpnServiceImpl";
    public static final String ACTION_PAUSE = "PAUSE";
    public static final String ACTION_UPDATE_APP = "UPDATE_APP";
    public static final String ACTION_RESUME = "RESUME";
    public static final String ACTION_RESTART = "RESTART";
    public static final String ACTION_START = "START";
    public static final String ACTION_UPDATE_AVAILABLE = "UPDATE_AVAILABLE";
    public static final String ACTION_UPDATE_DISMISS = "UPDATE_DISMISS";
    public static final String ACTION_STOP = "STOP";
    public static final String ACTION_UPDATE_FILTERS = "UPDATE_FILTERS";
    public static final String ACTION_NETWORK_LOG = "NETWORK_LOG";
    public static final int VPN_NOTIFICATION_ID = 98982;
    public static final int MTU = 9180;
    /**
     * True while the user has paused or while waitForConnection has narrowed the tunnel to this
     * app; while it is set, the package receiver and the reader loop's error path do not rebuild
     * the tunnel.
     */
    public static volatile AtomicBoolean PAUSED = new AtomicBoolean();
    public static int BLOCKING_QUEUE_TIMEOUT = 100;
    /**
     * Set by start only after both the tunnel and the proxy client are up, and cleared by stop;
     * ACTION_START is ignored while it is true.
     */
    static volatile boolean STARTED;
    public PacketsRepository packetsRepository;
    private ParcelFileDescriptor mInterface;
    private final AtomicLong blockedSizePeriodValue = new AtomicLong(0);
    /**
     * These counters are read from the "default" preferences in onCreate and written back by
     * saveBlockingStats during stop, so they carry over between service runs; blockedBannersCnt
     * and blockedSizeKb fill the notification text.
     */
    private final AtomicLong blockedHostsCnt = new AtomicLong(0);
    private final AtomicLong blockedBannersCnt = new AtomicLong(0);
    private final AtomicLong blockedSizeKb = new AtomicLong(0);
    private DnsFilter filter;
    /**
     * Built on the first onStartCommand and kept for the life of the service; start launches it
     * only after the first tunnel has been established.
     */
    private IpProxyClient ipProxyClient;
    private File logsDirectory;
    /**
     * Registered only when the metro fix setting is on, and replaced by a new instance on each
     * startVpnIface call.
     */
    private ConnectivityManager.NetworkCallback checkInetCallback;
    private ConnectivityManager connectivityManager;
    private SharedPreferences prefs;
    /**
     * Streams over the tunnel descriptor; both are null while no tunnel is open.
     */
    private FileOutputStream out;
    private FileInputStream in;

    // Listener для установленных пакетов, чтобы перезапустить VPN при установке нового приложения, если VPN работает.
    private BroadcastReceiver packageAddedListener;

    Intent launchAppIntent;
    ReconnectCallback reconnectCallback;

    /**
     * A single scratch array shared by all reads, so readPacketFromLocal copies each packet into a
     * pooled buffer before returning it, and two concurrent readers would overwrite each other's
     * bytes.
     */
    byte[] readBytes = new byte[MTU];
    /**
     * The poll set holds only the tunnel descriptor with POLLIN; startVpnIfaceForApps fills it
     * again each time it builds a new tunnel.
     */
    StructPollfd device = new StructPollfd();
    StructPollfd[] pollFds = new StructPollfd[1];
    // free packet buffers for reuse
    private final Queue<ByteBuffer> ipPacketsBuffers = new ConcurrentLinkedQueue<>();
    /**
     * Maps a read-only view to the writable buffer behind it, so releaseBuffer can put the
     * writable one back in the pool.
     */
    Map<ByteBuffer, ByteBuffer> readBuffer2buffer = new ConcurrentHashMap<>();

    /**
     * Closes the streams and the descriptor, each in its own try block so that one failure does
     * not skip the others, then detaches both network callbacks. A second call does no harm,
     * because null fields are skipped and errors from unregistering are ignored.
     */
    @UiThread
    private void closeVpnIface() {
        Log.d(TAG, "closeVpnIface: ");
        try {
            if (in != null)
                in.close();

        } catch (IOException ignored) {
        }

        try {
            if (out != null)
                out.close();
        } catch (IOException ignored) {
        }

        try {
            if (mInterface != null)
                mInterface.close();
        } catch (IOException ignored) {
        }

        in = null;
        // With the fields cleared, readPacketFromLocal sees in == null and goes on polling rather
        // than reading from a closed stream.
        out = null;
        mInterface = null;

        if (connectivityManager != null) {
            try {
                // unregisterNetworkCallback throws for a callback that was never registered or has
                // already been removed, which is an expected case here, so the error is swallowed.
                connectivityManager.unregisterNetworkCallback(checkInetCallback);
            } catch (Exception ignored) {
            }
            // A pending fallback would otherwise still build a tunnel after a pause or stop.
            if (checkInetCallback instanceof CheckInetCallback && ((CheckInetCallback) checkInetCallback).disconnectFuture != null)
                ((CheckInetCallback) checkInetCallback).disconnectFuture.cancel(false);

            try {
                connectivityManager.unregisterNetworkCallback(reconnectCallback);
            } catch (Exception ignored) {
            }
            // So would a pending probe.
            if (reconnectCallback != null && reconnectCallback.checkConnectionDisposable != null)
                reconnectCallback.checkConnectionDisposable.dispose();
            // With the reference dropped, the dispose check above does nothing on the next call.
            reconnectCallback = null;
        }
    }

    /**
     * Each status notification pairs a title with a single action: "enable" (sent as RESUME) for
     * the error, paused and suspended states, and "disable" (sent as PAUSE) for the running state.
     */
    private Notification createErrorNotification() {
        return createVpnServiceNotification(R.string.title_error,
                Collections.singletonMap(ACTION_RESUME, R.string.action_enable));
    }

    private Notification createPausedNotification() {
        return createVpnServiceNotification(R.string.title_disabled,
                Collections.singletonMap(ACTION_RESUME, R.string.action_enable));
    }

    private Notification createResumedNotification() {
        return createVpnServiceNotification(R.string.title_running,
                Collections.singletonMap(ACTION_PAUSE, R.string.action_disable));
    }

    private Notification createSuspendedNotification() {
        return createVpnServiceNotification(R.string.title_paused,
                Collections.singletonMap(ACTION_RESUME, R.string.action_enable));
    }

    /**
     * Both update actions come back to this service through makeAction, as UPDATE_APP or
     * UPDATE_DISMISS.
     */
    private Notification createUpdateNotification(String updateTitle, String updateMessage) {
        List<NotificationCompat.Action> actions = new ArrayList<>();
        actions.add(makeAction(VpnServiceImpl.this, R.string.action_update, ACTION_UPDATE_APP));
        actions.add(makeAction(VpnServiceImpl.this, R.string.action_remind_later, ACTION_UPDATE_DISMISS));
        return NotificationUtils.createNotification(this, null,
                updateTitle, updateMessage, actions);
    }

    /**
     * The message is formatted in the app's chosen language rather than the system locale, using
     * the current blocked-request count and the blocked size in KB.
     */
    private Notification createVpnServiceNotification(@StringRes int titleResId,
                                                      List<NotificationCompat.Action> actions) {
        String message = String.format(Utils.getLocaleStringResource(LocalStorage.getAppLanguage(),
                R.string.notify_message, VpnServiceImpl.this),
                blockedBannersCnt.get(),
                blockedSizeKb.get());

        String title = getLocalizedString(titleResId);
        return NotificationUtils.createNotification(this, null,
                title, message, actions);
    }

    private Notification createVpnServiceNotification(@StringRes int titleResId,
                                                      Map<String, Integer> actionTitles)
    {
        return createVpnServiceNotification(titleResId, makeActions(VpnServiceImpl.this, actionTitles));
    }

    /**
     * Reuses a free buffer when the pool has one. clear() resets position to 0 and limit to
     * capacity, so the next put starts fresh. Every buffer is MTU bytes, the same size as
     * readBytes, so any read fits.
     */
    private ByteBuffer getBuffer() {
        ByteBuffer bb = ipPacketsBuffers.poll();
        // there is no free buffer, we can allocate new one.
        if (bb == null) {
            return ByteBuffer.allocate(MTU);
        }

        bb.clear();
        return bb;
    }

    /**
     * Every action uses request code 1. PendingIntent matching compares the intent action, so each
     * action string gets its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes one that already
     * exists.
     */
    private static NotificationCompat.Action makeAction(VpnServiceImpl vpnService, @StringRes int titleId, String action) {
        Intent intent = new Intent(vpnService, VpnServiceImpl.class);
        intent.setAction(action);
        PendingIntent pending = PendingIntent.getService(vpnService, 1, intent,
                PendingIntent.FLAG_IMMUTABLE |
                        PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Action
                .Builder(0, vpnService.getLocalizedString(titleId), pending)
                .build();
    }

    /**
     * The actions follow the map's iteration order; the singletonMap callers always pass exactly
     * one pair.
     */
    private static List<NotificationCompat.Action> makeActions(VpnServiceImpl vpnService, Map<String, Integer> actionIntentTitlePairs) {
        ArrayList<NotificationCompat.Action> actions = new ArrayList<>(actionIntentTitlePairs.size());
        for (Map.Entry<String, Integer> pair : actionIntentTitlePairs.entrySet()) {
            String action = pair.getKey();
            @StringRes int titleResId = pair.getValue();
            actions.add(makeAction(vpnService, titleResId, action));
        }
        return actions;
    }

    // The reader thread restarts too when it meets the closed tunnel. One restart at a time keeps
    // the poll descriptor and the streams on the same tunnel.
    private synchronized void restart() {
        Log.d(TAG, "restart: ");
        closeVpnIface();
        // When the new tunnel cannot be built, STARTED stays true and the error notification
        // appears; its enable action arrives as RESUME, which tries the build again.
        if (!startVpnIface()) {
            NotificationUtils.showNotification(this, VPN_NOTIFICATION_ID, createErrorNotification());
        }
    }

    /**
     * apply() writes asynchronously, so stop does not wait on disk.
     */
    private void saveBlockingStats() {
        prefs.edit()
                .putLong("blockedHosts", blockedHostsCnt.get())
                .putLong("BLOCKED_SIZE_KB_PREF", blockedSizeKb.get())
                .putLong("blockedRequests", blockedBannersCnt.get())
                .apply();
    }

    /**
     * startForeground comes first, so the service is already in the foreground before the tunnel
     * work begins. On failure STARTED stays false, which lets a later START, or RESUME through its
     * !STARTED branch, run start again.
     */
    private void start(@NotNull Intent intent) {

        startForeground(VPN_NOTIFICATION_ID, createResumedNotification());

        try {
            if (startVpnIface()) {
                ipProxyClient.start();
            } else {
                NotificationUtils.showNotification(this, VPN_NOTIFICATION_ID, createErrorNotification());
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "start: ", e);
            return;
        }
        // Set last, so STARTED is true only when both the tunnel and the proxy client are running.
        STARTED = true;
    }

    @UiThread
    private boolean startVpnIface() {
        // Cleared first, because each path that builds the full tunnel makes the blocker active
        // again.
        PAUSED.set(false);
        String myPackage = getPackageName();
        // The routed set begins as the list of non-system packages from Utils, and then the apps
        // the user ignored and the whitelisted apps are removed; only the packages left over go
        // through the tunnel.
        Set<String> allowedPackages = Utils.getNotSystemAppsPackages(getPackageManager(), myPackage);
        allowedPackages.removeAll(LocalStorage.getIgnoredByUserApps());
        AppConfig appConfig = AppConfig.INSTANCE;
        // WhitelistApps is a space-separated list. Splitting an empty value gives a one-element
        // list holding "", which is why emptiness is checked on the raw value before falling back
        // to the bundled whitelist_apps array.
        List<String> whiteListApps = Arrays.asList(appConfig.getValue("WhitelistApps").split(" "));
        if (appConfig.getValue("WhitelistApps").isEmpty()) {
            whiteListApps = Arrays.asList(getResources().getStringArray(R.array.whitelist_apps));
        }
        whiteListApps.forEach(packageName -> {
            allowedPackages.remove(packageName);
        });
        startVpnIfaceForApps(allowedPackages);

        for (String allowedPackage : allowedPackages) {
            Log.d(TAG, "startVpnIface: app:" + allowedPackage);
        }

        // With the setting on, the old CheckInetCallback is unregistered before a new one is
        // registered, so only one is ever active. registerDefaultNetworkCallback reports the
        // current default network to onAvailable straight away.
        if (LocalStorage.getAppSettings().metroFixEnabled) {
            if (connectivityManager != null) {
                try {
                    connectivityManager.unregisterNetworkCallback(checkInetCallback);
                } catch (Exception ignored) {
                }
                checkInetCallback = new CheckInetCallback();
                connectivityManager.registerDefaultNetworkCallback(checkInetCallback);
            }

        }

        // establish() gives no interface when the VPN is not prepared or was revoked.
        return mInterface != null;
    }

    /**
     * Builds a tunnel that takes only the configured DNS server and each space-separated vpnRoutes
     * entry, each as a single-host /32 route, and applies it only to the given packages; all other
     * traffic stays outside the VPN.
     */
    @UiThread
    private void startVpnIfaceForApps(Set<String> allowedPackages) {
        AppConfig appConfig = AppConfig.INSTANCE;
        String dns = appConfig.getValue("vpnDns");
        String[] vpnRoutes = appConfig.getValue("vpnRoutes").split(" ");

        // The log line is wrapped so that a failure while reading the active network can never
        // stop the tunnel from being built.
        try {
            Log.d(TAG, "startVpnIface: network=" + connectivityManager.getActiveNetwork()
                    + " APPS=" + Arrays.toString(allowedPackages.toArray()));
        } catch (Throwable e) {
            Log.e(TAG, "startVpnIface: ", e);
        }

        // In non-blocking mode a read does not wait for data, so readPacketFromLocal waits with
        // Os.poll before it reads.
        VpnService.Builder builder = new VpnService.Builder()
                .setBlocking(false)
                .setMtu(MTU)
                .setSession("AWAX")
                .addDnsServer(dns)
                .addRoute(dns, 32);

        for (String vpnRoute : vpnRoutes) {
            builder = builder.addRoute(vpnRoute, 32);
        }

        // If the builder rejects the first /24 address, a second private /24 is used in its place.
        try {
            builder = builder.addAddress("192.168.155.1", 24);
        } catch (Exception e) {
            builder = builder.addAddress("10.155.155.1", 24);
            Log.e(TAG, "startVpnIface: ", e);
        }

        // A package that is no longer installed throws NameNotFoundException and is skipped, so
        // one uninstalled app cannot stop the build. If no package is added at all, the builder
        // has no allowed list and the system sends every app through the tunnel.
        for (String packageName : allowedPackages) {
            try {
                builder = builder.addAllowedApplication(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "startVpnIface: ", e);
            }
        }

        mInterface = builder.establish();

        if (mInterface == null) {
            return;
        }

        // The poll entry and both streams are set from this one descriptor together, so the reader
        // never polls one tunnel while reading another.
        FileDescriptor fd = mInterface.getFileDescriptor();
        device.fd = fd;
        device.events = (short) OsConstants.POLLIN;
        pollFds[0] = device;
        out = new FileOutputStream(fd);
        in = new FileInputStream(fd);
    }

    /**
     * Replaces the full tunnel with one that covers only this app, so other apps reach the network
     * directly while the service stays in the foreground with the suspended notification. PAUSED
     * is set so that the reader's error on the closed descriptor does not rebuild the full tunnel.
     * A new ReconnectCallback then waits for the network to work again.
     */
    private void waitForConnection() {
        Log.d(TAG, "waitForConnection: ");
        PAUSED.set(true);
        String myPackage = getPackageName();
        closeVpnIface();
        NotificationUtils.showNotification(this, VPN_NOTIFICATION_ID, createSuspendedNotification());
        // startVpnIfaceForApps does not register CheckInetCallback, so it stays off until
        // startVpnIface restores the full tunnel.
        startVpnIfaceForApps(Collections.singleton(myPackage));

        if (connectivityManager != null) {
            try {
                connectivityManager.unregisterNetworkCallback(reconnectCallback);
            } catch (Exception ignored) {
            }
            reconnectCallback = new ReconnectCallback();
            connectivityManager.registerDefaultNetworkCallback(reconnectCallback);
        }
    }

    public DnsFilter getDnsFilter() {
        return filter;
    }

    public String getLocalizedString(int titleResId) {
        return Utils.getLocaleStringResource(LocalStorage.getAppLanguage(), titleResId, VpnServiceImpl.this);
    }

    /**
     * Copies len bytes into a pooled buffer and leaves its position at len and its limit at
     * capacity.
     */
    public ByteBuffer getReadBuffer(byte[] bytes, int len) {
        ByteBuffer bb = getBuffer();
        bb.put(bytes, 0, len);
        return bb;
    }

    /**
     * Follows the default network and latches the first one with VPN transport. When that network
     * is not validated, or reports neither Wi-Fi nor cellular transport, it schedules
     * waitForConnection after five seconds; any later capability change on that network cancels
     * the pending task first.
     */
    public class CheckInetCallback extends ConnectivityManager.NetworkCallback {
        Network vpnNetwork;
        Future<?> disconnectFuture;

        /**
         * The identity hash in the tag tells apart the log lines of the instances that each
         * startVpnIface creates.
         */
        private final String TAG = "VpnServiceImpl.C" + System.identityHashCode(this);

        private CheckInetCallback() {
        }

        @Override
        public void onAvailable(@NotNull Network network) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            Log.d(TAG, "onNetworkAvailable: " + network + " " + capabilities);
            // Only the first VPN network seen is kept; later ones are ignored until onLost clears
            // it.
            if (capabilities != null
                    && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    && vpnNetwork == null) {
                vpnNetwork = network;
                Log.d(TAG, "onAvailable: vpnNetwork = " + vpnNetwork);
            }
            Log.d(TAG, "onAvailable: vpnNetwork = " + vpnNetwork);
        }

        @Override
        public void onCapabilitiesChanged(@NotNull Network network, @NotNull NetworkCapabilities capabilities) {
            Log.d(TAG, "onCapabilitiesChanged: " + network + " capabilities = " + capabilities);
            // Changes on any other network are ignored, and so are all changes before a VPN
            // network is latched, because equals(null) returns false.
            if (!network.equals(vpnNetwork))
                return;

            boolean validated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            // Example: validated with Wi-Fi gives networkNotWorks false; validated with only an
            // ethernet transport gives true, which schedules the fallback.
            boolean hasTransport = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            boolean networkNotWorks = !validated || !hasTransport;
            Log.d(TAG, "onCapabilitiesChanged: validated=" + validated + " hasTransport=" + hasTransport);

            // Cancelling on every change lets only the newest state decide: a network that goes
            // bad and then good again within five seconds never triggers the fallback.
            if (disconnectFuture != null) {
                Log.d(TAG, "onCapabilitiesChanged: disconnectFuture.cancel()");
                disconnectFuture.cancel(true);
            }
            
            if (networkNotWorks) {
                // A new single-thread scheduler is made for each bad report. The task unregisters
                // this callback before it narrows the tunnel, so an instance runs the fallback at
                // most once.
                ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
                disconnectFuture = scheduler
                        .schedule(() -> {
                            try {
                                connectivityManager.unregisterNetworkCallback(CheckInetCallback.this);
                            } catch (Exception ignored) {
                            }
                            waitForConnection();
                        }, 5, TimeUnit.SECONDS);
                // Its thread ends once the task has run or been cancelled.
                scheduler.shutdown();
            }
        }

        @Override
        public void onLost(@NotNull Network network) {
            // Clearing the latch lets the next VPN network that appears be tracked.
            if (network.equals(vpnNetwork)) {
                vpnNetwork = null;
            }
            Log.d(TAG, "onLost: " + network);
        }

        @Override
        public void onUnavailable() {
            Log.d(TAG, "onUnavailable: ");
        }
    }

    /**
     * Active only while the tunnel is narrowed. It latches the VPN network the same way
     * CheckInetCallback does, and when that network is validated and has Wi-Fi or cellular
     * transport, it runs a probe connection on an IO thread and rebuilds the full tunnel on the
     * main thread if the probe succeeds.
     */
    public class ReconnectCallback extends ConnectivityManager.NetworkCallback {
        private static final String TAG = "VpnServiceImpl.R";
        Network vpnNetwork;
        Disposable checkConnectionDisposable;

        private ReconnectCallback() {
        }

        @Override
        public void onAvailable(@NotNull Network network) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (capabilities != null
                    && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    && vpnNetwork == null) {
                vpnNetwork = network;
                Log.d(TAG, "onAvailable: vpnNetwork = " + vpnNetwork);
            }
        }

        @Override
        public void onCapabilitiesChanged(@NotNull Network network, @NotNull NetworkCapabilities capabilities) {
            if (!network.equals(vpnNetwork))
                return;

            boolean validated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            boolean hasTransport = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            boolean connectionEstablished = validated && hasTransport;
            Log.d(TAG, network+"onCapabilitiesChanged: validated=" + validated + " hasTransport=" + hasTransport);

            if (connectionEstablished) {
                Log.d(TAG, "onCapabilitiesChanged: connectionEstablished, checking google...");
                // A newer report disposes of the previous probe, so only the latest result can
                // lead to a rebuild.
                if (checkConnectionDisposable != null) checkConnectionDisposable.dispose();
                checkConnectionDisposable = Single.fromCallable(() -> {
                    try {
                        URL url = new URL("https://www.google.com/");
                        URLConnection urlc = url.openConnection();
                        // Only the connect timeout is set, and a successful connect() counts as a
                        // working network; no response is read.
                        urlc.setConnectTimeout(5000); // 5 seconds
                        urlc.connect();
                        Log.d(TAG, "google works for network: " + network);
                        return true;
                    } catch (Exception ignored) {
                        return false;
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((connectionOk, error) -> {
                            // On success the callback first unregisters itself so it cannot fire
                            // again, and then swaps the app-only tunnel for the full one, which
                            // also clears PAUSED and registers CheckInetCallback again when the
                            // setting is on. On failure nothing happens, and the next qualifying
                            // capability change probes again.
                            if (connectionOk) {
                                try {
                                    connectivityManager.unregisterNetworkCallback(ReconnectCallback.this);
                                } catch (Exception ignored) {
                                }
                                closeVpnIface();
                                startVpnIface();
                                NotificationUtils.showNotification(VpnServiceImpl.this,
                                        VPN_NOTIFICATION_ID, createResumedNotification());
                            }
                        });
            }

        }

        @Override
        public void onLost(@NotNull Network network) {
            if (network.equals(vpnNetwork)) {
                vpnNetwork = null;
            }
        }
    }

    /**
     * Restores the counters, creates the DNS filter and registers the package receiver for the
     * life of the service; the tunnel itself is built only by a later command.
     */
    @Override
    public void onCreate() {
        packetsRepository = ((AwaxCommonApp) getApplication()).getPacketsRepository();
        prefs = getSharedPreferences("default", MODE_PRIVATE);
        blockedBannersCnt.set(prefs.getLong("blockedRequests", 0));
        blockedSizeKb.set(prefs.getLong("BLOCKED_SIZE_KB_PREF", 0));
        blockedHostsCnt.set(prefs.getLong("blockedHosts", 0));
        filter = new DnsFilter();
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        packageAddedListener = new BroadcastReceiver() {
            @Override

            public void onReceive(Context context, Intent intent) {
                // A stopped or paused service has no full tunnel to rebuild, and calling restart
                // here would reopen one.
                if (!STARTED || PAUSED.get()) {
                    return;
                }
                try {
                    restart();
                } catch (Exception e) {
                    Log.e(TAG, "packageAddedBroadcastReceiver.onReceive: Error", e);
                }
            }
        };

        IntentFilter packageAddedFilter = new IntentFilter();
        packageAddedFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: data URI, so without this scheme the filter
        // matches none of them. The broadcast also fires when an app is updated, which likewise
        // rebuilds the tunnel.
        packageAddedFilter.addDataScheme("package");
        registerReceiver(packageAddedListener, packageAddedFilter);

    }

    /**
     * Stops a running session, which also saves the counters, and then removes the callback and
     * the receiver that outlive the tunnel.
     */
    @Override
    public void onDestroy() {
        if (STARTED) {
            stop();
        }
        try {
            connectivityManager.unregisterNetworkCallback(checkInetCallback);
        } catch (Exception ignored) {
        }

        try {
            unregisterReceiver(packageAddedListener);
        } catch (Exception ignored) {
        }

        super.onDestroy();
    }

    /**
     * Copies the counters into AwaxBlocker's static fields and refreshes the notification on each
     * blocked request. Example: with 120 requests and 500 KB, the next one shows 121 requests and
     * between 500 and 509 KB.
     */
    public void onRequestBlocked(String hostAddress) {
        AwaxBlocker.blockedBannersCnt = this.blockedBannersCnt.incrementAndGet();
        // The blocked content is never fetched, so its size is estimated: 0 to 9 KB.
        int size = (int) (Math.random() * 10);
        AwaxBlocker.blockedSizeKb = this.blockedSizeKb.addAndGet(size);
        blockedSizePeriodValue.addAndGet(size);

        NotificationUtils.showNotification(VpnServiceImpl.this,
                VPN_NOTIFICATION_ID,
                PAUSED.get() ? createPausedNotification() : createResumedNotification());
    }

    /**
     * Dispatches on the intent action. An action that matches no branch falls through to
     * START_NOT_STICKY, as UPDATE_APP does. Most handled actions return START_REDELIVER_INTENT, so
     * after the process is killed the system delivers the last such intent again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The proxy client is built once; if its constructor fails, the command is dropped and the
        // next command tries again.
        if (ipProxyClient == null) {
            try {
                ipProxyClient = new IpProxyClient(this, packetsRepository);
            } catch (IOException e) {
                return START_NOT_STICKY;
            }
        }
        // A null intent is logged with a stack trace and otherwise ignored.
        if (intent == null) {
            Log.e(TAG, "onStartCommand: intent == null", new RuntimeException());
            return START_NOT_STICKY;
        }

        // The update notification takes the status notification's ID and so replaces it until
        // UPDATE_DISMISS restores it.
        if (ACTION_UPDATE_AVAILABLE.equals(intent.getAction())) {
            String updateTitle = intent.getStringExtra("title");
            String updateMessage = intent.getStringExtra("message");
            Notification updateNotification = createUpdateNotification(updateTitle, updateMessage);
            NotificationUtils.showNotification(VpnServiceImpl.this, VPN_NOTIFICATION_ID, updateNotification);
            return START_REDELIVER_INTENT;
        }

        // Dismissing brings back whichever status notification fits the flags, or removes the
        // notification when the blocker is not started.
        if (ACTION_UPDATE_DISMISS.equals(intent.getAction())) {
            if (STARTED) {
                NotificationUtils.showNotification(VpnServiceImpl.this, VPN_NOTIFICATION_ID,
                        PAUSED.get() ? createPausedNotification() : createResumedNotification());
            } else {
                NotificationUtils.removeNotification(this, VPN_NOTIFICATION_ID);
            }
            return START_REDELIVER_INTENT;
        }


        // Если нажали на паузу
        if (ACTION_PAUSE.equals(intent.getAction())) {
            // PAUSED is set before the tunnel closes, so the reader's error on the closed
            // descriptor does not trigger a restart.
            PAUSED.set(true);
            closeVpnIface();
            NotificationUtils.showNotification(this, VPN_NOTIFICATION_ID, createPausedNotification());
            // Posted after the flags and the tunnel have changed, so subscribers see the new
            // state.
            EventBus.getDefault().post(new EventBlockerStateChanged());
            return START_REDELIVER_INTENT;
        }

        // Если нажали RESUME
        if (ACTION_RESUME.equals(intent.getAction())) {
            PAUSED.set(false);
            // A waiting tunnel from a suspension is replaced, not left open.
            closeVpnIface();
            if (!STARTED) {
                // The error notification of a failed start offers this action too.
                start(intent);
            } else if (startVpnIface()) {
                NotificationUtils.showNotification(VpnServiceImpl.this, VPN_NOTIFICATION_ID,
                        createResumedNotification());
            } else {
                NotificationUtils.showNotification(this, VPN_NOTIFICATION_ID, createErrorNotification());
            }

            EventBus.getDefault().post(new EventBlockerStateChanged());
            return START_REDELIVER_INTENT;
        }

        // Если вызван рестарт
        if (ACTION_RESTART.equals(intent.getAction())) {
            // RESTART rebuilds the tunnel whatever the values of STARTED and PAUSED, and
            // startVpnIface clears PAUSED.
            restart();
            return START_REDELIVER_INTENT;
        }

        // Если запускаем
        if (ACTION_START.equals(intent.getAction())) {
            // A repeated START while running is acknowledged and does nothing.
            if (STARTED)
                return START_REDELIVER_INTENT;

            launchAppIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            start(intent);
            EventBus.getDefault().post(new EventBlockerStateChanged());
            return START_REDELIVER_INTENT;
        }

        // Если останавливаем
        if (ACTION_STOP.equals(intent.getAction())) {
            // START_NOT_STICKY keeps the system from recreating the service after an explicit
            // stop.
            stop();
            return START_NOT_STICKY;
        }

        // Updating blocking rules
        if (ACTION_UPDATE_FILTERS.equals(intent.getAction())) {
            // Returns at once; the filter fetches its rules asynchronously.
            filter.updateFromServerAsync();
            return START_REDELIVER_INTENT;
        }

        if (ACTION_UPDATE_APP.equals(intent.getAction())) {
            // The close-dialogs broadcast collapses the notification shade before the activity
            // opens.
            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launchIntent != null) {
                // The extra lets the launched activity tell that it was opened by the update
                // action.
                launchIntent.putExtra("AWAX_ACTION", ACTION_UPDATE_APP);
                startActivity(launchIntent);
            }
        }
        return START_NOT_STICKY;
    }

    @SneakyThrows
    public ByteBuffer readPacketFromLocal() {
        while (true) {
            ByteBuffer bb = null;
            try {
                // Waits up to 1000 ms for the tunnel to become readable. On a timeout readCount
                // stays 0, nothing is returned and the loop polls again, so this method only
                // returns with a packet or an exception.
                int readCount = Os.poll(pollFds, 1000);
                // poll returns how many descriptors are ready, here 0 or 1. While the tunnel is
                // closed in is null, so nothing is read and the loop polls again.
                if (readCount != 0 && in != null) {
                    readCount = in.read(this.readBytes);
                    // A zero-byte read backs off for 10 ms before the loop goes on.
                    if (readCount == 0) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception ignored) {
                        }
                    }

                    // Only a first byte of exactly 0x60 counts as IPv6, and only exactly 0x45
                    // (IPv4 with a 20-byte header, no options) goes on. IPv4 with options or IPv6
                    // with a nonzero traffic class lands in the "not ipv4" branch and is dropped.
                    // Setting readCount to 0 keeps the packet from being returned and the loop
                    // polls again.
                    byte firstByte = this.readBytes[0];
                    if (firstByte == 0b0110_0000) {
                        // ipv6
                        packetsRepository.add("> ipv6", "", "", "blocked");
                        Log.v(TAG, "readPacketFromLocal: ipv6, ignored ");
                        readCount = 0;
                    } else if (firstByte != 0b01000101) {
                        // not ipv4
                        String firstByteHex = BinaryUtils.toHex(firstByte);
                        packetsRepository.add("> " + firstByteHex, "unknown proto: " + firstByteHex, "",
                                "blocked");
                        Log.d(TAG, "readPacketFromLocal: not ipv4, ignored "
                                + BinaryUtils.toHex(ByteBuffer.wrap(this.readBytes, 0, readCount), readCount));
                        readCount = 0;
                    } else {
                        // Only TCP and UDP reach the return below; ICMP and every other protocol
                        // number are recorded in the packets repository as blocked.
                        byte proto = this.readBytes[TcpIpUtils.proto.start];
                        // 1 = icmp, 17 = udp, 6 = tcp
                        if (proto == 1) {
                            Log.v(TAG, "readPacketFromLocal: ICMP, ignored "
                                    + BinaryUtils.toHex(ByteBuffer.wrap(this.readBytes, 0, readCount), readCount));
                            packetsRepository.add("> icmp", "", "", "blocked");
                            readCount = 0;
                        } else if (proto != 17 && proto != 6) {
                            // not tcp or udp
                            Log.d(TAG, "readPacketFromLocal: not tcp/udp, ignored "
                                    + BinaryUtils.toHex(ByteBuffer.wrap(this.readBytes, 0, readCount), readCount));
                            packetsRepository.add("> ", "protocol unknown: " + BinaryUtils.toHex(proto),
                                    "",
                                    "blocked");
                            readCount = 0;
                        }
                    }
                }

                // The packet is copied out of readBytes before the next read can overwrite it, and
                // the copy is the one validated and returned; the caller owns it until it calls
                // releaseBuffer.
                if (readCount > 0) {
                    bb = getReadBuffer(this.readBytes, readCount);
                    TcpIpUtils.id.getShortAsJavaInt(bb);
                    TcpIpUtils.validateIpPacket(bb, readCount);
                    return bb;
                }
            } catch (IOException e) {
                Log.d(TAG, "readLocalRequest: ", e);
                packetsRepository.add("> ", "", "", "error: " + e.getMessage());
                releaseBuffer(bb);
                if (!PAUSED.get() && STARTED) {
                    restart();
                    throw new IOException("ClosedChannelException while not paused", e);
                }
                throw e;
            } catch (Throwable e) {
                // Any other failure is recorded and logged, and the reader waits 500 ms before
                // rethrowing, which slows a caller that retries in a tight loop.
                packetsRepository.add("> ", "", "", "error: " + e.getMessage());
                Log.e(TAG, "readLocalRequest: sleeping 500 ms", e);
                Thread.sleep(500);
                releaseBuffer(bb);
                throw e;
            }
        }
    }

    /**
     * Returns a buffer to the free pool, and ignores null so that error paths can call it
     * unconditionally. A buffer must be released once, after its last use: the pool does not check
     * for duplicates, and getBuffer hands it out again cleared.
     */
    public void releaseBuffer(ByteBuffer bb) {
        if (bb == null) {
            return;
        }
        if (bb.isReadOnly()) {
            bb = readBuffer2buffer.remove(bb);
            ipPacketsBuffers.offer(bb);
        } else {
            ipPacketsBuffers.offer(bb);
        }
    }

    // Останавливаем наше приложение
    public synchronized void stop() {
        STARTED = false;
        saveBlockingStats();
        if (ipProxyClient != null)
            ipProxyClient.shutdown();
        closeVpnIface();
        stopForeground(false);
        stopSelf();
    }

    public void writePacketToLocal(@NotNull ByteBuffer packet) throws IOException {
        // The length comes from the IP total-length field, not from the buffer's limit. Only that
        // many bytes are written, so one write carries exactly one packet. packet must be
        // array-backed, because array() is used.
        int ipLength = TcpIpUtils.len.getShortAsJavaInt(packet);
        TcpIpUtils.id.getShortAsJavaInt(packet);
        // This changes the caller's buffer: afterwards its position is 0 and its limit is
        // ipLength.
        packet.position(0);
        packet.limit(ipLength);

        TcpIpUtils.logTcpdump(packet, false);

        // Arrays.copyOf starts at index 0 of the backing array. Example: a total length of 60 in a
        // 9180-byte buffer writes bytes 0 to 59 as one packet.
        out.write(Arrays.copyOf(packet.array(), ipLength));
        out.flush();
    }

    /**
     * Each array is written as given and one flush follows; the tunnel takes each write as one
     * packet, so each array should hold one whole IP packet.
     */
    public void writeResponseToLocal(byte[]... bytes) throws IOException {
        for (byte[] bb : bytes) {
            out.write(bb);
        }
        out.flush();
    }
}
