/*
 * Gives typed access to the views of the layout_tech_support layout, whose root is a FrameLayout,
 * so callers use fields instead of ID lookups. The inflate methods build the tree and pass its
 * root to bind, and bind can also wrap a tree inflated elsewhere. bind resolves eight children by
 * ID in a fixed order and builds the instance through the private constructor. The final fields
 * are set once, so an instance stays tied to the one tree it was bound to.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrolix.awax.R;

public final class LayoutTechSupportBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView arrowDown;

  @NonNull
  public final LinearLayout bottomSheetPanel;

  @NonNull
  public final TextView facebookItem;

  @NonNull
  public final LinearLayout supportMessengersLayout;

  @NonNull
  public final ProgressBar supportMessengersProgressBar;

  /**
   * Not found by ID: bind fills it with the root view itself, so it and getRoot() are one
   * FrameLayout.
   */
  @NonNull
  public final FrameLayout techSupportLayout;

  @NonNull
  public final TextView telegramItem;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView viberItem;

  /**
   * Private, so instances come only from bind, which passes only views it has already checked for
   * null.
   */
  private LayoutTechSupportBinding(@NonNull FrameLayout rootView, @NonNull ImageView arrowDown,
      @NonNull LinearLayout bottomSheetPanel, @NonNull TextView facebookItem,
      @NonNull LinearLayout supportMessengersLayout,
      @NonNull ProgressBar supportMessengersProgressBar, @NonNull FrameLayout techSupportLayout,
      @NonNull TextView telegramItem, @NonNull TextView titleText, @NonNull TextView viberItem) {
    this.rootView = rootView;
    this.arrowDown = arrowDown;
    this.bottomSheetPanel = bottomSheetPanel;
    this.facebookItem = facebookItem;
    this.supportMessengersLayout = supportMessengersLayout;
    this.supportMessengersProgressBar = supportMessengersProgressBar;
    this.techSupportLayout = techSupportLayout;
    this.telegramItem = telegramItem;
    this.titleText = titleText;
    this.viberItem = viberItem;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTechSupportBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater builds no LayoutParams from the root's layout_ attributes,
    // and the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTechSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false builds LayoutParams that match the parent and leaves attaching to
    // the next step. attachToParent true with a null parent reaches addView on null and throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.layout_tech_support, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTechSupportBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id holds the ID being looked up, and the first null lookup breaks out of this block with id
    // still set. For example, if arrowDown and bottomSheetPanel exist but facebookItem does not,
    // id is R.id.facebookItem when the block exits.
    missingId: {
      id = R.id.arrowDown;
      ImageView arrowDown = ViewBindings.findChildViewById(rootView, id);
      if (arrowDown == null) {
        break missingId;
      }

      id = R.id.bottomSheetPanel;
      LinearLayout bottomSheetPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetPanel == null) {
        break missingId;
      }

      id = R.id.facebookItem;
      TextView facebookItem = ViewBindings.findChildViewById(rootView, id);
      if (facebookItem == null) {
        break missingId;
      }

      id = R.id.supportMessengersLayout;
      LinearLayout supportMessengersLayout = ViewBindings.findChildViewById(rootView, id);
      if (supportMessengersLayout == null) {
        break missingId;
      }

      id = R.id.supportMessengersProgressBar;
      ProgressBar supportMessengersProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (supportMessengersProgressBar == null) {
        break missingId;
      }

      // Cast without a check, so a root that is not a FrameLayout throws ClassCastException
      // instead of the missing-view exception.
      FrameLayout techSupportLayout = (FrameLayout) rootView;

      id = R.id.telegramItem;
      TextView telegramItem = ViewBindings.findChildViewById(rootView, id);
      if (telegramItem == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.viberItem;
      TextView viberItem = ViewBindings.findChildViewById(rootView, id);
      if (viberItem == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null, which keeps the @NonNull promise
      // on each public field.
      return new LayoutTechSupportBinding((FrameLayout) rootView, arrowDown, bottomSheetPanel,
          facebookItem, supportMessengersLayout, supportMessengersProgressBar, techSupportLayout,
          telegramItem, titleText, viberItem);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the message ends
    // in a name such as id/facebookItem.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
