/*
 * Holds typed, non-null references to sixteen child views of the activity_promocode layout and its
 * RelativeLayout root, so callers need no lookups of their own. Either inflate overload builds the
 * view tree, optionally adds it to a parent, and hands it to bind. bind finds each child by id in
 * alphabetical order of id name and calls the private constructor only after all sixteen are
 * found. When a view is missing it throws a NullPointerException naming that id, so no binding
 * object ever exists with a null field.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.ixrolix.awax.R;

public final class ActivityPromocodeBinding implements ViewBinding {
  /**
   * Same object that was passed to bind, cast to RelativeLayout, so a layout whose root is another
   * view class fails in bind with a ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView alertPromocodeMsg;

  @NonNull
  public final LinearLayout buttonsPanel;

  @NonNull
  public final View divider;

  @NonNull
  public final TextInputEditText editCode;

  @NonNull
  public final FrameLayout frameCode;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final LottieAnimationView lottieCloud;

  @NonNull
  public final TextView notificationText;

  @NonNull
  public final ProgressBar progressRequest;

  @NonNull
  public final ImageView qrButton;

  @NonNull
  public final TextView restoreKeyButton;

  @NonNull
  public final LinearLayout restoreKeyPanel;

  @NonNull
  public final MaterialButton shopButton;

  @NonNull
  public final ImageView supportButton;

  @NonNull
  public final TextView titleAddKey;

  @NonNull
  public final MaterialButton trialButton;

  /**
   * Private so instances come only from bind, which null-checks every argument first; the
   * constructor itself copies the references without any check.
   */
  private ActivityPromocodeBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView alertPromocodeMsg, @NonNull LinearLayout buttonsPanel,
      @NonNull View divider, @NonNull TextInputEditText editCode, @NonNull FrameLayout frameCode,
      @NonNull ImageView imgLogo, @NonNull LottieAnimationView lottieCloud,
      @NonNull TextView notificationText, @NonNull ProgressBar progressRequest,
      @NonNull ImageView qrButton, @NonNull TextView restoreKeyButton,
      @NonNull LinearLayout restoreKeyPanel, @NonNull MaterialButton shopButton,
      @NonNull ImageView supportButton, @NonNull TextView titleAddKey,
      @NonNull MaterialButton trialButton) {
    this.rootView = rootView;
    this.alertPromocodeMsg = alertPromocodeMsg;
    this.buttonsPanel = buttonsPanel;
    this.divider = divider;
    this.editCode = editCode;
    this.frameCode = frameCode;
    this.imgLogo = imgLogo;
    this.lottieCloud = lottieCloud;
    this.notificationText = notificationText;
    this.progressRequest = progressRequest;
    this.qrButton = qrButton;
    this.restoreKeyButton = restoreKeyButton;
    this.restoreKeyPanel = restoreKeyPanel;
    this.shopButton = shopButton;
    this.supportButton = supportButton;
    this.titleAddKey = titleAddKey;
    this.trialButton = trialButton;
  }

  /**
   * Narrows the ViewBinding return type to RelativeLayout so callers can use its methods without a
   * cast; every call returns the same object.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false); with no parent, the root's layout_width and
   * layout_height attributes are not turned into LayoutParams.
   */
  @NonNull
  public static ActivityPromocodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; when it is true, parent is dereferenced
   * by addView.
   */
  @NonNull
  public static ActivityPromocodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attaching, because inflate would otherwise return the
    // parent rather than the layout root, and bind would search the wrong tree; parent is passed
    // only so the inflater can build LayoutParams for the root.
    View root = inflater.inflate(R.layout.activity_promocode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a lookup fails the root has already been added to parent when
    // the exception is thrown.
    return bind(root);
  }

  /**
   * Precondition: rootView must be a view tree with all sixteen ids and a RelativeLayout root.
   * Lookups run in a fixed order, so when several ids are missing only the first is reported; for
   * example, alert_promocode_msg is reported before buttonsPanel.
   */
  @NonNull
  public static ActivityPromocodeBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.alert_promocode_msg;
      // The type argument of findChildViewById is inferred from this local, so a view with this id
      // that is not a TextView throws ClassCastException at this assignment instead of giving
      // null.
      TextView alertPromocodeMsg = ViewBindings.findChildViewById(rootView, id);
      if (alertPromocodeMsg == null) {
        break missingId;
      }

      id = R.id.buttonsPanel;
      LinearLayout buttonsPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonsPanel == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.edit_code;
      TextInputEditText editCode = ViewBindings.findChildViewById(rootView, id);
      if (editCode == null) {
        break missingId;
      }

      id = R.id.frame_code;
      FrameLayout frameCode = ViewBindings.findChildViewById(rootView, id);
      if (frameCode == null) {
        break missingId;
      }

      id = R.id.img_logo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.lottie_cloud;
      LottieAnimationView lottieCloud = ViewBindings.findChildViewById(rootView, id);
      if (lottieCloud == null) {
        break missingId;
      }

      id = R.id.notificationText;
      TextView notificationText = ViewBindings.findChildViewById(rootView, id);
      if (notificationText == null) {
        break missingId;
      }

      id = R.id.progress_request;
      ProgressBar progressRequest = ViewBindings.findChildViewById(rootView, id);
      if (progressRequest == null) {
        break missingId;
      }

      id = R.id.qrButton;
      ImageView qrButton = ViewBindings.findChildViewById(rootView, id);
      if (qrButton == null) {
        break missingId;
      }

      id = R.id.restoreKeyButton;
      TextView restoreKeyButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreKeyButton == null) {
        break missingId;
      }

      id = R.id.restoreKeyPanel;
      LinearLayout restoreKeyPanel = ViewBindings.findChildViewById(rootView, id);
      if (restoreKeyPanel == null) {
        break missingId;
      }

      id = R.id.shopButton;
      MaterialButton shopButton = ViewBindings.findChildViewById(rootView, id);
      if (shopButton == null) {
        break missingId;
      }

      id = R.id.supportButton;
      ImageView supportButton = ViewBindings.findChildViewById(rootView, id);
      if (supportButton == null) {
        break missingId;
      }

      id = R.id.title_add_key;
      TextView titleAddKey = ViewBindings.findChildViewById(rootView, id);
      if (titleAddKey == null) {
        break missingId;
      }

      id = R.id.trialButton;
      MaterialButton trialButton = ViewBindings.findChildViewById(rootView, id);
      if (trialButton == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeed; the RelativeLayout cast of the root is
      // checked only now, after every child was found.
      return new ActivityPromocodeBinding((RelativeLayout) rootView, alertPromocodeMsg,
          buttonsPanel, divider, editCode, frameCode, imgLogo, lottieCloud, notificationText,
          progressRequest, qrButton, restoreKeyButton, restoreKeyPanel, shopButton, supportButton,
          titleAddKey, trialButton);
    }
    // id still holds the value set just before the failing lookup. For example, if edit_code is
    // absent, the three earlier lookups succeed, id is R.id.edit_code, and the name has the form
    // package:id/edit_code. getResourceName throws Resources.NotFoundException for an id these
    // resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null keeps the @NonNull contract of bind and of both inflate
    // overloads.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
