/*
 * Binds R.layout.activity_ticker, a RelativeLayout root holding one TickerView from the Robinhood
 * ticker library. Callers use the same inflate-then-bind path as the other bindings: inflate
 * builds the tree, then bind finds the view by id and either returns the holder or throws with the
 * missing id's name.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.robinhood.ticker.TickerView;
import com.ixrolix.awax.R;

public final class ActivityTickerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as TickerView. If the layout declares a different class under text_traffic, the
   * assignment in bind fails with ClassCastException rather than returning null.
   */
  @NonNull
  public final TickerView textTraffic;

  private ActivityTickerBinding(@NonNull RelativeLayout rootView,
      @NonNull TickerView textTraffic) {
    this.rootView = rootView;
    this.textTraffic = textTraffic;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root's layout attributes are resolved against parent without attaching; attaching
    // happens only through addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_ticker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTickerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.text_traffic;
      TickerView textTraffic = ViewBindings.findChildViewById(rootView, id);
      if (textTraffic == null) {
        break missingId;
      }

      return new ActivityTickerBinding((RelativeLayout) rootView, textTraffic);
    }
    // text_traffic is the only id tried, so whenever this line runs the message names that
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
