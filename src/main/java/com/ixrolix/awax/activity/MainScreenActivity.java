/*
 * Runs the app's main screen, where one power button starts or stops a VPN-based blocker through
 * AwaxBlocker and the whole screen animates between a light "off" theme and a dark "on" theme. A
 * tap goes through startVpnClick to startVpn or stopVpn. Each of these runs a rotation AnimatorSet
 * and a Timer that ticks every 100 ms on the main Handler, recolouring views step by step through
 * the shared timeMs counter and calling AwaxBlocker when the count reaches 1500. The bottom area
 * shows one notice at a time, either a regular message or an update card, fed by stored
 * NotifyModel data and by the view model's LiveData. The drawer holds navigation, the blocker
 * switch and an APK update whose download progress arrives as EventBus events, which are delivered
 * only between onResume and onPause.
 */
package com.ixrolix.awax.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.dalrano.vpn.AwaxBlocker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ixrolix.awax.AppConfig;
import com.ixrolix.awax.AwaxApp;
import com.ixrolix.awax.EventBlockerStateChanged;
import com.ixrolix.awax.LocalStorage;
import com.ixrolix.awax.MainScreenNotifyManager;
import com.ixrolix.awax.R;
import com.ixrolix.awax.Utils;
import com.ixrolix.awax.databinding.ActivityMainScreenBinding;
import com.ixrolix.awax.debug.DebugDialog;
import com.ixrolix.awax.model.KeyLicenseModel;
import com.ixrolix.awax.model.NotifyModel;
import com.ixrolix.awax.model.PromocodeRequestModel;
import com.ixrolix.awax.model.TrafficBlockInfoModel;
import com.ixrolix.awax.model.UpdateModel;
import com.ixrolix.awax.network.EventProgressDownload;
import com.ixrolix.awax.viewModel.MainScreenViewModel;
import com.ixrolix.awax.viewModel.PromocodeViewModel;
import com.ixrolix.awax.views.BlurActionBarDrawerToggle;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainScreenActivity extends BaseActivity {

    /**
     * Request code for the app list screen. A result of AppStatsActivity.APPS_LIST_UPDATED with
     * this code restarts a running VPN so the new app selection takes effect.
     */
    private static final int REQUEST_CODE_SELECT_APPS = 101;

    private final static String TAG = "MainScreenActivity";
    /**
     * Holds the theme currently on screen, not the service state. The start and stop animations
     * set it at their very first step, so during the 1.5 s before the service call it already
     * holds the requested state, and a second tap in that time reverses it.
     */
    private boolean isThemeDark;
    private Typeface europeTypeface;
    private Animation animTitle, animPull;
    /**
     * Supplies version checks, notifications, block counters and the APK download. init(this) runs
     * in onCreate before any of these is used.
     */
    MainScreenViewModel viewModel;
    ActivityMainScreenBinding activityBinding;
    public static final int REQUEST_CODE_VPN_CONSENT = 1;
    /**
     * Shared formatter for the date shown on update notices, in the device locale: day, full month
     * name and four-digit year.
     */
    static SimpleDateFormat format = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
    /**
     * Main-thread handler used by both timer tasks. java.util.Timer runs its tasks on its own
     * thread, so every view change from a tick is posted here to run on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Both the start and stop sequences share this counter. Each sequence sets it to 0 when it
     * begins and again when it reaches 1500 ms, and steps it in whole multiples of 100.
     */
    int timeMs = 0;
    /**
     * Total size of the APK download as last reported with more than 10000 bytes. The progress
     * percent is computed against it and is not shown while it is still 0.
     */
    private long total = 0L;
    /**
     * Time of the last recorded tap on the logo, used to detect a second tap within 500 ms.
     */
    long lastClick = 0L;

    /**
     * The rotation sets are kept so the opposite action can cancel a running spin before starting
     * its own.
     */
    AnimatorSet startAnimatorSet;
    /**
     * The current tick tasks. Each animation cancels the other's task so the two never step timeMs
     * at the same time.
     */
    TimerTask startVpnTimerTask;
    AnimatorSet stopAnimatorSet;
    TimerTask stopVpnTimerTask;
    /**
     * Taken from isThemeDark on each tap of the power button, so it follows the last start or stop
     * from any place (drawer, tutorial) and a declined VPN consent leaves it off.
     */
    boolean started = AwaxBlocker.isStarted();
    /**
     * Pending one-second markers. Each one clears its own field when it runs, and while one is set
     * the opposite action passes it to removeCallbacks.
     */
    private Runnable startVpnRunnable = null,
            stopVpnRunnable = null;
    /** Posted on resume and taken back on pause, so a finished screen shows no tutorial. */
    private final Runnable tutorAlert = this::showTutorAlert;
    /**
     * Last tutorial dialog. onPostResume checks it so a dialog that is already showing is not
     * opened a second time.
     */
    private AlertDialog tutorDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With edge-to-edge the layout draws under the system bars, which is why the insets
        // listener below pads the top bar, the drawer logo and the bottom area by hand.
        EdgeToEdge.enable(this);

        activityBinding = ActivityMainScreenBinding.inflate(getLayoutInflater());
        setContentView(activityBinding.getRoot());

        // init navigation bar
        BlurActionBarDrawerToggle toggle = new BlurActionBarDrawerToggle(this, activityBinding.drawerLayout, activityBinding.frameDrawer.menuBlur);
        activityBinding.drawerLayout.addDrawerListener(toggle);
        activityBinding.drawerLayout.setScrimColor(getColor(R.color.colorTransparent));
        activityBinding.naviView.setTopInsetScrimEnabled(false);
        activityBinding.naviView.setBackground(null);

        // topInsets holds the insets of all system bars. The top bar's height becomes the status
        // bar height, the drawer logo is pushed down by the same amount, and the bottom layout is
        // padded by the bottom bar height. Returning the insets unconsumed lets child views still
        // receive them.
        ViewCompat.setOnApplyWindowInsetsListener(activityBinding.mainLayout, (v, insets) -> {
            Insets topInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            activityBinding.topBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topInsets.top));
            activityBinding.topBar.requestLayout();

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activityBinding.frameDrawer.imgAwax.getLayoutParams();
            layoutParams.topMargin = topInsets.top;
            activityBinding.frameDrawer.imgAwax.setLayoutParams(layoutParams);

            activityBinding.bottomLayout.setPadding(0, 0, 0, topInsets.bottom);
            return insets;
        });

        activityBinding.imgBtnAwax.setOnClickListener(this::startVpnClick);

        // checkCurrentCode asks for the stored activation code to be checked. The answer arrives
        // through getPostPromocodeData and is handled by onPostPromocodeResponse, which may close
        // this screen.
        PromocodeViewModel promocodeViewModel = new ViewModelProvider(this).get(PromocodeViewModel.class);

        viewModel = new ViewModelProvider(this).get(MainScreenViewModel.class);
        viewModel.init(this);

        // Every value posted to notifyModelData is shown with the theme that matches the blocker
        // state. This includes the delayed UPDATE_EXT card from checkAppUpdateVersionObs.
        viewModel.notifyModelData.observe(this, this::showBottomNotification);

        promocodeViewModel.checkCurrentCode();
        promocodeViewModel.getPostPromocodeData().observe(this, (v) -> onPostPromocodeResponse(v));

        europeTypeface = ResourcesCompat.getFont(this, R.font.europe_regular);
        animTitle = AnimationUtils.loadAnimation(this, R.anim.slide_up_text);
        animPull = AnimationUtils.loadAnimation(this, R.anim.slide_up_text2);

        // Only registers the observer. The card and drawer indicator appear whenever the view
        // model posts version data.
        checkAppUpdateVersionObs();

        initInfoCounters();

        activityBinding.frameDrawer.textVersion.setText(String.format(getResources().getString(R.string.drawer_version), "1.0.100"));
        setAppUpdateInfo();
        setLicenseEndDate();
        drawerThumbListener();

        // The support sheet starts hidden. The button that opens the Telegram link is shown only
        // when the config value tgSupport is non-empty, and the link is the Telegram address
        // followed by that value, opened in a new task.
        BottomSheetBehavior.from(activityBinding.bottomSheetSupport.techSupportLayout).setState(BottomSheetBehavior.STATE_HIDDEN);
        String tgSupport = AppConfig.INSTANCE.getValue("tgSupport");
        if (tgSupport.isEmpty()) {
            activityBinding.techSupportButton.setVisibility(View.GONE);
        } else {
            activityBinding.techSupportButton.setVisibility(View.VISIBLE);
            activityBinding.techSupportButton.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/" + tgSupport));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            });
        }


        // Two cases are replaced by a plain REGULAR notice, which is saved and shown: no stored
        // notice at all, or a stored UPDATE notice for the version that is already running. This
        // way an update card never outlives the update it announced.
        NotifyModel notifyModel = LocalStorage.getCurrentNotification();
        if (notifyModel == null ||
                (notifyModel.type == NotifyModel.Type.UPDATE &&
                        "1.0.100".equalsIgnoreCase(notifyModel.updateVersionName)))
        {
            notifyModel = new NotifyModel();
            notifyModel.type = NotifyModel.Type.REGULAR;

            LocalStorage.setAppCurrentNotification(notifyModel);
        }
        showBottomNotification(notifyModel);




        // Two taps within 500 ms open the debug dialog. A tap that opens the dialog does not move
        // lastClick. For example, taps at 0, 300 and 450 ms open it twice, and a tap more than 500
        // ms after the last recorded one only records a new start time.
        activityBinding.imgAwax.setOnClickListener((v) -> {
            if (System.currentTimeMillis() - lastClick < 500) {
                new DebugDialog().show(getSupportFragmentManager(), "tag");
            } else {
                lastClick = System.currentTimeMillis();
            }
        });
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // The dialog check guards against a second copy when the screen resumes while the tutorial
        // is still open.
        if (!LocalStorage.getIsMainScreenTutorShown() && (tutorDialog == null || !tutorDialog.isShowing())) {
            // The tutorial appears 2 seconds after resume for as long as it has not been marked as
            // shown and is not open already.
            activityBinding.getRoot().postDelayed(tutorAlert, 2000);
        }
    }

    private void onTutorButtonClick(View view) {
        showTutorAlert();
    }

    /**
     * Used after the app list changes. It does nothing when the blocker is off.
     */
    private void restartVpn() {
        if (AwaxBlocker.isStarted()) {
            AwaxBlocker.restart(this);
        }
    }

    /**
     * Sets the display font on the four counters and fills them from the view model. onResume
     * refills them each time the screen returns.
     */
    private void initInfoCounters() {
        activityBinding.textRequestBlockCount.setTypeface(europeTypeface);
        activityBinding.textSiteBlockCount.setTypeface(europeTypeface);
        activityBinding.textTrafficSaveCount.setTypeface(europeTypeface);
        activityBinding.textVirusCount.setTypeface(europeTypeface);

        setInfoCountersStatus();
    }

    private boolean onLogsLongClick(View view) {
        // Asks for confirmation first. On Yes, the deletion runs on an IO thread and leaves the
        // folder alone when listFiles returns null or nothing. It logs a warning for each file
        // that cannot be deleted, then starts log recording again so new logs go to the emptied
        // folder. Returning true marks the long click as handled.
        new AlertDialog.Builder(this)
                .setMessage("Удалить логи?")
                .setPositiveButton("Yes", (dialog, which) -> {

                        Single.fromCallable(() -> {
                        File[] logFiles = AwaxApp.LOGS_FILE_DIR.listFiles();
                        if (logFiles == null || logFiles.length == 0)
                            return "";
                            for (File logFile : logFiles) {
                                if (!logFile.delete()) {
                                    Log.w("logsButton", "onLongClick: file not deleted: " + logFile);
                                }
                            }
                            ((AwaxApp)getApplication()).startRecordLogs();
                            return "";
                        })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe();
                })
                .setNegativeButton("Cancel", null)
                .show();
        return true;
    }

    private void sendLogs() {
        // The button is disabled while zipping so a second tap cannot start another archive at the
        // same time.
        activityBinding.logsButton.setEnabled(false);
        Single.fromCallable(()->{
            // The archive is named from the current time in the pattern yyyy-MM-dd_HH-mm plus
            // .zip. It is written to the parent of the logs folder, so it is not inside the folder
            // it zips. Two archives made in the same minute get the same name.
            String fileName = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.ENGLISH).format(new Date())
                    + ".zip";
            File zipFile = new File(AwaxApp.LOGS_FILE_DIR.getParent(), fileName);
            Utils.zipFileAtPath(AwaxApp.LOGS_FILE_DIR.getPath(), zipFile);
            return zipFile;
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(zipFile->{
                    Utils.shareZipFile(this, zipFile);
                    activityBinding.logsButton.setEnabled(true);

                }, (error->{
                    Log.e(TAG, "logsButton: ", error);
                }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After VPN consent is granted, startVpnService is called here, and the animation runs
        // only when that call returns null. The animation then calls startVpnService itself when
        // its timer reaches 1500 ms.
        if (requestCode == REQUEST_CODE_VPN_CONSENT &&
                resultCode == Activity.RESULT_OK
                && AwaxBlocker.startVpnService(this) == null
        ) {
            startVpnAnimation();
        }
        // A changed app list only matters to a running service, so restartVpn is used.
        if (requestCode == REQUEST_CODE_SELECT_APPS && resultCode == AppStatsActivity.APPS_LIST_UPDATED) {
            restartVpn();
        }
        // Any result for request code 333 that carries a data URI is passed on to a share chooser
        // as a text/plain stream.
        if (requestCode == 333 && data != null && data.getData() != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, data.getData());
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, "Share File"));
        }
    }

    private void checkAppUpdateVersionObs() {
        viewModel.appVersionData.observe(this, new Observer<UpdateModel>() {
            @Override
            public void onChanged(@Nullable UpdateModel updateModel) {
                // Ignores null data and data for the running version. The case-insensitive
                // comparison already covers the exact match.
                if (updateModel == null
                        || "1.0.100".equalsIgnoreCase(updateModel.appVersion.versionName)
                        || updateModel.appVersion.versionName.equals("1.0.100")) {
                    return;
                }

                // The indicator and the clickable label show in the drawer that an update is
                // available, even if the card below is not posted again.
                activityBinding.frameDrawer.icUpdateIndicate.setVisibility(View.VISIBLE);
                activityBinding.frameDrawer.textUpdate.setClickable(true);


                // The card is built fresh, with today's date from the shared format and the
                // server's version name and message.
                NotifyModel notifyModel = new NotifyModel();
                notifyModel.type = NotifyModel.Type.UPDATE;
                notifyModel.text = getString(R.string.updateNotifyTitle, updateModel.appVersion.versionName);
                notifyModel.updateText = updateModel.appVersion.message;
                notifyModel.updateDate = format.format(new Date());
                notifyModel.updateVersionName = updateModel.appVersion.versionName;

                // Only a notice that differs from the stored one, by NotifyModel.equals, is saved
                // and shown, so the same version posted again does not pop the card twice. After 2
                // s the same object is switched to UPDATE_EXT and posted, so the card appears
                // already expanded.
                if (!notifyModel.equals(LocalStorage.getCurrentNotification())) {
                    LocalStorage.setAppCurrentNotification(notifyModel);
                    new Handler().postDelayed(() -> {
                        notifyModel.type = NotifyModel.Type.UPDATE_EXT;
                        viewModel.notifyModelData.setValue(notifyModel);
                    }, 2000);
                }

                // isRequestUpdate is a one-shot request. It is cleared before the download starts
                // so the next posted value does not start it again.
                if (viewModel.isRequestUpdate.get()) {
                    viewModel.isRequestUpdate.set(false);
                    startAppUpdate(updateModel);
                    activityBinding.drawerLayout.openDrawer(activityBinding.naviView);
                }
            }
        });
    }

    /**
     * Builds the full-screen tutorial in a dialog that only its close or start buttons can leave.
     * Both buttons call closeTutorAlert, which marks the tutorial as shown so onPostResume stops
     * scheduling it.
     */
    private void showTutorAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        View view = getLayoutInflater().inflate(R.layout.alert_main_screen_tutorial, null);

        // The dialog window draws under the system bars, so the inner content is padded by their
        // insets instead.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets topInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            View innerView = view.findViewById(R.id.content);
            innerView.setPadding(0, topInsets.top, 0, topInsets.bottom);
            return insets;
        });

        builder.setView(view);
        builder.setCancelable(false);

        AlertDialog alertDialog = builder.create();
        // Stored before show() so that onPostResume can see the dialog is open.
        tutorDialog = alertDialog;
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();

        Window window = alertDialog.getWindow();
        // Lets the dialog window extend under the bars, which the insets listener above relies on.
        if (window != null)
            WindowCompat.setDecorFitsSystemWindows(window, false);


        FrameLayout alertLayout = view.findViewById(R.id.frame_bg);
        ImageView btnAwaxStart = view.findViewById(R.id.btn_tutor_start);
        View btnClose = view.findViewById(R.id.btn_close);

        final int delay = 0;
        // Posted even with zero delay, so the reveal and the wobble start on a later pass of the
        // main loop, after show() has returned.
        alertLayout.postDelayed(() -> {
            getTutorBtnAnimatorSet(btnAwaxStart).start();
            // The reveal grows from the top-left corner to the diagonal of the main layout, which
            // covers the whole screen from a corner. For example, 1080 by 2340 gives a hypot of
            // about 2577.2, cast to 2577.
            Animator anim = ViewAnimationUtils.createCircularReveal(alertLayout,
                    0,
                    0,
                    0,
                    (int) Math.hypot(activityBinding.mainLayout.getWidth(), activityBinding.mainLayout.getHeight()));
            anim.setDuration(1200);
            alertLayout.setVisibility(View.VISIBLE);
            anim.start();
        }, delay);


        btnClose.setOnClickListener(closeView -> {
            closeTutorAlert(alertDialog, alertLayout);

        });

        // The start button both closes the tutorial and runs the same start path as a normal tap,
        // including the consent request when it is needed.
        btnAwaxStart.setOnClickListener(awaxButtonView -> {
            closeTutorAlert(alertDialog, alertLayout);
            startVpn();
        });
    }

    /**
     * Marks the tutorial as shown before anything else, so it does not come back on the next
     * resume whichever button closed it. The reveal runs in reverse, shrinking from the
     * bottom-right corner of the main layout to radius 0 in 500 ms. The dialog is cancelled only
     * when the shrink ends, so the shrink stays visible.
     */
    private void closeTutorAlert(AlertDialog alertDialog, FrameLayout alertLayout) {
        LocalStorage.setIsMainScreenTutorShown(true);
        Animator anim = ViewAnimationUtils.createCircularReveal(
                alertLayout,
                activityBinding.mainLayout.getRight(),
                activityBinding.mainLayout.getBottom(),
                (int) Math.hypot(activityBinding.mainLayout.getWidth(), activityBinding.mainLayout.getHeight()),
                0);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                alertDialog.cancel();
            }
        });
        anim.setDuration(500);
        anim.start();
    }

    /**
     * If both parts are null there is nothing to report. A null model with a message is an error,
     * shown as a toast. A valid code refreshes the version check and passes the licence length in
     * days, with a duration of 99999 passed as 99999 in place of endTimeDays. An invalid code
     * stops the VPN, opens code entry, clears the stored code, sets the auth status to "promocode"
     * and finishes this screen.
     */
    private void onPostPromocodeResponse(Pair<PromocodeRequestModel, String> response) {
        if (response.first == null && response.second == null)
            return;

        if (response.first == null) {
            createToast(response.second);
            return;
        }

        if (response.first.validation) {
            viewModel.checkAppVersion();
            int endTimeDays = response.first.key.endTimeDays;
            MainScreenNotifyManager.checkCurrentNotifyLicense(response.first.key.duration == 99999
                    ? 99999
                    : endTimeDays);
        } else {
            AwaxBlocker.stopVpnService(this);
            Intent intent = new Intent(this, PromocodeActivity.class);
            startActivity(intent);
            createToast(response.second);
            LocalStorage.clear("user_activation_code");
            LocalStorage.setAuthStatus("promocode");
            finish();
        }
    }


    /**
     * Four rotations played one after another, 2300 ms in all. The first spins from 0 to 740
     * degrees. The second starts at 380, which is the same angle (740 - 360), so the jump cannot
     * be seen. The last two swing past and settle at 360, which is upright again.
     */
    public AnimatorSet getStartAnimatorSet(ImageView view) {
        List<Animator> animatorList = new ArrayList<>();
        animatorList.add(ObjectAnimator.ofFloat(view, "rotation", 0, 740).setDuration(700));
        animatorList.add(ObjectAnimator.ofFloat(view, "rotation", 380, 355).setDuration(600));
        animatorList.add(ObjectAnimator.ofFloat(view, "rotation", 355, 365).setDuration(500));
        animatorList.add(ObjectAnimator.ofFloat(view, "rotation", 365, 360).setDuration(500));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animatorList);
        return animatorSet;
    }

    /**
     * The same idea turning the other way, 2700 ms in all. -740 and 340 are the same angle (-740 +
     * 3 × 360 = 340). The button then overshoots to 365, comes back to 355 and ends at 360.
     */
    public AnimatorSet getStopAnimatorSet(ImageView view) {
        List<Animator> animatorList = new ArrayList<>();
        animatorList.add(ObjectAnimator.ofFloat(view, "rotation", 0, -740).setDuration(1100));
        animatorList.add(ObjectAnimator.ofFloat(view, "rotation", 340, 365).setDuration(600));
        animatorList.add(ObjectAnimator.ofFloat(view, "rotation", 365, 355).setDuration(500));
        animatorList.add(ObjectAnimator.ofFloat(view, "rotation", 355, 360).setDuration(500));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animatorList);
        return animatorSet;
    }

    /**
     * A small wobble around upright, from 360 to 350, 365, 355 and back to 360, over 2600 ms in
     * all.
     */
    public AnimatorSet getTutorBtnAnimatorSet(ImageView view) {
        List<Animator> animatorList = new ArrayList<>();
        animatorList.add(ObjectAnimator.ofFloat(view, "rotation", 360, 350).setDuration(800));
        animatorList.add(ObjectAnimator.ofFloat(view, "rotation", 350, 365).setDuration(700));
        animatorList.add(ObjectAnimator.ofFloat(view, "rotation", 365, 355).setDuration(600));
        animatorList.add(ObjectAnimator.ofFloat(view, "rotation", 355, 360).setDuration(500));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animatorList);
        return animatorSet;
    }

    /**
     * The notice is the first child of the bottom layout. It is returned only while visible, so
     * start and stop do not animate away a notice that is already hidden.
     */
    private View getCurrentNotificationView() {
        View view = activityBinding.bottomLayout.getChildAt(0);
        if (view == null)
            return null;

        return view.getVisibility() == View.VISIBLE
                ? view
                : null;
    }

    public void startVpnClick(View view) {
        // Decides from isThemeDark, not from the service state. If a start animation has begun but
        // the service has not started yet, a tap still stops it.
        started = isThemeDark;
        Log.d(TAG, "startVpnClick: " + (started ? "stopVpn()" : "startVpn()"));
        if (started) {
            stopVpn();
        } else {
            startVpn();
        }
    }

    public void showNavigationDrawer(View view) {
        activityBinding.drawerLayout.open();
    }

    /**
     * Each drawer entry opens its screen and closes the drawer. The apps screen is opened for a
     * result so onActivityResult can restart the VPN when the list changed. The update entry
     * starts the APK download with the last known version data, and a null value is ignored by
     * startAppUpdate.
     */
    public void navigationItemClick(View view) {
        switch (view.getId()) {
            case R.id.text_about_app: {
                Intent intent = new Intent(this, AboutAppActivity.class);
                startActivity(intent);

                activityBinding.drawerLayout.closeDrawer(activityBinding.naviView);
            }
                break;
            case R.id.text_license: {
                Intent intent = new Intent(this, LicenseActivity.class);
                startActivity(intent);

                activityBinding.drawerLayout.closeDrawer(activityBinding.naviView);
            }
                break;
            case R.id.text_settings: {
                Intent intent = new Intent(this, SettingsAwaxActivity.class);
                startActivity(intent);

                activityBinding.drawerLayout.closeDrawer(activityBinding.naviView);
            }
                break;
            case R.id.text_filter: {
                Intent intent = new Intent(this, FilterActivity.class);
                startActivity(intent);

                activityBinding.drawerLayout.closeDrawer(activityBinding.naviView);
            }
                break;
            case R.id.text_apps: {
                Intent intent = new Intent(this, AppStatsActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT_APPS);

                activityBinding.drawerLayout.closeDrawer(activityBinding.naviView);
            }
                break;
            case R.id.text_shop: {
                Intent intent = new Intent(this, ShopActivity.class);
                startActivity(intent);

                activityBinding.drawerLayout.closeDrawer(activityBinding.naviView);
            }
                break;
            case R.id.text_update: {
                if (viewModel.appVersionData != null)
                    startAppUpdate(viewModel.appVersionData.getValue());
            }
        }
    }

    /**
     * Unlike startVpnClick, this decides from AwaxBlocker.isStarted(), the service state, and then
     * closes the drawer.
     */
    public void toggleVpn(View view) {
        if (AwaxBlocker.isStarted()) {
            stopVpn();
        } else {
            startVpn();
        }
        activityBinding.drawerLayout.closeDrawer(activityBinding.naviView);
    }

    public void socialNetworksClick(View view) {
    }

    /**
     * Checks its guards in order: no data or a download already running, then the Wi-Fi-only
     * setting without a Wi-Fi connection, then the running version. The last two show a toast.
     * Otherwise it opens the drawer, asks the view model for the APK and switches the update row
     * to its progress view. Progress then arrives through onMessageEvent(EventProgressDownload).
     */
    final void startAppUpdate(UpdateModel updateModel) {
        if (updateModel == null || viewModel.isUpdating.get())
            return;

        if (LocalStorage.getAppSettings().updateOnlyWifiEnable &&
                !viewModel.isWifiConnectionEnable(this)) {
            Toast.makeText(this, getResources().getString(R.string.main_toast_wifi_disable), Toast.LENGTH_SHORT).show();
            return;
        }

        if (updateModel.appVersion.versionName.equals("1.0.100")) {
            Toast.makeText(this, getResources().getString(R.string.drawer_update_status), Toast.LENGTH_SHORT).show();
            return;
        }

        activityBinding.drawerLayout.openDrawer(activityBinding.naviView);
        viewModel.getApkFile(updateModel.appVersion.downloadUrl); // request file
        activityBinding.frameDrawer.progressUpdate.setVisibility(View.VISIBLE);
        activityBinding.frameDrawer.textUpdateAbout.setVisibility(View.GONE);
        activityBinding.frameDrawer.textUpdateCount.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Syncs the screen and drawer themes to the real service state each time the screen
        // becomes visible, since the service may have been started or stopped elsewhere.
        updateThemeState(AwaxBlocker.isStarted());
    }

    /**
     * Applies the final look at once, with no step timing. The animations call it through
     * updateThemeState when they reach 1500 ms, which repaints in one go every view they touched
     * step by step.
     */
    private void setScreenTheme(boolean isDarkTheme) {
        // Stored first, so startVpnClick reads the state that was just applied.
        this.isThemeDark = isDarkTheme;
        int textColorStats = getResources().getColor(isThemeDark ? R.color.colorTextDarkTheme : R.color.colorTextDarkGray);
        int textColorInfo = getResources().getColor(isThemeDark ? R.color.colorWhite : R.color.colorTextDarkGray);

        //TextViews color
        activityBinding.textVirusCount.setTextColor(textColorStats);
        activityBinding.textSiteBlockCount.setTextColor(textColorStats);
        activityBinding.textTrafficSaveCount.setTextColor(textColorStats);
        activityBinding.textRequestBlockCount.setTextColor(textColorStats);

        activityBinding.textVirus.setTextColor(textColorInfo);
        activityBinding.textSiteBlock.setTextColor(textColorInfo);
        activityBinding.textTrafficSave.setTextColor(textColorInfo);
        activityBinding.textRequestBlock.setTextColor(textColorInfo);
        activityBinding.titleStartAbout.setTextColor(textColorInfo);

        //Image views queue and icons
        activityBinding.imgBtnAwax.setImageResource(isThemeDark ? R.drawable.awax_btn_on : R.drawable.awax_btn_off);
        activityBinding.icMenu.setImageResource(isThemeDark ? R.drawable.ic_menu_white : R.drawable.ic_menu);
        activityBinding.icPull.setImageResource(isThemeDark ? R.drawable.ic_main_pull_dark : R.drawable.ic_main_pull_light);

        activityBinding.icBlockRequest.setImageResource(isThemeDark ? R.drawable.ic_shield_white : R.drawable.ic_shield);
        activityBinding.icTrafficSave.setImageResource(isThemeDark ? R.drawable.ic_traffic_white : R.drawable.ic_traffic);
        activityBinding.icSiteBlock.setImageResource(isThemeDark ? R.drawable.ic_site_white : R.drawable.ic_site);
        activityBinding.icVirus.setImageResource(isThemeDark ? R.drawable.ic_virus_white : R.drawable.ic_virus);

        //Texts
        activityBinding.titleStartAbout.setText(getResources().getString(isThemeDark ? R.string.main_title_disable_awax : R.string.main_title_enable_awax));

        // The animations are cleared so the background switches without sliding. Child 1 is the
        // dark background and child 0 the light one.
        activityBinding.bgImag.setInAnimation(null);
        activityBinding.bgImag.setOutAnimation(null);
        activityBinding.bgImag.setDisplayedChild(isThemeDark ? 1 : 0);
        activityBinding.titleStartAbout.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the main screen and the drawer in the same theme. Callers pass the service state or
     * the state an animation has just reached.
     */
    final void updateThemeState(boolean isDark) {
        setScreenTheme(isDark);
        setDrawerTheme(isDark);
    }

    private void startVpn() {
        //prepare() returns not null if user has not yet granted this app to use VpnService
        Intent it = VpnService.prepare(this);
        if (it != null)
            startActivityForResult(it, REQUEST_CODE_VPN_CONSENT);
        else {
            //else we already have permission, so just start it
            View notify = getCurrentNotificationView();
            // The current notice slides away before the theme changes. The start timer shows it
            // again in the dark theme at 900 ms.
            if (notify != null)
                Utils.hideToBottomAndRemove(notify);

            startVpnAnimation();

            // This handler runs on the calling thread's looper and only holds the one-second
            // marker.
            Handler handler = new Handler();
            if ( stopVpnRunnable != null )
                handler.removeCallbacks(stopVpnRunnable);

            handler.postDelayed(startVpnRunnable = () -> {
                startVpnRunnable = null;
            }, 1000);
        }
    }

    /**
     * Cancels a stop that is still running and resets the shared counter, so this sequence starts
     * from zero, and sets isThemeDark to true at once. The background flips to its dark child,
     * sliding in from the bottom. The title and pull icon are set to their dark versions, hidden,
     * and replayed with their slide-up animations.
     */
    private void startVpnAnimation() {
        if (stopVpnTimerTask != null) {
            stopVpnTimerTask.cancel();
        }
        timeMs = 0;
        setDrawerTheme(true);
        setNavigationsBarThemeRuntime(true);
        isThemeDark = true;
        if(stopAnimatorSet != null) {
            stopAnimatorSet.cancel();
        }
        startAnimatorSet = getStartAnimatorSet(activityBinding.imgBtnAwax);
        startAnimatorSet.start();
        activityBinding.bgImag.setOutAnimation(null);
        activityBinding.bgImag.setInAnimation(this, R.anim.in_from_bottom);
        activityBinding.bgImag.setDisplayedChild(1);
        activityBinding.titleStartAbout.setVisibility(View.GONE);
        activityBinding.titleStartAbout.setText(getResources().getString(R.string.main_title_disable_awax));
        activityBinding.titleStartAbout.startAnimation(animTitle);
        activityBinding.icPull.setVisibility(View.GONE);
        activityBinding.icPull.setImageResource(R.drawable.ic_main_pull_dark);
        activityBinding.icPull.startAnimation(animPull);

        // steps through the dark theme every 100 ms, starting the VPN at 1500 ms
        Timer myTimer = new Timer();
        // Scheduled with no delay and a 100 ms period, so the first tick runs at once.
        myTimer.schedule(startVpnTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Ticks run at about 0, 100, 200 ms and so on. The counter therefore reads
                        // 300 at the third tick, about 200 ms in, and reaches 1500 at the
                        // fifteenth, about 1400 ms in.
                        timeMs += 100;
                        // At 1500 the counter is reset before the switch, so the switch sees 0,
                        // which matches no case. updateThemeState then repaints everything in its
                        // final dark state.
                        if (timeMs == 1500) {
                            timeMs = 0;
                            myTimer.cancel();
                            myTimer.purge();
                            AwaxBlocker.startVpnService(MainScreenActivity.this);
                            updateThemeState(true);
                        }
                        // Cases run in screen order: one counter every 100 ms from 300 to 600 (the
                        // power button image turns on with the last one), then the title, the
                        // support button, the dark bottom notice and finally the menu icon and
                        // status bar.
                        switch (timeMs) {
                            case 300:
                                activityBinding.icVirus.setImageResource(R.drawable.ic_virus_white);
                                activityBinding.textVirusCount.setTextColor(getResources().getColor(R.color.colorTextDarkTheme));
                                activityBinding.textVirus.setTextColor(getResources().getColor(R.color.colorWhite));
                                break;
                            case 400:
                                activityBinding.icSiteBlock.setImageResource(R.drawable.ic_site_white);
                                activityBinding.textSiteBlockCount.setTextColor(getResources().getColor(R.color.colorTextDarkTheme));
                                activityBinding.textSiteBlock.setTextColor(getResources().getColor(R.color.colorWhite));
                                break;
                            case 500:
                                activityBinding.icTrafficSave.setImageResource(R.drawable.ic_traffic_white);
                                activityBinding.textTrafficSaveCount.setTextColor(getResources().getColor(R.color.colorTextDarkTheme));
                                activityBinding.textTrafficSave.setTextColor(getResources().getColor(R.color.colorWhite));
                                break;
                            case 600:
                                activityBinding.icBlockRequest.setImageResource(R.drawable.ic_shield_white);
                                activityBinding.textRequestBlockCount.setTextColor(getResources().getColor(R.color.colorTextDarkTheme));
                                activityBinding.textRequestBlock.setTextColor(getResources().getColor(R.color.colorWhite));
                                activityBinding.imgBtnAwax.setImageResource(R.drawable.awax_btn_on);
                                break;
                            case 700:
                                activityBinding.titleStartAbout.setTextColor(getResources().getColor(R.color.colorWhite));
                                break;
                            case 800:
                                activityBinding.techSupportButton.setColorFilter(getResources().getColor(R.color.colorWhite));
                                break;
                            case 900:
                                showBottomNotification(LocalStorage.getCurrentNotification(), R.style.AppThemeDark);
                                break;
                            case 1000:
                                activityBinding.icMenu.setImageResource(R.drawable.ic_menu_white);
                                setStatusBarThemeRuntime(true);
                                break;
                        }
                    }
                });
            }
        }, 0, 100);
    }

    /**
     * Tints the support sheet's title, arrow and items white or dark gray. A fresh theme built
     * from the app resources with the dark or light style applied lets shape_bottom_bg resolve its
     * theme attributes to that variant, independent of the activity's own theme.
     */
    public void setBottomSheetTheme(boolean isDark) {
        int colorId = isDark ? R.color.colorWhite : R.color.colorTextDarkGray;
        ColorStateList colorStateList = AppCompatResources.getColorStateList(this, colorId);
        TextViewCompat.setCompoundDrawableTintList(activityBinding.bottomSheetSupport.titleText, colorStateList);
        ImageViewCompat.setImageTintList(activityBinding.bottomSheetSupport.arrowDown, ColorStateList.valueOf(ContextCompat.getColor(this, colorId)));

        activityBinding.bottomSheetSupport.titleText.setTextColor(getResources().getColor(colorId));
        activityBinding.bottomSheetSupport.telegramItem.setTextColor(getResources().getColor(colorId));
        activityBinding.bottomSheetSupport.viberItem.setTextColor(getResources().getColor(colorId));
        activityBinding.bottomSheetSupport.facebookItem.setTextColor(getResources().getColor(colorId));


        Resources.Theme theme = getResources().newTheme();
        theme.applyStyle(isDark ? R.style.AppThemeDark : R.style.AppThemeLight, true);
        activityBinding.bottomSheetSupport.bottomSheetPanel.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_bottom_bg, theme));
    }

    private void stopVpn() {
        // The animation runs first, so isThemeDark is false before anything else reads it. Then
        // the notice slides away and the pending start marker is withdrawn.
        stopVpnAnimation();
        View notify = getCurrentNotificationView();
        if (notify != null)
            Utils.hideToBottomAndRemove(notify);

        if (startVpnRunnable != null) {
            handler.removeCallbacks(startVpnRunnable);
        }

        handler.postDelayed(
                stopVpnRunnable = () -> {
                            stopVpnRunnable = null;
                        },
                1000);
    }

    /**
     * Mirrors startVpnAnimation. It cancels a running start, resets the counter, sets the light
     * theme flags at once and slides the light background in, while the title text and pull icon
     * switch to their light versions.
     */
    private void stopVpnAnimation() {
        if (startVpnTimerTask != null) {
            startVpnTimerTask.cancel();
        }
        timeMs = 0;
        setDrawerTheme(false);
        setStatusBarThemeRuntime(false);
        isThemeDark = false;
        if(startAnimatorSet != null) {
            startAnimatorSet.cancel();
        }
        stopAnimatorSet = getStopAnimatorSet(activityBinding.imgBtnAwax);
        stopAnimatorSet.start();
        activityBinding.bgImag.setInAnimation(null);
        activityBinding.bgImag.setOutAnimation(this, R.anim.out_to_bottom);
        activityBinding.bgImag.setDisplayedChild(0);
        activityBinding.titleStartAbout.setTextColor(getColor(R.color.colorTextDarkGray));
        activityBinding.titleStartAbout.setText(getResources().getString(R.string.main_title_enable_awax));
        activityBinding.titleStartAbout.startAnimation(animTitle);
        activityBinding.titleStartAbout.setVisibility(View.GONE);
        activityBinding.icPull.setImageResource(R.drawable.ic_main_pull_light);
        activityBinding.icPull.setVisibility(View.GONE);
        activityBinding.icPull.startAnimation(animPull);

        // steps through the light theme every 100 ms, stopping the VPN at 1500 ms
        Timer myTimer = new Timer();
        myTimer.schedule(stopVpnTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> {
                            timeMs += 100;
                            // As in the start sequence, the fifteenth tick, about 1400 ms in,
                            // resets the counter, stops the service and repaints everything light.
                            // The switch then sees 0 and does nothing.
                            if (timeMs == 1500) {
                                timeMs = 0;
                                myTimer.cancel();
                                myTimer.purge();
                                AwaxBlocker.stopVpnService(MainScreenActivity.this);
                                updateThemeState(false);
                            }
                            // The steps run the other way around the screen: the menu icon at 100,
                            // the support button at 200, the counters from the shield down to the
                            // virus one between 400 and 700, the power button image at 800, the
                            // light notice at 900 and the navigation bar at 1000. A value of 300
                            // matches no case.
                            switch (timeMs) {
                                case 100:
                                    activityBinding.icMenu.setImageResource(R.drawable.ic_menu);
                                    break;
                                case 200:
                                    activityBinding.techSupportButton.setColorFilter(getResources().getColor(R.color.colorTextDarkGray));
                                    break;
                                case 400:
                                    activityBinding.textRequestBlockCount.setTextColor(getResources().getColor(R.color.colorTextDarkGray));
                                    activityBinding.textRequestBlock.setTextColor(getResources().getColor(R.color.colorTextDarkGray));
                                    activityBinding.icBlockRequest.setImageResource(R.drawable.ic_shield);
                                    break;
                                case 500:
                                    activityBinding.textTrafficSaveCount.setTextColor(getResources().getColor(R.color.colorTextDarkGray));
                                    activityBinding.textTrafficSave.setTextColor(getResources().getColor(R.color.colorTextDarkGray));
                                    activityBinding.icTrafficSave.setImageResource(R.drawable.ic_traffic);
                                    break;
                                case 600:
                                    activityBinding.textSiteBlockCount.setTextColor(getResources().getColor(R.color.colorTextDarkGray));
                                    activityBinding.textSiteBlock.setTextColor(getResources().getColor(R.color.colorTextDarkGray));
                                    activityBinding.icSiteBlock.setImageResource(R.drawable.ic_site);
                                    break;
                                case 700:
                                    activityBinding.textVirusCount.setTextColor(getResources().getColor(R.color.colorTextDarkGray));
                                    activityBinding.textVirus.setTextColor(getResources().getColor(R.color.colorTextDarkGray));
                                    activityBinding.icVirus.setImageResource(R.drawable.ic_virus);
                                    break;
                                case 800:
                                    activityBinding.imgBtnAwax.setImageResource(R.drawable.awax_btn_off);
                                    break;
                                case 900:
                                    showBottomNotification(LocalStorage.getCurrentNotification(), R.style.AppThemeLight);
                                    break;
                                case 1000:
                                    setNavigationsBarThemeRuntime(false);
                                    break;
                            }
                });
            }
        }, 0, 100);
    }

    /**
     * Only ever checks the switch. setDrawerTheme sets it unchecked.
     */
    public void drawerThumbListener() {
        if (AwaxBlocker.isStarted()) {
            activityBinding.frameDrawer.switchEnableAwax.setChecked(true);
        }
    }

    private void showBottomNotification(@Nullable NotifyModel model) {
        // Picks the notice theme from the service state, not from isThemeDark.
        showBottomNotification(model, AwaxBlocker.isStarted() ? R.style.AppThemeDark : R.style.AppThemeLight);
    }

    /**
     * Each type replaces whatever notice is shown. REGULAR inflates off the main thread and swaps
     * the view in its callback, returning at once while view is still null. UPDATE builds a
     * collapsed update card and UPDATE_EXT an expanded one, and the block at the end places both.
     * Any other type, and a null model, changes nothing.
     */
    final void showBottomNotification(@Nullable NotifyModel model, @StyleRes int theme) {
        if (model == null)
            return;

        View view = null;
        switch (model.type) {
            case REGULAR: {
                new AsyncLayoutInflater(new ContextThemeWrapper(this, theme))
                        .inflate(R.layout.layout_main_notify, activityBinding.bottomLayout, (notifyView, i, viewGroup) -> {
                            TextView title = notifyView.findViewById(R.id.titleText);
                            // A REGULAR notice without its own text shows the default message with
                            // the last update time.
                            title.setText(model.text == null ? getString(R.string.main_text_bottom_alert, LocalStorage.getAppLastUpdate()) : model.text);

                            activityBinding.bottomLayout.removeAllViews();
                            activityBinding.bottomLayout.addView(notifyView);
                            Utils.showFromBottom(notifyView);
                        });
            }
            return;
            case UPDATE: {
                view = LayoutInflater.from(new ContextThemeWrapper(this, theme)).inflate(R.layout.layout_bottom_update, activityBinding.bottomLayout, false);

                // The update button reads the latest version data when clicked, not the data the
                // card was built from.
                view.findViewById(R.id.updateButton).setOnClickListener(v -> startAppUpdate(viewModel.appVersionData.getValue()));

                ((TextView) view.findViewById(R.id.titleText)).setText(model.text);
                ((TextView) view.findViewById(R.id.dateLabel)).setText(model.updateDate);
                ((TextView) view.findViewById(R.id.changesText)).setText(model.updateText);

                View updateInfo = view.findViewById(R.id.updateInfoContent);
                updateInfo.setVisibility(View.GONE);

                view.setOnClickListener(_v -> expandColapsUpdatePanel(updateInfo));
                // This addView is undone by removeAllViews in the block below, which adds the card
                // again, so only one copy stays.
                activityBinding.bottomLayout.addView(view);
            }
            break;


            case UPDATE_EXT: {
                view = LayoutInflater.from(new ContextThemeWrapper(this, theme)).inflate(R.layout.layout_bottom_update, activityBinding.bottomLayout, false);

                view.findViewById(R.id.updateButton).setOnClickListener(v -> startAppUpdate(viewModel.appVersionData.getValue()));

                ((TextView) view.findViewById(R.id.titleText)).setText(model.text);
                ((TextView) view.findViewById(R.id.dateLabel)).setText(model.updateDate);
                ((TextView) view.findViewById(R.id.changesText)).setText(model.updateText);

                View updateInfo = view.findViewById(R.id.updateInfoContent);
                updateInfo.setVisibility(View.VISIBLE);

                View arrow = view.findViewById(R.id.arrowDown);
                // The arrow is flipped to match the expanded state, the same as a percent of 1 in
                // expandColapsUpdatePanel.
                arrow.setRotationX(180f);

                view.setOnClickListener(_v -> expandColapsUpdatePanel(updateInfo));
            }
        }

        if (view != null) {
            activityBinding.bottomLayout.removeAllViews();
            activityBinding.bottomLayout.addView(view);
            Utils.showFromBottom(view);
        }
    }

    /**
     * Toggles the card: a visible panel collapses and a hidden one expands. The target height is
     * half the display height, worked out on the first call and kept in the view's tag. For
     * example, a display 2340 px tall gives 1170.
     */
    private void expandColapsUpdatePanel(View updateInfo) {
        boolean isExpand = updateInfo.getVisibility() == View.VISIBLE;
        // Made visible before animating so an expansion can be seen. A collapse hides it again in
        // the end action.
        updateInfo.setVisibility(View.VISIBLE);

        int height;
        if (updateInfo.getTag() == null) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            height = (int) (size.y * 0.5f);
            updateInfo.setTag(height);
        } else {
            height = (Integer) updateInfo.getTag();
        }

        // Relies on the card layout: updateInfo sits in a scrolling parent, and that parent's own
        // parent holds arrowDown.
        View arrow = ((View) (updateInfo.getParent().getParent())).findViewById(R.id.arrowDown);
        View scroll = (View) updateInfo.getParent();
        ViewGroup.LayoutParams params = scroll.getLayoutParams();
        updateInfo
                .animate()
                .alpha(isExpand ? 0f : 1f)
                .setUpdateListener((animation) -> {
                    // The animator's value runs from 0 to 1, and for a collapse it is inverted. At
                    // 0.25 of a collapse the scroll is 0.75 × 1170 = 877.5, cast to 877 px high,
                    // and the arrow is at 135 degrees.
                    float percent = (float) animation.getAnimatedValue();
                    if (isExpand) {
                        percent = 1f - percent;
                    }
                    params.height = (int) (height * percent);
                    scroll.setLayoutParams(params);
                    arrow.setRotationX(percent * 180);
                })
                .withEndAction(() -> {
                    if (isExpand) {
                        updateInfo.setVisibility(View.GONE);
                    }
                })
                .setInterpolator(isExpand ? new AccelerateInterpolator() : new DecelerateInterpolator())
                .setDuration(500)
                .start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventProgressDownload event) {
        // Events with a total above 10000 bytes update the stored total and may finish the
        // download. Smaller totals are ignored, but their currentBytes still count against the
        // last stored total. For example, 2,500,000 of 10,000,000 bytes gives 25 and the label
        // "25%".
        if (event.totalBytes > 10000) {
            total = event.totalBytes;
            if (event.isDone) {
                // On completion the row shows its finished text and drops the indicator. After 4 s
                // it goes back to the last-update text.
                activityBinding.frameDrawer.progressUpdate.setVisibility(View.GONE);
                activityBinding.frameDrawer.textUpdateActual.setVisibility(View.VISIBLE);
                activityBinding.frameDrawer.textUpdateCount.setVisibility(View.GONE);
                activityBinding.frameDrawer.icUpdateIndicate.setVisibility(View.GONE);

                setTextAboutUpdateBack();
            }
        }
        if (total != 0) {
            float percent = event.currentBytes / (float) total * 100;
            activityBinding.frameDrawer.progressUpdate.setProgress(Math.round(percent));
            activityBinding.frameDrawer.textUpdateCount.setText(Math.round(percent) + "%");
        }
    }

    private void setTextAboutUpdateBack() {
        handler.postDelayed(this::setAppUpdateInfo, 4000);
    }

    /**
     * Shows the "about" line in place of the finished text. The mask receives a line break and the
     * last update time.
     */
    private void setAppUpdateInfo() {
        activityBinding.frameDrawer.textUpdateActual.setVisibility(View.GONE);
        activityBinding.frameDrawer.textUpdateAbout.setVisibility(View.VISIBLE);
        activityBinding.frameDrawer.textUpdateAbout.setText(getResources().getString(R.string.drawer_update_about_mask, "\n", LocalStorage.getAppLastUpdate()));
    }

    private void setLicenseEndDate() {

        // Shows the unlimited text for an unlimited licence, otherwise the mask filled with the
        // stored end time.
        KeyLicenseModel licenseModel = LocalStorage.getLicense();
        activityBinding.frameDrawer.textLicenseAbout.setText(licenseModel.isUnlimited() ?
                getResources().getString(R.string.shop_text_unlimited) : getResources().getString(R.string.drawer_license_about_mask, licenseModel.endTime));
    }

    private void setInfoCountersStatus() {
        // The counters come from the view model. Traffic is formatted by Utils, and the other
        // counts are printed as plain numbers.
        TrafficBlockInfoModel trafficBlockInfoModel = viewModel.getVpnBlockInfo(this);

        activityBinding.textRequestBlockCount.setText(String.valueOf(trafficBlockInfoModel.requestsBlockCount));
        activityBinding.textSiteBlockCount.setText(String.valueOf(trafficBlockInfoModel.sitesBlockCount));
        activityBinding.textTrafficSaveCount.setText(Utils.formatTrafficAsText(trafficBlockInfoModel.trafficSaveCount));
        activityBinding.textVirusCount.setText(String.valueOf(trafficBlockInfoModel.virusBlockCount));
    }

    /**
     * Precondition: every child of drawerItemsList is a ViewGroup whose first child is an
     * ImageView. Its second child is either a TextView or a ViewGroup (the update row) whose
     * children 0 and 2 are TextViews. Any other layout throws ClassCastException.
     */
    private void setDrawerTheme(boolean isDark) {
        setBottomSheetTheme(isDark);
        // The switch follows the theme, which is how the drawer switch becomes unchecked on stop.
        activityBinding.frameDrawer.switchEnableAwax.setChecked(isDark);
        activityBinding.frameDrawer.menuDimm.setBackgroundColor(getColor(isDark ? R.color.menuDimDark : R.color.menuDimLight));

        @ColorInt
        int color = getResources().getColor(isDark ? R.color.colorWhite : R.color.colorTextDarkGray);
        activityBinding.frameDrawer.veLogo.setImageTintList(ColorStateList.valueOf(color));
        activityBinding.frameDrawer.textVersion.setTextColor(color);
        ViewGroup drawerList = activityBinding.frameDrawer.drawerItemsList;
        for (int i = 0; i < drawerList.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) drawerList.getChildAt(i);
            ImageView icon = (ImageView) item.getChildAt(0);
            icon.setImageTintList(ColorStateList.valueOf(color));
            View v1 = item.getChildAt(1);
            if (v1 instanceof TextView) {
                ((TextView) v1).setTextColor(color);
            } else if (v1 instanceof ViewGroup) {
                ViewGroup updateItem = (ViewGroup) v1;
                ((TextView) updateItem.getChildAt(0)).setTextColor(color);
                ((TextView) updateItem.getChildAt(2)).setTextColor(color);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When permission 5001 is granted, log recording starts. If it returns a path,
        // LOGS_FILE_DIR is set to that file's folder, which the log delete and share actions then
        // use.
        if (requestCode == 5001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            String logFilePath = ((AwaxApp) getApplication()).startRecordLogs();
            if (logFilePath != null) {
                AwaxApp.LOGS_FILE_DIR = new File(logFilePath).getParentFile();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pending tutorial is withdrawn so a paused screen does not open it, and EventBus is
        // unregistered. onResume registers again, and the pairing matters because EventBus throws
        // when the same subscriber registers twice.
        activityBinding.getRoot().removeCallbacks(tutorAlert);
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The counters are refreshed each time the screen returns, since the service keeps
        // counting while the screen is away.
        setInfoCountersStatus();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBlockerStateChanged event) {
    }
}
