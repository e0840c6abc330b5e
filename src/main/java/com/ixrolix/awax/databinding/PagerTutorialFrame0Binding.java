/*
 * Binds the pager_tutorial_frame0 layout, whose root is a RelativeLayout, to fields for two
 * images, a Lottie animation view and two text views. inflate creates the tree and hands its root
 * to bind, and bind can also wrap a tree inflated elsewhere. bind resolves the five children by ID
 * in order and throws a NullPointerException that names the first one absent.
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

public final class PagerTutorialFrame0Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgBg;

  @NonNull
  public final ImageView imgMain;

  /**
   * Looked up under R.id.lottie_cloud; the binding only stores the reference and neither
   * configures nor starts the animation.
   */
  @NonNull
  public final LottieAnimationView lottieCloud;

  @NonNull
  public final TextView textAbout;

  @NonNull
  public final TextView textTitle;

  private PagerTutorialFrame0Binding(@NonNull RelativeLayout rootView, @NonNull ImageView imgBg,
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
  public static PagerTutorialFrame0Binding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root is neither attached nor given LayoutParams from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerTutorialFrame0Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only for layout params, and attaching waits for the next step.
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.pager_tutorial_frame0, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerTutorialFrame0Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The block exits through break on the first null lookup and leaves id set to that view's ID.
    // For example, with img_bg and img_main present but lottie_cloud absent, id is
    // R.id.lottie_cloud and the message ends in id/lottie_cloud.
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

      // The unchecked cast means a root of another type throws ClassCastException, even after all
      // five lookups succeed.
      return new PagerTutorialFrame0Binding((RelativeLayout) rootView, imgBg, imgMain, lottieCloud,
          textAbout, textTitle);
    }
    // Runs only after a break; it maps the stored numeric ID back to its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
