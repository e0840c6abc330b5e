/*
 * Wraps an inflated activity_onboarding layout whose root must be a ConstraintLayout, giving
 * direct references to its start button, dot panel, four dot images, pager, scrolling background
 * and video view. Callers get an instance either from inflate, which inflates the layout and then
 * calls bind, or from bind on an existing view. bind finds every child by id before it constructs
 * anything, so every public field is non-null for the life of the object.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.ixrolix.awax.R;

public final class ActivityOnboardingBinding implements ViewBinding {
  /**
   * The view handed to bind. getRoot returns it, and it is the same object as relativeLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnStart;

  @NonNull
  public final LinearLayout dotsPanel;

  @NonNull
  public final ImageView icDot1;

  @NonNull
  public final ImageView icDot2;

  @NonNull
  public final ImageView icDot3;

  @NonNull
  public final ImageView icDot4;

  @NonNull
  public final ViewPager pager;

  /**
   * Not looked up by id: bind stores the root view itself here, so this field and getRoot refer to
   * one ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout relativeLayout;

  @NonNull
  public final HorizontalScrollView scrollBg;

  @NonNull
  public final VideoView videoPlayer;

  private ActivityOnboardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnStart, @NonNull LinearLayout dotsPanel, @NonNull ImageView icDot1,
      @NonNull ImageView icDot2, @NonNull ImageView icDot3, @NonNull ImageView icDot4,
      @NonNull ViewPager pager, @NonNull ConstraintLayout relativeLayout,
      @NonNull HorizontalScrollView scrollBg, @NonNull VideoView videoPlayer) {
    this.rootView = rootView;
    this.btnStart = btnStart;
    this.dotsPanel = dotsPanel;
    this.icDot1 = icDot1;
    this.icDot2 = icDot2;
    this.icDot3 = icDot3;
    this.icDot4 = icDot4;
    this.pager = pager;
    this.relativeLayout = relativeLayout;
    this.scrollBg = scrollBg;
    this.videoPlayer = videoPlayer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's layout_* attributes have no parent to resolve against
    // until the caller places the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view, so root is always the inflated layout and not the
    // parent that an attaching inflate would return. The view is added below only when asked, and
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboardingBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    // A break leaves this block with id still holding the lookup that failed. For example, if
    // ic_dot_3 is absent, the first five lookups pass, id is R.id.ic_dot_3 at the break, and the
    // exception names a resource ending in id/ic_dot_3.
    missingId: {
      id = R.id.btn_start;
      MaterialButton btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.dotsPanel;
      LinearLayout dotsPanel = ViewBindings.findChildViewById(rootView, id);
      if (dotsPanel == null) {
        break missingId;
      }

      id = R.id.ic_dot_1;
      ImageView icDot1 = ViewBindings.findChildViewById(rootView, id);
      if (icDot1 == null) {
        break missingId;
      }

      id = R.id.ic_dot_2;
      ImageView icDot2 = ViewBindings.findChildViewById(rootView, id);
      if (icDot2 == null) {
        break missingId;
      }

      id = R.id.ic_dot_3;
      ImageView icDot3 = ViewBindings.findChildViewById(rootView, id);
      if (icDot3 == null) {
        break missingId;
      }

      id = R.id.ic_dot_4;
      ImageView icDot4 = ViewBindings.findChildViewById(rootView, id);
      if (icDot4 == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a ConstraintLayout. It runs after
      // the pager lookup, so a missing earlier child is reported first.
      ConstraintLayout relativeLayout = (ConstraintLayout) rootView;

      id = R.id.scroll_bg;
      HorizontalScrollView scrollBg = ViewBindings.findChildViewById(rootView, id);
      if (scrollBg == null) {
        break missingId;
      }

      id = R.id.video_player;
      VideoView videoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayer == null) {
        break missingId;
      }

      return new ActivityOnboardingBinding((ConstraintLayout) rootView, btnStart, dotsPanel, icDot1,
          icDot2, icDot3, icDot4, pager, relativeLayout, scrollBg, videoPlayer);
    }
    // Turns the numeric id back into its resource name, so the message shows which view was
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
