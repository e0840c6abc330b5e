/*
 * Gives typed access to the views of the alert_app_updated layout, whose root must be a
 * RelativeLayout. Both inflate overloads build the view tree and hand its root to bind, which
 * looks up one button, one image and three text views by id and throws if any is absent, so every
 * instance holds all five views.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrolix.awax.R;

public final class AlertAppUpdatedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final ImageView icUpdate;

  @NonNull
  public final TextView listImprove;

  @NonNull
  public final TextView textImprove;

  @NonNull
  public final TextView textVersion;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded.
   */
  private AlertAppUpdatedBinding(@NonNull RelativeLayout rootView, @NonNull Button btnOk,
      @NonNull ImageView icUpdate, @NonNull TextView listImprove, @NonNull TextView textImprove,
      @NonNull TextView textVersion) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.icUpdate = icUpdate;
    this.listImprove = listImprove;
    this.textImprove = textImprove;
    this.textVersion = textVersion;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertAppUpdatedBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertAppUpdatedBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes LayoutInflater return the layout's own root instead of the parent, which
    // bind needs; a non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.alert_app_updated, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, so that case needs a non-null parent or this call
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertAppUpdatedBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups run in a fixed order and stop at the first miss; success returns from inside the
    // block, so the code after it runs only on failure.
    missingId: {
      id = R.id.btn_ok;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.ic_update;
      ImageView icUpdate = ViewBindings.findChildViewById(rootView, id);
      if (icUpdate == null) {
        break missingId;
      }

      id = R.id.list_improve;
      TextView listImprove = ViewBindings.findChildViewById(rootView, id);
      if (listImprove == null) {
        break missingId;
      }

      id = R.id.text_improve;
      TextView textImprove = ViewBindings.findChildViewById(rootView, id);
      if (textImprove == null) {
        break missingId;
      }

      id = R.id.text_version;
      TextView textVersion = ViewBindings.findChildViewById(rootView, id);
      if (textVersion == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a RelativeLayout.
      return new AlertAppUpdatedBinding((RelativeLayout) rootView, btnOk, icUpdate, listImprove,
          textImprove, textVersion);
    }
    // id still holds the failed lookup's id, e.g. R.id.text_improve when only that view is
    // missing, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
