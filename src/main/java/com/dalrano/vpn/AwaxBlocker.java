package com.dalrano.vpn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;

import androidx.core.content.ContextCompat;

import com.ixrolix.awax.LocalStorage;

/**
 * The app's entry to the blocker: sends actions to VpnServiceImpl and reads its counters.
 */
public class AwaxBlocker {
    /**
     * Live counters, written by VpnServiceImpl.onRequestBlocked while it runs in this process.
     */
    public static volatile long blockedBannersCnt;
    public static volatile long blockedSizeKb;

    public static boolean isStarted() {
        return VpnServiceImpl.STARTED;
    }

    /**
     * Returns the consent intent while the user has not allowed the VPN; the caller shows it and
     * calls again after RESULT_OK. Otherwise starts the service and returns null.
     */
    public static Intent startVpnService(Context context) {
        Intent consent = VpnService.prepare(context);
        if (consent != null) {
            return consent;
        }
        ContextCompat.startForegroundService(context, makeIntent(context, VpnServiceImpl.ACTION_START));
        LocalStorage.setVpnPermissionsGranted();
        return null;
    }

    public static void stopVpnService(Context context) {
        context.startService(makeIntent(context, VpnServiceImpl.ACTION_STOP));
    }

    public static void restart(Context context) {
        context.startService(makeIntent(context, VpnServiceImpl.ACTION_RESTART));
    }

    public static void showUpdateNotification(Context context, String title, String body) {
        context.startService(makeIntent(context, VpnServiceImpl.ACTION_UPDATE_AVAILABLE)
                .putExtra("title", title)
                .putExtra("message", body));
    }

    /**
     * The service saves its counters only when it stops, so the live value is fresher while it
     * runs; the counters only grow, so the larger one is the current one.
     */
    public static long getBlockedBannersCnt(Context context) {
        return Math.max(blockedBannersCnt, getPrefs(context).getLong("blockedRequests", 0));
    }

    public static long getBlockedSizeKb(Context context) {
        return Math.max(blockedSizeKb, getPrefs(context).getLong("BLOCKED_SIZE_KB_PREF", 0));
    }

    public static long getBlockedHosts(Context context) {
        return getPrefs(context).getLong("blockedHosts", 0);
    }

    private static Intent makeIntent(Context context, String action) {
        return new Intent(context, VpnServiceImpl.class).setAction(action);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("default", Context.MODE_PRIVATE);
    }
}
