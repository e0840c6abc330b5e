// Stand-in for Google Pay (com.google.android.gms:play-services-wallet: not served by the
// registry, and a billing service). Only what the app calls; Google Pay is never ready here.
package com.google.android.gms.wallet;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Google Pay is not available here: it is never ready, and loading payment data fails.
 */
public final class PaymentsClient {
    PaymentsClient() {
    }

    @NonNull
    public Task<Boolean> isReadyToPay(@NonNull IsReadyToPayRequest request) {
        return Tasks.forResult(false);
    }

    @NonNull
    public Task<PaymentData> loadPaymentData(@NonNull PaymentDataRequest request) {
        return Tasks.forException(new ApiException(
                new Status(CommonStatusCodes.API_NOT_CONNECTED, "Google Pay is not available in this build")));
    }
}
