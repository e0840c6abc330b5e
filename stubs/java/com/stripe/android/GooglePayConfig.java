// Stand-in for the Stripe Android SDK (a billing service; no served version has the API this app
// was written for). Only what the app calls.
package com.stripe.android;

import android.content.Context;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Google Pay tokenization specification that names Stripe as the payment gateway. The key
 * comes from PaymentConfiguration, so init() must have run before construction.
 */
public class GooglePayConfig {
    private final String publishableKey;

    public GooglePayConfig(@NonNull Context context) {
        this.publishableKey = PaymentConfiguration.getPublishableKey();
    }

    @NonNull
    public JSONObject getTokenizationSpecification() throws JSONException {
        return new JSONObject()
                .put("type", "PAYMENT_GATEWAY")
                .put("parameters", new JSONObject()
                        .put("gateway", "stripe")
                        .put("stripe:publishableKey", publishableKey));
    }
}
