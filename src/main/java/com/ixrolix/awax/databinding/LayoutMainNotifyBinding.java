/*
 * Binds the main notification panel layout, a FrameLayout root holding left, right and top border
 * pieces, an icon, a title text and an action button. The inflate overloads create the view and
 * pass it to bind. bind looks up nine children in order and stops at the first one absent, naming
 * it in a NullPointerException. The root itself is exposed twice, through getRoot and through
 * regularRoot, which are the same object.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.ixrolix.awax.R;

public final class LayoutMainNotifyBinding implements ViewBinding {
  /**
   * Identical to regularRoot. Both refer to the view given to bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final ImageView borderLeft;

  @NonNull
  public final ImageView borderLeftGradient;

  @NonNull
  public final ImageView borderRight;

  @NonNull
  public final ImageView borderRightGradient;

  @NonNull
  public final View borderTop;

  @NonNull
  public final View borderTopHelper;

  @NonNull
  public final ImageView icon;

  /**
   * Set from rootView by a cast in bind, not found by id.
   */
  @NonNull
  public final FrameLayout regularRoot;

  @NonNull
  public final TextView titleText;

  /**
   * Private so that only bind, after every lookup has passed, can create an instance.
   */
  private LayoutMainNotifyBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton actionButton, @NonNull ImageView borderLeft,
      @NonNull ImageView borderLeftGradient, @NonNull ImageView borderRight,
      @NonNull ImageView borderRightGradient, @NonNull View borderTop,
      @NonNull View borderTopHelper, @NonNull ImageView icon, @NonNull FrameLayout regularRoot,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.borderLeft = borderLeft;
    this.borderLeftGradient = borderLeftGradient;
    this.borderRight = borderRight;
    this.borderRightGradient = borderRightGradient;
    this.borderTop = borderTop;
    this.borderTopHelper = borderTopHelper;
    this.icon = icon;
    this.regularRoot = regularRoot;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMainNotifyBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMainNotifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent for layout params only. attachToParent true then needs a
    // non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.layout_main_notify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMainNotifyBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.actionButton;
      // The lookup skips rootView itself, so actionButton has to be a descendant. A view with this
      // id but of another type throws ClassCastException instead of being reported missing.
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.borderLeft;
      ImageView borderLeft = ViewBindings.findChildViewById(rootView, id);
      if (borderLeft == null) {
        break missingId;
      }

      id = R.id.borderLeftGradient;
      ImageView borderLeftGradient = ViewBindings.findChildViewById(rootView, id);
      if (borderLeftGradient == null) {
        break missingId;
      }

      id = R.id.borderRight;
      ImageView borderRight = ViewBindings.findChildViewById(rootView, id);
      if (borderRight == null) {
        break missingId;
      }

      id = R.id.borderRightGradient;
      ImageView borderRightGradient = ViewBindings.findChildViewById(rootView, id);
      if (borderRightGradient == null) {
        break missingId;
      }

      id = R.id.borderTop;
      View borderTop = ViewBindings.findChildViewById(rootView, id);
      if (borderTop == null) {
        break missingId;
      }

      id = R.id.borderTopHelper;
      View borderTopHelper = ViewBindings.findChildViewById(rootView, id);
      if (borderTopHelper == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // Placed between the lookups without touching id, because the root needs no search. If
      // titleText is then missing, id already holds titleText's id and the message names it. The
      // cast throws ClassCastException for a root that is not a FrameLayout.
      FrameLayout regularRoot = (FrameLayout) rootView;

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new LayoutMainNotifyBinding((FrameLayout) rootView, actionButton, borderLeft,
          borderLeftGradient, borderRight, borderRightGradient, borderTop, borderTopHelper, icon,
          regularRoot, titleText);
    }
    // Runs only after a break. With actionButton and the border views present but icon absent, the
    // message ends with icon's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
