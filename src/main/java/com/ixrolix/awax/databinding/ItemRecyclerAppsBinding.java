/*
 * Wraps the app-list row layout, exposing its RelativeLayout root and the checkbox, divider, icon
 * and app-name text inside it. Both inflate overloads end in bind, and callers holding an already
 * inflated view can call bind directly. bind resolves every child once before building the object,
 * so the public fields are final and non-null afterwards. A missing child or a root of another
 * type makes bind throw, so it fails then and not when a field is later read.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrolix.awax.R;

public final class ItemRecyclerAppsBinding implements ViewBinding {
  /**
   * The same view object that was passed to bind, typed as RelativeLayout and returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatCheckBox checkApp;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView icApp;

  @NonNull
  public final TextView textAppName;

  /**
   * Only bind calls this, after every child lookup has succeeded.
   */
  private ItemRecyclerAppsBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatCheckBox checkApp, @NonNull View divider, @NonNull ImageView icApp,
      @NonNull TextView textAppName) {
    this.rootView = rootView;
    this.checkApp = checkApp;
    this.divider = divider;
    this.icApp = icApp;
    this.textAppName = textAppName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecyclerAppsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecyclerAppsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so that the inflater builds layout params suited to it. Attaching
    // is always left to the addView call below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_recycler_apps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecyclerAppsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.check_app;
      AppCompatCheckBox checkApp = ViewBindings.findChildViewById(rootView, id);
      if (checkApp == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.ic_app;
      ImageView icApp = ViewBindings.findChildViewById(rootView, id);
      if (icApp == null) {
        break missingId;
      }

      id = R.id.text_app_name;
      TextView textAppName = ViewBindings.findChildViewById(rootView, id);
      if (textAppName == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the bound root is not a RelativeLayout.
      return new ItemRecyclerAppsBinding((RelativeLayout) rootView, checkApp, divider, icApp,
          textAppName);
    }
    // id still holds the last id tried. If check_app was found but divider was not, the message
    // carries divider's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
