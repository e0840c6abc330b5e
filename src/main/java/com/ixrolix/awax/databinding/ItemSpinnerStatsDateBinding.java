/*
 * Binds the stats date spinner item layout, a single TextView that is also the root. No children
 * are looked up, so bind only checks for null and casts. The inflate overloads build the view from
 * the resource and pass it to bind.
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

public final class ItemSpinnerStatsDateBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemSpinnerStatsDateBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSpinnerStatsDateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSpinnerStatsDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never done by the inflater here. When attachToParent is true, addView does it
    // next and dereferences parent.
    View root = inflater.inflate(R.layout.item_spinner_stats_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSpinnerStatsDateBinding bind(@NonNull View rootView) {
    // A runtime check, because @NonNull does not reject a null argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the inflated root is not a TextView.
    return new ItemSpinnerStatsDateBinding((TextView) rootView);
  }
}
