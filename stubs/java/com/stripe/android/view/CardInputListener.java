// Stand-in for the Stripe Android SDK (a billing service; no served version has the API this app
// was written for). Only what the app calls.
package com.stripe.android.view;

import androidx.annotation.NonNull;

/**
 * Hears the card widget: a field became complete, or a field got the focus.
 */
public interface CardInputListener {
    void onCardComplete();

    void onExpirationComplete();

    void onCvcComplete();

    /**
     * focusField names the field that got the focus: "card_number", "expiry_date" or "cvc".
     */
    void onFocusChange(@NonNull String focusField);
}
