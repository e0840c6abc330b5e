/*
 * Shows the license stored in LocalStorage and lets the user replace it with a new key, copy it,
 * send it by email or buy one. revertLicenseKey is the single redraw path. It reads the stored
 * license and puts the key field, its two side buttons, the expiry line and the description back
 * into the read-only state. editLicenseKey switches the field to input, LicenseCodeTextWatcher
 * masks and groups the digits and rewires the end button, and submitCode hands the 12 digits to
 * extendKey. A successful server answer is saved by applyLicense and redrawn, an error answer is
 * drawn by showKeyError, and a network failure closes the screen through showFail.
 */
package com.ixrolix.awax.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.reflect.TypeToken;
import com.ixrolix.awax.LocalStorage;
import com.ixrolix.awax.R;
import com.ixrolix.awax.databinding.ActivityLicenseBinding;
import com.ixrolix.awax.model.KeyLicenseModel;
import com.ixrolix.awax.model.KeyResponse;
import com.ixrolix.awax.model.ValidationResponse;
import com.ixrolix.awax.network.ApiClient;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LicenseActivity extends BaseActivity {

    /**
     * Uses a fixed English locale so that parsing the server's end time does not depend on the
     * device language; being static, one instance is shared by all instances of the activity.
     */
    public static final SimpleDateFormat SERVER_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /**
     * Splits the first 12 characters into three groups of four: with the replacement "$1 $2 $3",
     * "123456789012" becomes "1234 5678 9012", while a string shorter than 12 characters has no
     * match and is left unchanged.
     */
    public static final String KEY_PATTERN = "(.{4})(.{4})(.{4})";
    /**
     * Built in onCreate from the activity's language, so the month name on the expiry line is
     * localized.
     */
    private SimpleDateFormat longDateFormat;
    private View progressBar;
    private ImageView licenseStartButton;
    private ImageView licenseEndButton;
    private TextInputEditText licenseNumText;
    private TextView licenseExpireText;
    private TextView licenseDescText;
    private TextInputEditText emailEditText;
    private TextInputLayout emailInputLayout;
    private View editKeyButton;
    private View shopButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActivityLicenseBinding binding = ActivityLicenseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Pads the root by the system bar insets at the top and bottom so content stays clear of
        // the status and navigation bars; the insets are returned unconsumed for the children.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, windowInsets) -> {
            final Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, insets.top, 0, insets.bottom);
            return windowInsets;
        });
        // currentLanguage is inherited from BaseActivity; when it is null the device default
        // locale is used instead.
        Locale locale = currentLanguage == null ? Locale.getDefault() : Locale.forLanguageTag(currentLanguage);
        longDateFormat = new SimpleDateFormat("dd MMM yyyy", locale);
        progressBar = findViewById(R.id.progressBar);
        licenseStartButton = findViewById(R.id.licenseStartButton);
        licenseEndButton = findViewById(R.id.licenseEndButton);
        licenseNumText = findViewById(R.id.licenseNumberEditText);
        licenseExpireText = findViewById(R.id.expireText);
        licenseDescText = findViewById(R.id.descLicense);
        emailEditText = findViewById(R.id.emailEditText);
        emailInputLayout = findViewById(R.id.emailBarTest);
        editKeyButton = findViewById(R.id.editKeyButton);
        shopButton = findViewById(R.id.shopButton);
        // The watcher is attached before the first redraw, so the setText inside revertLicenseKey
        // already runs through it, which is why revertLicenseKey rewires the end button after
        // setting the text.
        licenseNumText.addTextChangedListener(new LicenseCodeTextWatcher(licenseNumText, licenseEndButton));
        revertLicenseKey(null);

        EmailTextWatcher emailTextWatcher = new EmailTextWatcher();
        emailEditText.addTextChangedListener(emailTextWatcher);
        editKeyButton.setOnClickListener(this::editLicenseKey);
        shopButton.setOnClickListener(this::buyLicenseClick);
    }

    @Override
    public int getAwaxTheme() {
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No key is read from the result Intent; on RESULT_OK from the shop the screen is simply
        // redrawn from LocalStorage.
        if (requestCode == PromocodeActivity.REQUEST_CODE_BUY_KEY && resultCode == RESULT_OK) {
            revertLicenseKey(null);
        }
    }

    /**
     * Puts the key field into input mode. It clears and focuses the field, shows the start button,
     * which revertLicenseKey wired to cancel back to the stored key, and turns the end button into
     * a clear action that restarts this method. Clearing the text fires LicenseCodeTextWatcher
     * with an empty Editable, which returns at once.
     */
    private void editLicenseKey(View view) {
        licenseNumText.setEnabled(true);
        licenseNumText.setText(null);
        licenseNumText.requestFocus();
        licenseStartButton.setVisibility(View.VISIBLE);
        licenseEndButton.setImageResource(R.drawable.ic_clear_white_24dp);
        licenseEndButton.setOnClickListener(this::editLicenseKey);
        // Posted so the keyboard request runs on a later pass of the UI thread's queue, after the
        // enable and focus changes above have been processed.
        licenseEndButton.post(() -> {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(licenseNumText, 0);
        });
    }

    /**
     * Copies the field text as displayed, so the clip includes the group spaces between the
     * four-digit blocks.
     */
    private void copyCodeToClipboard(View view) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("awaxLicenseCode", licenseNumText.getText());
        clipboardManager.setPrimaryClip(clipData);
        Toast copyToast = Toast.makeText(getApplicationContext(), "Скопировано", Toast.LENGTH_SHORT);
        copyToast.setGravity(Gravity.TOP | Gravity.END, 0, 0);
        copyToast.show();
    }

    /**
     * Opens a mail app through a mailto URI addressed to the trimmed email field; the subject and
     * body are URI-encoded into the query and are also set as extras.
     */
    private void sendCodeToEmail(View view) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        String subject = "AWAX Blocker license code";
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, licenseNumText.getText().toString());
        Uri data = Uri.parse("mailto:" +
                emailEditText.getText().toString().trim() +
                "?subject=" + Uri.encode(subject) +
                "&body=" + Uri.encode(licenseNumText.getText().toString())
        );
        intent.setData(data);
        startActivity(intent);
    }

    private void extendKey(String code) {
        // Sends the code asynchronously; Retrofit on Android delivers these callbacks on the main
        // thread, so they can touch views directly.
        final Call<KeyResponse> request = ApiClient.getClient().extendKey(code);
        request.enqueue(new Callback<KeyResponse>() {
            @Override
            public void onFailure(Call<KeyResponse> call, Throwable t) {
                showFail(t);
            }

            @Override
            public void onResponse(Call<KeyResponse> call, Response<KeyResponse> response) {
                // Restores the progress bar, field and buttons that submitCode hid or disabled,
                // before either branch redraws.
                progressBar.setVisibility(View.GONE);
                licenseNumText.setEnabled(true);
                licenseEndButton.setVisibility(View.VISIBLE);
                licenseStartButton.setVisibility(View.VISIBLE);
                // Success needs an HTTP 2xx status, a non-null body and the body's validation flag
                // set; any other answer goes to showKeyError with the error body.
                if (response.isSuccessful()
                        && response.body() != null
                        && response.body().validation
                ) {
                    //success
                    KeyLicenseModel updatedKey = response.body().key;
                    applyLicense(updatedKey);
                } else {
                    showKeyError(response.errorBody());
                }
            }
        });
    }

    /**
     * Logs the failure, hides the progress bar and shows a dialog whose OK button finishes the
     * activity, so the input left disabled by submitCode is not restored here.
     */
    private void showFail(Throwable t) {
        Log.e("PaymentActivity", t.getMessage(), t);
        progressBar.setVisibility(View.INVISIBLE);
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(t.getMessage())
                .setPositiveButton("Ok", (dialog, which) -> finish())
                .show();
    }

    /**
     * Reads the error body as JSON with ApiClient.GSON and shows its message as white text on red,
     * then makes the end button a clear action into editLicenseKey. Any exception, such as a body
     * that is not JSON, is only logged and leaves the screen as onResponse left it.
     */
    private void showKeyError(ResponseBody body) {
        try {
            Type type = new TypeToken<KeyResponse>() {
            }.getType();
            ValidationResponse response = ApiClient.GSON.fromJson(body.charStream(), type);
            licenseExpireText.setText(response.message);
            licenseExpireText.setTextColor(getResources().getColor(R.color.colorWhite));
            licenseExpireText.setBackgroundColor(getResources().getColor(R.color.bt_error_red));
            licenseEndButton.setImageResource(R.drawable.ic_clear_white_24dp);
            licenseEndButton.setOnClickListener(this::editLicenseKey);
        } catch (Exception e) {
            Log.e("PromocodeRequest", "onResponse: ", e);
        }
    }

    /**
     * Persists the new key first, because revertLicenseKey reads the license from LocalStorage
     * rather than taking it as an argument.
     */
    private void applyLicense(KeyLicenseModel key) {
        progressBar.setVisibility(View.INVISIBLE);
        LocalStorage.setLicense(key);
        revertLicenseKey(null);
    }

    private void revertLicenseKey(View view) {
        KeyLicenseModel license = LocalStorage.getLicense();
        // Resets the expiry colors, which undoes the white-on-red error state set by showKeyError.
        licenseExpireText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
        licenseExpireText.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));

        licenseDescText.setText(license.isUnlimited() ? getString(R.string.license_desc_unlim) : "");
        licenseDescText.setTextColor(getResources().getColor(R.color.colorWhite));
        // An unlimited license has no expiry date to show, and both the edit and shop buttons are
        // disabled for it.
        if (license.isUnlimited()) {
            licenseExpireText.setText(R.string.shop_text_unlimited);
            editKeyButton.setEnabled(false);
            shopButton.setEnabled(false);
        } else {
            try {
                // Converts the server time into the localized day, short month and year form; if
                // endTime does not parse, the expiry line is hidden instead of showing a wrong
                // date.
                String expireDate = longDateFormat.format(SERVER_DATE_FORMAT.parse(license.endTime));
                licenseExpireText.setText(getString(R.string.license_expires_in, expireDate));
            } catch (ParseException e) {
                licenseExpireText.setVisibility(View.GONE);
                Log.e("LicenseActivity", "onCreate: ", e);
            }
        }
        licenseStartButton.setOnClickListener(this::revertLicenseKey);
        // The stored code is grouped by KEY_PATTERN and also set as the hint, so it stays visible
        // as the hint when editLicenseKey clears the text.
        String licenseNum = LocalStorage.getLicense().code.replaceAll(KEY_PATTERN, "$1 $2 $3");
        licenseNumText.setTextColor(getResources().getColor(R.color.colorWhite));
        licenseNumText.setEnabled(false);
        licenseNumText.setHint(licenseNum);
        licenseNumText.setText(licenseNum);
        // Must follow setText: that call fires LicenseCodeTextWatcher, which sets the end button's
        // icon and click action itself, and this line and the icon line below put the copy action
        // back.
        licenseEndButton.setOnClickListener(this::copyCodeToClipboard);
        licenseStartButton.setVisibility(View.GONE);
        licenseEndButton.setImageResource(R.drawable.ic_content_copy_white_24dp);

        // Replaces the text set earlier from isUnlimited alone. The order of priority is trial,
        // then unlimited, then the duration unit; a type other than day, month or year leaves the
        // description empty. The plural form is picked by duration, so a duration of 3 with type
        // month selects the month plural for 3.
        String text = "";
        if (license.trial) {
            text = getResources().getString(R.string.license_desc_trial);
        } else if (license.isUnlimited()) {
            text = getResources().getString(R.string.license_desc_unlim);
        } else if ("day".equalsIgnoreCase(license.type)) {
            text = getResources().getQuantityString(R.plurals.license_desc_day, license.duration, license.duration);
        } else if ("month".equalsIgnoreCase(license.type)) {
            text = getResources().getQuantityString(R.plurals.license_desc_month, license.duration, license.duration);
        } else if ("year".equalsIgnoreCase(license.type)) {
            text = getResources().getQuantityString(R.plurals.license_desc_year, license.duration, license.duration);
        }
        licenseDescText.setText(text);
    }

    /**
     * Opens the shop for a result with a boolean flag extra; its answer arrives in
     * onActivityResult under PromocodeActivity.REQUEST_CODE_BUY_KEY.
     */
    public void buyLicenseClick(View view) {
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("return key and finish", true);
        startActivityForResult(intent, PromocodeActivity.REQUEST_CODE_BUY_KEY);
    }

    /**
     * Reached through the end button once the watcher has counted 12 digits. The text then reads
     * like "1234 5678 9012", and removing the spaces leaves the 12 digits for extendKey. If
     * getText returns null, nothing happens.
     */
    private void submitCode(View v) {
        Editable text = licenseNumText.getText();
        if (text == null) return;
        // Hides both buttons and locks the field while the request runs; onResponse undoes this.
        licenseStartButton.setVisibility(View.GONE);
        licenseEndButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        licenseNumText.setEnabled(false);
        extendKey(text.toString().replaceAll(" ", ""));
    }

    /**
     * The email field's end icon is bright and sends the code only while the field has text; when
     * it is empty the icon is dimmed and its click action is removed.
     */
    public class EmailTextWatcher implements TextWatcher {

        private EmailTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int colorRes = s.length() > 0
                    ? R.color.colorWhite
                    : R.color.colorWhiteRipple;
            emailInputLayout.setEndIconTintList(ColorStateList.valueOf(getResources().getColor(colorRes)));

            emailInputLayout.setEndIconOnClickListener(s.length() > 0
                    ? LicenseActivity.this::sendCodeToEmail
                    : null
            );

        }
    }

    /**
     * Keeps the key field as up to 12 digits, padded with bullets to 12 characters and grouped by
     * fours, and switches the end button between submit and clear.
     */
    public class LicenseCodeTextWatcher implements TextWatcher {
        String TAG = "LicenseCodeTextWatcher";
        TextInputEditText licenseNumText;
        ImageView licenseEndButton;

        public LicenseCodeTextWatcher(TextInputEditText licenseNumText, ImageView licenseEndButton) {
            this.licenseNumText = licenseNumText;
            this.licenseEndButton = licenseEndButton;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d(TAG, "beforeTextChanged");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d(TAG, "onTextChanged");
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d(TAG, "afterTextChanged");
            // An empty field is left alone, so clearing the text does not refill it with bullets.
            if (s == null || s.length() == 0) return;
            // Every non-digit is removed, including the bullets and spaces this watcher inserted
            // on earlier passes, so each pass starts from the bare digits.
            String inputCode = s.toString().replaceAll("[^\\d]", "");
            // If only non-digits were left, for example bullets after the last digit was deleted,
            // the field is emptied with the watcher detached so that this change does not re-enter
            // the method.
            if (inputCode.length() == 0) {
                licenseNumText.removeTextChangedListener(this);
                licenseNumText.setText(null);
                licenseNumText.setSelection(0);
                licenseNumText.addTextChangedListener(this);
                return;
            }
            // Digits beyond 12 are dropped and the rest are padded with bullets to 12 characters,
            // so typing five digits gives "12345" plus seven bullets, formatted as "1234 5•••
            // ••••".
            String code = inputCode.substring(0, Math.min(inputCode.length(), 12));
            String mask = "\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022".substring(code.length());
            String result = code + mask;
            String formatedCode = result.replaceAll(KEY_PATTERN, "$1 $2 $3");
            // The watcher is detached around its own setText and setSelection; otherwise the
            // change would call afterTextChanged again.
            licenseNumText.removeTextChangedListener(this);
            licenseNumText.setText(formatedCode);
            // cursor after the last entered digit, counting the inserted group spaces
            int pos = code.length() < 5 ? code.length() : (code.length() < 9 ? code.length() + 1 : code.length() + 2);
            // For five digits pos is 6, just after the 5 in "1234 5••• ••••"; for twelve digits it
            // is 14, the end of "1234 5678 9012".
            licenseNumText.setSelection(pos);
            licenseNumText.addTextChangedListener(this);

            // With all 12 digits the end button becomes a done action that calls submitCode; with
            // fewer it is a clear action into editLicenseKey.
            boolean codeEntered = code.length() == 12;
            licenseEndButton.setImageResource(codeEntered ? R.drawable.ic_done_white_24dp : R.drawable.ic_clear_white_24dp);
            licenseEndButton.setOnClickListener(codeEntered ? LicenseActivity.this::submitCode : LicenseActivity.this::editLicenseKey);
        }
    }
}
