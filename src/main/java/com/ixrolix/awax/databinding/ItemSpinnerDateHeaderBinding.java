/*
 * Binds a layout made of one TextView, used as a date header in a spinner. Because the TextView is
 * the root, the binding stores just that view, and bind does no child lookups. Both inflate
 * overloads create the view and pass it to bind.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixrolix.awax.R;

public final class ItemSpinnerDateHeaderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemSpinnerDateHeaderBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSpinnerDateHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no container-specific layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSpinnerDateHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that attaching can be made conditional below. addView then
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_spinner_date_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSpinnerDateHeaderBinding bind(@NonNull View rootView) {
    // Guards at runtime, since @NonNull is only an annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException.
    return new ItemSpinnerDateHeaderBinding((TextView) rootView);
  }
}
