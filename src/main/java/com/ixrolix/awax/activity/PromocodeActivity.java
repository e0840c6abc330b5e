/*
 * Lets the user enter a 12-character activation code in groups of four and submits it through
 * PromocodeViewModel as soon as all 12 characters are present. The code can come from typing, the
 * "promocode" intent extra, the QR scanner or shop screen (both answered in onActivityResult), a
 * trial request, or a folder restored on Android 10 and later. Each non-typed path ends in
 * editCode.setText, so the text watcher formats and submits it the same way. The view model's
 * LiveData results drive setPromoValidStatus, and on success the cloud animation plays, then
 * MainScreenActivity opens and this activity finishes.
 */
package com.ixrolix.awax.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;

import com.ixrolix.awax.AppConfig;
import com.ixrolix.awax.AwaxApp;
import com.ixrolix.awax.LocalStorage;
import com.ixrolix.awax.R;
import com.ixrolix.awax.databinding.ActivityPromocodeBinding;
import com.ixrolix.awax.model.KeyLicenseModel;
import com.ixrolix.awax.model.PromocodeRequestModel;
import com.ixrolix.awax.viewModel.PromocodeViewModel;

import java.util.Random;

public class PromocodeActivity extends AppCompatActivity {

    /**
     * Shared by the QR scanner and shop requests; both reply with a "key" extra, so
     * onActivityResult treats them alike.
     */
    public static int REQUEST_CODE_BUY_KEY = 358;

    private PromocodeViewModel viewModel;

    private ActivityPromocodeBinding activityBinding;
    /**
     * Used to hide the keyboard before leaving after a successful activation.
     */
    private InputMethodManager imm;

    TextWatcher textWatcher;

    String readSdcardPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Opens the system folder picker; its result goes to onDirectorySelected.
     */
    private ActivityResultLauncher<Uri> launcher;
    DialogInterface.OnClickListener dialogListener = (DialogInterface dialog, int which) -> {
        if (which == DialogInterface.BUTTON_POSITIVE){
            launcher.launch(null);
        } else if(which == DialogInterface.BUTTON_NEGATIVE){
            dialog.cancel();
        } else if(which == DialogInterface.BUTTON_NEUTRAL){
            dialog.cancel();
        }
    };



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityBinding = ActivityPromocodeBinding.inflate(getLayoutInflater());
        setContentView(activityBinding.getRoot());

        viewModel = new ViewModelProvider(this)
                .get(PromocodeViewModel.class);


        // Asks the keyboard for ASCII characters only; this call replaces any IME options set in
        // the layout.
        activityBinding.editCode.setImeOptions(EditorInfo.IME_FLAG_FORCE_ASCII);

        // Offline builds hide the shop and trial buttons, leaving manual entry, QR scan and
        // restore.
        if (getResources().getString(R.string.appType).equalsIgnoreCase("offline")) {
            activityBinding.shopButton.setVisibility(View.GONE);
            activityBinding.trialButton.setVisibility(View.GONE);
        }

        String tgSupport =  AppConfig.INSTANCE.getValue("tgSupport");

