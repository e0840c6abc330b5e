/*
 * Holds the Stripe REST base URL; the interface declares no endpoints.
 */
package com.ixrolix.awax.network;

public interface StripeApi {

    String URL = "https://api.stripe.com/v1/";

}
