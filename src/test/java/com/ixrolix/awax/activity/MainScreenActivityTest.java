/*
 * Checks the main screen reached through the app's start path: start stores a granted key, runs
 * SplashScreen and builds MainScreenActivity from the intent the splash started. VPN work is
 * checked through the service intents queued on the application's shadow, which waitForVpnAction
 * consumes one at a time. The tests write VpnServiceImpl's STARTED flag themselves, and the @After
 * method clears it. Other shared state lives in LocalStorage, AppConfig and the "default"
 * preferences that feed the counters.
 */
package com.ixrolix.awax.activity;

import static com.ixrolix.awax.EntryPointsTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;

import com.dalrano.vpn.VpnServiceImpl;
import com.ixrolix.awax.AppConfig;
import com.ixrolix.awax.LocalStorage;
import com.ixrolix.awax.R;
import com.ixrolix.awax.SplashScreen;
import com.ixrolix.awax.debug.DebugDialog;
import com.ixrolix.awax.model.KeyLicenseModel;
import com.ixrolix.awax.model.NotifyModel;
import com.ixrolix.awax.viewModel.AnimationViewModel;
import com.robinhood.ticker.TickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/**
 * The main screen, reached from the app's start with a granted key stored. The VPN service does
 * not run under Robolectric (VpnService.Builder needs Android's InetAddress): the tests check the
 * intents sent to it and set its STARTED flag where the service would.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * Puts the static flag back to stopped after every test, since several tests set it to true.
     */
    @After
    public void serviceStopped() {
        ReflectionHelpers.setStaticField(VpnServiceImpl.class, "STARTED", false);
    }

    /**
     * The key ends far ahead and the auth status is complete, so SplashScreen must hand over to
     * MainScreenActivity, which the assert checks; tutorShown decides whether the tutorial
     * appears. Idling the main looper after setup runs the work the screen posted while starting.
     */
    static ActivityController<MainScreenActivity> start(boolean tutorShown) {
        KeyLicenseModel key = new KeyLicenseModel();
        key.code = "ABCDEFGHIJKL";
        key.endTime = "2099-01-01 00:00:00";
        key.duration = 1;
        LocalStorage.setLicense(key);
        LocalStorage.setAuthStatus(SplashScreen.AUTH_STATUS_COMPLETE);
        LocalStorage.setIsMainScreenTutorShown(tutorShown);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainScreenActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainScreenActivity> controller = Robolectric.buildActivity(MainScreenActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Waits for the next intent to VpnServiceImpl (the screen sends it after its 1.5 s transition). */
    private String waitForVpnAction() throws InterruptedException {
        // A one-slot array lets the lambda hand its result out.
        String[] action = {null};
        waitFor(() -> {
            Intent s;
            // Drains started services, dropping any not aimed at VpnServiceImpl, and stops at the
            // first one that is; each call therefore consumes one VPN intent.
            while (action[0] == null && (s = shadowOf(app).getNextStartedService()) != null)
                if (s.getComponent().getClassName().equals(VpnServiceImpl.class.getName())) action[0] = s.getAction();
            return action[0] != null;
        });
        return action[0];
    }

    private static String text(Activity a, int id) {
        View view = a.findViewById(id);
        // TickerView is not a TextView, so the counters are read through its own getText.
        return view instanceof TickerView ticker ? ticker.getText() : ((TextView) view).getText().toString();
    }

    /** Draws frames for the given time, so that the drawer's slide runs as on a device. */
    static void frames(Activity a, int ms) {
        // The decor view must already be laid out, because a zero width or height would make
        // createBitmap throw.
        View root = a.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Steps 16 ms per frame and draws each frame; 1000 ms gives 63 frames, at t = 0, 16, …,
        // 992.
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /**
     * On means the disable title, the second background image (child 1) and a checked switch; off
     * means the other of each.
     */
    private static void assertTheme(MainScreenActivity a, boolean dark) {
        assertEquals(a.getString(dark ? R.string.main_title_disable_awax : R.string.main_title_enable_awax), text(a, R.id.title_start_about));
        assertEquals(dark ? 1 : 0, ((ImageSwitcher) a.findViewById(R.id.bg_imag)).getDisplayedChild());
        assertEquals(dark, ((SwitchCompat) a.findViewById(R.id.switch_enable_awax)).isChecked());
    }

    @Test
    public void powerButtonAsksConsentThenStartsAndStopsBlocking() throws Exception {
        MainScreenActivity a = start(true).get();
        assertTheme(a, false);

        a.findViewById(R.id.img_btn_awax).performClick();
        // The first press asks for VPN consent through startActivityForResult.
        Intent consent = shadowOf(a).getNextStartedActivityForResult().intent;
        // With a null prepare result, VpnService.prepare reports that no consent is needed, so the
        // screen goes on to start the service.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(a).receiveResult(consent, Activity.RESULT_OK, null);
        // The screen sends ACTION_START twice on this path, and each wait consumes one of them.
        assertEquals(VpnServiceImpl.ACTION_START, waitForVpnAction());
        assertEquals(VpnServiceImpl.ACTION_START, waitForVpnAction());
        assertTheme(a, true);

        // Plays the running service, so the next press counts as a stop.
        ReflectionHelpers.setStaticField(VpnServiceImpl.class, "STARTED", true);
        a.findViewById(R.id.img_btn_awax).performClick();
        assertEquals(VpnServiceImpl.ACTION_STOP, waitForVpnAction());
        assertTheme(a, false);
    }

    @Test
    public void powerButtonAsksAgainAfterADeclinedConsentAndStopsWhatTheDrawerStarted() throws Exception {
        MainScreenActivity a = start(true).get();
        View power = a.findViewById(R.id.img_btn_awax);
        power.performClick();
        Intent consent = shadowOf(a).getNextStartedActivityForResult().intent;
        // Declines consent; the loop after it drains any requests still queued, so the assert
        // after the next press sees only a new one.
        shadowOf(a).receiveResult(consent, Activity.RESULT_CANCELED, null);
        while (shadowOf(a).getNextStartedActivityForResult() != null) ;
        power.performClick();   // still off: asks again
        assertNotNull(shadowOf(a).getNextStartedActivityForResult());

        ShadowVpnService.setPrepareResult(null);
        // The drawer's switch row starts blocking without the consent screen, because prepare now
        // returns null.
        a.findViewById(R.id.switch_enable_awax_item).performClick();
        assertEquals(VpnServiceImpl.ACTION_START, waitForVpnAction());
        ReflectionHelpers.setStaticField(VpnServiceImpl.class, "STARTED", true);
        power.performClick();   // started from the drawer: stops
        assertEquals(VpnServiceImpl.ACTION_STOP, waitForVpnAction());
        assertTheme(a, false);
    }

    @Test
    public void drawerSwitchRowTurnsBlockingOffAndOn() throws Exception {
        // Set before the screen starts, so the screen opens in the on state.
        ReflectionHelpers.setStaticField(VpnServiceImpl.class, "STARTED", true);
        MainScreenActivity a = start(true).get();
        assertTheme(a, true);
        a.findViewById(R.id.switch_enable_awax_item).performClick();
        assertEquals(VpnServiceImpl.ACTION_STOP, waitForVpnAction());
        assertTheme(a, false);

        ReflectionHelpers.setStaticField(VpnServiceImpl.class, "STARTED", false);
        ShadowVpnService.setPrepareResult(null);
        a.findViewById(R.id.switch_enable_awax_item).performClick();
        assertEquals(VpnServiceImpl.ACTION_START, waitForVpnAction());
        assertTheme(a, true);
    }

    @Test
    public void countersComeFromTheBlockerOnCreateAndResume() {
        // 3 * 1024 KB saved shows as "3 MB". The virus counter follows these stored values as
        // well: it reads 20 here and 100 after the update below.
        app.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putLong("blockedRequests", 1800).putLong("BLOCKED_SIZE_KB_PREF", 3 * 1024).putLong("blockedHosts", 42).commit();
        ActivityController<MainScreenActivity> controller = start(true);
        MainScreenActivity a = controller.get();
        assertEquals("1800", text(a, R.id.text_request_block_count));
        assertEquals("3 MB", text(a, R.id.text_traffic_save_count));
        assertEquals("42", text(a, R.id.text_site_block_count));
        assertEquals("20", text(a, R.id.text_virus_count));

        app.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putLong("blockedRequests", 9000).putLong("blockedHosts", 43).commit();
        // Pausing and resuming the same activity re-reads the preferences, with no new activity
        // built.
        controller.pause().resume();
        assertEquals("9000", text(a, R.id.text_request_block_count));
        assertEquals("43", text(a, R.id.text_site_block_count));
        assertEquals("100", text(a, R.id.text_virus_count));
    }

    @Test
    public void drawerOpensFromTheMenuShowsStatusAndEachRowOpensItsScreen() throws Exception {
        // The stored date is shown verbatim, below a line break in the drawer.
        LocalStorage.put(LocalStorage.APP_LAST_UPDATE, "01.02.2025");
        MainScreenActivity a = start(true).get();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        a.findViewById(R.id.ic_menu).performClick();
        // The drawer slides while frames are drawn, and one second of frames lets the slide finish
        // before isOpen is checked.
        frames(a, 1000);
        assertTrue(drawer.isOpen());
        assertEquals("Version 1.0.100", text(a, R.id.text_version));
        assertEquals("Licence until 2099-01-01 00:00:00", text(a, R.id.text_license_about));
        assertEquals("Filters updated:\n01.02.2025", text(a, R.id.text_update_about));

        ShadowActivity shadow = shadowOf(a);
        // The two arrays pair by index, so each row must sit at the same position as the screen it
        // starts.
        int[] rows = {R.id.text_about_app, R.id.text_license, R.id.text_settings, R.id.text_filter, R.id.text_shop};
        Class<?>[] screens = {AboutAppActivity.class, LicenseActivity.class, SettingsAwaxActivity.class, FilterActivity.class, ShopActivity.class};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        a.findViewById(R.id.text_apps).performClick();
        ShadowActivity.IntentForResult apps = shadow.getNextStartedActivityForResult();
        assertEquals(AppStatsActivity.class.getName(), apps.intent.getComponent().getClassName());
        // A result code of 111 while STARTED is true makes the screen ask the service to restart.
        assertEquals(101, apps.requestCode);
        ReflectionHelpers.setStaticField(VpnServiceImpl.class, "STARTED", true);
        shadow.receiveResult(apps.intent, 111, null);
        assertEquals(VpnServiceImpl.ACTION_RESTART, waitForVpnAction());

        // Cleared so that a null next activity can only come from the update click.
        shadow.clearNextStartedActivities();
        a.findViewById(R.id.text_update).performClick(); // no update known: nothing starts
        assertNull(shadow.getNextStartedActivity());
        // No download starts either, so the progress bar stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.progress_update).getVisibility());
    }

    @Test
    public void updatePromptDownloadsThroughProgressBodyAndHandsTheFileToTheInstaller() throws Exception {
        MainScreenActivity a = start(true).get();
        // The server reports a newer version, so the update indicator appears and the current
        // notification becomes an UPDATE one.
        a.viewModel.checkAppVersion(); // as the app does once the licence re-check is granted
        waitFor(() -> a.findViewById(R.id.ic_update_indicate).getVisibility() == View.VISIBLE);
        assertEquals(NotifyModel.Type.UPDATE, LocalStorage.getCurrentNotification().type);
        // Two seconds let the update panel show with its title and content.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View panel = a.findViewById(R.id.updateButton);
        assertEquals("Version 1.0.101 is available", ((TextView) a.findViewById(R.id.bottomLayout).findViewById(R.id.titleText)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.updateInfoContent).getVisibility());

        panel.performClick();
        ProgressBar progress = a.findViewById(R.id.progress_update);
        assertEquals(View.VISIBLE, progress.getVisibility());
        Intent[] install = {null};
        // Polls until the installer intent arrives, with the array carrying it out of the lambda.
        waitFor(() -> (install[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install[0].getAction());
        assertEquals("content://com.ixrolix.awax/files/awax", install[0].getData().toString());
        // The file in the app's files dir must hold the whole 16435-byte body. The progress bar
        // ends at 100 and is then hidden.
        assertEquals(16435, new File(app.getFilesDir(), "awax").length());
        assertEquals(100, progress.getProgress());
        assertEquals("100%", text(a, R.id.text_update_count));
        assertEquals(View.VISIBLE, a.findViewById(R.id.text_update_actual).getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void theKeptStartTurnRunsOnTheButtonOfTheRecreatedScreen() {
        ActivityController<MainScreenActivity> controller = start(true);
        // The ViewModel outlives the recreate; it is asked for the start animation with the old
        // button first, then with the new one.
        AnimationViewModel animations = new ViewModelProvider(controller.get()).get(AnimationViewModel.class);
        animations.getStartAnimatorSet(controller.get().findViewById(R.id.img_btn_awax));
        controller.recreate();   // a rotation
        ImageView button = controller.get().findViewById(R.id.img_btn_awax);
        assertSame(animations, new ViewModelProvider(controller.get()).get(AnimationViewModel.class));
        animations.getStartAnimatorSet(button).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        // A rotation above zero after 350 ms shows that the animation drives the new screen's
        // button, not the destroyed one.
        assertTrue(button.getRotation() > 0);
    }

    @Test
    public void tutorialShowsUntilMarkedAndItsButtonStartsBlocking() throws Exception {
        MainScreenActivity a = start(false).get();
        // The tutorial appears only after a delay, so two seconds pass first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog tutor = ShadowDialog.getLatestDialog();
        assertTrue(tutor.isShowing());
        // The start button marks the tutorial as shown, closes it within a second and asks for VPN
        // consent.
        tutor.findViewById(R.id.btn_tutor_start).performClick();
        assertTrue(LocalStorage.getIsMainScreenTutorShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(tutor.isShowing());
        assertNotNull(shadowOf(a).getNextStartedActivityForResult()); // the VPN consent

        // A second start with the flag set: after three seconds the latest dialog is still the
        // first tutorial, so no new one opened.
        start(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertSame(tutor, ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusedLicenceRecheckShowsTheServersMessage() throws Exception {
        MainScreenActivity a = start(true).get();
        // The licence re-check completes later, and its refusal surfaces as a toast carrying the
        // server's message while the screen stays open.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This key is not valid. This test server does not issue or check licences.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void supportButtonOpensTheTelegramChat() {
        // The support handle comes from AppConfig, and the chat link is built from it.
        AppConfig.INSTANCE.setCustomValue(AppConfig.TG_SUPPORT, "awax_help");
        MainScreenActivity a = start(true).get();
        a.findViewById(R.id.techSupportButton).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://t.me/awax_help", chat.getDataString());
    }

    @Test
    public void doubleTapOnTheLogoOpensTheDebugDialog() {
        MainScreenActivity a = start(true).get();
        View logo = a.findViewById(R.id.img_awax);
        // One click leaves no fragment under the tag "tag"; the second click adds a DebugDialog
        // there.
        logo.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("tag"));
        logo.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("tag") instanceof DebugDialog);
    }
}
