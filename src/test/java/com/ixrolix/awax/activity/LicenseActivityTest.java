/*
 * Opens the licence screen the way a user does, from the main screen's drawer row, after storing a
 * licence and a completed auth status in LocalStorage. The text, await and requests helpers come
 * from PromocodeActivityTest. The requests helper returns how many calls a path has received,
 * which lets a test count exactly one new extendKey call.
 */
package com.ixrolix.awax.activity;

import static com.ixrolix.awax.activity.PromocodeActivityTest.await;
import static com.ixrolix.awax.activity.PromocodeActivityTest.requests;
import static com.ixrolix.awax.activity.PromocodeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixrolix.awax.LocalStorage;
import com.ixrolix.awax.R;
import com.ixrolix.awax.SplashScreen;
import com.ixrolix.awax.model.KeyLicenseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The licence screen from the drawer, with a licence stored as the app stores a granted one. The
 * server stand-in refuses every key, so extending shows its refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {

    /**
     * Each call overwrites the stored licence and builds a fresh main screen, so one test can open
     * the screen several times with different licences. The LicenseActivity is then built from the
     * intent that the drawer row actually started.
     */
    private static LicenseActivity openWith(int duration, String type, boolean trial) {
        KeyLicenseModel license = new KeyLicenseModel();
        license.code = "123456789012";
        license.endTime = "2031-03-15 12:00:00";
        license.duration = duration;
        license.type = type;
        license.trial = trial;
        LocalStorage.setLicense(license);
        LocalStorage.setAuthStatus(SplashScreen.AUTH_STATUS_COMPLETE);
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        main.findViewById(R.id.text_license).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LicenseActivity.class, next).setup().get();
    }

    @Test
    public void showsCodeExpiryAndDescriptionByLicenceKind() {
        LicenseActivity activity = openWith(3, "month", false);
        // The twelve-digit code shows in groups of four, and endTime "2031-03-15 12:00:00" shows
        // as day, short month and year.
        assertEquals("1234 5678 9012", text(activity, R.id.licenseNumberEditText));
        assertEquals("Expires 15 Mar 2031", text(activity, R.id.expireText));
        assertEquals("3 months", text(activity, R.id.descLicense));
        assertTrue(activity.findViewById(R.id.editKeyButton).isEnabled());

        // A one-year trial still gets the trial description rather than a duration.
        activity = openWith(1, "year", true);
        assertEquals(activity.getString(R.string.license_desc_trial), text(activity, R.id.descLicense));

        // Duration 99999 with no type reads as unlimited, and the edit and shop buttons are then
        // both disabled.
        activity = openWith(99999, null, false);
        assertEquals(activity.getString(R.string.shop_text_unlimited), text(activity, R.id.expireText));
        assertEquals(activity.getString(R.string.license_desc_unlim), text(activity, R.id.descLicense));
        assertFalse(activity.findViewById(R.id.editKeyButton).isEnabled());
        assertFalse(activity.findViewById(R.id.shopButton).isEnabled());
    }

    @Test
    public void copiesAndMailsTheCode() {
        LicenseActivity activity = openWith(3, "month", false);
        // Outside edit mode this button copies the code, spaces included, and shows a toast.
        activity.findViewById(R.id.licenseEndButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1234 5678 9012", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Скопировано", ShadowToast.getTextOfLatestToast());

        // The send icon is the end icon of the Material text field around the email input.
        View sendIcon = activity.findViewById(com.google.android.material.R.id.text_input_end_icon);
        ((TextView) activity.findViewById(R.id.emailEditText)).setText(" me@example.com ");
        sendIcon.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The address is trimmed of its surrounding spaces, and the spaces in the subject and body
        // are encoded as %20.
        assertEquals("mailto:me@example.com?subject=AWAX%20Blocker%20license%20code&body=1234%205678%209012", mail.getDataString());
        assertEquals("1234 5678 9012", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void extendingWithANewKeyShowsTheRefusal() throws Exception {
        LicenseActivity activity = openWith(3, "month", false);
        TextView code = activity.findViewById(R.id.licenseNumberEditText);
        View endButton = activity.findViewById(R.id.licenseEndButton);
        // Counted before acting, because earlier calls to this path may already be included in the
        // count.
        long before = requests("/api/extendKey");

        // Edit mode enables the code field and empties it.
        activity.findViewById(R.id.editKeyButton).performClick();
        assertTrue(code.isEnabled());
        assertEquals("", code.getText().toString());
        code.setText("1111");
        // A partial key is masked, with the groups not yet typed shown as dots.
        assertEquals("1111 •••• ••••", code.getText().toString());
        endButton.performClick(); // clears an incomplete key
        assertEquals("", code.getText().toString());

        code.setText("111122223333");
        assertEquals("1111 2222 3333", code.getText().toString());
        endButton.performClick();
        // The extend request completes later, so the test polls until the refusal reaches the
        // expiry line.
        await(() -> text(activity, R.id.expireText).startsWith("This key cannot extend"));
        assertTrue(text(activity, R.id.expireText).startsWith("This key cannot extend"));
        // Exactly one extendKey call for the one press.
        assertEquals(before + 1, requests("/api/extendKey"));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // A refused extension leaves the stored licence code as it was.
        assertEquals("123456789012", LocalStorage.getLicense().code);
    }
}
