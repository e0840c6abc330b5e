// Stand-in for the Stripe Android SDK (a billing service; no served version has the API this app
// was written for). Only what the app calls.
package com.stripe.android;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Holds the publishable key for the whole process. GooglePayConfig reads it.
 */
public class PaymentConfiguration {
    private static String publishableKey;

    public static void init(@NonNull Context context, @NonNull String publishableKey) {
        PaymentConfiguration.publishableKey = publishableKey;
    }

    @NonNull
    static String getPublishableKey() {
        if (publishableKey == null)
            throw new IllegalStateException("PaymentConfiguration.init() has not been called");
        return publishableKey;
    }
}
