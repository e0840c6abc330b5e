/*
 * Plays a bundled intro video, then replaces it with a four-page ViewPager, page dots and a start
 * button. A horizontal background scroller follows the pager's scrolling, and each page selection
 * shows and plays that page's Lottie animation from the adapter and fills its dot. startWorkClick
 * ends onboarding by setting the auth status and opening PromocodeActivity with this activity's
 * extras.
 */
package com.ixrolix.awax.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

import com.ixrolix.awax.LocalStorage;
import com.ixrolix.awax.R;
import com.ixrolix.awax.adapter.OnboardingAdapter;
import com.ixrolix.awax.databinding.ActivityOnboardingBinding;

public class OnboardingActivity extends AppCompatActivity {

    private ActivityOnboardingBinding activityBinding;
    private OnboardingAdapter onboardingAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityBinding = ActivityOnboardingBinding.inflate(getLayoutInflater());
        setContentView(activityBinding.getRoot());

        // The video is loaded from the raw resource through an android.resource URI and starts at
        // once; the pager and its controls appear only when it completes.
        activityBinding.videoPlayer.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.vedio2));
        activityBinding.videoPlayer.start();
        // Only the bottom system bar inset is applied as padding, which keeps the bottom controls
        // above the navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(activityBinding.relativeLayout, (view, windowInsets) -> {
            int bottomInset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            activityBinding.relativeLayout.setPadding(0, 0, 0, bottomInset);
            return windowInsets;
        });
        activityBinding.videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The adapter is attached only when the video finishes, and the dots, pager and
                // start button then take the video's place.
                setOnboardingPagerAdapter();
                activityBinding.icDot1.setVisibility(View.VISIBLE);
                activityBinding.icDot2.setVisibility(View.VISIBLE);
                activityBinding.icDot3.setVisibility(View.VISIBLE);
                activityBinding.icDot4.setVisibility(View.VISIBLE);
                activityBinding.pager.setVisibility(View.VISIBLE);
                activityBinding.videoPlayer.setVisibility(View.GONE);
                activityBinding.btnStart.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setOnboardingPagerAdapter() {
        onboardingAdapter = new OnboardingAdapter(this);
        // The width is read once, when the adapter is set; the background offsets below are
        // multiples of it, one pager width of background per page.
        int scrollWidth = activityBinding.pager.getWidth();
        // A limit of 3 keeps all four pages instantiated whichever one is current.
        activityBinding.pager.setOffscreenPageLimit(3);
        activityBinding.pager.setAdapter(onboardingAdapter);

        activityBinding.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // At rest, the background snaps to the page's multiple of scrollWidth for pages 0
                // to 2. While dragging, it follows the pager pixel for pixel: with a width of
                // 1080, position 1 and an offset of 540, it scrolls to 1620.
                if (positionOffsetPixels == 0) {
                    switch (position) {
                        case 0 -> activityBinding.scrollBg.smoothScrollTo(0, 0);
                        case 1 -> activityBinding.scrollBg.smoothScrollTo(scrollWidth, 0);
                        case 2 -> activityBinding.scrollBg.smoothScrollTo(scrollWidth * 2, 0);
                    }
                } else {
                    activityBinding.scrollBg.smoothScrollTo(scrollWidth * position + positionOffsetPixels, 0);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // All four animations are hidden first, so only the selected page's animation is
                // visible; an index outside 0 to 3 leaves them all hidden.
                onboardingAdapter.lottieView0.setVisibility(View.INVISIBLE);
                onboardingAdapter.lottieView1.setVisibility(View.INVISIBLE);
                onboardingAdapter.lottieView2.setVisibility(View.INVISIBLE);
                onboardingAdapter.lottieView3.setVisibility(View.INVISIBLE);

                switch (position) {
                    case 0 -> {
                        onboardingAdapter.lottieView0.setVisibility(View.VISIBLE);
                        onboardingAdapter.lottieView0.playAnimation();
                    }
                    case 1 -> {
                        onboardingAdapter.lottieView1.setVisibility(View.VISIBLE);
                        onboardingAdapter.lottieView1.playAnimation();
                    }
                    case 2 -> {
                        onboardingAdapter.lottieView2.setVisibility(View.VISIBLE);
                        onboardingAdapter.lottieView2.playAnimation();
                    }
                    case 3 -> {
                        onboardingAdapter.lottieView3.setVisibility(View.VISIBLE);
                        onboardingAdapter.lottieView3.playAnimation();
                    }
                }
                setTutorDotsProgressState(position);
            }
        });
    }

    /**
     * Empties all four dots and then fills the one for the given page; a page outside 0 to 3
     * leaves every dot empty.
     */
    private void setTutorDotsProgressState(int screen) {
        activityBinding.icDot1.setImageResource(R.drawable.shape_tutor_dot_empty);
        activityBinding.icDot2.setImageResource(R.drawable.shape_tutor_dot_empty);
        activityBinding.icDot3.setImageResource(R.drawable.shape_tutor_dot_empty);
        activityBinding.icDot4.setImageResource(R.drawable.shape_tutor_dot_empty);

        switch (screen) {
            case 0 -> activityBinding.icDot1.setImageResource(R.drawable.shape_tutor_dot);
            case 1 -> activityBinding.icDot2.setImageResource(R.drawable.shape_tutor_dot);
            case 2 -> activityBinding.icDot3.setImageResource(R.drawable.shape_tutor_dot);
            case 3 -> activityBinding.icDot4.setImageResource(R.drawable.shape_tutor_dot);
        }
    }

    /**
     * Sets the auth status to promocode before leaving, forwards any extras this activity was
     * started with, and finishes so that Back does not return to onboarding.
     */
    public void startWorkClick(View view) {
        LocalStorage.setAuthStatus("promocode");
        Intent intentKey = new Intent(this, PromocodeActivity.class);
        if (getIntent() != null) {
            intentKey.putExtras(getIntent());
        }
        startActivity(intentKey);
        finish();
    }
}
