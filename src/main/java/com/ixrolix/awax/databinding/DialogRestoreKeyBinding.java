/*
 * Gives typed access to the eighteen views of the dialog_restore_key layout, whose root must be a
 * ConstraintLayout. The inflate overloads build the tree and pass its root to bind. That method
 * looks up each view by id in turn and constructs the binding only when all are found; otherwise
 * it throws with the first missing id's resource name. The public fields are final and assigned
 * only by the private constructor, so any instance that exists has every reference non-null.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrolix.awax.R;

public final class DialogRestoreKeyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cancel;

  /**
   * A ConstraintLayout Guideline looked up like any other child view.
   */
  @NonNull
  public final Guideline center;

  @NonNull
  public final TextView icon1;

  @NonNull
  public final TextView icon2;

  @NonNull
  public final TextView icon3;

  /**
   * Typed only as View, so no widget-specific API is exposed through it.
   */
  @NonNull
  public final View join;

  @NonNull
  public final TextView line1;

  @NonNull
  public final TextView line2;

  @NonNull
  public final TextView line3;

  /**
   * FrameLayout found by id under the root; the five raindrop image views are separate fields,
   * each needing its own id in the layout.
   */
  @NonNull
  public final FrameLayout rain;

  @NonNull
  public final ImageView raindrop1;

  @NonNull
  public final ImageView raindrop2;

  @NonNull
  public final ImageView raindrop3;

  @NonNull
  public final ImageView raindrop4;

  @NonNull
  public final ImageView raindrop5;

  @NonNull
  public final ImageView sdcard;

  @NonNull
  public final TextView select;

  @NonNull
  public final TextView title;

  /**
   * Argument order must match the call in bind exactly, since several parameters share a type and
   * a swap would still compile.
   */
  private DialogRestoreKeyBinding(@NonNull ConstraintLayout rootView, @NonNull TextView cancel,
      @NonNull Guideline center, @NonNull TextView icon1, @NonNull TextView icon2,
      @NonNull TextView icon3, @NonNull View join, @NonNull TextView line1, @NonNull TextView line2,
      @NonNull TextView line3, @NonNull FrameLayout rain, @NonNull ImageView raindrop1,
      @NonNull ImageView raindrop2, @NonNull ImageView raindrop3, @NonNull ImageView raindrop4,
      @NonNull ImageView raindrop5, @NonNull ImageView sdcard, @NonNull TextView select,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.center = center;
    this.icon1 = icon1;
    this.icon2 = icon2;
    this.icon3 = icon3;
    this.join = join;
    this.line1 = line1;
    this.line2 = line2;
    this.line3 = line3;
    this.rain = rain;
    this.raindrop1 = raindrop1;
    this.raindrop2 = raindrop2;
    this.raindrop3 = raindrop3;
    this.raindrop4 = raindrop4;
    this.raindrop5 = raindrop5;
    this.sdcard = sdcard;
    this.select = select;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRestoreKeyBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the returned root is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRestoreKeyBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, LayoutInflater returns the inflated root, not the parent, which is what bind
    // must receive.
    View root = inflater.inflate(R.layout.dialog_restore_key, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null whenever attachToParent is true, or this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRestoreKeyBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups run in the order of the field names, not their positions in the layout, and this
    // order decides which missing view is reported. For example, if icon2 and raindrop4 are both
    // absent, icon2 is found missing first. The break skips every later lookup and goes to the
    // throw below.
    missingId: {
      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.center;
      // Resolved by id under rootView like the other views, and cast to Guideline by the generic
      // return type.
      Guideline center = ViewBindings.findChildViewById(rootView, id);
      if (center == null) {
        break missingId;
      }

      id = R.id.icon1;
      TextView icon1 = ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      id = R.id.icon2;
      TextView icon2 = ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = R.id.icon3;
      TextView icon3 = ViewBindings.findChildViewById(rootView, id);
      if (icon3 == null) {
        break missingId;
      }

      id = R.id.join;
      View join = ViewBindings.findChildViewById(rootView, id);
      if (join == null) {
        break missingId;
      }

      id = R.id.line1;
      TextView line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.line2;
      TextView line2 = ViewBindings.findChildViewById(rootView, id);
      if (line2 == null) {
        break missingId;
      }

      id = R.id.line3;
      TextView line3 = ViewBindings.findChildViewById(rootView, id);
      if (line3 == null) {
        break missingId;
      }

      id = R.id.rain;
      FrameLayout rain = ViewBindings.findChildViewById(rootView, id);
      if (rain == null) {
        break missingId;
      }

      id = R.id.raindrop1;
      ImageView raindrop1 = ViewBindings.findChildViewById(rootView, id);
      if (raindrop1 == null) {
        break missingId;
      }

      id = R.id.raindrop2;
      ImageView raindrop2 = ViewBindings.findChildViewById(rootView, id);
      if (raindrop2 == null) {
        break missingId;
      }

      id = R.id.raindrop3;
      ImageView raindrop3 = ViewBindings.findChildViewById(rootView, id);
      if (raindrop3 == null) {
        break missingId;
      }

      id = R.id.raindrop4;
      ImageView raindrop4 = ViewBindings.findChildViewById(rootView, id);
      if (raindrop4 == null) {
        break missingId;
      }

      id = R.id.raindrop5;
      ImageView raindrop5 = ViewBindings.findChildViewById(rootView, id);
      if (raindrop5 == null) {
        break missingId;
      }

      id = R.id.sdcard;
      ImageView sdcard = ViewBindings.findChildViewById(rootView, id);
      if (sdcard == null) {
        break missingId;
      }

      id = R.id.select;
      TextView select = ViewBindings.findChildViewById(rootView, id);
      if (select == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ConstraintLayout. Otherwise the
      // eighteen views are passed in constructor order.
      return new DialogRestoreKeyBinding((ConstraintLayout) rootView, cancel, center, icon1, icon2,
          icon3, join, line1, line2, line3, rain, raindrop1, raindrop2, raindrop3, raindrop4,
          raindrop5, sdcard, select, title);
    }
    // id holds the id of the lookup that returned null, so the message carries that view's
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
