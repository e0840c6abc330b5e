/*
 * Binds a layout with a single required Button under a CoordinatorLayout root. The inflate
 * overloads inflate R.layout.activity_stripe and pass the tree to bind. bind looks up the button,
 * throws with the id's name if it is absent, and otherwise builds a holder whose two references
 * never change.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrolix.awax.R;

public final class ActivityStripeBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button pay;

  private ActivityStripeBinding(@NonNull CoordinatorLayout rootView, @NonNull Button pay) {
    this.rootView = rootView;
    this.pay = pay;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStripeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStripeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only for layout parameters. The addView below does the attaching and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_stripe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStripeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pay;
      Button pay = ViewBindings.findChildViewById(rootView, id);
      if (pay == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root of the passed tree is anything other than a
      // CoordinatorLayout.
      return new ActivityStripeBinding((CoordinatorLayout) rootView, pay);
    }
    // Reached only by the break above, so id is always R.id.pay and the message names that
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
