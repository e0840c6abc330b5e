package com.ixrolix.awax.model;

import androidx.annotation.Keep;

@Keep
public class AwaxPaypalResponse extends ValidationResponse {

    public String paypalLink;
}
