// Stand-in for Google Pay (com.google.android.gms:play-services-wallet: not served by the
// registry, and a billing service). Only what the app calls; Google Pay is never ready here.
package com.google.android.gms.wallet;

public final class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_TEST = 3;

    private WalletConstants() {
    }
}
