/*
 * Binds R.layout.agreement_app_item, whose FrameLayout root holds a CheckBox, an ImageView and a
 * CheckedTextView. The inflate overloads inflate the layout and pass it to bind. bind finds the
 * three children by id, throws with the name of the first missing one, and otherwise returns a
 * holder with final references.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrolix.awax.R;

public final class AgreementAppItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final CheckedTextView text;

  /**
   * Parameter order matches the field order, and bind passes the three views in that same order.
   */
  private AgreementAppItemBinding(@NonNull FrameLayout rootView, @NonNull CheckBox checkbox,
      @NonNull ImageView icon, @NonNull CheckedTextView text) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.icon = icon;
    this.text = text;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AgreementAppItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AgreementAppItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root layout parameters from parent without adding it.
    // The addView below adds it only when attachToParent is true, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.agreement_app_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AgreementAppItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order checkbox, icon, text. If both icon and text are absent, only
    // R.id.icon is reported.
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.text;
      // This view and the CheckBox above are typed. A view of another class under these ids fails
      // the assignment with ClassCastException instead of taking the missing-id path.
      CheckedTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded. A root that is not a FrameLayout fails this
      // cast with ClassCastException.
      return new AgreementAppItemBinding((FrameLayout) rootView, checkbox, icon, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
