/*
 * Drives the debug screens under Robolectric, reading Compose content through the test rule and
 * classic views through findViewById. Every test opens the main screen with
 * OtherScreensTest.mainScreen(), and most fill the PacketsRepository that the application owns.
 * The tests then act and check the repository, the AppConfig singleton or the dialogs on screen,
 * so a change made through the UI shows up directly in packets.count().
 */
package com.ixrolix.awax.activity;

import static androidx.compose.ui.test.FindersKt.onNodeWithContentDescription;
import static androidx.compose.ui.test.FindersKt.onNodeWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.FiltersKt;
import androidx.compose.ui.test.SemanticsMatcher;
import androidx.compose.ui.test.SemanticsNodeInteraction;
import androidx.compose.ui.test.TouchInjectionScopeKt;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrolix.awax.AppConfig;
import com.ixrolix.awax.AwaxCommonApp;
import com.ixrolix.awax.ComposableSingletons;
import com.ixrolix.awax.PacketsRepository;
import com.ixrolix.awax.R;

import kotlin.Unit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The debug views: the dialog behind a double tap on the main screen's logo, DebugActivity, and
 * the drawer shown in a Compose dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugViewsTest {

    /**
     * Launches no activity of its own: the tests start their screens themselves, and the rule's
     * finders then search whatever Compose content is shown, dialogs included.
     */
    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule();

    /**
     * Exact, case-sensitive match on the merged semantics tree, so a label such as "vpnDns: " must
     * equal a whole text of a node.
     */
    private SemanticsNodeInteraction text(String text) {
        return onNodeWithText(compose, text, false, false, false);
    }

    /**
     * The repository comes from the application, so the activity, its debug dialog and
     * DebugActivity all see the packets a test adds here.
     */
    private static PacketsRepository packets(MainScreenActivity activity) {
        return ((AwaxCommonApp) activity.getApplication()).getPacketsRepository();
    }

    @Test
    public void doubleTapOnTheLogoOpensTheDebugDialogWithPacketsAndEditableConfig() {
        MainScreenActivity main = OtherScreensTest.mainScreen();
        PacketsRepository packets = packets(main);
        packets.add("7", "ads.example.com", "8.8.8.8", "blocked");
        // Two clicks in a row are the double tap that opens the dialog; a single click opens
        // nothing, as MainScreenActivityTest checks.
        main.activityBinding.imgAwax.performClick();
        main.activityBinding.imgAwax.performClick();

        text("7\tblocked\tads.example.com").assertExists(null);
        // The clear button is the one button with no label.
        SemanticsMatcher unlabelled = new SemanticsMatcher("no label", node ->
                !node.getConfig().contains(SemanticsProperties.INSTANCE.getText())
                        && !node.getConfig().contains(SemanticsProperties.INSTANCE.getContentDescription()));
        // Clicking that button empties the repository itself, so the row disappears and the stored
        // count drops to zero.
        ActionsKt.performClick(compose.onNode(FiltersKt.hasClickAction().and(unlabelled), false));
        text("7\tblocked\tads.example.com").assertDoesNotExist();
        assertEquals(0, packets.count());

        ActionsKt.performClick(text("Settings"));
        // Each key in the current params map must get a row with its name and its default value.
        for (String key : AppConfig.INSTANCE.getParamsFlow().getValue().keySet()) {
            text(key + ": ").assertExists(null);
            text("default: " + AppConfig.INSTANCE.getDefaultValue(key)).assertExists(null);
        }

        // A preset confirmed becomes the custom value; Clear removes it again.
        ActionsKt.performClick(text("vpnDns: "));
        ActionsKt.performClick(onNodeWithContentDescription(compose, "Choose", false, false, false));
        ActionsKt.performClick(text("9.9.9.9"));
        ActionsKt.performClick(text("Confirm"));
        assertEquals("9.9.9.9", AppConfig.INSTANCE.getCustomValue("vpnDns"));
        // Once a custom value is set, getValue returns it in place of the default.
        assertEquals("9.9.9.9", AppConfig.INSTANCE.getValue("vpnDns"));
        text("custom: 9.9.9.9").assertExists(null);
        ActionsKt.performClick(text("vpnDns: "));
        ActionsKt.performClick(text("Clear"));
        assertNull(AppConfig.INSTANCE.getCustomValue("vpnDns"));
        // Both texts must sit on one merged node, which ties "custom: null" to the vpnDns row
        // rather than to another key's row.
        compose.onNode(FiltersKt.hasText("vpnDns: ", false, false).and(FiltersKt.hasText("custom: null", false, false)), false).assertExists(null);
    }

    @Test
    public void aDragOnTheDebugDialogsPacketsScrollsThem() {
        MainScreenActivity main = OtherScreensTest.mainScreen();
        PacketsRepository packets = packets(main);
        // A hundred rows overflow the dialog, so the list has room to scroll.
        for (int i = 1; i <= 100; i++) packets.add(String.valueOf(i), "ads.example.com", "8.8.8.8", "blocked");
        main.activityBinding.imgAwax.performClick();
        main.activityBinding.imgAwax.performClick();

        SemanticsNodeInteraction first = text("1\tblocked\tads.example.com");
        float top = first.fetchSemanticsNode(null).getBoundsInRoot().getTop();
        ActionsKt.performTouchInput(text("10\tblocked\tads.example.com"), touch -> {
            // Drags 300 px upward over 200 ms, starting on row ten; the check below asks for at
            // least 100 px of movement, a margin under the full drag.
            TouchInjectionScopeKt.swipeUp(touch, touch.getCenterY(), touch.getCenterY() - 300, 200);
            return Unit.INSTANCE;
        });
        assertTrue(first.fetchSemanticsNode(null).getBoundsInRoot().getTop() < top - 100);
    }

    @Test
    public void debugActivityListsPacketsShowsTheDnsAndClearsAndRefreshes() {
        MainScreenActivity main = OtherScreensTest.mainScreen();
        PacketsRepository packets = packets(main);
        packets.add("1", "ads.example.com", "8.8.8.8", "blocked");
        packets.add("2", "news.example.org", "8.8.8.8", "passed");
        // Built on its own rather than from the main screen, yet it lists the two packets because
        // it reads the application's repository.
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        RecyclerView list = debug.findViewById(R.id.list);
        TextView dns = debug.findViewById(R.id.dnsText);
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows keep insertion order, so the packet added second sits at index 1.
        View second = OtherScreensTest.row(list, 1);
        assertEquals("news.example.org", ((TextView) second.findViewById(R.id.domain)).getText().toString());
        assertEquals("passed", ((TextView) second.findViewById(R.id.status)).getText().toString());
        assertEquals(AppConfig.INSTANCE.getValue("vpnDns"), dns.getText().toString());

        // The custom DNS and the third packet arrive after the screen was built; the refresh
        // button re-reads both, as the next two asserts show.
        AppConfig.INSTANCE.setCustomValue("vpnDns", "1.1.1.1");
        packets.add("3", "cdn.example.net", "1.1.1.1", "passed");
        debug.findViewById(R.id.refreshButton).performClick();
        assertEquals("1.1.1.1", dns.getText().toString());
        assertEquals(3, list.getAdapter().getItemCount());

        debug.findViewById(R.id.clearButton).performClick();
        assertEquals(0, packets.count());
        assertEquals(0, list.getAdapter().getItemCount());
        debug.findViewById(R.id.close).performClick();
        assertTrue(debug.isFinishing());
    }

    @Test
    public void theDrawerShowsInAComposeDialogAndBlurredFromTheSingletonLambda() {
        MainScreenActivity main = OtherScreensTest.mainScreen();
        // Shows a drawer dialog and a host dialog; the loop tells them apart by the drawer list
        // view, so any shown dialog without that view is taken as the host.
        BlurMenuDialogKt.showComposeUIDialog(main);
        compose.waitForIdle();
        Dialog host = null, drawer = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow().getDecorView().findViewById(R.id.drawer_items_list) != null) drawer = dialog;
            else host = dialog;
        }
        assertNotNull(drawer);
        assertTrue(drawer.isShowing() && host.isShowing());
        // Back on the drawer dialog closes the host too, as both asserts require.
        drawer.onBackPressed();
        compose.waitForIdle();
        assertFalse(host.isShowing());
        assertFalse(drawer.isShowing());

        // Renders the same drawer from the singleton lambda inside a ComposeView that is added to
        // the main screen, outside any dialog.
        ComposeView view = new ComposeView(main);
        view.setContent(ComposableSingletons.INSTANCE.getBlurredDrawer());
        main.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        compose.waitForIdle();
        View drawerInCompose = view.findViewById(R.id.drawer_items_list);
        assertNotNull(drawerInCompose);
        assertTrue(drawerInCompose.isShown());
    }
}
