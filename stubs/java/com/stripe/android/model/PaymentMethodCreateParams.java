// Stand-in for the Stripe Android SDK (a billing service; no served version has the API this app
// was written for). Only what the app calls.
package com.stripe.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * What to create a payment method from: a card with billing details, or a Google Pay result.
 */
public class PaymentMethodCreateParams {
    private final Card card;
    private final PaymentMethod.BillingDetails billingDetails;
    private final JSONObject googlePayPaymentData;

    private PaymentMethodCreateParams(Card card, PaymentMethod.BillingDetails billingDetails,
                                      JSONObject googlePayPaymentData) {
        this.card = card;
        this.billingDetails = billingDetails;
        this.googlePayPaymentData = googlePayPaymentData;
    }

    @NonNull
    public static PaymentMethodCreateParams create(@NonNull Card card,
                                                   @Nullable PaymentMethod.BillingDetails billingDetails) {
        return new PaymentMethodCreateParams(card, billingDetails, null);
    }

    @NonNull
    public static PaymentMethodCreateParams createFromGooglePay(@NonNull JSONObject googlePayPaymentData) {
        return new PaymentMethodCreateParams(null, null, googlePayPaymentData);
    }

    /**
     * The card fields of a payment method, made by com.stripe.android.model.Card.
     */
    public static class Card {
        private final String number;
        private final int expMonth;
        private final int expYear;
        private final String cvc;

        Card(String number, int expMonth, int expYear, String cvc) {
            this.number = number;
            this.expMonth = expMonth;
            this.expYear = expYear;
            this.cvc = cvc;
        }
    }
}
