// Stand-in for the Stripe Android SDK (a billing service; no served version has the API this app
// was written for). Only what the app calls.
package com.stripe.android.model;

import androidx.annotation.NonNull;

/**
 * A card as typed into the card widget: number, expiry month and four-digit year, CVC.
 */
public class Card {
    private final String number;
    private final int expMonth;
    private final int expYear;
    private final String cvc;

    public Card(@NonNull String number, int expMonth, int expYear, @NonNull String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    @NonNull
    public PaymentMethodCreateParams.Card toPaymentMethodParamsCard() {
        return new PaymentMethodCreateParams.Card(number, expMonth, expYear, cvc);
    }
}
