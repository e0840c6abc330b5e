/*
 * Drives the main screen's network and status work: it fetches app version info into LiveData,
 * downloads an update APK to internal storage, opens the system installer, reads blocking counters
 * from AwaxBlocker and checks whether the active network is Wi-Fi. init must be called with a
 * Context before getApkFile, since the download thread and openApk both use the stored context.
 * isUpdating is true from the start of a download until the body has been written or the download
 * fails. Failures are reported by posting an EventProgressDownload on the default EventBus.
 */
package com.ixrolix.awax.viewModel;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrano.vpn.AwaxBlocker;
import com.ixrolix.awax.model.NotifyModel;
import com.ixrolix.awax.model.TrafficBlockInfoModel;
import com.ixrolix.awax.model.UpdateModel;
import com.ixrolix.awax.network.ApiClient;
import com.ixrolix.awax.network.EventProgressDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainScreenViewModel extends ViewModel {

    private static final String TAG = "MainScreenViewModel";
    /**
     * Set only by init and null until then.
     */
    Context context;
    public MutableLiveData<UpdateModel> appVersionData = new MutableLiveData<>();
    public MutableLiveData<NotifyModel> notifyModelData = new MutableLiveData<>();
    public AtomicBoolean isUpdating = new AtomicBoolean();
    public AtomicBoolean isRequestUpdate = new AtomicBoolean();

    public void checkAppVersion() {
        ApiClient.getClient().checkAppVersionRequest().enqueue(new Callback<UpdateModel>() {
            @Override
            public void onResponse(@NonNull Call<UpdateModel> call, @NonNull Response<UpdateModel> response) {
                // Only exactly 200 counts as success; any other code, including other 2xx codes,
                // and any transport failure publish null, so observers treat null as no version
                // info.
                if (response.code() == 200) {
                    appVersionData.setValue(response.body());
                } else {
                    appVersionData.setValue(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UpdateModel> call, @NonNull Throwable t) {
                appVersionData.setValue(null);
            }
        });
    }

    public void getApkFile(String url) {
        // Set before the request so the flag is already true while the call is in flight; each
        // completion path below resets it.
        isUpdating.set(true);
        ApiClient.getClient().downloadFile(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    Log.d(TAG, "onResponse: start");

                    if (response.isSuccessful()) {
                        final Handler handler = new Handler();
                        // Writes the downloaded APK to internal storage, then opens the installer on the calling thread
                        new Thread(() -> {
                            InputStream inputStream = null;
                            OutputStream outputStream = null;

                            try {
                                byte[] buffer = new byte[2048];
                                // Each download overwrites the same file, named "awax", in the
                                // app's files directory.
                                File apkFile = new File(context.getFilesDir(), "awax");
                                inputStream = response.body().byteStream();
                                outputStream = new FileOutputStream(apkFile);

                                // Copies in 2048-byte chunks until read returns -1 at end of
                                // stream; a 5000-byte body takes writes of 2048, 2048 and 904
                                // bytes.
                                while (true) {
                                    int read = inputStream.read(buffer);
                                    if (read == -1) {
                                        break;
                                    }

                                    outputStream.write(buffer, 0, read);
                                }
                                handler.post(() -> {
                                    openApk(apkFile);
                                });

                            } catch (Exception e) {
                                Log.e(TAG, "downloadFile onResponse: ", e);
                                // An exception while reading or writing skips openApk and posts
                                // the same failure event as a non-successful response.
                                EventBus.getDefault().post(new EventProgressDownload(0, 20000, true));
                            } finally {
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (Throwable ignored) {
                                    }
                                }
                                if (outputStream != null) {
                                    try {
                                        outputStream.close();
                                    } catch (Throwable ignored) {
                                    }
                                }
                                // The body is read here, so the download lasts until this point.
                                isUpdating.set(false);
                            }
                        }).start();

                    } else {
                        isUpdating.set(false);
                        EventBus.getDefault().post(new EventProgressDownload(0, 20000, true));
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "downloadFile.onResponse: ", e);
                    // Rethrown after logging so the error still propagates to whatever invoked the
                    // callback.
                    throw e;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "downloadFile: onFailure: ", t);
                isUpdating.set(false);
                EventBus.getDefault().post(new EventProgressDownload(0, 20000, true));
            }
        });
    }

    final void openApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        // The authority string must match a FileProvider declared by the app, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(
                context, "com.ixrolix.awax", apkFile
        );
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Lets the installer read the content URI, which it otherwise could not open.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public TrafficBlockInfoModel getVpnBlockInfo(Context context) {
        // Integer division by 90 happens before rounding, so 200 blocked banners give 2 and any
        // count under 90 gives 0.
        final long virusBlockCount = AwaxBlocker.getBlockedBannersCnt(context) / 90;
        return new TrafficBlockInfoModel(
                AwaxBlocker.getBlockedBannersCnt(context),
                AwaxBlocker.getBlockedSizeKb(context),
                AwaxBlocker.getBlockedHosts(context),
                Math.round(virusBlockCount)
        );
    }

    public void init(Context context) {
        this.context = context;
    }

    public boolean isWifiConnectionEnable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // getActiveNetworkInfo returns null when no network is active; the resulting
            // NullPointerException is caught and reported as false.
            return connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            return false;
        }
    }
}
