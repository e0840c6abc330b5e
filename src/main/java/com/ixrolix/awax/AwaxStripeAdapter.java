/*
 * Wraps a Stripe client for one activity, built from the publishable key in R.string.spk, and
 * forwards payment-method creation, payment confirmation and result handling to it. The
 * constructor also registers that key with PaymentConfiguration, which GooglePayConfig reads when
 * building the Google Pay tokenization specification, so getGoogleTokenizationSpec relies on the
 * constructor having run.
 */
package com.ixrolix.awax;

import android.app.Activity;
import android.content.Intent;

import com.stripe.android.ApiResultCallback;
import com.stripe.android.GooglePayConfig;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AwaxStripeAdapter {

    private static final String TAG = "AwaxStripeAdapter";

    private Stripe stripeClient;
    private final Activity activity;

    public AwaxStripeAdapter(Activity activity) {
        this.activity = activity;
        this.stripeClient = new Stripe(activity, activity.getString(R.string.spk));
        PaymentConfiguration.init(activity, activity.getString(R.string.spk));
    }

    /**
     * Pass the requestCode and Intent from the activity result; the client delivers the outcome to
     * callback.
     */
    public void handleResult(int requestCode, Intent data, ApiResultCallback<PaymentIntentResult> callback) {
        stripeClient.onPaymentResult(requestCode, data, callback);
    }

    /**
     * Uses the activity passed here, which may differ from the one held by this adapter.
     */
    public void confirmPayment(Activity activity, ConfirmPaymentIntentParams confirmParams) {
        stripeClient.confirmPayment(activity, confirmParams);
    }

    public void createPaymentMethod(PaymentMethodCreateParams params, ApiResultCallback<PaymentMethod> callback) {
        stripeClient.createPaymentMethod(params, callback);
    }

    public JSONObject getGoogleTokenizationSpec() throws JSONException {
        return new GooglePayConfig(activity).getTokenizationSpecification();
    }
}
