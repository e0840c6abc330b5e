/*
 * Declares a private method taking a payment type and a nonce.
 */
package com.ixrolix.awax;

public class AwaxBraintreeAdapter {

    private void sendNonce(Integer paymentType, String nonce) {

    }
}
