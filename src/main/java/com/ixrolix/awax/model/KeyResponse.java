/*
 * Adds a license key to the validation flag and message it inherits.
 */
package com.ixrolix.awax.model;

import androidx.annotation.Keep;

@Keep
public class KeyResponse extends ValidationResponse {

    public KeyLicenseModel key;
}
