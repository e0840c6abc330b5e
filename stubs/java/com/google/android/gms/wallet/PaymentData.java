// Stand-in for Google Pay (com.google.android.gms:play-services-wallet: not served by the
// registry, and a billing service). Only what the app calls; Google Pay is never ready here.
package com.google.android.gms.wallet;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The payment data of a finished Google Pay sheet. No sheet ever runs here, so there is none.
 */
public final class PaymentData {
    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    /**
     * Always null: no result intent carries payment data here.
     */
    @Nullable
    public static PaymentData getFromIntent(@NonNull Intent data) {
        return null;
    }

    @NonNull
    public String toJson() {
        return json;
    }
}
