/*
 * Drives the drawer's secondary screens through Robolectric by the route a user takes. mainScreen
 * stores a complete auth status, a licence and the tutorial flag in LocalStorage, runs
 * SplashScreen, and builds MainScreenActivity from the intent the splash started. It keeps that
 * controller in the static main. fromDrawer then clicks a drawer row and checks the intent it
 * started, and each test replays that intent into its own activity. Assertions read LocalStorage
 * as well as views, so what a screen saves is checked along with what it shows. The main looper is
 * advanced by hand (idle, toggle, scrollUntilShown) because list binding, fold animations and
 * posted work only run when its clock moves.
 */
package com.ixrolix.awax.activity;

import static com.ixrolix.awax.EntryPointsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.dalrano.vpn.VpnServiceImpl;
import com.ixrolix.awax.AppConfig;
import com.ixrolix.awax.LocalStorage;
import com.ixrolix.awax.R;
import com.ixrolix.awax.SplashScreen;
import com.ixrolix.awax.StartupReceiver;
import com.ixrolix.awax.TestAwaxApp;
import com.ixrolix.awax.model.FilterModel;
import com.ixrolix.awax.model.KeyLicenseModel;
import com.ixrolix.awax.model.SettingsModel;
import com.ixrolix.awax.network.ApiClient;
import com.sun.net.httpserver.Headers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The drawer's other screens (filters, excluded apps, about, settings) and the referral screen,
 * each opened as the app opens it: licence in place, SplashScreen, MainScreenActivity, drawer row.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * Controller of the main screen most recently built by mainScreen; each call overwrites it,
     * and the settings test pauses and resumes it to check that the main screen is rebuilt.
     */
    static ActivityController<MainScreenActivity> main;

    /** Stores a granted licence as the app does, then follows SplashScreen to the main screen. */
    static MainScreenActivity mainScreen() {
        // All of these are stored before SplashScreen is built, because its setup reads them to
        // choose the screen it starts next.
        LocalStorage.setAuthStatus(SplashScreen.AUTH_STATUS_COMPLETE);
        KeyLicenseModel licence = new KeyLicenseModel();
        licence.duration = 99999;
        LocalStorage.setLicense(licence);
        LocalStorage.setIsMainScreenTutorShown(true);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // getNextStartedActivity removes the splash's intent from the queue; the main screen is
        // built from that intent so any extras the splash put on it reach it; setup() runs create,
        // start and resume.
        main = Robolectric.buildActivity(MainScreenActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        return main.get();
    }

    /** Taps a drawer row and returns the intent it started. */
    static Intent fromDrawer(int rowId, Class<? extends Activity> expected) {
        MainScreenActivity activity = mainScreen();
        activity.findViewById(rowId).performClick();
        // peekNextStartedActivity leaves the intent queued, so a later getNextStartedActivity on
        // the same activity still sees it.
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void idle() {
        // Moves the main looper's clock 100 ms and runs everything that falls due, which is enough
        // here for posted layout passes and adapter updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static View row(RecyclerView list, int position) {
        idle();
        // findViewHolderForAdapterPosition returns null for a position that is not currently
        // bound, so the caller must first bring the row on screen (see scrollUntilShown), or this
        // line throws a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void filtersAreSortedToggleExpandAndReloadWhenTheServiceHasUpdated() throws Exception {
        // Waiting for three stored filters makes sure the bundled list has been saved before
        // FilterActivity reads it.
        Intent intent = fromDrawer(R.id.text_filter, FilterActivity.class);
        waitFor(() -> LocalStorage.getAppFilters().size() == 3);
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.filtersList);
        String[] names = {"Ads", "Trackers", "Malware"};
        for (int i = 0; i < 3; i++)
            assertEquals(names[i], ((TextView) row(list, i).findViewById(R.id.filter_name)).getText().toString());

        // A tap on a title toggles the filter and saves the list.
        row(list, 0).findViewById(R.id.itemTitle).performClick();
        // Reading the filter back from LocalStorage checks that the tap was saved, not only that
        // the checkbox changed; the filter with id "1" is the one in row 0.
        assertFalse(((CompoundButton) row(list, 0).findViewById(R.id.filter_checkbox)).isChecked());
        assertFalse(storedFilter("1").enabled);

        // The EXT row (a description) starts open and folds its description away.
        View desc = row(list, 2).findViewById(R.id.desc);
        // The description is checked open and measured before folding, so the fold below has
        // something to collapse.
        assertEquals(View.VISIBLE, desc.getVisibility());
        assertTrue(desc.getHeight() > 0);
        row(list, 2).findViewById(R.id.expandButton).performClick();
        // The expand button animates, so a full second of looper time lets the animation end
        // before the layout height is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, desc.getLayoutParams().height);
        row(list, 2).findViewById(R.id.expandButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(desc.getLayoutParams().height > 0);

        // The update button asks the VPN service; its answer reloads the list.
        activity.findViewById(R.id.btn_update).performClick();
        // The button starts the service rather than binding to it, so the intent is taken from the
        // application's started-service queue.
        Intent update = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedService();
        assertEquals(VpnServiceImpl.class.getName(), update.getComponent().getClassName());
        assertEquals("UPDATE_FILTERS", update.getAction());
        // Only created here; creation alone triggers the server check described next, and the
        // command itself is delivered later by startCommand.
        ServiceController<VpnServiceImpl> service = Robolectric.buildService(VpnServiceImpl.class, update).create();
        // Creating the service checks the server once (the lists there are version 2).
        waitFor(() -> storedFilter("3").version == 2);
        // The sleep and idle give the service's remaining work and its posted callbacks time to
        // settle, so the adapter captured next is the one in place before the reload.
        Thread.sleep(200);
        idle();
        RecyclerView.Adapter<?> before = list.getAdapter();
        // Delivers the UPDATE_FILTERS intent; the reload replaces the list's adapter, which the
        // wait detects by identity.
        service.startCommand(0, 1);
        waitFor(() -> list.getAdapter() != before);
        // Row 0 is still unchecked after the reload, so the disabled choice saved earlier survives
        // the update.
        assertFalse(((CompoundButton) row(list, 0).findViewById(R.id.filter_checkbox)).isChecked());
        service.destroy();
    }

    @Test
    public void inHawkModeTheServiceAsksForFiltersWithTheClientTypeOfItsConfigAndTheDeviceLanguage() throws Exception {
        // Hawk mode with nothing stored in Hawk yet, and a client whose config names another type.
        AppConfig.INSTANCE.setCustomValue(AppConfig.USE_HAWK, "true");
        Application app = ApplicationProvider.getApplicationContext();
        // A client type of "offline" makes the header sent below distinguishable from whatever the
        // default client would send.
        ApiClient.init(Map.of(ApiClient.BASE_URL, app.getString(R.string.server_url), ApiClient.CLIENT_TYPE, "offline"));
        // Only requests made after this count; skip(before) in the wait ignores those left by
        // earlier tests on the shared server.
        int before = TestAwaxApp.server.requests().size();
        ServiceController<VpnServiceImpl> service = Robolectric.buildService(VpnServiceImpl.class).create();
        waitFor(() -> TestAwaxApp.server.requests().stream().skip(before).anyMatch("/api/checkForUpdate"::equals));
        Headers sent = TestAwaxApp.server.headers("/api/checkForUpdate");
        assertEquals("offline", sent.getFirst("x-client-type"));
        assertEquals(Locale.getDefault().getLanguage(), sent.getFirst("x-client-lang"));
        // A stored last-update time shows that the answer was handled, not only that the request
        // went out.
        waitFor(() -> LocalStorage.getFilterLastUpdate() > 0);
        service.destroy();
    }

    /**
     * One click plus a second of looper time, so the fold or unfold animation is complete before
     * the caller measures.
     */
    private static void toggle(View filterRow) {
        filterRow.findViewById(R.id.expandButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Scrolls by step pixels (negative scrolls up) and idles until the row at position is bound;
     * it never ends if that position cannot be shown, for example one past the adapter's count.
     */
    private static void scrollUntilShown(RecyclerView list, int position, int step) {
        while (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollBy(0, step);
            idle();
        }
    }

    @Test
    public void aRecycledFilterRowFitsItsNewDescriptionAndUnfoldsAgain() throws Exception {
        // Waiting until the startup save has happened keeps it from landing later and replacing
        // the list saved below.
        waitFor(() -> LocalStorage.getAppFilters().size() == 3);   // the bundled ones, stored at the start
        List<FilterModel> filters = new ArrayList<>();
        for (int i = 0; i < 17; i++) {
            // Ids run "00" to "16" from %02d.
            FilterModel filter = new FilterModel(String.format("%02d", i), null);
            filter.name = "Filter " + i;
            // Filter 0 gets ten lines joined by breaks, filter 16 a single word and the rest
            // "EMPTY", so row 0 is tall and row 16 short; seventeen rows are more than fit, so row
            // 0's holder can be reused for row 16.
            filter.description = i == 0 ? "A long description.<br>".repeat(10) : i == 16 ? "Short." : "EMPTY";
            filters.add(filter);
        }
        LocalStorage.setAppFilters(filters);
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.filtersList);
        // Reference height of the long description when unfolded, compared again at the end.
        int longHeight = row(list, 0).findViewById(R.id.desc).getHeight();

        // Folded and unfolded, then scrolled off: its row comes back for the last filter.
        toggle(row(list, 0));
        toggle(row(list, 0));
        scrollUntilShown(list, 16, 100);
        View shortDesc = row(list, 16).findViewById(R.id.desc);
        // Under a third of the long height, so a reused row that kept its old measured height
        // fails here.
        assertTrue(shortDesc.getHeight() < longHeight / 3);

        // Folded there and scrolled back: it comes back for the first filter, which unfolds whole.
        toggle(row(list, 16));
        scrollUntilShown(list, 0, -100);
        toggle(row(list, 0));
        View desc = row(list, 0).findViewById(R.id.desc);
        assertEquals(View.VISIBLE, desc.getVisibility());
        // Exactly the first height, so unfolding must measure the long text again instead of
        // reusing the short row's height.
        assertEquals(longHeight, desc.getHeight());
    }

    private static FilterModel storedFilter(String id) {
        // Linear search of the stored list; the AssertionError below makes a missing id fail the
        // test with its name rather than a NullPointerException.
        for (FilterModel filter : LocalStorage.getAppFilters()) if (filter.id.equals(id)) return filter;
        throw new AssertionError("no filter " + id);
    }

    /**
     * Registers a package with Robolectric's package manager; flags marks it a system app or not,
     * and nonLocalizedLabel gives the name shown without any resource lookup.
     */
    private static void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).installPackage(info);
    }

    @Test
    public void excludedAppsToggleAndSearchAndBackSavesSoTheMainScreenRestartsTheVpn() throws Exception {
        install("org.example.notes", "Notes", 0);
        install("org.example.maps", "Maps", 0);
        // Two system apps; the list asserted below holds only Chrome, so the screen shows a system
        // app only when it is one it allows.
        install("com.android.chrome", "Chrome", ApplicationInfo.FLAG_SYSTEM);   // allowed system app
        install("com.android.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
        MainScreenActivity mainActivity = mainScreen();
        mainActivity.findViewById(R.id.text_apps).performClick();
        // Opened for a result, which is how the main screen learns of a change below.
        ShadowActivity.IntentForResult forResult = shadowOf(mainActivity).getNextStartedActivityForResult();
        assertEquals(AppStatsActivity.class.getName(), forResult.intent.getComponent().getClassName());

        AppStatsActivity apps = Robolectric.buildActivity(AppStatsActivity.class, forResult.intent).setup().get();
        RecyclerView list = apps.findViewById(R.id.recycler_apps);
        // filteredItems holds package names; Settings is missing because it is a system app the
        // screen does not allow.
        assertEquals(Set.of("org.example.notes", "org.example.maps", "com.android.chrome"), Set.copyOf(apps.filteredItems));
        // Labels are filled in asynchronously, so the wait lasts until one has arrived before rows
        // are read by name.
        waitFor(() -> "Notes".equals(apps.items.get("org.example.notes").appName));

        // Search by name, then toggle the one row found.
        ((EditText) apps.findViewById(R.id.appsFilterEditText)).setText("MAP");
        // "MAP" matches "Maps" regardless of case, leaving a single row.
        assertEquals(1, list.getAdapter().getItemCount());
        View maps = row(list, 0);
        assertEquals("Maps", ((TextView) maps.findViewById(R.id.text)).getText().toString());
        maps.performClick();
        assertFalse(((CheckBox) maps.findViewById(R.id.checkbox)).isChecked());
        ((EditText) apps.findViewById(R.id.appsFilterEditText)).setText("");
        assertEquals(3, list.getAdapter().getItemCount());

        // With some apps off the switch turns all on; pressed again it turns all off.
        apps.findViewById(R.id.switchApps).performClick();
        // With Maps off, the first press turns every app on and relabels the switch to
        // disable_all; the second turns every app off and relabels it enable_all.
        for (int i = 0; i < 3; i++) assertTrue(((CheckBox) row(list, i).findViewById(R.id.checkbox)).isChecked());
        assertEquals(apps.getString(R.string.disable_all), ((TextView) apps.findViewById(R.id.switchApps)).getText().toString());
        apps.findViewById(R.id.switchApps).performClick();
        for (int i = 0; i < 3; i++) assertFalse(((CheckBox) row(list, i).findViewById(R.id.checkbox)).isChecked());
        assertEquals(apps.getString(R.string.enable_all), ((TextView) apps.findViewById(R.id.switchApps)).getText().toString());
        // Row order follows filteredItems, so Notes' position is looked up there; clicking it
        // turns Notes back on, leaving Maps and Chrome as the ignored set checked below.
        int notes = apps.filteredItems.indexOf("org.example.notes");
        row(list, notes).performClick();

        apps.findViewById(R.id.backButton).performClick();
        assertTrue(apps.isFinishing());
        // Back saves the ignored set and sets APPS_LIST_UPDATED, which the main screen acts on.
        assertEquals(Set.of("org.example.maps", "com.android.chrome"), LocalStorage.getIgnoredByUserApps());
        assertEquals(AppStatsActivity.APPS_LIST_UPDATED, shadowOf(apps).getResultCode());

        // The main screen restarts a running VPN on that result.
        Application app = ApplicationProvider.getApplicationContext();
        while (shadowOf(app).getNextStartedService() != null) ;
        // The started-service queue was drained just above, so the next service started is the
        // restart. STARTED is set through reflection to make the main screen treat the VPN as
        // running, and the finally block resets it so later tests are unaffected.
        Field started = VpnServiceImpl.class.getDeclaredField("STARTED");
        started.setAccessible(true);
        started.setBoolean(null, true);
        try {
            // receiveResult hands the result to the main screen's onActivityResult with the
            // original request.
            shadowOf(mainActivity).receiveResult(forResult.intent, AppStatsActivity.APPS_LIST_UPDATED, null);
        } finally {
            started.setBoolean(null, false);
        }
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(VpnServiceImpl.ACTION_RESTART, restart.getAction());

        // Leaving without a change saves nothing and returns no result.
        AppStatsActivity again = Robolectric.buildActivity(AppStatsActivity.class, forResult.intent).setup().get();
        again.findViewById(R.id.backButton).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void aboutShowsVersionQuestionsPagerAndOpensMailAndLinks() {
        Intent intent = fromDrawer(R.id.text_about_app, AboutAppActivity.class);
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class, intent).setup().get();
        assertEquals("Version 1.0.100", ((TextView) about.findViewById(R.id.text_version)).getText().toString());

        RecyclerView qa = about.findViewById(R.id.recycler_qa);
        // Three questions; each answer starts hidden and a click on its question frame shows or
        // hides it.
        assertEquals(3, qa.getAdapter().getItemCount());
        View first = row(qa, 0);
        TextView answer = first.findViewById(R.id.text_answer);
        assertEquals(about.getString(R.string.about_app_answer_1), answer.getText().toString());
        assertEquals(View.GONE, answer.getVisibility());
        first.findViewById(R.id.frame_question).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        first.findViewById(R.id.frame_question).performClick();
        assertEquals(View.GONE, answer.getVisibility());
        // An open row bound again (as a recycled row is) shows its question closed.
        first.findViewById(R.id.frame_question).performClick();
        // Rebinding the list must reset the opened row's answer to hidden, as happens when a row
        // is reused.
        qa.getAdapter().notifyDataSetChanged();
        assertEquals(View.GONE, row(qa, 0).findViewById(R.id.text_answer).getVisibility());

        // The YouTube question opens its answer with a four-image pager and its dots.
        View ytbAnswer = about.findViewById(R.id.ytb_answer);
        // This question sits in the layout outside the list, with its own answer view.
        about.findViewById(R.id.youtube_question).findViewById(R.id.frame_question).performClick();
        assertEquals(View.VISIBLE, ytbAnswer.getVisibility());
        ViewPager2 pager = about.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getItemCount());
        idle();
        // ViewPager2 keeps its pages in an inner RecyclerView, its child 0; the first page's view
        // is an ImageView showing the first tutorial image.
        ImageView page = (ImageView) ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(R.drawable.img_youtube_tutor_1, shadowOf(page.getDrawable()).getCreatedFromResId());
        // Jumps to the last page without smooth scrolling; afterwards dot 4 is filled and dot 1
        // empty.
        pager.setCurrentItem(3, false);
        idle();
        assertEquals(R.drawable.shape_tutor_dot, shadowOf(((ImageView) about.findViewById(R.id.ic_dot_4)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.shape_tutor_dot_empty, shadowOf(((ImageView) about.findViewById(R.id.ic_dot_1)).getDrawable()).getCreatedFromResId());

        about.findViewById(R.id.frame_feedback).performClick();
        // Feedback opens a chooser wrapping a mail intent with the rfc822 type, addressed to the
        // support address first.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        ViewGroup links = about.findViewById(R.id.linear_links);
        // Each child of the links row starts a view intent carrying its link as data.
        links.getChildAt(0).performClick();
        assertEquals("https://company.example/eula", shadowOf(about).getNextStartedActivity().getDataString());
        links.getChildAt(1).performClick();
        assertEquals("https://company.example", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsBoxesPersistForTheirReadersAndALanguageRecreatesTheScreens() {
        Intent intent = fromDrawer(R.id.text_settings, SettingsAwaxActivity.class);
        ActivityController<SettingsAwaxActivity> controller = Robolectric.buildActivity(SettingsAwaxActivity.class, intent).setup();
        SettingsAwaxActivity settings = controller.get();

        // rows and fields are paired by index, so the two lists must keep the same order.
        int[] rows = {R.id.check_auto_start_item, R.id.check_wi_fi_item, R.id.check_auto_update_item,
                R.id.check_filter_item, R.id.check_metro_fix_item, R.id.check_ads_item};
        List<Predicate<SettingsModel>> fields = List.of(s -> s.autoBootEnable, s -> s.updateOnlyWifiEnable,
                s -> s.updateFilterEnable, s -> s.filterAllAppsEnable, s -> s.metroFixEnabled, s -> s.searchAdsEnable);
        for (int i = 0; i < rows.length; i++) {
            // The current stored value is read first and the click must flip it, so the check
            // holds whatever the defaults are.
            boolean was = fields.get(i).test(LocalStorage.getAppSettings());
            settings.findViewById(rows[i]).performClick();
            assertEquals("row " + i, !was, fields.get(i).test(LocalStorage.getAppSettings()));
        }

        // The boot receiver reads the stored auto-start choice.
        Application app = ApplicationProvider.getApplicationContext();
        LocalStorage.setVpnPermissionsGranted();
        // With the permission stored and no consent needed, the stored auto-start choice is what
        // decides whether the receiver starts the VPN.
        ShadowVpnService.setPrepareResult(null);   // the user has allowed the VPN
        while (shadowOf(app).getNextStartedService() != null) ;
        new StartupReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The loop above flipped auto-start along with the rest; since no service starts here it
        // is now off, and one more click turns it on.
        assertNull(shadowOf(app).getNextStartedService());
        settings.findViewById(R.id.check_auto_start_item).performClick();
        new StartupReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(VpnServiceImpl.ACTION_START, shadowOf(app).getNextStartedService().getAction());

        // A language row stores the language; this screen and the main screen are rebuilt in it.
        settings.findViewById(R.id.languageItem).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.linear_languages).getVisibility());
        settings.findViewById(R.id.text_russian).performClick();
        // Idling lets the recreation run; controller.get() then returns the new activity.
        idle();
        assertEquals(SettingsModel.LANGUAGE_RUSSIAN, LocalStorage.getAppLanguage());
        SettingsAwaxActivity recreated = controller.get();
        assertNotSame(settings, recreated);
        // The current-language label must match the Russian row's text, showing the rebuilt screen
        // uses the stored language.
        assertEquals(((TextView) recreated.findViewById(R.id.text_russian)).getText().toString(),
                ((TextView) recreated.findViewById(R.id.text_current_language)).getText().toString());
        MainScreenActivity before = main.get();
        // Pausing and resuming the main screen is enough for it to rebuild in the new language.
        main.pause().resume();
        idle();
        assertNotSame(before, main.get());
    }

    @Test
    public void referralOpensAndBackCloses() {
        // Built directly rather than through the drawer; setup() is all the screen needs.
        ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        assertEquals(referral.getString(R.string.referral_title), ((TextView) referral.findViewById(R.id.title_referral)).getText().toString());
        referral.findViewById(R.id.btn_back).performClick();
        assertTrue(referral.isFinishing());
    }
}
