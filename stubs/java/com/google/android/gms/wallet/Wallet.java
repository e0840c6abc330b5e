// Stand-in for Google Pay (com.google.android.gms:play-services-wallet: not served by the
// registry, and a billing service). Only what the app calls; Google Pay is never ready here.
package com.google.android.gms.wallet;

import android.app.Activity;

import androidx.annotation.NonNull;

public final class Wallet {
    private Wallet() {
    }

    @NonNull
    public static PaymentsClient getPaymentsClient(@NonNull Activity activity, @NonNull WalletOptions options) {
        return new PaymentsClient();
    }

    /**
     * environment is one of WalletConstants.ENVIRONMENT_*.
     */
    public static final class WalletOptions {
        private final int environment;

        private WalletOptions(int environment) {
            this.environment = environment;
        }

        public static final class Builder {
            private int environment = WalletConstants.ENVIRONMENT_PRODUCTION;

            @NonNull
            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            @NonNull
            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }
}
