/*
 * Binds the light variant of the stats date spinner item, whose root is a single TextView. The
 * binding keeps only that view. Each inflate overload inflates the layout resource and passes the
 * result to bind, which checks for null and casts.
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

public final class ItemSpinnerStatsDateLightBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemSpinnerStatsDateLightBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSpinnerStatsDateLightBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the view is neither given parent layout params nor
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSpinnerStatsDateLightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot false keeps the inflated root as the return value. Attaching is then
    // done by addView only when requested.
    View root = inflater.inflate(R.layout.item_spinner_stats_date_light, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSpinnerStatsDateLightBinding bind(@NonNull View rootView) {
    // Rejects null at runtime, since the annotation is not checked.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast fails if the root view is not a TextView.
    return new ItemSpinnerStatsDateLightBinding((TextView) rootView);
  }
}
