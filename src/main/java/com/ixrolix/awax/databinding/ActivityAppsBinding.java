/*
 * Inflates the activity_apps layout and gathers its six named child views under a private
 * RelativeLayout root. Both inflate overloads end in bind, which resolves the views in a fixed
 * order. bind builds the holder through the private constructor only when every lookup succeeds;
 * otherwise it throws, naming the first id it could not find.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrolix.awax.R;

public final class ActivityAppsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText appsFilterEditText;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView filter;

  @NonNull
  public final FrameLayout frameToolbar;

  @NonNull
  public final RecyclerView recyclerApps;

  @NonNull
  public final Button switchApps;

  /**
   * Only bind calls this, after each argument has been checked against null.
   */
  private ActivityAppsBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText appsFilterEditText, @NonNull ImageView backButton,
      @NonNull ImageView filter, @NonNull FrameLayout frameToolbar,
      @NonNull RecyclerView recyclerApps, @NonNull Button switchApps) {
    this.rootView = rootView;
    this.appsFilterEditText = appsFilterEditText;
    this.backButton = backButton;
    this.filter = filter;
    this.frameToolbar = frameToolbar;
    this.recyclerApps = recyclerApps;
    this.switchApps = switchApps;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater; passing parent only lets it create the root's
    // layout params, and addView below does the attaching so the method can return the inflated
    // root.
    View root = inflater.inflate(R.layout.activity_apps, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Lookup order decides what the error reports: if both filter and switchApps are missing, the
    // break happens at filter and id names R.id.filter.
    missingId: {
      id = R.id.appsFilterEditText;
      EditText appsFilterEditText = ViewBindings.findChildViewById(rootView, id);
      if (appsFilterEditText == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.filter;
      ImageView filter = ViewBindings.findChildViewById(rootView, id);
      if (filter == null) {
        break missingId;
      }

      id = R.id.frame_toolbar;
      FrameLayout frameToolbar = ViewBindings.findChildViewById(rootView, id);
      if (frameToolbar == null) {
        break missingId;
      }

      id = R.id.recycler_apps;
      RecyclerView recyclerApps = ViewBindings.findChildViewById(rootView, id);
      if (recyclerApps == null) {
        break missingId;
      }

      id = R.id.switchApps;
      Button switchApps = ViewBindings.findChildViewById(rootView, id);
      if (switchApps == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to pass.
      return new ActivityAppsBinding((RelativeLayout) rootView, appsFilterEditText, backButton,
          filter, frameToolbar, recyclerApps, switchApps);
    }
    // getResourceName maps the stored id back to its package-qualified name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
