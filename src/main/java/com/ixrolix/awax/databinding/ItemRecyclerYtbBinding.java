/*
 * Binds a layout whose root is itself a single ImageView, so there are no child lookups and the
 * binding holds only that view. Each inflate overload creates the view and hands it to bind, which
 * checks for null and casts.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixrolix.awax.R;

public final class ItemRecyclerYtbBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private ItemRecyclerYtbBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecyclerYtbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecyclerYtbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params. Attaching is done separately by addView
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.item_recycler_ytb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecyclerYtbBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at runtime, so a null root is rejected explicitly
    // with the parameter name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the given view is not an ImageView.
    return new ItemRecyclerYtbBinding((ImageView) rootView);
  }
}
