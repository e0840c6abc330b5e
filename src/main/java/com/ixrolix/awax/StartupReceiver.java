/*
 * Starts the VPN blocker after device boot, but only for a user whose auth status is complete,
 * whose VPN permission flag is stored and whose settings enable auto-boot. Every other broadcast
 * or state is only logged or ignored.
 */
package com.ixrolix.awax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalrano.vpn.AwaxBlocker;

public class StartupReceiver extends BroadcastReceiver {
    private static final String TAG = "StartupReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: " + intent.getAction());

        String authStatus = LocalStorage.getAuthStatus(SplashScreen.AUTH_STATUS_NEW_USER);
        if (authStatus.equals(SplashScreen.AUTH_STATUS_COMPLETE)) {
            if (!LocalStorage.isVpnPermissionsGranted()){
                Log.d(TAG, "onReceive: VpnPermissionsGranted = false");
                return;
            }
            // Any action other than boot completed is ignored, even for a fully set-up user.
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && LocalStorage.getAppSettings().autoBootEnable){
                Log.d(TAG, "onReceive: AwaxBlocker.startVpnService");
                AwaxBlocker.startVpnService(context);
            }
        }
    }

}
