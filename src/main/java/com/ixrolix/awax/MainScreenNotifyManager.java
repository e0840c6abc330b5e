/*
 * Holds the notification type keys and a set of license days-left values. Its helpers pick
 * drawable and colour resource ids for main-screen notifications by dark or light theme, and icons
 * also by notification type.
 */
package com.ixrolix.awax;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MainScreenNotifyManager
{

    public static final  String NOTIFY_DEFAULT         = "default";
    public static final  String NOTIFY_LICENSE         = "license";
    public static final  String NOTIFY_UPDATE          = "update";
    /**
     * Days-left values 30, 15, 5 and 0, kept in a hash set, so their order is not kept.
     */
    private static final Set<Integer>   notifyLicensePeriod = new HashSet<>(Arrays.asList(30, 15, 5, 0));

    public static void checkCurrentNotifyLicense(int daysLeft)
    {

    }

    /**
     * The light alert frame is the same drawable getNotifyBg returns for the light theme; only the
     * dark frames differ.
     */
    private static int getAlertBg(boolean isDarkTheme)
    {
        if (isDarkTheme) {
            return R.drawable.img_alert_frame_notify;
        } else {
            return R.drawable.img_alert_frame_light;
        }
    }

    private static int getBtnBg(boolean isDarkTheme)
    {
        if (isDarkTheme) {
            return R.drawable.shape_btn_stroke_accent;
        } else {
            return R.drawable.shape_btn_stroke_primary;
        }
    }

    /**
     * Returns colour resource ids, not resolved colours, so callers must resolve them through
     * resources.
     */
    private static int getBtnColor(boolean isDarkTheme)
    {
        if (isDarkTheme) {
            return R.color.colorAccent;
        } else {
            return R.color.colorBlack;
        }
    }

    private static int getIconBg(boolean isDarkTheme)
    {
        if (isDarkTheme) {
            return R.color.colorPrimaryDark;
        } else {
            return R.color.colorWhite;
        }
    }

    /**
     * Each known type has a dark and a light icon. Any other type gets ic_alert_dark whatever the
     * theme, so an unknown type with isDarkTheme false still returns the dark icon.
     */
    private static @DrawableRes int getIconByTheme(boolean isDarkTheme, final @NonNull String type)
    {
        switch(type)
        {
            case NOTIFY_UPDATE:
                return isDarkTheme ? R.drawable.ic_alert_update_dark : R.drawable.ic_alert_update_light;
            case NOTIFY_LICENSE:
                return isDarkTheme ? R.drawable.ic_alert_license_dark : R.drawable.ic_alert_license_light;
            case NOTIFY_DEFAULT:
                return isDarkTheme ? R.drawable.ic_alert_dark : R.drawable.ic_alert_light;
            default:
                return R.drawable.ic_alert_dark;
        }
    }

    private static int getNotifyBg(boolean isDarkTheme)
    {
        if (isDarkTheme) {
            return R.drawable.img_alert_frame_dark;
        } else {
            return R.drawable.img_alert_frame_light;
        }
    }

}
