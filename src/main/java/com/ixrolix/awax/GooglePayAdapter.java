/*
 * Connects Google Pay to a Stripe adapter for card payments. The constructor builds a Wallet
 * payments client for the test or production environment and fixes the accepted auth methods, card
 * networks and Stripe tokenization spec. isReadyToPay asks the client whether Google Pay can be
 * used with those methods and networks. payWithGoogle builds a full payment request for a price
 * and starts the Google Pay sheet, whose answer comes back to the activity as an activity result
 * under the given request code. That result intent then goes to createGooglePaymentMethod, which
 * turns it into a Stripe payment method and reports its id or an error through callbacks.
 */
package com.ixrolix.awax;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayAdapter
{
    /**
     * Supplies the tokenization spec in the constructor and later creates the Stripe payment
     * method from the Google Pay data.
     */
    private final AwaxStripeAdapter stripeAdapter;
    private final PaymentsClient    googlePayClient;
    /**
     * Fetched once in the constructor and embedded unchanged in every payment request, so Google
     * Pay returns payment data in the form the Stripe side reads back.
     */
    private final JSONObject        stripeTokenizationSpec;
    /**
     * Shared by isReadyToPay and the payment request, so the readiness check and the payment use
     * the same methods and networks. Both arrays are filled only in the constructor.
     */
    private final JSONArray allowedAuthMethods = new JSONArray();
    private final JSONArray allowedCardNetworks = new JSONArray();

    /**
     * Activity that launches the Google Pay sheet and receives its result in payWithGoogle.
     */
    @NotNull private final Activity activity;

    @SuppressWarnings("RedundantThrows")
    public GooglePayAdapter(@NotNull Activity activity, AwaxStripeAdapter stripeAdapter, boolean isProduction) throws JSONException
    {
        this.activity = activity;
        this.stripeAdapter = stripeAdapter;
        // isProduction picks the Wallet environment: true selects production, false the test
        // environment.
        googlePayClient =
                Wallet.getPaymentsClient(activity,
                                         new Wallet.WalletOptions.Builder().setEnvironment(isProduction
                                                                                           ? WalletConstants.ENVIRONMENT_PRODUCTION
                                                                                           : WalletConstants.ENVIRONMENT_TEST)
                                                                           .build());
        stripeTokenizationSpec = stripeAdapter.getGoogleTokenizationSpec();

        {allowedAuthMethods.put("PAN_ONLY");}
        {allowedAuthMethods.put("CRYPTOGRAM_3DS");}

        {allowedCardNetworks.put("MASTERCARD");}
        {allowedCardNetworks.put("VISA");}
    }

    /**
     * Builds a Google Pay request at API version 2.0 as JSON, then parses it. The request has one
     * CARD method with the shared auth methods and networks, no billing address and the Stripe
     * tokenization spec. It sets a final price in USD for the US with immediate purchase and
     * requires an email. priceKop is placed as totalPrice unchanged, so the caller must pass the
     * exact price string the sheet should charge.
     */
    @NonNull
    private PaymentDataRequest createGooglePaymentDataRequest(String priceKop) throws JSONException
    {
        JSONObject cardPaymentMethod = new JSONObject().put("type",
                                                            "CARD")
                                                       .put("parameters",
                                                            new JSONObject().put("allowedAuthMethods",
                                                                                 allowedAuthMethods)
                                                                            .put("allowedCardNetworks",
                                                                                 allowedCardNetworks)
                                                                            .put("billingAddressRequired",
                                                                                 false))
                                                       .put("tokenizationSpecification",
                                                            stripeTokenizationSpec);

        JSONArray allowedPaymentMethods = new JSONArray().put(cardPaymentMethod);
        JSONObject transactionInfo = new JSONObject().put("totalPrice",
                                                          priceKop)
                                                     .put("totalPriceLabel", "LABEL_TEST")
                                                     .put("totalPriceStatus", "FINAL")
                                                     .put("checkoutOption", "COMPLETE_IMMEDIATE_PURCHASE")
                                                     .put("countryCode", "US")
                                                     .put("currencyCode", "USD");

        JSONObject paymentDataRequestJson = new JSONObject().put("apiVersion",
                                                                 2)
                                                            .put("apiVersionMinor", 0)
                                                            .put("allowedPaymentMethods",
                                                                 allowedPaymentMethods)
                                                            .put("transactionInfo", transactionInfo)
                                                            .put("merchantInfo",
                                                                 new JSONObject().put("merchantName",
                                                                                      "Example Merchant"))
                                                            .put("emailRequired", true);

        // A JSONException raised while building the JSON propagates to the caller of
        // payWithGoogle.
        return PaymentDataRequest.fromJson(paymentDataRequestJson.toString());
    }

    /**
     * Expects the Intent returned to the activity after payWithGoogle. Missing PaymentData throws
     * JSONException synchronously instead of calling onError. Otherwise the Google Pay JSON is
     * converted into Stripe create params, and the outcome arrives later through the callback
     * below.
     */
    public void createGooglePaymentMethod(Intent data, Consumer<String> onSuccess, Consumer<Exception> onError)
            throws JSONException
    {
        PaymentData paymentData = PaymentData.getFromIntent(data);
        if (paymentData == null)
            throw new JSONException("paymentData == null");
        PaymentMethodCreateParams params =
                PaymentMethodCreateParams.createFromGooglePay(new JSONObject(paymentData.toJson()));
        stripeAdapter.createPaymentMethod(params, new ApiResultCallback<PaymentMethod>()
        {
            @Override
            public void onSuccess(PaymentMethod paymentMethod)
            {
                // Only the new payment method's id is passed on, not the whole object.
                onSuccess.accept(paymentMethod.id);
            }

            @Override
            public void onError(@NotNull Exception e)
            {
                onError.accept(e);
            }
        });
    }

    /**
     * Reports through onComplete whether Google Pay is ready with the shared auth methods and
     * networks. An exception while building or sending the request reports false instead of
     * propagating.
     */
    public void isReadyToPay(Consumer<Boolean> onComplete)
    {
        try {
            JSONObject isReadyToPayJson = new JSONObject();
            isReadyToPayJson.put("allowedAuthMethods", allowedAuthMethods);
            isReadyToPayJson.put("allowedCardNetworks", allowedCardNetworks);
            IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayJson.toString());
            Task<Boolean> task = googlePayClient.isReadyToPay(request);
            // The answer arrives asynchronously. getResult runs in the completion listener, after
            // the surrounding try has already finished.
            task.addOnCompleteListener(task1 -> onComplete.accept(task1.getResult()));
        } catch (Exception e) {
            onComplete.accept(false);
        }
    }

    /**
     * loadPaymentData runs the request, and AutoResolveHelper shows any needed UI. The outcome is
     * delivered to the activity's onActivityResult with REQUEST_CODE_GOOGLE_PAY as the request
     * code.
     */
    public void payWithGoogle(String priceKop, int REQUEST_CODE_GOOGLE_PAY) throws JSONException {
        PaymentDataRequest request = createGooglePaymentDataRequest(priceKop);
        Task<PaymentData> task = googlePayClient.loadPaymentData(request);
        AutoResolveHelper.resolveTask(task, activity, REQUEST_CODE_GOOGLE_PAY);
    }
}
