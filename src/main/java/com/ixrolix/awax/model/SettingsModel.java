/*
 * Holds the user settings as public flags with their starting values, plus a nested config object.
 * It also lists the language codes the app can switch to.
 */
package com.ixrolix.awax.model;

import androidx.annotation.Keep;

@Keep
public class SettingsModel {

    /**
     * Two-letter ISO 639-1 language codes. Compare stored language values against these constants
     * rather than repeating the literals.
     */
    public static final String LANGUAGE_ENGLISH = "en";
    public static final String LANGUAGE_RUSSIAN = "ru";
    public static final String LANGUAGE_GEORGIAN = "ka";
    public static final String LANGUAGE_PT = "pt";
    public static final String LANGUAGE_KAZAKH = "kk";
    public static final String LANGUAGE_TURKEY = "tr";
    public static final String LANGUAGE_UKRAINE = "uk";
    public static final String LANGUAGE_SPAIN = "es";
    public static final String LANGUAGE_AZ = "az";
    public static final String LANGUAGE_BE = "be";
    public static final String LANGUAGE_TAJIK = "tg";
    public static final String LANGUAGE_UZ = "uz";
    public static final String LANGUAGE_FR = "fr";

    public boolean autoBootEnable = true;
    public boolean metroFixEnabled = false;
    public boolean updateFilterEnable = true;
    /**
     * Fields without an initializer start as false.
     */
    public boolean updateOnlyWifiEnable;
    public boolean filterAllAppsEnable = true;
    public boolean searchAdsEnable;
    /**
     * The constructor does not set this, so it stays null until assigned.
     */
    public ConfigModel configModel;

    public SettingsModel() {
    }


}
