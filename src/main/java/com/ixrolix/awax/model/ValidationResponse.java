/*
 * Base of KeyResponse, ProductsResponse and StripePaymentResponse: a validation flag with its
 * message.
 */
package com.ixrolix.awax.model;

import androidx.annotation.Keep;

@Keep
public class ValidationResponse {

    public boolean validation;
    public String message;
}
