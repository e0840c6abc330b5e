/*
 * Binds the pager_tutorial_frame1 layout, whose root is a RelativeLayout, to fields for two
 * images, a Lottie animation view and two text views. Both inflate overloads end in bind, which is
 * also the entry point for an existing tree. bind looks the five children up in order and stops at
 * the first one missing, reporting it by resource name in a NullPointerException.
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

public final class PagerTutorialFrame1Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgBg;

  @NonNull
  public final ImageView imgMain;

  /**
   * Found under R.id.lottie_cloud; the binding holds the reference and does nothing with the
   * animation itself.
   */
  @NonNull
  public final LottieAnimationView lottieCloud;

  @NonNull
  public final TextView textAbout;

  @NonNull
  public final TextView textTitle;

  private PagerTutorialFrame1Binding(@NonNull RelativeLayout rootView, @NonNull ImageView imgBg,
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
  public static PagerTutorialFrame1Binding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated without a parent, so it gets no parent LayoutParams and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerTutorialFrame1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while false defers attaching to the check below.
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.pager_tutorial_frame1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerTutorialFrame1Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always names the lookup in progress, so a break leaves it on the missing view. For
    // example, if img_bg is absent, the first lookup breaks out at once and the message names
    // id/img_bg; the later views are never searched.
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

      // Every lookup above succeeded by this point; the root still has to be a RelativeLayout, or
      // the cast throws ClassCastException.
      return new PagerTutorialFrame1Binding((RelativeLayout) rootView, imgBg, imgMain, lottieCloud,
          textAbout, textTitle);
    }
    // Converts the stored ID into its package:type/entry name so the exception message can be
    // read.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
