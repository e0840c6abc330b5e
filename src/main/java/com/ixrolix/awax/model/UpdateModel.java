/*
 * Carries an update check's result: the newest app version's name, message and download URL, plus
 * a list of filters.
 */
package com.ixrolix.awax.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class UpdateModel {

    public AppVersion appVersion;
    public List<FilterModel> filters;

    @Keep
    public static class AppVersion {
        public String versionName;
        public String message;
        public String downloadUrl;
    }
}
