/*
 * Maps tariff names to translated string resources. A name without an entry, meaning anything but
 * "Test-Drive", is returned unchanged.
 */
package com.ixrolix.awax;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class LocalizationUtils
{
    private static final Map<String, Integer> LOCALIZED = new HashMap<>();

    static {
        {LOCALIZED.put("Test-Drive", R.string.shop_text_test_drive);}
    }

    @SuppressWarnings("WeakerAccess")
    public static String localize(@NonNull Context context, @NonNull String tariffName) {
        Integer resId = LOCALIZED.get(tariffName);
        return resId != null ? context.getResources().getString(resId) : tariffName;
    }
}
