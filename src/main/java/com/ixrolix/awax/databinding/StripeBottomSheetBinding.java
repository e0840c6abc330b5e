/*
 * Binds the stripe_bottom_sheet layout to typed fields for a Stripe CardMultilineWidget, a confirm
 * MaterialButton and an email TextInputEditText. The root LinearLayout fills both rootView and
 * bottomSheet. inflate builds the tree and passes it to bind, which looks up the three children in
 * order and throws a NullPointerException naming the first one missing.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.stripe.android.view.CardMultilineWidget;
import com.ixrolix.awax.R;

public final class StripeBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not looked up by ID: bind assigns the root itself, so this is the same object getRoot returns.
   */
  @NonNull
  public final LinearLayout bottomSheet;

  /**
   * The Stripe SDK's card entry view, found under R.id.cardWidget; this class only holds the
   * reference.
   */
  @NonNull
  public final CardMultilineWidget cardWidget;

  @NonNull
  public final MaterialButton confirm;

  @NonNull
  public final TextInputEditText emailEditText;

  private StripeBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomSheet, @NonNull CardMultilineWidget cardWidget,
      @NonNull MaterialButton confirm, @NonNull TextInputEditText emailEditText) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.cardWidget = cardWidget;
    this.confirm = confirm;
    this.emailEditText = emailEditText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StripeBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no parent LayoutParams and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StripeBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params only, and attaching happens in the branch below.
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.stripe_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StripeBottomSheetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // No id is assigned before the first cast, so a break can only come from the three lookups
    // that follow. For example, if cardWidget is found but confirm is not, the message names
    // id/confirm.
    missingId: {
      // An unchecked cast: a root that is not a LinearLayout throws ClassCastException before any
      // lookup runs.
      LinearLayout bottomSheet = (LinearLayout) rootView;

      id = R.id.cardWidget;
      CardMultilineWidget cardWidget = ViewBindings.findChildViewById(rootView, id);
      if (cardWidget == null) {
        break missingId;
      }

      id = R.id.confirm;
      MaterialButton confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.emailEditText;
      TextInputEditText emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      return new StripeBottomSheetBinding((LinearLayout) rootView, bottomSheet, cardWidget, confirm,
          emailEditText);
    }
    // Runs only on a break; it turns the stored ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
