/*
 * Covers the first screens and the storage switch. SplashScreen is launched with a given auth
 * status, and the test reads which activity it started. Onboarding is driven by firing its video's
 * completion listener, paging, and clicking start. The storage tests write values with the Hawk
 * flag on, clear the flag, and call LocalStorage.init. They expect the values to move over once,
 * and a later init to leave later changes alone.
 */
package com.ixrolix.awax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.ixrolix.awax.activity.OnboardingActivity;
import com.ixrolix.awax.activity.PromocodeActivity;
import com.ixrolix.awax.model.NotifyModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

/**
 * The start: SplashScreen routes by the stored auth status; onboarding shows its pager after the
 * video and goes on to the key screen; a start in preferences mode takes over what Hawk holds.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private Intent routeFrom(String authStatus) {
        // Null keeps whatever status is already stored, which is none in a fresh test.
        if (authStatus != null) LocalStorage.setAuthStatus(authStatus);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash screen finishes itself once it has routed, so only its started intent is left
        // to check.
        assertTrue(splash.isFinishing());
        return Shadows.shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void newUserGoesToOnboardingAndTheAppSeedsItsFilters() throws Exception {
        Intent next = routeFrom(null);
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());

        // AwaxApp.onCreate copies the bundled filter lists in the background.
        for (int i = 0; i < 100 && LocalStorage.getAppFilters().isEmpty(); i++) Thread.sleep(50);
        List<com.ixrolix.awax.model.FilterModel> filters = LocalStorage.getAppFilters();
        // Three bundled lists are seeded, and the first one's file must not be empty.
        assertEquals(3, filters.size());
        assertTrue(new File(filters.get(0).pathToFile).length() > 0);
    }

    /** The next start after a Hawk-mode period, in preferences mode: LocalStorage.init as AwaxApp calls it. */
    private static void startInPreferencesModeAfterHawk(Runnable storeInHawk) {
        // With the flag set to true, the writes in storeInHawk go to Hawk. Clearing it back to
        // null selects preferences mode before init runs.
        AppConfig.INSTANCE.setCustomValue(AppConfig.USE_HAWK, "true");
        storeInHawk.run();
        AppConfig.INSTANCE.setCustomValue(AppConfig.USE_HAWK, null);
        LocalStorage.init(ApplicationProvider.getApplicationContext());
    }

    @Test
    public void aStartInPreferencesModeMovesHawkValuesOverOnceAndKeepsLaterChanges() throws Exception {
        for (int i = 0; i < 100 && LocalStorage.getAppFilters().isEmpty(); i++) Thread.sleep(50); // the seeding is done
        NotifyModel notice = new NotifyModel();
        notice.type = NotifyModel.Type.REGULAR;
        notice.text = "Filters updated";
        startInPreferencesModeAfterHawk(() -> LocalStorage.setAppCurrentNotification(notice));
        // The notice must come back equal after the move, so NotifyModel equality decides this
        // check.
        assertEquals(notice, LocalStorage.getCurrentNotification());

        startInPreferencesModeAfterHawk(() -> LocalStorage.setAppLanguage("ru"));
        assertEquals("ru", LocalStorage.getAppLanguage());
        // After the move, a change made in preferences mode must survive another init. The Hawk
        // value "ru" is moved only once.
        LocalStorage.setAppLanguage("en");
        LocalStorage.init(ApplicationProvider.getApplicationContext());
        assertEquals("en", LocalStorage.getAppLanguage());
    }

    @Test
    public void unknownStatusGoesToOnboarding() {
        // Any status that is not recognised is routed like a new user.
        assertEquals(OnboardingActivity.class.getName(), routeFrom("something else").getComponent().getClassName());
    }

    @Test
    public void promocodeStatusGoesToTheKeyScreenWithTheLaunchExtras() {
        LocalStorage.setAuthStatus(SplashScreen.AUTH_STATUS_PROMOCODE);
        // The promocode extra on the launch intent must be passed on to the key screen unchanged.
        Intent launch = new Intent(ApplicationProvider.getApplicationContext(), SplashScreen.class).putExtra("promocode", "ABCDEFGHIJKL");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(PromocodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ABCDEFGHIJKL", next.getStringExtra("promocode"));
    }

    @Test
    public void onboardingShowsThePagerAfterTheVideoAndStartGoesToTheKeyScreen() {
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // The pager stays hidden until the intro video ends.
        assertEquals(View.GONE, pager.getVisibility());

        MediaPlayer.OnCompletionListener videoEnd = Shadows.shadowOf((android.widget.VideoView) activity.findViewById(R.id.video_player)).getOnCompletionListener();
        // Robolectric plays no media, so the video's end is fired by hand.
        videoEnd.onCompletion(null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_start).getVisibility());

        // Page index 2 is the third page, so the third dot, ic_dot_3, is expected to use
        // shape_tutor_dot.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        android.widget.ImageView dot3 = activity.findViewById(R.id.ic_dot_3);
        assertEquals(R.drawable.shape_tutor_dot, Shadows.shadowOf(dot3.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.btn_start).performClick();
        // Clicking start stores the promocode status. The "" default only applies if nothing was
        // stored.
        assertEquals(SplashScreen.AUTH_STATUS_PROMOCODE, LocalStorage.getAuthStatus(""));
        assertEquals(PromocodeActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
