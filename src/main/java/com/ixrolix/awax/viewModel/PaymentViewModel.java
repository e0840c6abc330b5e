/*
 * Runs checkout for one selected product by card, Google Pay or PayPal, and ends by getting a
 * license key from the app's server and storing it locally. Every step writes a PaymentProgress to
 * progressLiveData. A forever observer set up in the constructor logs each change as an analytics
 * event, and screens follow it through observePaymentStatus. Card and Google Pay create a Stripe
 * payment intent on the server and publish ConfirmPaymentIntentParams for the UI to confirm;
 * onConfirmPaymentReceived then trades the intent id for a key. PayPal publishes a link and later
 * passes its returned code to onAwaxKeyReceived. setSelectedProduct must come first, because the
 * payment methods read product.id and product.price.
 */
package com.ixrolix.awax.viewModel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.ixrolix.awax.GooglePayAdapter;
import com.ixrolix.awax.LocalStorage;
import com.ixrolix.awax.activity.PaymentActivity;
import com.ixrolix.awax.model.KeyLicenseModel;
import com.ixrolix.awax.model.KeyResponse;
import com.ixrolix.awax.model.Product;
import com.ixrolix.awax.model.StripePaymentIntent;
import com.ixrolix.awax.model.ValidationResponse;
import com.ixrolix.awax.network.ApiClient;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import org.json.JSONException;

import retrofit2.HttpException;

public class PaymentViewModel extends AndroidViewModel {
    private static final String TAG = "PaymentViewModel";
    private Product product;

    /**
     * Steps of the three flows, roughly in the order each flow reaches them; the analytics
     * observer logs the step name as CHECKOUT_STEP.
     */
    public enum PaymentStatus {
        PRODUCT_SELECTED,
        GOOGLE_PAYMENT_STARTED,
        GOOGLE_PAYMENT_DATA_RECEIVED,
        GOOGLE_PAYMENT_METHOD_CREATED,
        PAYPAL_LINK_REQUESTED,
        PAYPAL_LINK_RECEIVED,
        PAYPAL_PAYMENT_STARTED,
        PAYPAL_PAYMENT_SUCCESS,
        PAYPAL_PAYMENT_FAILED,
        CARD_PAYMENT_SELECTED,
        CARD_PAYMENT_STARTED,
        PAYMENT_INTENT_RECEIVED,
        PAYMENT_INTENT_READY,
        PAYMENT_METHOD_CREATED,
        PAYMENT_CONFIRM_INTENT_READY,
        PAYMENT_REQUEST_SENT,
        PAYMENT_REQUEST_FAILED,
        PAYMENT_RESPONSE_RECEIVED,
        AWAX_KEY_REQUEST_SENT,
        AWAX_KEY_RESPONSE_RECEIVED,
        AWAX_EXTEND_KEY_REQUEST_SENT,
        AWAX_EXTEND_KEY_RESPONSE_RECEIVED,
        SUCCESS
    }

    /**
     * A non-null error marks a failed step, while status keeps the step where it failed; postError
     * changes the current instance in place rather than creating a new one.
     */
    public static class PaymentProgress {
        @NonNull
        public PaymentStatus status;
        public Throwable error;

        public PaymentProgress(@NonNull PaymentStatus status) {
            this.status = status;
        }

        public PaymentProgress(@NonNull PaymentStatus status, Throwable error) {
            this.status = status;
            this.error = error;
        }
    }

    public MutableLiveData<KeyLicenseModel> licenseLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> gpayAvailableLiveData = new MutableLiveData<>();
    /**
     * Keeps the latest Stripe intent so onConfirmPaymentReceived can check the returned client
     * secret against it and read its id.
     */
    private MutableLiveData<StripePaymentIntent> paymentIntentLiveData = new MutableLiveData<>();
    public MutableLiveData<ConfirmPaymentIntentParams> confirmPaymentLiveData = new MutableLiveData<>();
    private MutableLiveData<PaymentProgress> progressLiveData = new MutableLiveData<>();
    public MutableLiveData<String> paypalLinkLiveData = new MutableLiveData<>();
    private final ApiClient awaxClient;
    /**
     * Shared last step of the Stripe, PayPal and direct-key flows: it checks validation, reports
     * which response arrived, publishes and persists the license, then posts SUCCESS.
     */
    private Consumer<KeyResponse> keyResponseConsumer;

