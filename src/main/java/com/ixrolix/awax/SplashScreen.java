/*
 * Start-up screen that routes straight to the next activity according to the stored auth status,
 * then closes itself.
 */
package com.ixrolix.awax;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ixrolix.awax.activity.MainScreenActivity;
import com.ixrolix.awax.activity.OnboardingActivity;
import com.ixrolix.awax.activity.PromocodeActivity;
import com.ixrolix.awax.viewModel.PromocodeViewModel;

import java.util.Calendar;

public class SplashScreen extends AppCompatActivity
{
    public static final String               AUTH_STATUS_COMPLETE   = "complete";
    public static final String               AUTH_STATUS_NEW_USER   = "new";
    public static final String               AUTH_STATUS_ONBOARDING = "onboarding";
    public static final String               AUTH_STATUS_PROMOCODE  = "promocode";
    private             PromocodeViewModel   viewModel;

    /**
     * Onboarding, promocode and complete each open their own screen. New and unrecognised statuses
     * both open onboarding and also record the current time as the app's last update.
     */
    private void handleAuthState(@NonNull String authStatus)
    {
        Intent intent;
        switch (authStatus)
        {
            case AUTH_STATUS_ONBOARDING:
                intent = new Intent(this,
                                           OnboardingActivity.class);
                break;
            case AUTH_STATUS_PROMOCODE:
                intent = new Intent(this,
                                           PromocodeActivity.class);
                break;
            case AUTH_STATUS_COMPLETE:
                intent = new Intent(this,
                                           MainScreenActivity.class);
                break;
            // This case has no body, so it falls through to the default branch.
            case AUTH_STATUS_NEW_USER:

            default:
                intent = new Intent(this, OnboardingActivity.class);
                LocalStorage.setAppLastUpdate(Calendar.getInstance().getTime());
        }
        // Copies the extras of the intent that started this screen, so they reach the chosen
        // activity.
        intent.putExtras(getIntent());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // finish takes the splash off the back stack, so Back from the next screen does not return
        // to it.
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A user with no stored status is treated as new.
        final String userAuthStatus = LocalStorage.getAuthStatus(AUTH_STATUS_NEW_USER);
        handleAuthState(userAuthStatus);
    }
}
