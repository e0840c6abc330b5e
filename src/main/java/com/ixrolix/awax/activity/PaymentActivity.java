/*
 * Runs the purchase screen for one product, passed in the launching intent, and lets the user pay
 * by PayPal or by card. Payment state lives in PaymentViewModel. Every status it publishes goes
 * through onPaymentStatusChanged, which toggles the progress overlay and flips between the method
 * choice, the card form and the result panel. PayPal runs in WebPageActivity, and card payments
 * are confirmed through the Stripe adapter; both report back through onActivityResult into the
 * ViewModel. A successful purchase shows the license key, and OK finishes with RESULT_OK and the
 * code in the "key" extra.
 */
package com.ixrolix.awax.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.model.Card;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.CardInputListener;
import com.stripe.android.view.CardMultilineWidget;
import com.ixrolix.awax.AwaxStripeAdapter;
import com.ixrolix.awax.LocalStorage;
import com.ixrolix.awax.R;
import com.ixrolix.awax.Utils;
import com.ixrolix.awax.databinding.ActivityPaymentBinding;
import com.ixrolix.awax.model.KeyLicenseModel;
import com.ixrolix.awax.model.Product;
import com.ixrolix.awax.viewModel.PaymentViewModel;

import org.jetbrains.annotations.NotNull;

public class PaymentActivity extends AppCompatActivity {
    public static final String EXTRA_PRODUCT = "PRODUCT";
    public static final String EXTRA_PRODUCT_ID = "productId";
    public static final String EXTRA_PRICE = "price";
    public static final String EXTRA_CURRENCY = "currency";
    private static final String TAG = "PaymentActivity";
    public static final int REQUEST_CODE_GOOGLE_PAYMENT = 451;
    /**
     * Matched in onActivityResult to recognise the result of the PayPal web page.
     */
    private static final int REQUEST_CODE_PP_PAYMENT = 351;
    private PaymentViewModel viewModel;
    private AwaxStripeAdapter stripeAdapter;
    private Product selectedProduct;
    private ActivityPaymentBinding layout;

    @Override
    public void onBackPressed() {
        // The ViewModel receives the activity itself, so it decides whether and how the screen
        // closes.
        viewModel.onBackPressed(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this activity, so the same ViewModel and its status survive a rotation.
        viewModel = new ViewModelProvider(this).get(PaymentViewModel.class);
        // The product is needed by initUI() on every creation, including restores
        selectedProduct = Utils.getExtra(getIntent(), EXTRA_PRODUCT);
        // Only a first creation seeds the product; a restored ViewModel keeps its progress instead
        // of restarting at PRODUCT_SELECTED.
        if (savedInstanceState == null) {
            viewModel.setSelectedProduct(selectedProduct);
        }

        layout = ActivityPaymentBinding.inflate(getLayoutInflater());
        setContentView(layout.getRoot());
        // Pads the root by the system bar heights at top and bottom only, and returns the insets
        // unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(layout.getRoot(), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, systemBars.top, 0, systemBars.bottom);

            return insets;
        });
        layout.backButton.setOnClickListener(v -> onBackPressed());

        stripeAdapter = new AwaxStripeAdapter(this);
        initUI();