        // Without a configured support handle the button is hidden; otherwise it opens that handle
        // on Telegram in a new task.
        if (tgSupport.isEmpty()) {
            activityBinding.supportButton.setVisibility(View.GONE);
        } else {
            activityBinding.supportButton.setOnClickListener((view) -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/" + tgSupport));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            });
        }


        // Activation results arrive in onPromocodeDataChanged and trial keys in onTrialChanged.
        viewModel.getPostPromocodeData().observe(this, this::onPromocodeDataChanged);
        viewModel.getGetTrialKeyData().observe(this, this::onTrialChanged);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Tapping the field moves the cursor to the end, because the formatter rewrites the whole
        // text and expects edits at the end.
        promoEnterListener();

        // Groups the 12-character code as XXXX  XXXX  XXXX
        textWatcher = new TextWatcher() {
            // Both flags are set in onTextChanged and read in afterTextChanged of the same edit;
            // an ordinary deletion leaves shouldFormat false, so the text is left as the user made
            // it.
            boolean shouldFormat = false;
            boolean removeLast = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // text.length() == 5 or 11, count == 0 means space is deleted by backspace
                // need to remove the previous number instead
                Log.d("DEVLOG", "onTextChanged: " + start + " " + count);
                // Start 5 and 11 are the second space of each separator: backspace at the end of
                // "ABCD  " gives start 5, count 0, so afterTextChanged also drops "D" and shows
                // "ABC".
                removeLast = count == 0 && (start == 5 || start == 11);
                shouldFormat = removeLast || count > 0;
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Whitespace is stripped first, so the layout is rebuilt from the bare characters
                // on each edit; more than 12 are cut to 12, and fewer than 12 reset the message to
                // the default hint.
                String str = text.toString().replaceAll("\\s", "");

                if (str.length() < 12) {
                    setPromoValidStatus("status_default", "");
                } else if (str.length() > 12) {
                    str = str.substring(0, 12);
                }

                String formatted = str;
                if (removeLast) {
                    formatted = formatted.substring(0, formatted.length() - 1);
                }

                if (shouldFormat) {

                    // The request uses the bare 12 characters before separators are added, and
                    // each formatting pass that sees 12 characters sends a new request.
                    if (formatted.length() == 12) {
                        checkPromoValidation(formatted);
                    }

                    // The watcher detaches while rewriting the Editable, since clear and insert
                    // would otherwise call it again; finally reattaches it even if formatting
                    // throws.
                    activityBinding.editCode.removeTextChangedListener(this);
                    try {
                        // Example: "ABCDEFGH" becomes "ABCD  EFGH" here (10 chars), then gets a
                        // trailing separator below; 12 characters give "ABCD  EFGH  IJKL".
                        if (formatted.length() == 4) {
                            formatted = formatted + "  ";
                        } else if (formatted.length() > 4) {
                            formatted = formatted.substring(0, 4) + "  " + formatted.substring(4);
                        }

                        // This test runs on the already spaced text, so length 10 means four
                        // characters, two spaces, four characters.
                        if (formatted.length() == 10) {
                            formatted = formatted + "  ";
                        } else if (formatted.length() > 10) {
                            formatted = formatted.substring(0, 10) + "  " + formatted.substring(10);
                        }

                        text.clear();
                        Log.e("DEVLOG", "afterTextChanged: text.length = " + formatted.length() + " " +formatted.length());
                        text.insert(0, formatted);
                        // The cursor goes to the end after each rewrite, so typing continues after
                        // the last group.
                        activityBinding.editCode.setSelection(activityBinding.editCode.getText().length());
                    } catch (Exception e) {
                        Log.e("DEVLOG", "afterTextChanged: ", e);
                    } finally {
                        activityBinding.editCode.addTextChangedListener(this);
                    }
                }
            }
        };

        // The watcher is added before the intent extra is applied, so a code passed as "promocode"
        // is formatted and submitted like typed input.
        activityBinding.editCode.addTextChangedListener(textWatcher);

        String promocode = getIntent().getStringExtra("promocode");
        if (promocode != null) {
            activityBinding.editCode.setText(promocode);
        }


        activityBinding.qrButton.setOnClickListener((view) -> {
            Intent intent = new Intent(this, QrScannerActivity.class);
            startActivityForResult(intent, REQUEST_CODE_BUY_KEY);;

        });

