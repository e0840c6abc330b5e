/*
 * Binds the pager_tutorial_frame2 layout, whose root is a RelativeLayout, to fields for two
 * images, a Lottie animation view and two text views. A caller inflates through inflate or wraps
 * an existing root through bind, and both reach the same bind logic. That logic checks the five
 * children in a fixed order and throws a NullPointerException naming the first ID it cannot find.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.ixrolix.awax.R;

public final class PagerTutorialFrame2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgBg;

  @NonNull
  public final ImageView imgMain;

  /**
   * Resolved from R.id.lottie_cloud; the binding stores it as is and leaves playback to its users.
   */
  @NonNull
  public final LottieAnimationView lottieCloud;

  @NonNull
  public final TextView textAbout;

  @NonNull
  public final TextView textTitle;

  private PagerTutorialFrame2Binding(@NonNull RelativeLayout rootView, @NonNull ImageView imgBg,
      @NonNull ImageView imgMain, @NonNull LottieAnimationView lottieCloud,
      @NonNull TextView textAbout, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.imgBg = imgBg;
    this.imgMain = imgMain;
    this.lottieCloud = lottieCloud;
    this.textAbout = textAbout;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PagerTutorialFrame2Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached and gets no LayoutParams from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerTutorialFrame2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With parent and false, the inflater only sizes the root for that parent, and the branch
    // below does the attaching. A null parent combined with attachToParent true fails with
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.pager_tutorial_frame2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerTutorialFrame2Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null lookup breaks straight to the throw below, with id holding that view's ID. For
    // example, if img_bg, img_main and lottie_cloud are found but text_about is not, the message
    // names id/text_about and text_title is never searched.
    missingId: {
      id = R.id.img_bg;
      ImageView imgBg = ViewBindings.findChildViewById(rootView, id);
      if (imgBg == null) {
        break missingId;
      }

      id = R.id.img_main;
      ImageView imgMain = ViewBindings.findChildViewById(rootView, id);
      if (imgMain == null) {
        break missingId;
      }

      id = R.id.lottie_cloud;
      LottieAnimationView lottieCloud = ViewBindings.findChildViewById(rootView, id);
      if (lottieCloud == null) {
        break missingId;
      }

      id = R.id.text_about;
      TextView textAbout = ViewBindings.findChildViewById(rootView, id);
      if (textAbout == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The cast assumes a RelativeLayout root; any other root type throws ClassCastException
      // here.
      return new PagerTutorialFrame2Binding((RelativeLayout) rootView, imgBg, imgMain, lottieCloud,
          textAbout, textTitle);
    }
    // Runs only on a break; it resolves the numeric ID to a readable resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
