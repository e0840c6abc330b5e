/*
 * Gives typed access to the views of the alert_main_screen_tutorial layout, whose root must be a
 * RelativeLayout. The inflate overloads create the tree and pass its root to bind, which resolves
 * eight views by id in a fixed order and either builds the binding or throws naming the first view
 * it could not find. The view references are final and set once in the private constructor, so a
 * binding never holds a partial set.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrolix.awax.R;

public final class AlertMainScreenTutorialBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ImageView btnTutorStart;

  /**
   * Typed only as View, so callers get no widget-specific methods from it.
   */
  @NonNull
  public final View center;

  /**
   * A nested RelativeLayout found by id under the root, distinct from rootView itself.
   */
  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final FrameLayout frameBg;

  @NonNull
  public final TextView textBody;

  @NonNull
  public final TextView textPressBtn;

  @NonNull
  public final TextView textTitle;

  private AlertMainScreenTutorialBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView btnClose, @NonNull ImageView btnTutorStart, @NonNull View center,
      @NonNull RelativeLayout content, @NonNull FrameLayout frameBg, @NonNull TextView textBody,
      @NonNull TextView textPressBtn, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnTutorStart = btnTutorStart;
    this.center = center;
    this.content = content;
    this.frameBg = frameBg;
    this.textBody = textBody;
    this.textPressBtn = textPressBtn;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertMainScreenTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the result is unattached and has no parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertMainScreenTutorialBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root rather than the parent, so bind receives the
    // view it expects.
    View root = inflater.inflate(R.layout.alert_main_screen_tutorial, parent, false);
    if (attachToParent) {
      // Needs a non-null parent; with attachToParent true and parent null this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertMainScreenTutorialBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each lookup searches under rootView and yields null when nothing has the id. The first null
    // breaks out to the throw below, so later views go unchecked. For example, if both content and
    // text_title are missing, only content is reported.
    missingId: {
      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_tutor_start;
      ImageView btnTutorStart = ViewBindings.findChildViewById(rootView, id);
      if (btnTutorStart == null) {
        break missingId;
      }

      id = R.id.center;
      View center = ViewBindings.findChildViewById(rootView, id);
      if (center == null) {
        break missingId;
      }

      id = R.id.content;
      RelativeLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.frame_bg;
      FrameLayout frameBg = ViewBindings.findChildViewById(rootView, id);
      if (frameBg == null) {
        break missingId;
      }

      id = R.id.text_body;
      TextView textBody = ViewBindings.findChildViewById(rootView, id);
      if (textBody == null) {
        break missingId;
      }

      id = R.id.text_press_btn;
      TextView textPressBtn = ViewBindings.findChildViewById(rootView, id);
      if (textPressBtn == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The cast fails with ClassCastException unless the inflated root is a RelativeLayout.
      return new AlertMainScreenTutorialBinding((RelativeLayout) rootView, btnClose, btnTutorStart,
          center, content, frameBg, textBody, textPressBtn, textTitle);
    }
    // Turns the id left from the last attempted lookup into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
