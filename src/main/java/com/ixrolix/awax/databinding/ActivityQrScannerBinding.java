/*
 * Holds non-null references to seven child views of the activity_qr_scanner layout, among them a
 * BarcodeView and four corner ImageViews, under a FrameLayout root. The inflate overloads build
 * the tree and pass it to bind. bind finds the children by id in alphabetical order of id name and
 * builds the binding only when none is missing. Otherwise it throws a NullPointerException naming
 * the first missing id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrolix.awax.R;

import uk.co.brightec.kbarcode.BarcodeView;

public final class ActivityQrScannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView bottomLeft;

  @NonNull
  public final ImageView bottomRight;

  @NonNull
  public final TextView help;

  @NonNull
  public final ImageView topLeft;

  @NonNull
  public final ImageView topRight;

  @NonNull
  public final BarcodeView viewBarcode;

  /**
   * Private, so a binding is only created by bind after all seven lookups have succeeded.
   */
  private ActivityQrScannerBinding(@NonNull FrameLayout rootView, @NonNull ImageView backButton,
      @NonNull ImageView bottomLeft, @NonNull ImageView bottomRight, @NonNull TextView help,
      @NonNull ImageView topLeft, @NonNull ImageView topRight, @NonNull BarcodeView viewBarcode) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bottomLeft = bottomLeft;
    this.bottomRight = bottomRight;
    this.help = help;
    this.topLeft = topLeft;
    this.topRight = topRight;
    this.viewBarcode = viewBarcode;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, because addView is then called on it.
   */
  @NonNull
  public static ActivityQrScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot as false keeps the returned view the layout root, which bind needs; the
    // actual attaching is done by addView below.
    View root = inflater.inflate(R.layout.activity_qr_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires a tree that has all seven ids and a FrameLayout root; only the first missing id in
   * lookup order is reported.
   */
  @NonNull
  public static ActivityQrScannerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.backButton;
      // A view with this id but another class throws ClassCastException here, because the generic
      // result is cast to the declared local type.
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bottomLeft;
      ImageView bottomLeft = ViewBindings.findChildViewById(rootView, id);
      if (bottomLeft == null) {
        break missingId;
      }

      id = R.id.bottomRight;
      ImageView bottomRight = ViewBindings.findChildViewById(rootView, id);
      if (bottomRight == null) {
        break missingId;
      }

      id = R.id.help;
      TextView help = ViewBindings.findChildViewById(rootView, id);
      if (help == null) {
        break missingId;
      }

      id = R.id.topLeft;
      ImageView topLeft = ViewBindings.findChildViewById(rootView, id);
      if (topLeft == null) {
        break missingId;
      }

      id = R.id.topRight;
      ImageView topRight = ViewBindings.findChildViewById(rootView, id);
      if (topRight == null) {
        break missingId;
      }

      id = R.id.view_barcode;
      BarcodeView viewBarcode = ViewBindings.findChildViewById(rootView, id);
      if (viewBarcode == null) {
        break missingId;
      }

      // The FrameLayout cast of the root happens only after every child was found, so a missing
      // child is reported before a wrong root type.
      return new ActivityQrScannerBinding((FrameLayout) rootView, backButton, bottomLeft,
          bottomRight, help, topLeft, topRight, viewBarcode);
    }
    // For example, if only help is missing, backButton, bottomLeft and bottomRight are found
    // first, so id is R.id.help when the block is left and the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
