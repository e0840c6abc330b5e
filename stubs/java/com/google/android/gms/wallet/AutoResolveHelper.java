// Stand-in for Google Pay (com.google.android.gms:play-services-wallet: not served by the
// registry, and a billing service). Only what the app calls; Google Pay is never ready here.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {

    private AutoResolveHelper() {
    }

    /**
     * Google Pay is never ready here, so no payment sheet opens and no result comes back.
     */
    public static void resolveTask(@NonNull Task<PaymentData> task, @NonNull Activity activity, int requestCode) {
    }

    /**
     * No result ever carries a Status here.
     */
    @Nullable
    public static Status getStatusFromIntent(@Nullable Intent data) {
        return null;
    }
}
