/*
 * Base for the app's activities. onCreate caches two colors, picks a dark or light theme depending
 * on whether AwaxBlocker reports started, and applies the stored app language if there is one.
 * onResume compares the language captured at creation with the one now in LocalStorage, and
 * recreates the activity when they differ. Helpers set light or dark system-bar icons through the
 * window's insets controller.
 */
package com.ixrolix.awax.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.dalrano.vpn.AwaxBlocker;
import com.ixrolix.awax.LocalStorage;
import com.ixrolix.awax.R;
import com.ixrolix.awax.Utils;

public class BaseActivity extends AppCompatActivity {

    /**
     * Language read from LocalStorage in onCreate; null means none was stored, and onResume
     * compares against this value.
     */
    String currentLanguage;

    int colorBgDarkTheme;
    int colorWhite;

    public void createToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public WindowInsetsControllerCompat getInsetsController() {
        return WindowCompat.getInsetsController(
                getWindow(),
                getWindow().getDecorView()
        );
    }

    public int getAwaxTheme() {
        int theme;
        if (AwaxBlocker.isStarted()) {
            theme = R.style.AppThemeDark;
        } else {
            theme = R.style.AppThemeLight;
        }
        return theme;
    }

    public void setStatusBarThemeRuntime(boolean darkStatusBar) {
        WindowInsetsControllerCompat insetsController = getInsetsController();
        // The controller's flag means "the bar background is light", so the request is negated: a
        // dark bar (true) sets it to false.
        insetsController.setAppearanceLightStatusBars(!darkStatusBar);
    }

    public void setNavigationsBarThemeRuntime(boolean darkNavigationBar) {
        WindowInsetsControllerCompat insetsController = getInsetsController();
        insetsController.setAppearanceLightNavigationBars(!darkNavigationBar);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.colorBgDarkTheme = ContextCompat.getColor(this, R.color.colorBgDarkTheme);
        this.colorWhite = ContextCompat.getColor(this, R.color.colorWhite);

        var theme = getAwaxTheme();
        if (0 != theme) {
            setTheme(theme);
        }



        this.currentLanguage = LocalStorage.getAppLanguage();
        if (this.currentLanguage != null) {
            Utils.applyCustomLocale(LocalStorage.getAppLanguage(), this);
        }

    }

    @Override
    public void onResume() {

        super.onResume();
        // Recreate the activity when the app language changed since it was created
        if ((this.currentLanguage == null) && (LocalStorage.getAppLanguage() != null)) {
            recreate();
            return;
        }

        // Covers a switch between two stored languages, e.g. created with "en" and now "de", and a
        // language since cleared, since equals(null) is false; two nulls fall through without
        // recreating.
        if ((this.currentLanguage != null) && (!this.currentLanguage.equals(LocalStorage.getAppLanguage()))) {
            recreate();
        }

    }

    public void backClick(View v) {
        finish();
    }

}
