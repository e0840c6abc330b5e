/*
 * Binds the pager_tutorial_frame3 layout, whose root is a RelativeLayout, to fields for one image,
 * a Lottie animation view and two text views. Unlike the other tutorial frames shown, it has no
 * img_bg field. inflate creates the tree and passes its root to bind, which checks the four
 * children in order and throws a NullPointerException naming the first one missing.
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

public final class PagerTutorialFrame3Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgMain;

  /**
   * Stored from R.id.lottie_cloud; the binding does not touch the animation.
   */
  @NonNull
  public final LottieAnimationView lottieCloud;

  @NonNull
  public final TextView textAbout;

  @NonNull
  public final TextView textTitle;

  private PagerTutorialFrame3Binding(@NonNull RelativeLayout rootView, @NonNull ImageView imgMain,
      @NonNull LottieAnimationView lottieCloud, @NonNull TextView textAbout,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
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
  public static PagerTutorialFrame3Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so there are no parent LayoutParams and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerTutorialFrame3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params, and attaching is left to the check below.
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.pager_tutorial_frame3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerTutorialFrame3Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the current lookup, so a break leaves it on the missing view. For example, with
    // img_main present but lottie_cloud absent, the message ends in id/lottie_cloud.
    missingId: {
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

      // Every lookup succeeded by this point; a root that is not a RelativeLayout still throws
      // ClassCastException at this cast.
      return new PagerTutorialFrame3Binding((RelativeLayout) rootView, imgMain, lottieCloud,
          textAbout, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
