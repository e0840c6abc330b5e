/*
 * Tests the buying flow across the promo code, license, main, shop, payment and web page screens
 * under Robolectric, and the server's record of requests. openPayment builds the shop, clicks a
 * price button and builds PaymentActivity from the intent that click started, so each payment test
 * starts from a real shop intent. The card tests type into the card widget's first three EditText
 * children and then check the dialog, the server requests and LocalStorage. The rotation test
 * steps the main looper by hand, so that the screen is rebuilt between Stripe's confirmPayment
 * posting its answer and that answer being delivered.
 */
package com.ixrolix.awax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ixrolix.awax.EntryPointsTest.waitFor;
import static com.ixrolix.awax.activity.PromocodeActivityTest.text;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.ixrolix.awax.LocalStorage;
import com.ixrolix.awax.R;
import com.ixrolix.awax.TestAwaxApp;
import com.ixrolix.awax.Utils;
import com.ixrolix.awax.model.KeyLicenseModel;
import com.ixrolix.awax.model.Product;
import com.ixrolix.awax.viewModel.PaymentViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/**
 * Buying: the shop's list from the server, then card and PayPal payment against the stand-ins,
 * which never pay, so no key is granted.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /** The shop, once the server's list is shown, opens payment for the product of that button. */
    private ActivityController<PaymentActivity> openPayment(int button) throws InterruptedException {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // The currency text is the signal that the product list from the server has been bound;
        // clicking a price button before then would open payment without a product.
        waitFor(() -> "USD".equals(text(shop, R.id.currency_unlim)));
        shop.findViewById(button).performClick();
        // Consumes the intent the shop started for a result; building PaymentActivity from it
        // carries the chosen product extra exactly as the shop set it.
        Intent intent = shadowOf(shop).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup();
    }

    @Test
    public void theEntryPointsOpenTheShopWhichListsTheServerProductsAndOpensPayment() throws Exception {
        PromocodeActivity promocode = Robolectric.buildActivity(PromocodeActivity.class).setup().get();
        promocode.findViewById(R.id.shopButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(promocode).getNextStartedActivityForResult();
        assertEquals(ShopActivity.class.getName(), started.intent.getComponent().getClassName());
        // The result must come back to the promo code screen under its buy-key request code, so
        // the shop has to be started for a result, not plainly.
        assertEquals(PromocodeActivity.REQUEST_CODE_BUY_KEY, started.requestCode);

        LocalStorage.setAuthStatus("complete");
        KeyLicenseModel license = new KeyLicenseModel();
        license.code = "ABCDEFGHIJKL";
        license.duration = 99999;
        // A complete auth status and a stored license let LicenseActivity open with its shop
        // button.
        LocalStorage.setLicense(license);
        LicenseActivity licenseActivity = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        licenseActivity.findViewById(R.id.shopButton).performClick();
        Intent fromLicense = shadowOf(licenseActivity).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), fromLicense.getComponent().getClassName());
        assertTrue(fromLicense.getBooleanExtra("return key and finish", false));

        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        main.findViewById(R.id.text_shop).performClick();
        Intent fromDrawer;
        // The drawer click can start other activities before the shop, so intents are taken from
        // the queue until one targets ShopActivity.
        do fromDrawer = shadowOf(main).getNextStartedActivity();
        while (!ShopActivity.class.getName().equals(fromDrawer.getComponent().getClassName()));

        // Reuses the intent from the promo code screen so the shop runs as it would when opened
        // from there.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, started.intent).setup().get();
        waitFor(() -> "USD".equals(text(shop, R.id.currency_basic)));
        assertTrue(TestAwaxApp.server.requests().contains("/api/getProducts"));
        assertEquals("5.99", text(shop, R.id.text_price_basic));
        assertEquals("14.99", text(shop, R.id.text_price_unlim));
        assertEquals("1.99", text(shop, R.id.text_price_test));

        shop.findViewById(R.id.btn_price_unlim).performClick();
        ShadowActivity.IntentForResult payment = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), payment.intent.getComponent().getClassName());
        // The product travels as an extra; the unlimited button must hand over product id 3, which
        // reports itself unlimited.
        Product product = Utils.getExtra(payment.intent, PaymentActivity.EXTRA_PRODUCT);
        assertEquals(3, product.id);
        assertTrue(product.isUnlimited());
    }

    @Test
    public void aCompleteCardEnablesBuyAndTheDeclinedConfirmationIsShown() throws Exception {
        PaymentActivity payment = openPayment(R.id.btn_price_basic).get();
        assertEquals("5.99", text(payment, R.id.productPrice));
        payment.findViewById(R.id.creditCardButton).performClick();
        // The buy button appears only after the card form is chosen.
        waitFor(() -> payment.findViewById(R.id.buyButton).getVisibility() == View.VISIBLE);

        View buy = payment.findViewById(R.id.buyButton);
        assertFalse(buy.isEnabled());
        ViewGroup card = payment.findViewById(R.id.cardMultilineWidget);
        ((EditText) card.getChildAt(0)).setText("4242 4242 4242 4242");
        ((EditText) card.getChildAt(1)).setText("12/" + (Calendar.getInstance().get(Calendar.YEAR) + 1) % 100);
        // Number and expiry alone are not enough; the button stays disabled until the CVC is typed
        // as well.
        assertFalse(buy.isEnabled());
        ((EditText) card.getChildAt(2)).setText("123");
        assertTrue(buy.isEnabled());

        buy.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // A server payment is created before Stripe is asked to confirm, but since Stripe declines
        // here, the status is never checked and no auth status is written.
        assertTrue(TestAwaxApp.server.requests().contains("/api/stripe/createPayment/"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Payment failed: 12", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(TestAwaxApp.server.requests().contains("/api/stripe/checkStatus/"));
        assertNull(LocalStorage.getAuthStatus(null));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the finish that the dialog's button posts, so isFinishing reflects it.
        ShadowLooper.idleMainLooper();
        assertTrue(payment.isFinishing());
    }

    @Test
    public void aScreenRebuiltWhileTheCardIsConfirmedDoesNotConfirmItAgain() throws Exception {
        ActivityController<PaymentActivity> controller = openPayment(R.id.btn_price_basic);
        PaymentActivity payment = controller.get();
        payment.findViewById(R.id.creditCardButton).performClick();
        waitFor(() -> payment.findViewById(R.id.buyButton).getVisibility() == View.VISIBLE);
        ViewGroup card = payment.findViewById(R.id.cardMultilineWidget);
        ((EditText) card.getChildAt(0)).setText("4242 4242 4242 4242");
        ((EditText) card.getChildAt(1)).setText("12/" + (Calendar.getInstance().get(Calendar.YEAR) + 1) % 100);
        ((EditText) card.getChildAt(2)).setText("123");
        PaymentViewModel viewModel = new ViewModelProvider(payment).get(PaymentViewModel.class);
        // A one-element array lets the observer lambda record the client secret despite Java's
        // effectively-final rule.
        String[] secret = {null};
        viewModel.confirmPaymentLiveData.observe(payment, params -> { if (params != null) secret[0] = params.getClientSecret(); });

        // Step the main thread until the screen has asked Stripe to confirm, then rotate.
        payment.findViewById(R.id.buyButton).performClick();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs one main-thread task at a time, so the loop stops right after confirmPayment posts
        // its answer and before that answer runs; 2000 passes bound the wait if it never comes.
        for (int i = 0; secret[0] == null && i < 2000; i++)
            if (main.isIdle()) Thread.sleep(10); else main.runOneTask();
        // Recreating destroys the old activity, so Stripe's posted delivery finds it destroyed and
        // hands it nothing.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // Stripe's answer comes to the rebuilt screen, as the system hands results on (the
        // stand-in answers only the screen that asked): one answer, one declined dialog.
        controller.get().onActivityResult(50000, Activity.RESULT_OK, new Intent().putExtra("client_secret", secret[0]));
        ShadowLooper.idleMainLooper();
        // Exactly one declined dialog means the rebuilt screen answered once and did not start a
        // second confirmation.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
    }

    @Test
    public void payPalOpensTheServerPageWhichGivesNoKeyAndTheButtonsComeBack() throws Exception {
        PaymentActivity payment = openPayment(R.id.btn_price_test).get();
        payment.findViewById(R.id.paypalButton).performClick();
        // The PayPal page is started only once the server has answered.
        waitFor(() -> shadowOf(payment).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(payment).getNextStartedActivityForResult();
        assertEquals(351, started.requestCode);
        String url = started.intent.getStringExtra("url");
        assertTrue(url, url.endsWith("/paypal/4"));
        // The dim overlay stays visible while the page is open, hiding the payment buttons.
        assertEquals(View.VISIBLE, payment.findViewById(R.id.progressDimm).getVisibility());

        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, started.intent).setup().get();
        android.webkit.WebView webView = page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Returning false leaves the WebView to load the server page itself rather than handing it
        // elsewhere.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        page.findViewById(R.id.closeButton).performClick();
        assertTrue(page.isFinishing());
        // Closing the page gives RESULT_CANCELED, the case in which no key comes back.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());

        // Feeds the page's own result code and intent back into the payment screen's
        // onActivityResult for the PayPal request.
        shadowOf(payment).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        waitFor(() -> payment.findViewById(R.id.progressDimm).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, payment.findViewById(R.id.paymentButtonsContainer).getVisibility());
        // A cancelled PayPal page shows no dialog; the screen just restores its buttons and grants
        // nothing.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(LocalStorage.getAuthStatus(null));
    }
}
