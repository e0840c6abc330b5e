/*
 * Application entry point that sets up process-wide services in onCreate: remote config logging,
 * the Dagger component, the REST client, push messaging, local storage, and background jobs that
 * migrate old preferences, cache the advertising id and Firebase token, and seed filter files from
 * assets. The device id and license key kept in LocalStorage are mirrored to device.txt and
 * key.txt through FilesHelper, and restoreDataFromDir reads those two files back from a chosen
 * directory. LocalStorage.init must run before any other LocalStorage call, and every such call in
 * onCreate comes after it. It also offers on-demand logcat recording into a public Downloads
 * folder.
 */
package com.ixrolix.awax;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.ixrolix.awax.dagger.DaggerMainComponent;
import com.ixrolix.awax.dagger.MainComponent;
import com.ixrolix.awax.model.FilterModel;
import com.ixrolix.awax.model.KeyLicenseModel;
import com.ixrolix.awax.network.ApiClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

import uk.co.brightec.kbarcode.KBarcode;

@SuppressLint("LogNotTimber")
@Keep
public class AwaxApp extends Application implements AwaxCommonApp {

    /**
     * Set in onCreate to the running instance, so it is null until the Application has been
     * created.
     */
    public static AwaxApp awaxApp;

    static final String TAG = "AwaxApp";

    public MainComponent mainComponent;

