/*
 * Declares its own validation flag and message, as ValidationResponse has, plus a license key.
 */
package com.ixrolix.awax.model;

import androidx.annotation.Keep;

@Keep
public class PromocodeRequestModel {

    public boolean validation;
    public String message;
    public KeyLicenseModel key;
}
