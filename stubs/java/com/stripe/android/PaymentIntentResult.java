// Stand-in for the Stripe Android SDK (a billing service; no served version has the API this app
// was written for). Only what the app calls.
package com.stripe.android;

import androidx.annotation.NonNull;

import com.stripe.android.model.PaymentIntent;

/**
 * The outcome of confirming a payment intent, handed to the callback of Stripe.onPaymentResult.
 */
public class PaymentIntentResult {
    private final PaymentIntent intent;

    PaymentIntentResult(@NonNull PaymentIntent intent) {
        this.intent = intent;
    }

    @NonNull
    public PaymentIntent getIntent() {
        return intent;
    }
}
