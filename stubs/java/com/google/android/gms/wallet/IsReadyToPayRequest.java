// Stand-in for Google Pay (com.google.android.gms:play-services-wallet: not served by the
// registry, and a billing service). Only what the app calls; Google Pay is never ready here.
package com.google.android.gms.wallet;

import androidx.annotation.NonNull;

/**
 * A readiness check, as the JSON of the Google Pay API.
 */
public final class IsReadyToPayRequest {
    private final String json;

    private IsReadyToPayRequest(String json) {
        this.json = json;
    }

    @NonNull
    public static IsReadyToPayRequest fromJson(@NonNull String json) {
        return new IsReadyToPayRequest(json);
    }
}
