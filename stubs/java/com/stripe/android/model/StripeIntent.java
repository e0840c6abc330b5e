// Stand-in for the Stripe Android SDK (a billing service; no served version has the API this app
// was written for). Only what the app calls.
package com.stripe.android.model;

/**
 * A payment intent as the SDK reports it.
 */
public interface StripeIntent {
    Status getStatus();

    enum Status {
        RequiresPaymentMethod,
        Succeeded
    }
}
