/*
 * Static key-value store for app state with two interchangeable backends: Hawk and a private
 * SharedPreferences file named local_storage. Every read and write calls useHawk at call time, so
 * the AppConfig flag decides per call which store is used. Data written to one store is not seen
 * through the other. init must run before any other call: it opens the preferences, caches the
 * shared editor, initialises Hawk and copies Hawk's values into the preferences. In preferences
 * mode, objects are stored as Gson JSON strings and filter lists as sets of JSON strings.
 */
package com.ixrolix.awax;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orhanobut.hawk.Hawk;
import com.ixrolix.awax.model.FilterModel;
import com.ixrolix.awax.model.KeyLicenseModel;
import com.ixrolix.awax.model.NotifyModel;
import com.ixrolix.awax.model.SettingsModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import timber.log.Timber;

public class LocalStorage
{
    /**
     * Storage keys shared by both backends. Renaming one leaves values saved under the old key
     * unreachable in both stores.
     */
    public static final String ADVERTISEMENT_ID             = "advertisement_id";
    public static final String APP_CURRENT_NOTIFICATION     = "app_current_notify_model";
    public static final String APP_LANGUAGE                 = "app_language";
    public static final String APP_LAST_UPDATE              = "app_last_update";
    public static final String APP_MAIN_SCREEN_TUTOR        = "app_main_screen_tutor";
    public static final String APP_VPN_PERMISSIONS_GRANTED  = "APP_VPN_PERMISSIONS_GRANTED";
    public static final String DATE_FORMAT_APP_UPDATE       = "dd.MM.yyyy";
    public static final String DEVICE_ID                    = "device_id";
    public static final String FILTERS_LAST_UPDATE_CHECK_DATE    = "filters_last_update_date";
    public static final String USER_ACTIVATION_CODE              = "user_activation_code";
    public static final String USER_AUTH_STATUS                  = "user_auth_status";
    public static final String USER_FILTER                       = "user_filter";
    public static final String USER_LICENSE_END                  = "user_license_end";
    public static final String USER_SETTINGS                     = "user_settings";
    public static final String USER_UID                          = "user_uid";
    /**
     * Set by init. Until it runs these stay null, so any preferences-mode call made earlier fails
     * with a NullPointerException.
     */
    private static      Context                   context;
    private static      SharedPreferences         localStoragePrefs;
    /**
     * One editor shared by all writers. Each write calls apply, so the change is visible in memory
     * at once and reaches disk in the background.
     */
    private static      SharedPreferences.Editor  editor;

    /**
     * Removes the key from both stores regardless of the flag, so a value left in the inactive
     * backend is cleared too.
     */
    public static void clear(final @NonNull String key)
    {
        Hawk.delete(key);
        editor.remove(key)
              .apply();
    }

    private static boolean contains(final @NonNull String key)
    {
        if (useHawk())
            return Hawk.contains(key);
        else
            return localStoragePrefs.contains(key);
    }