        viewModel.observePaymentStatus(this, this::onPaymentStatusChanged);
        layout.paypalButton.setOnClickListener(v -> viewModel.payWithPaypal());
        layout.creditCardButton.setOnClickListener(v -> viewModel.creditCardMethodSelected());
        layout.cardMultilineWidget.setCardInputListener(new CardInputAdapter(layout.cardMultilineWidget));
        layout.cardMultilineWidget.setShouldShowPostalCode(false);
        // getCard() gives null while the card is incomplete; the button then stays disabled until
        // a completed field re-enables it through CardInputAdapter.
        layout.buyButton.setOnClickListener(v -> {
            Card card = layout.cardMultilineWidget.getCard();
            if (card == null) {
                layout.buyButton.setEnabled(false);
                return;
            }

            // The email typed by the user is sent along with the card params.
            viewModel.payByCard(card.toPaymentMethodParamsCard(), layout.emailEditText.getEditText().getText().toString());
        });
        // Returns the code of the license the ViewModel currently holds.
        layout.okButton.setOnClickListener(v -> returnKey(viewModel.licenseLiveData.getValue().code));
    }

    /**
     * Fills price, currency and name. An unlimited product shows the unlimited label and icon and
     * hides the duration; any other product shows the inverse. The duration text is set even when
     * it is hidden.
     */
    private void initUI() {
        Product product = this.selectedProduct;

        layout.productPrice.setText(product.price_local);
        layout.currency.setText(product.currency_local);
        layout.productName.setText(product.getProductName(this));

        boolean isUnlimited = this.selectedProduct.isUnlimited();
        layout.duration.setVisibility(isUnlimited ? View.GONE : View.VISIBLE);
        layout.duration.setText(product.getProductDuration(this));
        layout.unlimited.setVisibility(isUnlimited ? View.VISIBLE : View.GONE);

        layout.unlimIcon.setVisibility(isUnlimited ? View.VISIBLE : View.GONE);
        layout.limitedIcon.setVisibility(isUnlimited ? View.GONE : View.VISIBLE);
    }

    /**
     * Called after each completed card field; buy is enabled only when the widget yields a whole
     * card, and the keyboard is hidden at that point.
     */
    private void onCardDataUpdated(Card card) {
        layout.buyButton.setEnabled(card != null);
        if (card != null) {
            Utils.hideKeyboardFrom(this, layout.buyButton);
        }
    }

    /**
     * An error wins over the status and ends in the failure dialog. Otherwise the first switch
     * sets the overlay and the second runs the view transition for that status.
     */
    public void onPaymentStatusChanged(@NonNull PaymentViewModel.PaymentProgress p) {
        if (p.error != null) {
            showFail(p.error);
            return;
        }

        switch (p.status) {
            case PRODUCT_SELECTED:
            case PAYPAL_PAYMENT_FAILED:
            case CARD_PAYMENT_SELECTED:
            case SUCCESS:
                // These four are resting states; every other status, such as CARD_PAYMENT_STARTED,
                // shows the spinner and dims the screen.
                layout.progressBar.setVisibility(View.INVISIBLE);
                layout.progressDimm.setVisibility(View.GONE);
                break;
            default:
                layout.progressBar.setVisibility(View.VISIBLE);
                layout.progressDimm.setVisibility(View.VISIBLE);
        }

        switch (p.status) {
            case PRODUCT_SELECTED:
                // Leaves the card form and buy button for the payment method buttons and icons.
                Utils.playFlipAnim(Utils.arrayOf(layout.cardInputContainer, layout.buyButton),
                        Utils.arrayOf(layout.paymentButtonsContainer, layout.paymentIconsContainer));
                break;
            case CARD_PAYMENT_SELECTED:
                Utils.playFlipAnim(layout.paymentButtonsContainer, layout.cardInputContainer);
                Utils.playFlipAnim(layout.paymentIconsContainer, layout.buyButton);
                break;
            case CARD_PAYMENT_STARTED:
                // The buy button flips away with nothing shown in its place while the card is
                // charged.
                Utils.playFlipAnim(layout.buyButton, null);
                break;
            case SUCCESS:
                // The license shown is read from LocalStorage, not from the ViewModel.
                onKeyReceived(LocalStorage.getLicense());
                break;
            case PAYPAL_LINK_RECEIVED:
                // The link is read from the ViewModel at the moment this status arrives.
                onPaypalLinkReceived(viewModel.paypalLinkLiveData.getValue());
                break;
            case PAYMENT_CONFIRM_INTENT_READY:
                // The params are taken once, so this status coming again (a retry, or a screen
                // rebuilt while the payment is confirmed) confirms no payment a second time.
                viewModel.confirmPaymentLiveData.observe(this, params -> {
                    if (params == null)
                        return;
                    viewModel.confirmPaymentLiveData.setValue(null);
                    stripeAdapter.confirmPayment(this, params);
                });
                break;
            default:
                break;
        }
    }

    /**
     * The ViewModel is told the payment started before the web page opens. The page's answer comes
     * back in onActivityResult under REQUEST_CODE_PP_PAYMENT.
     */
    private void onPaypalLinkReceived(String paypalLink) {   // todo refactor!!!
        //PayPal
        Intent i = new Intent(PaymentActivity.this, WebPageActivity.class);
        i.putExtra("url", paypalLink);

        viewModel.onPayPalPaymentStarted();
        startActivityForResult(i, REQUEST_CODE_PP_PAYMENT);
    }

    private void onKeyReceived(KeyLicenseModel newLicense) { // todo refactor!!!
        layout.progressBar.setVisibility(View.INVISIBLE);
        // An unlimited license uses a fixed text; otherwise the duration is put into the month
        // template, e.g. duration 3 gives "3" in the format string.
        layout.paymentResultText.setText(newLicense.isUnlimited()
                ? getResources().getString(R.string.activation_result_unlimited)
                : String.format(getResources().getString(R.string.activation_result_n_month),
                String.valueOf(newLicense.duration)));
        // Groups the first twelve characters in fours: "ABCDEFGHIJKL" becomes "ABCD EFGH IJKL". A
        // code shorter than twelve stays as it is.
        layout.paymentResultKeyText.setText(newLicense.code.replaceAll("(.{4})(.{4})(.{4})", "$1 $2 $3"));
        // All payment input views flip out together and the result panel with its OK button flips
        // in.
        Utils.playFlipAnim(new View[]{layout.cardInputContainer, layout.buyButton,
                        layout.paymentButtonsContainer, layout.paymentIconsContainer},
                new View[]{layout.paymentResultContainer, layout.okButton});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PP_PAYMENT) {
            if (resultCode == RESULT_OK) {
                // The PayPal page returns its value in the "key" extra, and it is passed on as the
                // payment uuid.
                String uuid = data.getStringExtra("key");
                viewModel.onPayPalPaymentDone(uuid);
            } else {
                // Any result other than RESULT_OK, including leaving the page with back, counts as
                // a cancel.
                viewModel.onPayPalPaymentCanceled();
            }

        } else if (requestCode == 50000) {
            // Results under this request code go to the Stripe adapter, which calls back into
            // StripeResultHandler.
            stripeAdapter.handleResult(requestCode, data, new StripeResultHandler(viewModel));
        } else {
            // Any other request code only shows a dialog with both codes.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            String title = "Unknown request code";
            String message = "requestCode: " + requestCode + "\n" +
                    "resultCode: " + resultCode;

            AlertDialog alertDialog = dialog.setTitle(title).setMessage(message)
                    .setPositiveButton("Ok", null).create();

            alertDialog.show();
        }
    }

    /**
     * Static and holding only the ViewModel, so a pending Stripe callback keeps no reference to
     * the activity.
     */
    public static class StripeResultHandler implements ApiResultCallback<PaymentIntentResult> {

        PaymentViewModel viewModel;
        public StripeResultHandler(PaymentViewModel viewModel) {
            this.viewModel = viewModel;
        }
        @Override
        public void onSuccess(PaymentIntentResult result) {
            PaymentIntent paymentIntent = result.getIntent();
            StripeIntent.Status status = paymentIntent.getStatus();
            // Succeeded passes the client secret on. RequiresPaymentMethod logs Stripe's last
            // error and reports a generic failure. Any other status reports nothing.
            if (status == StripeIntent.Status.Succeeded) {
                String clientSecret = paymentIntent.getClientSecret();

                viewModel.onConfirmPaymentReceived(clientSecret);
            } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
                PaymentIntent.Error error = paymentIntent.getLastPaymentError();

                Log.e(TAG, "onSuccess: " + error.getMessage());
                viewModel.onStripeErrorReceived(new Exception("Payment failed: 12"));
            }
        }

        @Override
        public void onError(@NotNull Exception e) {
            // The Stripe exception is replaced by a fixed message, so its cause is not passed to
            // the ViewModel.
            String error = "Payment failed: 11";
            viewModel.onStripeErrorReceived(new Exception(error));
        }
    }

    private void returnKey(String keyCode) {
        Intent returnIntent = new Intent();
        // Uses the same "key" extra name that the PayPal page uses for its result.
        returnIntent.putExtra("key", keyCode);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * No result is set here, so the caller receives RESULT_CANCELED once OK finishes the activity.
     */
    private void showFail(Throwable e) {
        Log.e(TAG, e.getMessage(), e);
        layout.progressBar.setVisibility(View.INVISIBLE);
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(e.getMessage())
                .setPositiveButton("Ok", (d, w) -> finishAfterTransition())
                .show();
    }

    /**
     * Inner class so it can call the enclosing activity's onCardDataUpdated; each completion
     * callback reads the card from the widget again.
     */
    public class CardInputAdapter implements CardInputListener {
        private final CardMultilineWidget cardWidget;

        public CardInputAdapter(CardMultilineWidget cardWidget) {
            this.cardWidget = cardWidget;
        }

        @Override
        public void onCardComplete() {
            onCardDataUpdated(this.cardWidget.getCard());
        }

        @Override
        public void onCvcComplete() {
            onCardDataUpdated(this.cardWidget.getCard());
        }

        @Override
        public void onExpirationComplete() {
            onCardDataUpdated(this.cardWidget.getCard());
        }

        @Override
        public void onFocusChange(@NotNull String focusField) {
        }
    }
}