    {

        keyResponseConsumer = keyResponse -> {
            if (!keyResponse.validation)
                throw new RuntimeException(keyResponse.message);

            PaymentProgress paymentProgress = progressLiveData.getValue();
            if (paymentProgress == null) {
                throw new IOException("progress is empty");
            }
            // Picks the received status from the step posted before it: after
            // AWAX_EXTEND_KEY_REQUEST_SENT it reports the extend response, otherwise the plain key
            // response.
            progressLiveData.postValue(new PaymentProgress(paymentProgress.status == PaymentStatus.AWAX_EXTEND_KEY_REQUEST_SENT
                    ? PaymentStatus.AWAX_EXTEND_KEY_RESPONSE_RECEIVED
                    : PaymentStatus.AWAX_KEY_RESPONSE_RECEIVED));

            KeyLicenseModel license = keyResponse.key;
            licenseLiveData.postValue(license);

            // The license and the "complete" auth status are saved before SUCCESS is posted, so an
            // observer reacting to SUCCESS finds them stored.
            LocalStorage.setLicense(license);
            LocalStorage.setAuthStatus("complete");

            progressLiveData.postValue(new PaymentProgress(PaymentStatus.SUCCESS));
        };
    }

    public PaymentViewModel(@NonNull Application application) {
        super(application);

        awaxClient = ApiClient.getClient();

        final FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
        // Not tied to any lifecycle, so every progress change is logged with the device UID, the
        // product id and price once a product is set, and either the step name or ERROR.
        progressLiveData.observeForever(new Observer<PaymentProgress>() {
            @Override
            public void onChanged(PaymentProgress paymentProgress) {
                Bundle bundle = new Bundle();
                bundle.putString("value", LocalStorage.getDeviceUID());
                if (product != null) {
                    bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, product.id);
                    bundle.putString(FirebaseAnalytics.Param.PRICE, product.price);
                }
                if (paymentProgress.error != null) {
                    bundle.putString("CHECKOUT_STEP", "ERROR");
                } else {
                    bundle.putString("CHECKOUT_STEP", paymentProgress.status.name());
                }
                mFirebaseAnalytics.logEvent("CHECKOUT_PROGRESS", bundle);

                Log.d(TAG, "paymentProgress onChanged: " + paymentProgress.status);
            }
        });
    }

    /**
     * Trades a paid intent id for a key through confirmPayment. With an active non-trial license,
     * the flatMap sends that key to extendKeyRx. The statuses then run AWAX_KEY_REQUEST_SENT,
     * AWAX_KEY_RESPONSE_RECEIVED, AWAX_EXTEND_KEY_REQUEST_SENT, AWAX_EXTEND_KEY_RESPONSE_RECEIVED
     * and SUCCESS.
     */
    private Disposable getKeyPayedByStripe(String paymentIntentId) {
        progressLiveData.postValue(new PaymentProgress(PaymentStatus.AWAX_KEY_REQUEST_SENT));

        final Single<KeyResponse> awaxCall = awaxClient.confirmPayment(paymentIntentId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnError(this::postError);

        // With an active paid license the received key is used to extend it
        final KeyLicenseModel licenseModel = LocalStorage.getLicense();
        final Single<KeyResponse> responseSingle = (licenseModel.isActive() && !licenseModel.trial)
                ? awaxCall
                .flatMap(keyResponse -> {
                    validateResponse(keyResponse);

                    progressLiveData.postValue(new PaymentProgress(PaymentStatus.AWAX_KEY_RESPONSE_RECEIVED));
                    // The new key is stored under keyToExtend before the extend request goes out.
                    LocalStorage.put("keyToExtend", keyResponse.key.code);
                    final Single<KeyResponse> extendKey = awaxClient
                            .extendKeyRx(keyResponse.key.code)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .doOnError(this::postError);

                    progressLiveData.postValue(new PaymentProgress(PaymentStatus.AWAX_EXTEND_KEY_REQUEST_SENT));
                    return extendKey;
                })
                : awaxCall;

        return responseSingle.subscribe(keyResponseConsumer, this::postError);
    }

    /**
     * Callback from GooglePayAdapter with the Stripe payment method id. It creates an intent with
     * an empty email and builds confirm params that reuse that existing method id instead of card
     * details.
     */
    private void onGooglePaymentMethodReady(String paymentMethodId) {
        progressLiveData.setValue(new PaymentProgress(PaymentStatus.GOOGLE_PAYMENT_METHOD_CREATED));

        awaxClient.createStripePayment(product.id, "")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnError(this::postError)
                .subscribe(stripePaymentResponse -> {
                    validateResponse(stripePaymentResponse);

                    paymentIntentLiveData.postValue(stripePaymentResponse.paymentIntent);
                    progressLiveData.postValue(new PaymentProgress(PaymentStatus.PAYMENT_INTENT_RECEIVED));

                    ConfirmPaymentIntentParams paymentParams = ConfirmPaymentIntentParams.createWithPaymentMethodId(
                            paymentMethodId, stripePaymentResponse.paymentIntent.client_secret,
                            "https://payments.example/backHook", false
                    );

                    confirmPaymentLiveData.postValue(paymentParams);
                    progressLiveData.postValue(new PaymentProgress(PaymentStatus.PAYMENT_CONFIRM_INTENT_READY));
                }, this::postError);
    }

    /**
     * Replaces an HTTP error with the server's validation message when the body can be parsed. It
     * then attaches the error to the current progress and reposts it, so the status stays on the
     * step that failed.
     */
    private void postError(Throwable error) {
        Log.e(TAG, "postError: " + error.getMessage());

        PaymentProgress paymentProgress = progressLiveData.getValue();
        Log.e(TAG, "postError: progress.status: " + paymentProgress.status);

        if (error instanceof HttpException) {
            ValidationResponse validationResponse = ApiClient.tryToParseValidationResponse(((HttpException) error));
            if (validationResponse != null)
                error = new RuntimeException(validationResponse.message);
        }
        paymentProgress.error = error;
        progressLiveData.postValue(paymentProgress);
    }

    private void validateResponse(ValidationResponse response) {
        if (!response.validation)
            throw new RuntimeException(response.message);
    }

    public void creditCardMethodSelected() {
        progressLiveData.setValue(new PaymentProgress(PaymentStatus.CARD_PAYMENT_SELECTED));
    }

    /**
     * Any exception thrown at once by the adapter becomes an error on GOOGLE_PAYMENT_STARTED
     * instead of reaching the caller.
     */
    public void gpayButtonPressed(@NonNull GooglePayAdapter googlePayAdapter) {
        progressLiveData.setValue(new PaymentProgress(PaymentStatus.GOOGLE_PAYMENT_STARTED));
        try {
            googlePayAdapter.payWithGoogle(product.price, 451);
        } catch (Exception e) {
            postError(e);
        }
    }

    /**
     * Bound to the owner's lifecycle, unlike the analytics observer registered in the constructor.
     */
    public void observePaymentStatus(@NonNull LifecycleOwner owner, @NonNull Observer<PaymentProgress> statusObserver) {
        progressLiveData.observe(owner, statusObserver);
    }

    /**
     * Takes a key code, for example the one PayPal returns. With an active non-trial license the
     * code extends that license; otherwise it is sent to postCodeRequestRx. Either response ends
     * in keyResponseConsumer.
     */
    @UiThread
    public Disposable onAwaxKeyReceived(String key) {
        progressLiveData.setValue(new PaymentProgress(PaymentStatus.AWAX_KEY_RESPONSE_RECEIVED));

        final KeyLicenseModel licenseModel = LocalStorage.getLicense();
        final Single<KeyResponse> call;
        if (licenseModel.isActive() && !licenseModel.trial) {
            LocalStorage.put("keyToExtend", key);
            progressLiveData.setValue(new PaymentProgress(PaymentStatus.AWAX_EXTEND_KEY_REQUEST_SENT));
            call = awaxClient.extendKeyRx(key);
        } else {
            call = awaxClient.postCodeRequestRx(key);
        }

        return call
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnError(this::postError)
                .subscribe(keyResponseConsumer, this::postError);
    }

    /**
     * Back from the card form returns the flow to product selection instead of closing the screen;
     * from any other step the activity finishes.
     */
    public void onBackPressed(PaymentActivity paymentActivity) {
        PaymentProgress paymentProgress = progressLiveData.getValue();
        if (paymentProgress.status == PaymentStatus.CARD_PAYMENT_SELECTED) {
            progressLiveData.setValue(new PaymentProgress(PaymentStatus.PRODUCT_SELECTED));
        } else {
            paymentActivity.finishAfterTransition();
        }
    }

    /**
     * The client secret must match the stored intent; a missing intent or a different secret
     * throws instead of requesting a key.
     */
    @UiThread
    public void onConfirmPaymentReceived(String clientSecret) {
        progressLiveData.postValue(new PaymentProgress(PaymentStatus.PAYMENT_RESPONSE_RECEIVED));

        StripePaymentIntent paymentIntent = paymentIntentLiveData.getValue();
        if (paymentIntent == null || !clientSecret.equals(paymentIntent.client_secret))
            throw new RuntimeException("Missed StripePaymentIntent");

        getKeyPayedByStripe(paymentIntent.id);
    }

    /**
     * Handles the Google Pay activity result. RESULT_OK goes on to create a Stripe payment method.
     * A cancel becomes a "User Cancelled" error. Any other code uses the status message from the
     * intent, or a generic message when there is no status.
     */
    public void onGooglePaymentDataReady(int resultCode, Intent data, GooglePayAdapter googlePayAdapter) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                progressLiveData.setValue(new PaymentProgress(PaymentStatus.GOOGLE_PAYMENT_DATA_RECEIVED));
                try {
                    googlePayAdapter.createGooglePaymentMethod(data, this::onGooglePaymentMethodReady, this::postError);
                } catch (JSONException e) {
                    postError(e);
                }
                return;
            case Activity.RESULT_CANCELED:
                postError(new RuntimeException("User Cancelled"));
                return;
            default:
                Status status = AutoResolveHelper.getStatusFromIntent(data);
                String errorMessage = status != null
                        ? status.getStatusMessage()
                        : "Google Payment some error";
                postError(new IOException(errorMessage));
        }
    }

    public void onPayPalPaymentCanceled() {
        progressLiveData.postValue(new PaymentProgress(PaymentStatus.PAYPAL_PAYMENT_FAILED));
    }

    /**
     * Marks the PayPal step as done, then treats the returned code as a key to redeem or extend.
     */
    public void onPayPalPaymentDone(String code) {
        progressLiveData.setValue(new PaymentProgress(PaymentStatus.PAYPAL_PAYMENT_SUCCESS));
        onAwaxKeyReceived(code);
    }

    public void onPayPalPaymentStarted() {
        progressLiveData.setValue(new PaymentProgress(PaymentStatus.PAYPAL_PAYMENT_STARTED));
    }

    /**
     * Records that Stripe answered before reporting its error through postError.
     */
    @UiThread
    public void onStripeErrorReceived(Exception error) {
        progressLiveData.postValue(new PaymentProgress(PaymentStatus.PAYMENT_RESPONSE_RECEIVED));
        postError(error);
    }

    /**
     * The email goes to the server with the intent request; in the billing details an empty email
     * is sent as null. Unlike the other calls, results are observed on the main thread.
     */
    public void payByCard(PaymentMethodCreateParams.Card creditCard, String email) {
        progressLiveData.setValue(new PaymentProgress(PaymentStatus.CARD_PAYMENT_STARTED));

        awaxClient.createStripePayment(product.id, email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(this::postError)
                .subscribe(stripePaymentResponse -> {
                    validateResponse(stripePaymentResponse);
                    paymentIntentLiveData.postValue(stripePaymentResponse.paymentIntent);
                    progressLiveData.postValue(new PaymentProgress(PaymentStatus.PAYMENT_INTENT_RECEIVED));

                    PaymentMethod.BillingDetails billingDetails = new PaymentMethod.BillingDetails.Builder()
                            .setEmail(email.length() > 0 ? email : null)
                            .build();

                    ConfirmPaymentIntentParams paymentParams = ConfirmPaymentIntentParams
                            .createWithPaymentMethodCreateParams(
                                    PaymentMethodCreateParams.create(creditCard, billingDetails),
                                    stripePaymentResponse.paymentIntent.client_secret,
                                    "https://payments.example/backHook"
                            );

                    confirmPaymentLiveData.postValue(paymentParams);
                    progressLiveData.postValue(new PaymentProgress(PaymentStatus.PAYMENT_CONFIRM_INTENT_READY));
                }, this::postError);
    }

    /**
     * Asks the server for a PayPal link for the product and publishes it in paypalLinkLiveData for
     * the UI to open.
     */
    public void payWithPaypal() {
        progressLiveData.setValue(new PaymentProgress(PaymentStatus.PAYPAL_LINK_REQUESTED));

        awaxClient.paypalRequestRx(product.id)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnError(this::postError)
                .subscribe(awaxPaypalResponse -> {
                    validateResponse(awaxPaypalResponse);
                    paypalLinkLiveData.postValue(awaxPaypalResponse.paypalLink);
                    progressLiveData.postValue(new PaymentProgress(PaymentStatus.PAYPAL_LINK_RECEIVED));
                }, this::postError);
    }

    public void setGpayEnabled(Boolean enabled) {
        gpayAvailableLiveData.postValue(enabled);
    }

    /**
     * Only the first selection is kept. A second call, for example after product 1 is set, posts
     * PRODUCT_SELECTED with a "Product already selected" error and leaves product 1 in place.
     */
    public void setSelectedProduct(Product selectedProduct) {
        if (product != null) {
            progressLiveData.setValue(new PaymentProgress(PaymentStatus.PRODUCT_SELECTED, new IOException("Product already selected")));
        } else {
            progressLiveData.setValue(new PaymentProgress(PaymentStatus.PRODUCT_SELECTED));
            product = selectedProduct;
        }
    }
}
