/*
 * Shows the referral screen from its view-binding layout; the back action just finishes the
 * activity.
 */
package com.ixrolix.awax.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.ixrolix.awax.databinding.ActivityReferralBinding;

public class ReferralActivity extends BaseActivity {

    private ActivityReferralBinding activityBinding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityBinding = ActivityReferralBinding.inflate(getLayoutInflater());
        setContentView(activityBinding.getRoot());

    }

    @Override
    public void backClick(View view) {
        finish();
    }
}