    /**
     * Logs directory chosen by startRecordLogs; it is assigned before the directory is created, so
     * it may name a folder that does not exist.
     */
    public static File LOGS_FILE_DIR;
    /**
     * Minute-resolution stamp for log file names, so two recordings started within the same minute
     * get the same file name.
     */
    private static final SimpleDateFormat FILENAME_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.forLanguageTag("ru"));

    FilesHelper filesHelper;

    Map<String, String> restClientParams = new HashMap<>();

    private PacketsRepository packetsRepository;

    /**
     * Blocks on Google Play services, hence WorkerThread, and onCreate calls it from a new thread.
     * Returns an empty string when the user limits ad tracking, when the lookup throws, or when
     * the id comes back null, so every path returns a non-null string.
     */
    @SuppressLint("AdvertisingIdPolicy")
    @WorkerThread
    public String getAdvId() {
        String advId;
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this);
            if (adInfo.isLimitAdTrackingEnabled()) {
                return "";
            }
            advId = adInfo.getId();
        } catch (Exception e) {
            advId = "";
        }
        if (advId == null)
            advId = "";
        return advId;
    }

    @Override
    public PacketsRepository getPacketsRepository() {
        return packetsRepository;
    }

    @SuppressLint("LogNotTimber")
    public boolean isExternalStorageWritable() {
        // Writable only when WRITE_EXTERNAL_STORAGE is granted and primary external storage is
        // mounted; a missing permission returns before the state check.
        boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            Log.d(TAG, "isExternalStorageWritable: false");
            return false;
        }
        else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created first because saveDeviceId and saveKey, called later in onCreate, write through
        // it.
        filesHelper = new FilesHelper(this);

        // getPacketsRepository returns this PacketsRepository.Stub instance.
        packetsRepository = new PacketsRepository.Stub();

        awaxApp = this;

        AppConfig.INSTANCE.init(this);

        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

            // The update listener and the fetch callback only log; no config value is read into
            // app state here.
            remoteConfig.addOnConfigUpdateListener(new ConfigUpdateListener() {
                @Override
                public void onError(@NonNull FirebaseRemoteConfigException error) {
                    Log.e("RemoteConfigListener", "onError: ", error);
                }

                @Override
                public void onUpdate(@NonNull ConfigUpdate configUpdate) {
                    Log.d("RemoteConfigListener", "onUpdate: " + Arrays.toString(configUpdate.getUpdatedKeys().toArray()));
                }
            });

            remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
                // success is true only when the fetch task succeeded and its Boolean result says
                // fetched values were activated.
                Log.d("RemoteConfigFetch", "onComplete: success=" + (task.isSuccessful() && task.getResult()));
                Map<String, FirebaseRemoteConfigValue> all = remoteConfig.getAll();
                Log.d("RemoteConfigFetch", "all size: " + all.size());
                Object[] arr = all.keySet().toArray();
                for (int i = 0; i < all.size(); i++)
                    Log.d("RemoteConfigFetch", "all contains: " + arr[i]);
            });
        } catch (Exception e) {
            // A failure in remote config setup is logged and startup continues with the steps
            // below.
            Log.e(TAG, "onCreate: ", e);
        }

        mainComponent = DaggerMainComponent.create();

        KBarcode.setDebugging(BuildConfig.DEBUG);

        Map<String, String> apiConfig = new HashMap<>();
        apiConfig.put("BASE_URL", getString(R.string.server_url));
        // Basic-auth credentials are added only when the htaccess_required string is exactly
        // "true"; any other value, such as "TRUE", leaves them out.
        if ("true".equals(getString(R.string.htaccess_required))) {
            apiConfig.put("BASIC_AUTH_CREDS", okhttp3.Credentials.basic(getString(R.string.htaccess_name), getString(R.string.htaccess_passwd)));
        }
        apiConfig.put("CLIENT_TYPE", getResources().getString(R.string.appType));
        // ApiClient receives BASE_URL, CLIENT_TYPE and, when present, BASIC_AUTH_CREDS together in
        // one map.
        ApiClient.init(apiConfig);

        FirebaseMessaging.getInstance().subscribeToTopic("all");

        LocalStorage.init(this);
        // Runs on every start while the stored ignored-app set is empty; if the old preference set
        // is empty too, an empty set is written and the check repeats next time.
        if (LocalStorage.getIgnoredByUserApps().isEmpty()) {
            Log.d(TAG, "onCreate: gnoredByUserApps().isEmpty()");

            // move the ignored apps from the old preferences into LocalStorage
            SharedPreferences sp = getSharedPreferences("DEFAULT", MODE_PRIVATE);
            // Falls back to an empty set when the old key is absent, so the log and the copy work
            // with zero records.
            Set<String> ignoredAppsSet = sp.getStringSet("ignored_apps", new HashSet<>());
            Log.d(TAG, "onCreate: moved " + ignoredAppsSet.size() + " records from prefs to LocalStorage");

            LocalStorage.setIgnoredByUserApps(ignoredAppsSet);
        }

        if (LocalStorage.getAdvId().isEmpty()) {
            // getAdvId blocks, so it runs on a plain background thread; the result, possibly an
            // empty string, is stored later, and the lookup repeats on later starts while the
            // stored value stays empty.
            new Thread(() -> LocalStorage.setAdvId(getAdvId())).start();
        }

        FirebaseMessaging.getInstance()
                .getToken()
                .addOnCompleteListener(task -> {
                    // Only a successful token fetch is stored; AwaxFcmService.onNewToken writes
                    // the same LocalStorage field when the token changes.
                    if (task.isSuccessful()) {
                        LocalStorage.setFirebaseToken(task.getResult());
                    }
                });

        String deviceIdSaved = LocalStorage.getDeviceUID();
        // A blank saved id is skipped; otherwise it is written back to device.txt so the file
        // matches LocalStorage.
        if (!deviceIdSaved.isBlank()) {
            saveDeviceId(deviceIdSaved);
        }

        KeyLicenseModel backupKey = LocalStorage.getLicense();
        // Only an active license has its code rewritten to key.txt.
        if (backupKey.isActive()) {
            saveKey(backupKey.code);
        }

        List<FilterModel> appFilters = LocalStorage.getAppFilters();
        // Filters are copied from assets only when none are stored; the task runs off the main
        // thread and stores the list, or null, when done.
        if (appFilters.isEmpty()) {
            new CopyFiltersFromAssetsTask(this).execute();
        }
    }

    @Override
    public void onLowMemory() {
        Log.e(TAG, "onLowMemory: ");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.e(TAG, "onTrimMemory: " + level);
        super.onTrimMemory(level);
    }

    /**
     * Restores the device id and key from a user-chosen directory by file name. Each file is used
     * only when it exists and has non-empty content; it is then deleted and its value saved again
     * through saveDeviceId or saveKey, with the device id also put in LocalStorage. Returns the
     * key text, or null when key.txt is missing or empty: a folder holding only device.txt
     * restores the id and returns null.
     */
    public String restoreDataFromDir(Uri uri) {
        String keyStr = null;

        Map<String, Uri> files = filesHelper.readDir(uri);
        Uri deviceUri = files.get("device.txt");
        if (deviceUri != null) {
            String deviceStr = filesHelper.readFileContent(deviceUri);
            if (!deviceStr.isEmpty()) {
                filesHelper.deleteFile(deviceUri);

                LocalStorage.setDeviceUID(deviceStr);
                saveDeviceId(deviceStr);
            }
        }
        Uri keyFile = files.get("key.txt");
        if (keyFile != null) {
            String k = filesHelper.readFileContent(keyFile);
            if (!k.isEmpty()) {
                filesHelper.deleteFile(keyFile);

                keyStr = k;
                saveKey(k);
            }
        }

        return keyStr;
    }

    public void saveDeviceId(String deviceId) {
        Log.d(TAG, "saveDeviceId:" + deviceId);
        // Writes device.txt only on Android 10 (API 29) and above; on older versions it only logs
        // a warning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            filesHelper.writeToFile("device.txt", deviceId);
        else
            Timber.w("saveDeviceId: not implemented");
    }

    public void saveKey(String k) {
        // Same version gate as saveDeviceId, applied to key.txt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            filesHelper.writeToFile("key.txt", k);
        else
            Timber.w("saveKey: not implemented");
    }

    /**
     * Starts a logcat process writing to Downloads/awax/logs/logcat_yyyy-MM-dd_HH-mm.txt and
     * returns that file's absolute path, or null when storage is not writable, a folder cannot be
     * created, or starting a process throws.
     */
    @Nullable
    public String startRecordLogs() {
        if (!isExternalStorageWritable()) return null;

        try {
            String dirLabel = "awax";
            File docsFilesDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
            File appDir = new File(docsFilesDir, dirLabel);
            File logsDir = new File(appDir, "logs");
            LOGS_FILE_DIR = logsDir;
            String dateTimeLabel = FILENAME_FORMAT.format(new Date());
            File logFile = new File(logsDir, "logcat_" + dateTimeLabel + ".txt");

            // mkdir creates one level only, so the app folder is made before the logs folder
            // inside it.
            if (appDir.exists() || appDir.mkdir()) {
                if (logsDir.exists() || logsDir.mkdir()) {
                    // Clears the existing log buffer; this process is not waited on before the
                    // recording process starts.
                    Runtime.getRuntime().exec("logcat -c");
                    // The started logcat process keeps writing after this method returns; nothing
                    // in this class stops it.
                    Runtime.getRuntime().exec("logcat " + BuildConfig.APPLICATION_ID + " -f " + logFile);
                    return logFile.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "startRecordLogs: ", e);
        }
        return null;
    }
}
