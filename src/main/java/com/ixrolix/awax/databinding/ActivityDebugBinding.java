/*
 * Inflates the activity_debug layout, whose root is a ConstraintLayout, and exposes its five child
 * views by reference. inflate feeds the new tree to bind, which finds each view by id and stops at
 * the first one absent. When all five are present, bind builds the holder through the private
 * constructor.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrolix.awax.R;

public final class ActivityDebugBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton clearButton;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView dnsText;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final ImageButton refreshButton;

  private ActivityDebugBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton clearButton, @NonNull ImageView close, @NonNull TextView dnsText,
      @NonNull RecyclerView list, @NonNull ImageButton refreshButton) {
    this.rootView = rootView;
    this.clearButton = clearButton;
    this.close = close;
    this.dnsText = dnsText;
    this.list = list;
    this.refreshButton = refreshButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment, so the root's layout_
    // attributes get no parent to be applied against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachment off even when attachToParent is true, so the value handed to bind
    // is the layout's own root, not the parent.
    View root = inflater.inflate(R.layout.activity_debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebugBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Views are checked in the order clearButton, close, dnsText, list, refreshButton; in a tree
    // where none of them exist, the loop stops at the first check and the exception names the
    // clearButton resource.
    missingId: {
      id = R.id.clearButton;
      ImageButton clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.dnsText;
      TextView dnsText = ViewBindings.findChildViewById(rootView, id);
      if (dnsText == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.refreshButton;
      ImageButton refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound tree's root is not a ConstraintLayout.
      return new ActivityDebugBinding((ConstraintLayout) rootView, clearButton, close, dnsText,
          list, refreshButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
