package com.ixrolix.awax.network;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The JSON answer of the DNS-over-HTTPS resolver used by MainModule.dns().
 */
@Keep
public class DnsResponse {

    @SerializedName("Answer")
    public List<Answer> answer;

    @Keep
    public static class Answer {
        public String data;
    }
}
