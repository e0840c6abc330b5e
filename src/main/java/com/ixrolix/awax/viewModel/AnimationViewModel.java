/*
 * Builds rotation animations for one ImageView: a spin-and-settle on start, a reverse
 * spin-and-settle on stop, and a small wobble for a tutorial button. The start and stop sets are
 * built on first request, kept in the ViewModel and pointed at the passed view on each call. The
 * wobble set is built anew each time. Every set plays its steps one after another and ends at 360
 * degrees.
 */
package com.ixrolix.awax.viewModel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.widget.ImageView;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class AnimationViewModel extends ViewModel {

    /**
     * Both stay null until their getter first runs, then hold the same set for the life of the
     * ViewModel.
     */
    private AnimatorSet animatorStartSet, animatorStopSet;

    public AnimatorSet getStartAnimatorSet(ImageView rotatingImage) {
        if (animatorStartSet == null) {
            ArrayList<Animator> listObjectAnimator = new ArrayList<>();

            // The spin ends at 740 degrees, which shows the same angle as 380 (740 - 720 = 20 =
            // 380 - 360), so the next step starts with no visible jump; the whole set runs 700 +
            // 600 + 500 + 500 = 2300 ms.
            listObjectAnimator.add(ObjectAnimator.ofFloat(rotatingImage,
                    "rotation",
                    0.0f, 740.0f).setDuration(700));

            listObjectAnimator.add(ObjectAnimator.ofFloat(rotatingImage,
                    "rotation",
                    380.0f, 355.0f).setDuration(600));

            listObjectAnimator.add(ObjectAnimator.ofFloat(rotatingImage,
                    "rotation",
                    355.0f, 365.0f).setDuration(500));

            listObjectAnimator.add(ObjectAnimator.ofFloat(rotatingImage,
                    "rotation",
                    365.0f, 360.0f).setDuration(500));

            animatorStartSet = new AnimatorSet();
            animatorStartSet.playSequentially(listObjectAnimator);
        }
        // The set outlives the activity, so it is pointed at the image view of the current one.
        animatorStartSet.setTarget(rotatingImage);
        return animatorStartSet;
    }

    public AnimatorSet getStopAnimatorSet(ImageView rotatingImage) {
        if (animatorStopSet == null) {
            ArrayList<Animator> listObjectAnimator = new ArrayList<>();

            // The backward spin to -740 matches 340 on screen (-740 + 720 = -20, and -20 + 360 =
            // 340), where the next step picks up; the whole set runs 1100 + 600 + 500 + 500 = 2700
            // ms.
            listObjectAnimator.add(ObjectAnimator.ofFloat(rotatingImage,
                    "rotation",
                    0.0f, -740.0f).setDuration(1100));

            listObjectAnimator.add(ObjectAnimator.ofFloat(rotatingImage,
                    "rotation",
                    340.0f, 365.0f).setDuration(600));

            listObjectAnimator.add(ObjectAnimator.ofFloat(rotatingImage,
                    "rotation",
                    365.0f, 355.0f).setDuration(500));

            listObjectAnimator.add(ObjectAnimator.ofFloat(rotatingImage,
                    "rotation",
                    355.0f, 360.0f).setDuration(500));

            animatorStopSet = new AnimatorSet();
            animatorStopSet.playSequentially(listObjectAnimator);
        }
        animatorStopSet.setTarget(rotatingImage);
        return animatorStopSet;
    }

    /**
     * Returns a new set on each call, bound to the given view when built, with no caching or
     * setTarget; it swings 360 to 350 to 365 to 355 and back to 360 over 2600 ms.
     */
    public AnimatorSet getTutorBtnAnimatorSet(ImageView rotatingImage) {
        ArrayList<Animator> listObjectAnimator = new ArrayList<>();

        listObjectAnimator.add(ObjectAnimator.ofFloat(rotatingImage,
                "rotation",
                360.0f, 350.0f).setDuration(800));

        listObjectAnimator.add(ObjectAnimator.ofFloat(rotatingImage,
                "rotation",
                350.0f, 365.0f).setDuration(700));

        listObjectAnimator.add(ObjectAnimator.ofFloat(rotatingImage,
                "rotation",
                365.0f, 355.0f).setDuration(600));

        listObjectAnimator.add(ObjectAnimator.ofFloat(rotatingImage,
                "rotation",
                355.0f, 360.0f).setDuration(500));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(listObjectAnimator);

        return animatorSet;
    }
}
