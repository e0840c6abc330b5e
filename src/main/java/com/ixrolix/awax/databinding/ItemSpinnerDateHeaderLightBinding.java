/*
 * Binds the light variant of the spinner date-header layout, whose root is a single TextView. The
 * binding holds only that TextView. The inflate overloads inflate the resource and pass the view
 * to bind, which checks the view for null and casts it.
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

public final class ItemSpinnerDateHeaderLightBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemSpinnerDateHeaderLightBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSpinnerDateHeaderLightBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSpinnerDateHeaderLightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params, because attachToRoot is fixed at false. The view
    // is added to the parent below only on request.
    View root = inflater.inflate(R.layout.item_spinner_date_header_light, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSpinnerDateHeaderLightBinding bind(@NonNull View rootView) {
    // The annotation alone does not stop a null argument at runtime, so the check throws with the
    // parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast fails with ClassCastException when the layout root is not a TextView.
    return new ItemSpinnerDateHeaderLightBinding((TextView) rootView);
  }
}
