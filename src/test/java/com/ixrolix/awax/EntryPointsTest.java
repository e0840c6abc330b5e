/*
 * Drives the app through the ways outside events reach it: text shares that resolve to the YouTube
 * player, an FCM message, a new token, and the boot broadcast. Each test builds the real
 * components with Robolectric and steps the main looper by hand. It then reads the results from
 * shadows: intents that were started, notifications that were posted, the player's WebView. It
 * also reads what LocalStorage holds. waitFor, nextVpnIntent and boot are shared helpers.
 * nextVpnIntent consumes the started-service queue, so each intent is seen by only one call.
 */
package com.ixrolix.awax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;

import com.dalrano.vpn.AwaxBlocker;
import com.dalrano.vpn.VpnServiceImpl;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.ixrolix.awax.model.SettingsModel;
import com.ixrolix.awax.viewModel.YoutubeViewModel;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowVpnService;

import java.util.function.BooleanSupplier;

/**
 * What reaches the app from outside: a shared YouTube link, a push message, the boot broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * Runs the main looper until the condition holds, then once more. The condition is asked once
     * per round, so it may consume what it checks (a started intent).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The wait is bounded at 400 rounds with a 25 ms sleep between them, about ten seconds,
        // before the test fails.
        for (int i = 0; i < 400; i++) {
            boolean met = condition.getAsBoolean();
            ShadowLooper.idleMainLooper();
            if (met) return;
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /**
     * The intent names no component, so it can be resolved through the manifest's intent filters.
     */
    private static Intent share(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    @Test
    public void aSharedYoutubeLinkPlaysInThePlayerAndAPlaylistFailsOffline() throws Exception {
        // The video id is the v= parameter; the t=1 parameter is expected to be left out of it.
        Intent intent = share("https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=1");
        // Checks that the manifest routes a plain-text share to the player activity.
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(YoutubeActivity.class.getName(), resolved.activityInfo.name);

        ActivityController<YoutubeActivity> controller = Robolectric.buildActivity(YoutubeActivity.class,
                intent.setClassName(app, resolved.activityInfo.name)).setup();
        YoutubeActivity activity = controller.get();
        // The view model comes from the activity's own store, so the values checked are the ones
        // the screen sets.
        YoutubeViewModel viewModel = new ViewModelProvider(activity).get(YoutubeViewModel.class);
        ShadowLooper.idleMainLooper();
        assertEquals("dQw4w9WgXcQ", viewModel.videoId.getValue());

        // As on a device: the network is there, so the player view loads its page, which reports
        // ready through its JavaScript bridge; then the player loads the video.
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Each registered network callback is told a network is available, and this starts the
        // player page loading.
        for (ConnectivityManager.NetworkCallback callback : connectivity.getNetworkCallbacks())
            callback.onAvailable(ShadowNetwork.newInstance(1));
        ShadowLooper.idleMainLooper();
        WebView web = AppStart.findAll(activity.findViewById(R.id.player_view), WebView.class).get(0);
        // The bridge is the object the player page calls from JavaScript. The two calls below act
        // as the page reporting that it is ready.
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_view).getVisibility());
        // The last loaded URL is the failure message, so a mismatch shows what was loaded.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("loadVideo('dQw4w9WgXcQ'"));

        // A second share reaches the running activity. With a youtu.be link, the path is the video
        // id.
        controller.newIntent(share("https://youtu.be/abcDEF12345"));
        ShadowLooper.idleMainLooper();
        assertEquals("abcDEF12345", viewModel.videoId.getValue());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("loadVideo('abcDEF12345'"));

        // The playlist id is taken from list=. The progress bar shows while the list is fetched,
        // and the fetch cannot succeed here, so the screen finishes with an error set.
        controller.newIntent(share("https://www.youtube.com/playlist?list=PLxyz"));
        ShadowLooper.idleMainLooper();
        assertEquals("PLxyz", viewModel.listId);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        waitFor(activity::isFinishing);
        assertNotNull(viewModel.error.getValue());
    }

    @Test
    public void aPlaylistWithNoItemsEndsThePlayerScreen() {
        YoutubeActivity activity = Robolectric.buildActivity(YoutubeActivity.class,
                share("https://youtu.be/abcDEF12345").setClass(app, YoutubeActivity.class)).setup().get();
        YoutubeViewModel viewModel = new ViewModelProvider(activity).get(YoutubeViewModel.class);
        // The playlist service can't be reached from here: its answer for an empty list is handed over.
        new YoutubeViewModel.LoadVideoList(viewModel, "PLempty")
                .onPostExecute(new Gson().fromJson("{\"items\":[]}", YoutubeViewModel.YoutubeApiResponse.class));
        assertNotNull(viewModel.error.getValue());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLaterShareWithNoVideoOrListClosesThePlayer() {
        ActivityController<YoutubeActivity> controller = Robolectric.buildActivity(YoutubeActivity.class,
                share("https://youtu.be/abcDEF12345")).setup();
        // A trending-feed link carries neither a video nor a list id.
        controller.newIntent(share("https://www.youtube.com/feed/trending"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aPushMessageShowsTheUpdateNotificationAndANewTokenIsStored() {
        AwaxFcmService service = Robolectric.buildService(AwaxFcmService.class).create().get();
        Bundle data = new Bundle();
        // The gcm.notification.* keys fill the notification part of the RemoteMessage built from
        // this bundle.
        data.putString("gcm.notification.e", "1");
        data.putString("gcm.notification.title", "Update 2.0");
        data.putString("gcm.notification.body", "Fewer ads");
        service.onMessageReceived(new RemoteMessage(data));

        // The message is not shown directly. It is forwarded to VpnServiceImpl as
        // ACTION_UPDATE_AVAILABLE, with the title and body as extras.
        Intent sent = nextVpnIntent();
        assertEquals(VpnServiceImpl.ACTION_UPDATE_AVAILABLE, sent.getAction());
        assertEquals("Update 2.0", sent.getStringExtra("title"));
        assertEquals("Fewer ads", sent.getStringExtra("message"));

        // The forwarded intent is replayed into a fresh VPN service to check the notification that
        // this intent posts.
        Robolectric.buildService(VpnServiceImpl.class, sent).create().startCommand(0, 1);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(VpnServiceImpl.VPN_NOTIFICATION_ID);
        assertEquals("Update 2.0", shadowOf(shown).getContentTitle().toString());
        assertEquals("Fewer ads", shadowOf(shown).getContentText().toString());

        service.onNewToken("token-2");
        assertEquals("token-2", LocalStorage.getFirebaseToken());
    }

    /** The next intent sent to the VPN service, skipping those of Firebase's own services. */
    private Intent nextVpnIntent() {
        // Each call removes an intent from the queue, so any non-VPN intent skipped here is lost
        // to later calls. Returns null once the queue is empty.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; )
            if (next.getComponent().getClassName().equals(VpnServiceImpl.class.getName())) return next;
        return null;
    }

    private Intent boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling lets the boot receiver run before the started-service queue is read.
        ShadowLooper.idleMainLooper();
        return nextVpnIntent();
    }

    @Test
    public void bootStartsTheVpnOnlyWhenAuthorisedAllowedAndAutoBootIsOn() {
        // The system counts the app as its VPN (the user allowed it once), but the app has not
        // recorded that yet.
        ShadowVpnService.setPrepareResult(null);
        // A null prepare result means the system needs no consent dialog, so the VPN already
        // counts as allowed.
        LocalStorage.setAuthStatus(SplashScreen.AUTH_STATUS_COMPLETE);
        assertNull("VPN permission not recorded", boot());

        // With no consent needed, startVpnService returns null and sends ACTION_START. After this
        // the permission counts as recorded, which the final boot relies on.
        assertNull(AwaxBlocker.startVpnService(app));
        // Consuming the start intent here keeps it from being read as a boot result below.
        assertEquals(VpnServiceImpl.ACTION_START, nextVpnIntent().getAction());
        SettingsModel settings = LocalStorage.getAppSettings();
        settings.autoBootEnable = false;
        LocalStorage.setAppSettings(settings);
        assertNull("auto boot off", boot());

        settings.autoBootEnable = true;
        LocalStorage.setAppSettings(settings);
        LocalStorage.setAuthStatus(SplashScreen.AUTH_STATUS_PROMOCODE);
        // Auto boot is back on, but the promocode status is not complete, so boot still starts
        // nothing.
        assertNull("no licence", boot());

        LocalStorage.setAuthStatus(SplashScreen.AUTH_STATUS_COMPLETE);
        // Only with all three conditions met does boot send ACTION_START.
        assertEquals(VpnServiceImpl.ACTION_START, boot().getAction());
    }
}
