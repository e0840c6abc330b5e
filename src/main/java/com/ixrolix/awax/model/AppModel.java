/*
 * Plain record of an app's label, package name and on/off flag. getAppPackages gathers the package
 * names of a list into a sorted set, so a package listed twice appears once in the result.
 */
package com.ixrolix.awax.model;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

@Keep
public class AppModel {

    public String appName;
    public String packageName;
    public boolean isEnable;

    public AppModel(String appName, String packageName, boolean isEnable) {
        this.appName = appName;
        this.packageName = packageName;
        this.isEnable = isEnable;
    }

    public static Set<String> getAppPackages(ArrayList<AppModel> list) {
        TreeSet<String> appsSet = new TreeSet<>();
        for (AppModel appModel : list) {
            appsSet.add(appModel.packageName);
        }
        return appsSet;
    }

}
