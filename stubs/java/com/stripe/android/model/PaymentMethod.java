// Stand-in for the Stripe Android SDK (a billing service; no served version has the API this app
// was written for). Only what the app calls.
package com.stripe.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A payment method created by Stripe. No billing service answers here, so none is ever created.
 */
public class PaymentMethod {
    @Nullable
    public String id;

    public static class BillingDetails {
        private final String email;

        private BillingDetails(String email) {
            this.email = email;
        }

        public static class Builder {
            private String email;

            @NonNull
            public Builder setEmail(@Nullable String email) {
                this.email = email;
                return this;
            }

            @NonNull
            public BillingDetails build() {
                return new BillingDetails(email);
            }
        }
    }
}
