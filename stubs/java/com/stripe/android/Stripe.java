// Stand-in for the Stripe Android SDK (a billing service; no served version has the API this app
// was written for). Only what the app calls. It reaches no billing service: every confirmation
// comes back declined, and no payment method is ever created.
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.StripeIntent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Client for the payment calls. A confirmation started with confirmPayment comes back to the
 * activity's onActivityResult under request code 50000; pass it to onPaymentResult to get the
 * PaymentIntentResult.
 */
public class Stripe {
    private static final int PAYMENT_REQUEST_CODE = 50000;
    private static final String EXTRA_CLIENT_SECRET = "client_secret";
    private static final String DECLINED_MESSAGE = "Your card was declined: no billing service in this build.";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The key is not used: nothing is sent anywhere.
     */
    public Stripe(@NonNull Context context, @NonNull String publishableKey) {
    }

    /**
     * Answers later on the main thread, as a result for the activity under request code 50000,
     * carrying the client secret of the intent. The intent it reports is always declined.
     */
    public void confirmPayment(@NonNull Activity activity, @NonNull ConfirmPaymentIntentParams confirmParams) {
        Intent data = new Intent().putExtra(EXTRA_CLIENT_SECRET, confirmParams.getClientSecret());
        mainHandler.post(() -> deliverResult(activity, data));
    }

    /**
     * Only a result under request code 50000 with data is a confirmation result; any other is
     * ignored. The intent it reports needs a new payment method, with the decline as its last
     * payment error, as for a declined card.
     */
    public void onPaymentResult(int requestCode, @Nullable Intent data,
                                @NonNull ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null)
            return;

        PaymentIntent paymentIntent = new PaymentIntent(data.getStringExtra(EXTRA_CLIENT_SECRET),
                StripeIntent.Status.RequiresPaymentMethod, new PaymentIntent.Error(DECLINED_MESSAGE));
        callback.onSuccess(new PaymentIntentResult(paymentIntent));
    }

    /**
     * Always answers onError later on the main thread.
     */
    public void createPaymentMethod(@NonNull PaymentMethodCreateParams params,
                                    @NonNull ApiResultCallback<PaymentMethod> callback) {
        mainHandler.post(() -> callback.onError(
                new Exception("No payment method created: no billing service in this build.")));
    }

    /**
     * Hands the result to the activity's onActivityResult, as the system does when an activity
     * started for a result finishes. A destroyed activity gets nothing.
     */
    private static void deliverResult(Activity activity, Intent data) {
        if (activity.isDestroyed())
            return;

        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                    int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, PAYMENT_REQUEST_CODE, Activity.RESULT_OK, data);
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