        // Registered in onCreate, as the Activity Result API requires registration before the
        // activity is started.
        launcher = registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(),
                    this::onDirectorySelected);

        // Shows the default hint and colours; the null message is not used, because the default
        // case sets its own text.
        setPromoValidStatus("status_default", null);

        // Restoring needs Android 10 (Q) or later, matching restoreKey's @RequiresApi; older
        // devices lose the panel entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            activityBinding.restoreKeyPanel.setVisibility(View.GONE);
        } else {
            activityBinding.restoreKeyButton.setOnClickListener(this::restoreKey);
        }
    }

    private void promoEnterListener() {
        activityBinding.editCode.setOnClickListener(v -> {
            activityBinding.editCode.setSelection(activityBinding.editCode.getText().length());
        });
    }

    /**
     * The answer arrives asynchronously in onTrialChanged, which places the key in the field.
     */
    public void getTrialClick(View view) {
        viewModel.startTrial();
    }

    /**
     * A reply with RESULT_OK and a "key" extra is handled in onActivityResult.
     */
    public void buyAwaxClick(View view) {
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("return key and finish", true);
        startActivityForResult(intent, REQUEST_CODE_BUY_KEY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or empty results are ignored; a returned key passes through the text watcher,
        // which formats it and submits it when it has 12 characters.
        if (requestCode == REQUEST_CODE_BUY_KEY && resultCode == RESULT_OK && data != null) {
            String key = data.getStringExtra("key");

            activityBinding.editCode.setText(key);
        }
    }

    /**
     * Swaps the QR button for a progress indicator until the view model answers; only a failure
     * brings the button back, through showRequestBtn.
     */
    private void checkPromoValidation(String promoCodeRequest) {
        hideRequestBtn();
        viewModel.activateCode(promoCodeRequest);
    }

    private void hideRequestBtn() {
        activityBinding.qrButton.setVisibility(View.GONE);
        activityBinding.progressRequest.setVisibility(View.VISIBLE);
    }

    private void showRequestBtn() {
        activityBinding.progressRequest.setVisibility(View.GONE);
        activityBinding.qrButton.setVisibility(View.VISIBLE);
    }



    /**
     * Preparing and setting values for text and color items in my View depending on current item status.
     * Also preparing and showing animation after success request.
     *
     * @param promoCodeStatus status of current promocode response
     * @param textMessage message for text field
     */

    private void setPromoValidStatus(String promoCodeStatus, String textMessage) {

        // A status not listed below leaves the views unchanged.
        switch (promoCodeStatus) {
            case "status_success":
                activityBinding.editCode.setTextColor(getResources().getColor(R.color.colorWhite));
                activityBinding.alertPromocodeMsg.setText(textMessage);
                activityBinding.lottieCloud.setVisibility(View.VISIBLE);
                activityBinding.lottieCloud.playAnimation();
                // When the animation ends, the keyboard is hidden, the main screen opens and this
                // activity finishes.
                activityBinding.lottieCloud.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        imm.hideSoftInputFromWindow(activityBinding.editCode.getWindowToken(), 0);
                        final Intent intent = new Intent(PromocodeActivity.this, MainScreenActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                break;

            case "status_used":
            case "status_invalid":
                activityBinding.editCode.setTextColor(getResources().getColor(R.color.colorTextAlert));
                activityBinding.divider.setBackgroundColor(getResources().getColor(R.color.colorTextAlert));
                // "status_used" shows a fixed resource text and ignores textMessage;
                // "status_invalid" shows the caller's message.
                if (promoCodeStatus.equals("status_used")) {
                    activityBinding.alertPromocodeMsg.setText(getResources().getString(R.string.promocode_alert_already_used));
                    activityBinding.alertPromocodeMsg.setTextColor(getResources().getColor(R.color.colorTextAlert));
                } else {
                    activityBinding.alertPromocodeMsg.setText(textMessage);
                    activityBinding.alertPromocodeMsg.setTextColor(getResources().getColor(R.color.colorTextAlert));
                }

                break;

            // textMessage is ignored here; the divider gets its gradient back after an alert
            // colour.
            case "status_default":
                activityBinding.editCode.setTextColor(getResources().getColor(R.color.colorWhite));
                activityBinding.divider.setBackgroundResource(R.drawable.shape_gradient_btn_tutor);

                activityBinding.alertPromocodeMsg.setText(getResources().getString(R.string.promocode_text_about_code));
                activityBinding.alertPromocodeMsg.setTextColor(getResources().getColor(R.color.colorWhite));
                break;
        }
    }

    /**
     * Subscribe on content for post promocode request.
     * - hiding progress animation;
     * - on failure showing request button again;
     * - checking for message type and set actions for setup
     *
     * @param promocodeRequestModelStringPair - pair of messages, case depending on it
     */

    private void onPromocodeDataChanged(Pair<PromocodeRequestModel, String> promocodeRequestModelStringPair) {

        // A pair with both sides null carries no result and is ignored.
        if (promocodeRequestModelStringPair.first == null && promocodeRequestModelStringPair.second == null) {
            return;
        }

        // A model means success: the progress indicator hides and the QR button stays hidden while
        // the animation leads away; otherwise second holds the error text shown in alert colour.
        if (promocodeRequestModelStringPair.first != null) {
            activityBinding.progressRequest.setVisibility(View.GONE);
            setPromoValidStatus("status_success", getResources().getString(R.string.promocode_alert_activation));

        } else {
            showRequestBtn();
            setPromoValidStatus("status_invalid", promocodeRequestModelStringPair.second);
        }
    }

    private void onTrialChanged(KeyLicenseModel key) {
        if (key == null) {
            // A null key means the trial request failed; the view model's error message is shown,
            // or "Error" if it has none.
            Toast.makeText(this, viewModel.getErrorMessage() == null ? "Error" : viewModel.getErrorMessage(), Toast.LENGTH_SHORT).show();
        } else {
            // setText runs the text watcher, so a 12-character trial code is formatted and
            // submitted at once.
            activityBinding.editCode.setText(key.code);
        }
    }

    /**
     * The picker returns null when closed without a choice. A chosen folder is saved under
     * "awax_dir_uri" before restoring, and a null or empty code leaves the field as it is.
     */
    private void onDirectorySelected(@Nullable Uri uri) {
        if (uri != null) {
            LocalStorage.put("awax_dir_uri", uri.toString());
            String code =  ((AwaxApp) getApplication()).restoreDataFromDir(uri);
            if (code != null && !code.isEmpty()) {
                activityBinding.editCode.setText(code);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void restoreKey(View view) {
        // The dialog is shown before its window attributes change; with BOTTOM gravity, wlp.y
        // lifts it from the bottom edge by the configured margin.
        Dialog restorationDialog = new Dialog(PromocodeActivity.this, R.style.RestoreKeyDialog);
        restorationDialog.setContentView(R.layout.dialog_restore_key);
        restorationDialog.show();

        Window window = restorationDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.width = getResources().getDimensionPixelSize(R.dimen.restore_dialog_width);
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.y = getResources().getDimensionPixelSize(R.dimen.restore_dialog_bottom_margin);
        wlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        window.setAttributes(wlp);

        restorationDialog.findViewById(R.id.select).setOnClickListener(v -> {
            restorationDialog.dismiss();
            // Passing null opens the folder picker with no initial location.
            launcher.launch(null);
        });
        restorationDialog.findViewById(R.id.cancel).setOnClickListener(v -> {
            restorationDialog.dismiss();
        });
        // Each drop restarts itself when it ends, so dismissing the dialog in any way stops them.
        restorationDialog.setOnDismissListener(d -> {
            for (int id : new int[]{R.id.raindrop1, R.id.raindrop2, R.id.raindrop3, R.id.raindrop4, R.id.raindrop5})
                restorationDialog.findViewById(id).animate().cancel();
        });

        // Each drop falls for 10000 to just under 13000 ms after a first delay of 0 to just under
        // 5000 ms, so the drops fall out of step; random(3000L) returning 1500 gives 11500 ms.
        animateDrop(restorationDialog.findViewById(R.id.raindrop1), random(3000L) + 10000L, random(5000L));
        animateDrop(restorationDialog.findViewById(R.id.raindrop2), random(3000L) + 10000L, random(5000L));
        animateDrop(restorationDialog.findViewById(R.id.raindrop3), random(3000L) + 10000L, random(5000L));
        animateDrop(restorationDialog.findViewById(R.id.raindrop4), random(3000L) + 10000L, random(5000L));
        animateDrop(restorationDialog.findViewById(R.id.raindrop5), random(3000L) + 10000L, random(5000L));
    }

    Random random = new Random();

    /**
     * nextFloat lies in [0, 1), so the scaled and truncated result runs from 0 up to but not
     * including max; max 0 gives 0.
     */
    private long random(long max) {
        return (long) (random.nextFloat() * max);
    }

    private void animateDrop(View view, long duration, long startDelay) {
        // Each pass moves the drop down 580 px (540f + 40L is the float 580) while fading to 0.3
        // opacity.
        ViewPropertyAnimator animator = view.animate().setStartDelay(startDelay).translationY(540f + 40L).alpha(0.3f).setDuration(duration);
        // Each pass ends by resetting the drop one measured height above its layout position at
        // full opacity, then restarts it with delay 0, so only the first fall is staggered.
        animator.withEndAction(() -> {
            view.setAlpha(1f);
            view.setTranslationY(- view.getMeasuredHeight());

            animateDrop(view, duration, 0L);
        });
        animator.start();
    }
}
