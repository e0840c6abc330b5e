/*
 * Binds the update panel layout, a FrameLayout root holding left, right and top border pieces, an
 * arrow, an icon, title and date texts, an update button, and a scrollable area with change notes.
 * Callers get the binding from either inflate overload or by passing an existing view to bind.
 * bind looks up the fifteen children in a fixed order, stops at the first one missing and reports
 * it by resource name. When all fifteen are found, it reuses the root for updateNotifyRoot and
 * builds the binding. The fields are therefore final and non-null once an instance exists.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.ixrolix.awax.R;

public final class LayoutBottomUpdateBinding implements ViewBinding {
  /**
   * Holds the same object as updateNotifyRoot. Both are the view passed to bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView arrowDown;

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
  public final TextView changesText;

  @NonNull
  public final TextView changesTitle;

  @NonNull
  public final TextView dateLabel;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final MaterialButton updateButton;

  /**
   * Found in the same pass as updateInfoContent. bind does not check that one is nested inside the
   * other.
   */
  @NonNull
  public final NestedScrollView updateInfo;

  @NonNull
  public final LinearLayout updateInfoContent;

  /**
   * Not looked up by id. bind fills it by casting rootView, so it is always the same view that
   * getRoot returns.
   */
  @NonNull
  public final FrameLayout updateNotifyRoot;

  /**
   * Arguments follow the same order as the lookups in bind, with the root first and
   * updateNotifyRoot, which is the root again, last.
   */
  private LayoutBottomUpdateBinding(@NonNull FrameLayout rootView, @NonNull ImageView arrowDown,
      @NonNull ImageView borderLeft, @NonNull ImageView borderLeftGradient,
      @NonNull ImageView borderRight, @NonNull ImageView borderRightGradient,
      @NonNull View borderTop, @NonNull View borderTopHelper, @NonNull TextView changesText,
      @NonNull TextView changesTitle, @NonNull TextView dateLabel, @NonNull ImageView icon,
      @NonNull TextView titleText, @NonNull MaterialButton updateButton,
      @NonNull NestedScrollView updateInfo, @NonNull LinearLayout updateInfoContent,
      @NonNull FrameLayout updateNotifyRoot) {
    this.rootView = rootView;
    this.arrowDown = arrowDown;
    this.borderLeft = borderLeft;
    this.borderLeftGradient = borderLeftGradient;
    this.borderRight = borderRight;
    this.borderRightGradient = borderRightGradient;
    this.borderTop = borderTop;
    this.borderTopHelper = borderTopHelper;
    this.changesText = changesText;
    this.changesTitle = changesTitle;
    this.dateLabel = dateLabel;
    this.icon = icon;
    this.titleText = titleText;
    this.updateButton = updateButton;
    this.updateInfo = updateInfo;
    this.updateInfoContent = updateInfoContent;
    this.updateNotifyRoot = updateNotifyRoot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBottomUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBottomUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed to the inflater only for layout params, and attachToRoot stays false.
    // That way the inflated root, not the parent, is the view returned and bound, and attaching
    // happens only through addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_bottom_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBottomUpdateBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      // findChildViewById searches below rootView but skips rootView itself, so each of these ids
      // must be on a descendant.
      id = R.id.arrowDown;
      ImageView arrowDown = ViewBindings.findChildViewById(rootView, id);
      if (arrowDown == null) {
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
      // borderTop and borderTopHelper are typed as plain View, so any view type carrying those ids
      // is accepted.
      View borderTop = ViewBindings.findChildViewById(rootView, id);
      if (borderTop == null) {
        break missingId;
      }

      id = R.id.borderTopHelper;
      View borderTopHelper = ViewBindings.findChildViewById(rootView, id);
      if (borderTopHelper == null) {
        break missingId;
      }

      id = R.id.changesText;
      TextView changesText = ViewBindings.findChildViewById(rootView, id);
      if (changesText == null) {
        break missingId;
      }

      id = R.id.changesTitle;
      TextView changesTitle = ViewBindings.findChildViewById(rootView, id);
      if (changesTitle == null) {
        break missingId;
      }

      id = R.id.dateLabel;
      TextView dateLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateLabel == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.updateButton;
      // The declared type is MaterialButton. A view with this id but of another type fails with
      // ClassCastException and is not reported as missing.
      MaterialButton updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      id = R.id.updateInfo;
      NestedScrollView updateInfo = ViewBindings.findChildViewById(rootView, id);
      if (updateInfo == null) {
        break missingId;
      }

      id = R.id.updateInfoContent;
      LinearLayout updateInfoContent = ViewBindings.findChildViewById(rootView, id);
      if (updateInfoContent == null) {
        break missingId;
      }

      // The root is taken directly instead of looked up, because a lookup that skips the root
      // itself could not find it by its own id. No id is assigned here, since this step cannot
      // fail by absence. It can only throw ClassCastException if the root is not a FrameLayout.
      FrameLayout updateNotifyRoot = (FrameLayout) rootView;

      return new LayoutBottomUpdateBinding((FrameLayout) rootView, arrowDown, borderLeft,
          borderLeftGradient, borderRight, borderRightGradient, borderTop, borderTopHelper,
          changesText, changesTitle, dateLabel, icon, titleText, updateButton, updateInfo,
          updateInfoContent, updateNotifyRoot);
    }
    // For example, if the first nine lookups succeed but dateLabel is missing, id holds the id of
    // dateLabel, and the exception names it through getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
