// Stand-in for the Stripe Android SDK (a billing service; no served version has the API this app
// was written for). Only what the app calls.
package com.stripe.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What to confirm a payment intent with. Nothing is sent anywhere here, so only the client secret
 * of the intent is kept.
 */
public class ConfirmPaymentIntentParams {
    private final String clientSecret;

    private ConfirmPaymentIntentParams(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    @NonNull
    public static ConfirmPaymentIntentParams createWithPaymentMethodId(@NonNull String paymentMethodId,
                                                                       @NonNull String clientSecret,
                                                                       @Nullable String returnUrl,
                                                                       boolean savePaymentMethod) {
        return new ConfirmPaymentIntentParams(clientSecret);
    }

    @NonNull
    public static ConfirmPaymentIntentParams createWithPaymentMethodCreateParams(
            @NonNull PaymentMethodCreateParams paymentMethodCreateParams,
            @NonNull String clientSecret,
            @Nullable String returnUrl) {
        return new ConfirmPaymentIntentParams(clientSecret);
    }

    @NonNull
    public String getClientSecret() {
        return clientSecret;
    }
}
