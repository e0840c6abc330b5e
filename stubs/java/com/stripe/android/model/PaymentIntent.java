// Stand-in for the Stripe Android SDK (a billing service; no served version has the API this app
// was written for). Only what the app calls.
package com.stripe.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The state of a payment intent after a confirmation. lastPaymentError says why the last
 * payment attempt failed, if it did.
 */
public class PaymentIntent implements StripeIntent {
    private final String clientSecret;
    private final Status status;
    private final Error lastPaymentError;

    public PaymentIntent(@Nullable String clientSecret, @NonNull Status status, @Nullable Error lastPaymentError) {
        this.clientSecret = clientSecret;
        this.status = status;
        this.lastPaymentError = lastPaymentError;
    }

    @Nullable
    public String getClientSecret() {
        return clientSecret;
    }

    @NonNull
    @Override
    public Status getStatus() {
        return status;
    }

    @Nullable
    public Error getLastPaymentError() {
        return lastPaymentError;
    }

    public static class Error {
        private final String message;

        public Error(@Nullable String message) {
            this.message = message;
        }

        @Nullable
        public String getMessage() {
            return message;
        }
    }
}
