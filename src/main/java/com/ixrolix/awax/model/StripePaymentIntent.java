/*
 * Holds a Stripe payment intent's id and client_secret, named with the snake_case key.
 */
package com.ixrolix.awax.model;

import androidx.annotation.Keep;

@Keep
public class StripePaymentIntent {

    public String id;
    public String client_secret;
}