    /**
     * Creates a fresh SimpleDateFormat on each call because that class keeps mutable state and
     * cannot be shared across threads. The default locale decides the digits it writes.
     */
    private static @NonNull String convertDateToFormat(final @NonNull Date date)
    {
        final SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_APP_UPDATE,
                                                          Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Boolean read from the active store; dfltVal is returned when the key is absent there.
     */
    private static boolean get(final @NonNull String key,
                               final          boolean  dfltVal)
    {
        if (useHawk())
            return Hawk.get(key,
                            dfltVal);
        else
            return localStoragePrefs.getBoolean(key,
                                                dfltVal);
    }

    public static @NonNull String getAdvId()
    {
        return get(ADVERTISEMENT_ID, "");
    }

    /**
     * In preferences mode each filter is one JSON string in a string set, so the list comes back
     * in the set's iteration order, not necessarily the saved order. Filters that serialise to
     * identical JSON were already merged into one entry on write. An absent key gives an empty
     * list.
     */
    public static @NonNull List<FilterModel> getAppFilters()
    {
        if (useHawk())
            return Hawk.get(USER_FILTER, Collections.emptyList());
        else {
            Set<String> jsonFilters =
                    localStoragePrefs.getStringSet(USER_FILTER, Collections.emptySet());
            List<FilterModel> filters = new ArrayList<>(jsonFilters.size());
            Gson gson = new Gson();
            for (String jsonFilter : jsonFilters)
                filters.add(gson.fromJson(jsonFilter, FilterModel.class));
            return filters;
        }
    }

    public static @NonNull String getAppLanguage()
    {
        // Falls back to the device's current language code, for example en, when nothing is
        // stored.
        return get(APP_LANGUAGE,
                   Locale.getDefault().getLanguage());
    }

    public static @NonNull String getAppLastUpdate()
    {
        return get(APP_LAST_UPDATE,
                   "");
    }

    /**
     * A missing entry yields a fresh SettingsModel with its own defaults, never null.
     */
    public static @NonNull SettingsModel getAppSettings()
    {
        if (useHawk())
            return Hawk.get(USER_SETTINGS, new SettingsModel());
        else {
            String jsonSettings = localStoragePrefs.getString(USER_SETTINGS, null);
            if (jsonSettings != null)
                return new Gson().fromJson(jsonSettings, SettingsModel.class);
            else
                return new SettingsModel();
        }
    }

    /**
     * The caller passes the status to assume when nothing is stored; the splash screen and boot
     * receiver pass the new-user status.
     */
    public static String getAuthStatus(final @NonNull String defaultState)
    {
        return get(USER_AUTH_STATUS,
                   defaultState);
    }

    public static @Nullable NotifyModel getCurrentNotification()
    {
        return getObject(APP_CURRENT_NOTIFICATION,
                       null,
                       NotifyModel.class);
    }

    public static String getDeviceUID()
    {
        return get(USER_UID,
                   "");
    }

    /**
     * 0 means no check time has been stored yet.
     */
    public static long getFilterLastUpdate()
    {
        return get(FILTERS_LAST_UPDATE_CHECK_DATE,
                   0L);
    }

    public static String getFirebaseToken()
    {
        return get("firebase_token", "");
    }

    /**
     * An absent key returns the immutable empty set, so callers must copy the result before adding
     * packages.
     */
    public static @NonNull Set<String> getIgnoredByUserApps()
    {
        final Set<String> ignoredPackages = Collections.emptySet();
        if (useHawk())
            return Hawk.get("ignoredByUserApps", ignoredPackages);
        else
            return localStoragePrefs.getStringSet("ignoredByUserApps", ignoredPackages);
    }

    public static boolean getIsMainScreenTutorShown()
    {
        return get(LocalStorage.APP_MAIN_SCREEN_TUTOR,
                   false);
    }

    public static KeyLicenseModel getLicense()
    {
        return getObject(USER_LICENSE_END,
                       new KeyLicenseModel(),
                       KeyLicenseModel.class);
    }

    /**
     * Shared by the typed object getters. Preferences mode parses the stored JSON into clazz and
     * returns dfltVal when the key is absent. Hawk mode returns whatever Hawk holds for the key,
     * or null.
     */
    private static<T> T getObject(final @NonNull String key,
                                  final          T      dfltVal,
                                  final          Class<T> clazz)
    {
        if (useHawk())
            return Hawk.get(key,
                            null);
        else {
            String jsonString = localStoragePrefs.getString(key, null);
            if (jsonString != null)
                return new Gson().fromJson(jsonString, clazz);
            else
                return dfltVal;
        }
    }

    /**
     * Reads from Firebase Remote Config rather than local storage. The filters parameter holds a
     * JSON object whose whitelist entry is an array of string arrays; these are flattened in order
     * with duplicates dropped. For {"whitelist":[["a.com","b.com"],["b.com","c.com"]]} the result
     * is a.com, b.com, c.com. A value without this shape makes the method throw.
     */
    public static Set<String> getWhitelistDomains()
    {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        JsonObject          jsonObject            = JsonParser.parseString(firebaseRemoteConfig.getString("filters")).getAsJsonObject();
        JsonArray           whitelist             = jsonObject.getAsJsonArray("whitelist");

        Set<String> whitelistDomains = new LinkedHashSet<>();

        for (int index = 0; index < whitelist.size(); ++index)
        {
            JsonArray pack = whitelist.get(index).getAsJsonArray();
            for (int i = 0; i < pack.size(); ++i)
            {
                String whitelistDomain = pack.get(i).getAsString();
                whitelistDomains.add(whitelistDomain);
            }
        }

        return whitelistDomains;
    }

    /**
     * Keeps passedContext in a static field for as long as the process lives.
     */
    public static void init(final @NonNull Context passedContext)
    {
        context = passedContext;
        localStoragePrefs = context.getSharedPreferences("local_storage",
                                                         Context.MODE_PRIVATE);
        editor = localStoragePrefs.edit();

        // Hawk must be initialised before migrate, which reads every value through Hawk.
        Hawk.init(passedContext)
            .build();

        // The keys to copy are listed from the Hawk2 preferences file, while their values are read
        // back through Hawk, which decodes them.
        migrate(passedContext.getSharedPreferences("Hawk2",
                                                   Context.MODE_PRIVATE));
    }
    
    public static boolean isVpnPermissionsGranted()
    {
        return get(APP_VPN_PERMISSIONS_GRANTED,
                   false);
    }

    // Copies the values stored by Hawk into the plain shared preferences. In preferences mode a key
    // the preferences already hold keeps its value, as it may have changed since it was copied.
    private static void migrate(final @NonNull SharedPreferences sp)
    {
        Gson             gson = new Gson();
        Object           obj;

        // Each key is copied with the editor method that matches its value's runtime type. Keys
        // whose Hawk value is null are skipped.
        for (String key : sp.getAll().keySet()) {
            obj = Hawk.get(key);

            if (obj == null || (!useHawk() && localStoragePrefs.contains(key)))
                continue;

            if (obj instanceof String) {
                editor.putString(key,
                                 Hawk.get(key))
                      .apply();
            }
            else if (obj instanceof Integer) {
                editor.putInt(key,
                              Hawk.get(key))
                      .apply();
            }
            else if (obj instanceof Boolean) {
                editor.putBoolean(key,
                                  Hawk.get(key))
                      .apply();
            }
            else if (obj instanceof Set) {
                editor.putStringSet(key,
                                    Hawk.get(key))
                      .apply();
            }
            else if (obj instanceof List)
            {
                // Lists are taken to hold FilterModel objects. They are written in the same JSON
                // string-set form setAppFilters uses, so getAppFilters can read them back.
                List<FilterModel> filters = (List<FilterModel>) obj;
                Set<String> jsonFilters = new LinkedHashSet<>();
                for (FilterModel filter : filters)
                    jsonFilters.add(gson.toJson(filter));
                editor.putStringSet(key, jsonFilters)
                      .apply();
            }
            else if (obj instanceof NotifyModel)
            {
                editor.putString(key, gson.toJson(obj))
                      .apply();
            }
            else if (obj instanceof KeyLicenseModel)
            {
                editor.putString(key, gson.toJson(obj))
                      .apply();
            }
            else {
                // Values of any other type are not copied, only logged.
                Timber.tag("LocalStorage.migrate")
                      .d("ignored: %s->%s", key, obj);
            }
        }
    }

    /**
     * Boolean write to the active store.
     */
    private static void put(final @NonNull String key,
                            final          boolean  value)
    {
        if (useHawk())
            Hawk.put(key,
                     value);
        else
            editor.putBoolean(key,
                              value)
                  .apply();
    }

    /**
     * In preferences mode the object is stored as Gson JSON, which getObject parses back using the
     * class it is given.
     */
    private static void putObject(final @NonNull String key,
                                  final @NonNull Object value)
    {
        if (useHawk())
            Hawk.put(key,
                     value);
        else
            editor.putString(key,
                             new Gson().toJson(value))
                  .apply();
    }

    public static void setAdvId(final @NonNull String advId)
    {
        put(ADVERTISEMENT_ID,
            advId);
    }

    public static void setAppCurrentNotification(final @NonNull NotifyModel notifyModel)
    {
        putObject(APP_CURRENT_NOTIFICATION,
                  notifyModel);
    }

    public static void setAppFilters(final @NonNull List<FilterModel> filters)
    {
        if (useHawk())
            Hawk.put(USER_FILTER,
                     filters);
        else {
            Gson gson = new Gson();
            // LinkedHashSet keeps the list order while serialising; filters that produce identical
            // JSON end up as one entry.
            Set<String> jsonFilters = new LinkedHashSet<>();
            for (FilterModel filter : filters)
                jsonFilters.add(gson.toJson(filter));
            editor.putStringSet(USER_FILTER, jsonFilters)
                  .apply();
        }
    }

    public static void setAppLanguage(final @NonNull String appLanguage)
    {
        put(APP_LANGUAGE,
            appLanguage);
    }

    public static void setAppLastUpdate(final @NonNull Date date)
    {
        // Stored as formatted text rather than a timestamp, so getAppLastUpdate returns a string
        // in DATE_FORMAT_APP_UPDATE.
        put(APP_LAST_UPDATE,
            convertDateToFormat(date));
    }

    public static void setAppSettings(final @NonNull SettingsModel settingsModel)
    {
        if (useHawk()) {
            Hawk.put(USER_SETTINGS, settingsModel);
        } else {
            String jsonSettings = new Gson().toJson(settingsModel);
            editor.putString(USER_SETTINGS, jsonSettings).apply();
        }
    }

    public static void setAuthStatus(final @NonNull String value)
    {
        put(USER_AUTH_STATUS,
            value);
    }

    public static void setDeviceUID(final @NonNull String value)
    {
        put(USER_UID,
            value);
    }

    public static void setFilterLastUpdate(final long date)
    {
        put(FILTERS_LAST_UPDATE_CHECK_DATE,
            date);
    }

    public static void setFirebaseToken(final @NonNull String token)
    {
        put("firebase_token",
            token);
    }

    public static void setIgnoredByUserApps(final @NonNull Set<String> ignoredPackages)
    {
        if (useHawk())
            Hawk.put("ignoredByUserApps",
                     ignoredPackages);
        else
            editor.putStringSet("ignoredByUserApps",
                                ignoredPackages)
                  .apply();
    }

    public static void setIsMainScreenTutorShown(final boolean value)
    {
        put(LocalStorage.APP_MAIN_SCREEN_TUTOR,
            value);
    }

    public static void setLicense(final @NonNull KeyLicenseModel licenseModel)
    {
        putObject(USER_LICENSE_END,
                  licenseModel);
    }

    /**
     * Only ever stores true; the flag goes away only when clear removes the key.
     */
    public static void setVpnPermissionsGranted() {
        put(APP_VPN_PERMISSIONS_GRANTED,
            true);
    }

    /**
     * Evaluated on every storage call, so a change in AppConfig switches stores without
     * reinitialising. Only a case-insensitive "true" selects Hawk.
     */
    private static boolean useHawk()
    {
        return AppConfig.INSTANCE.getValue("useHawk")
                                 .equalsIgnoreCase("true");
    }

    /**
     * String read from the active store, shared by getAdvId, getDeviceUID and the other text
     * getters.
     */
    private static String get(final @NonNull String key, final String dfltVal)
    {
        if (useHawk())
            return Hawk.get(key, dfltVal);
        else
            return localStoragePrefs.getString(key, dfltVal);
    }

    /**
     * Public string write, reached by setAdvId and the other string setters.
     */
    public static void put(final @NonNull String key, final String val)
    {
        if (useHawk())
            Hawk.put(key, val);
        else
            editor.putString(key, val).apply();
    }

    /**
     * Long read. In preferences mode the key must have been stored as a long.
     */
    private static long get(final @NonNull String key, final long dfltVal)
    {
        if (useHawk())
            return Hawk.get(key, dfltVal);
        else
            return localStoragePrefs.getLong(key, dfltVal);
    }

    private static void put(final @NonNull String key, final long val)
    {
        if (useHawk())
            Hawk.put(key, val);
        else
            editor.putLong(key, val).apply();
    }
}
