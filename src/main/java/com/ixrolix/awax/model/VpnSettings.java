/*
 * Holds the DNS server setting for the VPN, which is empty by default.
 */
package com.ixrolix.awax.model;

import androidx.annotation.Keep;

@Keep
public class VpnSettings {

    public String dnsServer = "";

}
