// Stand-in for Google Pay (com.google.android.gms:play-services-wallet: not served by the
// registry, and a billing service). Only what the app calls; Google Pay is never ready here.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Turns a payment data task into a result for the activity's onActivityResult.
 */
public final class AutoResolveHelper {
    /**
     * The result code of a failed task; the intent then carries its Status.
     */
    private static final int RESULT_ERROR = 1;
    private static final String EXTRA_STATUS = "status";

    private AutoResolveHelper() {
    }

    /**
     * loadPaymentData always fails here, so the activity gets RESULT_ERROR under requestCode, with
     * the Status of the failure, on the main thread.
     */
    public static void resolveTask(@NonNull Task<PaymentData> task, @NonNull Activity activity, int requestCode) {
        task.addOnFailureListener(activity, e -> {
            Status status = e instanceof ApiException
                    ? ((ApiException) e).getStatus()
                    : new Status(CommonStatusCodes.INTERNAL_ERROR, e.getMessage());
            deliverResult(activity, requestCode, new Intent().putExtra(EXTRA_STATUS, status));
        });
    }

    @Nullable
    @SuppressWarnings("deprecation")
    public static Status getStatusFromIntent(@Nullable Intent data) {
        return data == null ? null : data.getParcelableExtra(EXTRA_STATUS);
    }

    /**
     * Hands the result to the activity's onActivityResult, as the system does when an activity
     * started for a result finishes. A destroyed activity gets nothing.
     */
    private static void deliverResult(Activity activity, int requestCode, Intent data) {
        if (activity.isDestroyed())
            return;

        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                    int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, RESULT_ERROR, data);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException)
                throw (RuntimeException) cause;
            if (cause instanceof Error)
                throw (Error) cause;
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
