/*
 * Inflates the activity_filter layout, rooted at a FrameLayout, and binds its three child views
 * into one immutable holder. The inflate overloads pass the tree to bind, which checks each id in
 * turn. It then either constructs the holder or throws, naming the first absent view.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrolix.awax.R;

public final class ActivityFilterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnUpdate;

  @NonNull
  public final ImageView btnUpdateImage;

  @NonNull
  public final RecyclerView filtersList;

  /**
   * Reached only from bind, so every argument has already been found non-null.
   */
  private ActivityFilterBinding(@NonNull FrameLayout rootView, @NonNull TextView btnUpdate,
      @NonNull ImageView btnUpdateImage, @NonNull RecyclerView filtersList) {
    this.rootView = rootView;
    this.btnUpdate = btnUpdate;
    this.btnUpdateImage = btnUpdateImage;
    this.filtersList = filtersList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_filter, parent, false);
    // A true attachToParent with a null parent fails here on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFilterBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // The reported id is whichever of btn_update, btn_update_image and filtersList comes first
    // among those missing; a layout lacking only filtersList passes the first two lookups and
    // reports filtersList.
    missingId: {
      id = R.id.btn_update;
      TextView btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.btn_update_image;
      ImageView btnUpdateImage = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateImage == null) {
        break missingId;
      }

      id = R.id.filtersList;
      RecyclerView filtersList = ViewBindings.findChildViewById(rootView, id);
      if (filtersList == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to pass.
      return new ActivityFilterBinding((FrameLayout) rootView, btnUpdate, btnUpdateImage,
          filtersList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
