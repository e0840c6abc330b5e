package com.ixrolix.awax.model;

import androidx.annotation.Keep;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Keep
public class KeyLicenseModel {

    public String code = "";
    /**
     * "yyyy-MM-dd HH:mm:ss", as the server sends it.
     */
    public String endTime;
    public int endTimeDays;
    public int duration;
    /**
     * day, month or year: the unit of duration.
     */
    public String type;
    public boolean trial;

    /**
     * 99999 is the server's duration for a key that never expires.
     */
    public boolean isUnlimited() {
        return duration == 99999;
    }

    /**
     * Unlimited keys are always active; others while endTime is ahead. An end time that is
     * missing or can't be parsed counts as expired.
     */
    public boolean isActive() {
        if (isUnlimited()) return true;
        if (endTime == null) return false;
        try {
            Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(endTime);
            return end != null && end.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
