/*
 * Supplies four fixed onboarding pages to a ViewPager, inflating one tutorial layout per position
 * and adding it to the pager's container. Each page's Lottie view is stored in a public field by
 * position, so outside code can start or stop that page's animation once the page exists. A field
 * stays null until its page is first created, and it keeps the last view even after that page is
 * destroyed.
 */
package com.ixrolix.awax.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.ixrolix.awax.R;

public class OnboardingAdapter extends PagerAdapter {

    private Context context;

    public LottieAnimationView lottieView0;
    public LottieAnimationView lottieView1;
    public LottieAnimationView lottieView2;
    public LottieAnimationView lottieView3;

    public OnboardingAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Must match the cases in instantiateItem; any position outside 0 to 3 would leave the
        // view null.
        return 4;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = null;

        switch (position) {
            case 0:
                view = View.inflate(context, R.layout.pager_tutorial_frame0, null);
                lottieView0 = view.findViewById(R.id.lottie_cloud);

                break;
            case 1:
                view  = View.inflate(context, R.layout.pager_tutorial_frame1, null);
                lottieView1 = view.findViewById(R.id.lottie_cloud);

                break;
            case 2:
                view = View.inflate(context, R.layout.pager_tutorial_frame2, null);
                lottieView2 = view.findViewById(R.id.lottie_cloud);

                break;

            case 3:
                view = View.inflate(context, R.layout.pager_tutorial_frame3, null);
                lottieView3 = view.findViewById(R.id.lottie_cloud);

                break;
        }

        // The pager expects instantiateItem to add the page to the container itself; destroyItem
        // undoes this.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }
}
