/*
 * Wraps the view tree of the activity_license layout and holds a typed reference to each of its
 * sixteen required child views, so callers reach them as fields instead of repeating id lookups.
 * Either inflate overload builds the tree from R.layout.activity_license and passes its root to
 * bind. bind resolves every child id in a fixed order and fails with a NullPointerException naming
 * the first id it cannot find; otherwise it calls the private constructor. Every field is final
 * and set once, and getRoot returns the same root view that bind received.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ixrolix.awax.R;

public final class ActivityLicenseBinding implements ViewBinding {
  /**
   * Root of the inflated tree. It is kept private and exposed only through getRoot, which narrows
   * the ViewBinding return type to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonsBar;

  @NonNull
  public final TextView descEmail;

  @NonNull
  public final TextView descLicense;

  @NonNull
  public final MaterialButton editKeyButton;

  @NonNull
  public final TextInputLayout emailBarTest;

  @NonNull
  public final TextInputEditText emailEditText;

  @NonNull
  public final TextView expireText;

  @NonNull
  public final FrameLayout frameToolbar;

  @NonNull
  public final FrameLayout licenseCodeBar;

  @NonNull
  public final ImageView licenseEndButton;

  @NonNull
  public final TextInputEditText licenseNumberEditText;

  @NonNull
  public final ImageView licenseStartButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialButton shopButton;

  @NonNull
  public final TextView textAboutLicense;

  @NonNull
  public final TextView title;

  /**
   * Called only from bind, and only after every lookup has returned non-null, so no field ends up
   * null. Parameters follow the same order as the fields and the lookups, so adding a view means
   * extending the lookup, the parameter list, the field and the assignment together.
   */
  private ActivityLicenseBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout buttonsBar,
      @NonNull TextView descEmail, @NonNull TextView descLicense,
      @NonNull MaterialButton editKeyButton, @NonNull TextInputLayout emailBarTest,
      @NonNull TextInputEditText emailEditText, @NonNull TextView expireText,
      @NonNull FrameLayout frameToolbar, @NonNull FrameLayout licenseCodeBar,
      @NonNull ImageView licenseEndButton, @NonNull TextInputEditText licenseNumberEditText,
      @NonNull ImageView licenseStartButton, @NonNull ProgressBar progressBar,
      @NonNull MaterialButton shopButton, @NonNull TextView textAboutLicense,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.buttonsBar = buttonsBar;
    this.descEmail = descEmail;
    this.descLicense = descLicense;
    this.editKeyButton = editKeyButton;
    this.emailBarTest = emailBarTest;
    this.emailEditText = emailEditText;
    this.expireText = expireText;
    this.frameToolbar = frameToolbar;
    this.licenseCodeBar = licenseCodeBar;
    this.licenseEndButton = licenseEndButton;
    this.licenseNumberEditText = licenseNumberEditText;
    this.licenseStartButton = licenseStartButton;
    this.progressBar = progressBar;
    this.shopButton = shopButton;
    this.textAboutLicense = textAboutLicense;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLicenseBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tree with no parent to supply layout params; the caller must add getRoot()
    // to a hierarchy itself, for example through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so a parent here only supplies layout params and the addView
    // below does the attaching. When attachToParent is true, parent must be non-null, or addView
    // fails with a NullPointerException.
    View root = inflater.inflate(R.layout.activity_license, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so a layout lacking one of the ids throws while its root is
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityLicenseBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its resource name.
    int id;
    // Each failed lookup breaks out of this labeled block and skips the constructor call. id still
    // holds the id that was just tried, and the code after the block turns it into the error
    // message.
    missingId: {
      id = R.id.buttonsBar;
      LinearLayout buttonsBar = ViewBindings.findChildViewById(rootView, id);
      if (buttonsBar == null) {
        break missingId;
      }

      id = R.id.descEmail;
      TextView descEmail = ViewBindings.findChildViewById(rootView, id);
      if (descEmail == null) {
        break missingId;
      }

      id = R.id.descLicense;
      TextView descLicense = ViewBindings.findChildViewById(rootView, id);
      if (descLicense == null) {
        break missingId;
      }

      id = R.id.editKeyButton;
      MaterialButton editKeyButton = ViewBindings.findChildViewById(rootView, id);
      if (editKeyButton == null) {
        break missingId;
      }

      id = R.id.emailBarTest;
      TextInputLayout emailBarTest = ViewBindings.findChildViewById(rootView, id);
      if (emailBarTest == null) {
        break missingId;
      }

      id = R.id.emailEditText;
      TextInputEditText emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.expireText;
      TextView expireText = ViewBindings.findChildViewById(rootView, id);
      if (expireText == null) {
        break missingId;
      }

      id = R.id.frame_toolbar;
      FrameLayout frameToolbar = ViewBindings.findChildViewById(rootView, id);
      if (frameToolbar == null) {
        break missingId;
      }

      id = R.id.licenseCodeBar;
      FrameLayout licenseCodeBar = ViewBindings.findChildViewById(rootView, id);
      if (licenseCodeBar == null) {
        break missingId;
      }

      id = R.id.licenseEndButton;
      ImageView licenseEndButton = ViewBindings.findChildViewById(rootView, id);
      if (licenseEndButton == null) {
        break missingId;
      }

      id = R.id.licenseNumberEditText;
      TextInputEditText licenseNumberEditText = ViewBindings.findChildViewById(rootView, id);
      if (licenseNumberEditText == null) {
        break missingId;
      }

      id = R.id.licenseStartButton;
      ImageView licenseStartButton = ViewBindings.findChildViewById(rootView, id);
      if (licenseStartButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.shopButton;
      MaterialButton shopButton = ViewBindings.findChildViewById(rootView, id);
      if (shopButton == null) {
        break missingId;
      }

      id = R.id.text_about_license;
      TextView textAboutLicense = ViewBindings.findChildViewById(rootView, id);
      if (textAboutLicense == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout. Passing any other view that contains all
      // these ids throws ClassCastException here, after every lookup has succeeded.
      return new ActivityLicenseBinding((LinearLayout) rootView, buttonsBar, descEmail, descLicense,
          editKeyButton, emailBarTest, emailEditText, expireText, frameToolbar, licenseCodeBar,
          licenseEndButton, licenseNumberEditText, licenseStartButton, progressBar, shopButton,
          textAboutLicense, title);
    }
    // getResourceName returns the package:type/entry form, so a layout without the title view
    // produces a message ending in ":id/title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
