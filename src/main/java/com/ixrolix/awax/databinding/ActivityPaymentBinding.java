/*
 * Wraps an inflated activity_payment layout whose root is a NestedScrollView and holds 28 child
 * views. These include the buy, credit-card, PayPal and OK buttons, a Stripe CardMultilineWidget
 * for card entry, an email TextInputLayout, product and price texts, result texts, and a progress
 * bar with a dimming frame. inflate inflates the layout without attaching it, optionally adds it
 * to a parent, and then hands it to bind. bind finds each child by id in a fixed order and builds
 * the object only once all 28 are found, so no public field is ever null. A single missing child
 * aborts with a NullPointerException that names it; there is no partial binding.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.stripe.android.view.CardMultilineWidget;
import com.ixrolix.awax.R;

public final class ActivityPaymentBinding implements ViewBinding {
  /**
   * The scroll view passed to bind; getRoot returns it. No public field refers back to the root.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView bgDarkGradient;

  @NonNull
  public final MaterialButton buyButton;

  @NonNull
  public final FrameLayout cardInputContainer;

  @NonNull
  public final TextView cardInputContainerTitle;

  /**
   * Stripe's multi-line card entry view. bind requires it like any plain view, so the layout must
   * contain it under the id cardMultilineWidget.
   */
  @NonNull
  public final CardMultilineWidget cardMultilineWidget;

  @NonNull
  public final MaterialButton creditCardButton;

  @NonNull
  public final TextView currency;

  @NonNull
  public final TextView duration;

  /**
   * A TextInputLayout wrapper, not the text field itself. The typed text is reached through its
   * child EditText, for example via getEditText().
   */
  @NonNull
  public final TextInputLayout emailEditText;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final RelativeLayout item;

  @NonNull
  public final ImageView limitedIcon;

  @NonNull
  public final MaterialButton okButton;

  @NonNull
  public final FrameLayout paymentButtonsContainer;

  @NonNull
  public final TextView paymentButtonsContainerTitle;

  @NonNull
  public final ImageView paymentIconsContainer;

  @NonNull
  public final FrameLayout paymentResultContainer;

  @NonNull
  public final TextView paymentResultKeyText;

  @NonNull
  public final TextView paymentResultText;

  @NonNull
  public final TextView paymentResultTitle;

  @NonNull
  public final MaterialButton paypalButton;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView productPrice;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout progressDimm;

  @NonNull
  public final ImageView unlimIcon;

  @NonNull
  public final TextView unlimited;

  /**
   * Takes every view already resolved by bind. It is private, so the only way to get an instance
   * is through bind, which checks each argument first.
   */
  private ActivityPaymentBinding(@NonNull NestedScrollView rootView, @NonNull ImageView backButton,
      @NonNull ImageView bgDarkGradient, @NonNull MaterialButton buyButton,
      @NonNull FrameLayout cardInputContainer, @NonNull TextView cardInputContainerTitle,
      @NonNull CardMultilineWidget cardMultilineWidget, @NonNull MaterialButton creditCardButton,
      @NonNull TextView currency, @NonNull TextView duration,
      @NonNull TextInputLayout emailEditText, @NonNull ImageView imageView,
      @NonNull RelativeLayout item, @NonNull ImageView limitedIcon,
      @NonNull MaterialButton okButton, @NonNull FrameLayout paymentButtonsContainer,
      @NonNull TextView paymentButtonsContainerTitle, @NonNull ImageView paymentIconsContainer,
      @NonNull FrameLayout paymentResultContainer, @NonNull TextView paymentResultKeyText,
      @NonNull TextView paymentResultText, @NonNull TextView paymentResultTitle,
      @NonNull MaterialButton paypalButton, @NonNull TextView productName,
      @NonNull TextView productPrice, @NonNull ProgressBar progressBar,
      @NonNull FrameLayout progressDimm, @NonNull ImageView unlimIcon,
      @NonNull TextView unlimited) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bgDarkGradient = bgDarkGradient;
    this.buyButton = buyButton;
    this.cardInputContainer = cardInputContainer;
    this.cardInputContainerTitle = cardInputContainerTitle;
    this.cardMultilineWidget = cardMultilineWidget;
    this.creditCardButton = creditCardButton;
    this.currency = currency;
    this.duration = duration;
    this.emailEditText = emailEditText;
    this.imageView = imageView;
    this.item = item;
    this.limitedIcon = limitedIcon;
    this.okButton = okButton;
    this.paymentButtonsContainer = paymentButtonsContainer;
    this.paymentButtonsContainerTitle = paymentButtonsContainerTitle;
    this.paymentIconsContainer = paymentIconsContainer;
    this.paymentResultContainer = paymentResultContainer;
    this.paymentResultKeyText = paymentResultKeyText;
    this.paymentResultText = paymentResultText;
    this.paymentResultTitle = paymentResultTitle;
    this.paypalButton = paypalButton;
    this.productName = productName;
    this.productPrice = productPrice;
    this.progressBar = progressBar;
    this.progressDimm = progressDimm;
    this.unlimIcon = unlimIcon;
    this.unlimited = unlimited;
  }

  /**
   * Satisfies ViewBinding. The return type is NestedScrollView, so callers can use scroll methods
   * without casting.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for no parent and no attach. The caller must then place getRoot() itself, for
    // example with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps root as the inflated layout rather than the parent. The manual addView
    // below does the attaching when asked, so parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPaymentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    // Lookups run in this fixed order, and id is reassigned before each one, so after a break it
    // names exactly the view that failed. For example, with backButton present but
    // bg_dark_gradient absent, the break leaves id equal to R.id.bg_dark_gradient.
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bg_dark_gradient;
      ImageView bgDarkGradient = ViewBindings.findChildViewById(rootView, id);
      if (bgDarkGradient == null) {
        break missingId;
      }

      id = R.id.buyButton;
      MaterialButton buyButton = ViewBindings.findChildViewById(rootView, id);
      if (buyButton == null) {
        break missingId;
      }

      id = R.id.cardInputContainer;
      FrameLayout cardInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardInputContainer == null) {
        break missingId;
      }

      id = R.id.cardInputContainerTitle;
      TextView cardInputContainerTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardInputContainerTitle == null) {
        break missingId;
      }

      id = R.id.cardMultilineWidget;
      // findChildViewById is generic, and the cast to the declared type happens at this
      // assignment. A view of another class under this id therefore throws ClassCastException
      // instead of reaching the null check.
      CardMultilineWidget cardMultilineWidget = ViewBindings.findChildViewById(rootView, id);
      if (cardMultilineWidget == null) {
        break missingId;
      }

      id = R.id.creditCardButton;
      MaterialButton creditCardButton = ViewBindings.findChildViewById(rootView, id);
      if (creditCardButton == null) {
        break missingId;
      }

      id = R.id.currency;
      TextView currency = ViewBindings.findChildViewById(rootView, id);
      if (currency == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.emailEditText;
      TextInputLayout emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.item;
      RelativeLayout item = ViewBindings.findChildViewById(rootView, id);
      if (item == null) {
        break missingId;
      }

      id = R.id.limitedIcon;
      ImageView limitedIcon = ViewBindings.findChildViewById(rootView, id);
      if (limitedIcon == null) {
        break missingId;
      }

      // The result and payment-choice views below are required just as strictly as the form
      // fields. A layout lacking any one of them fails to bind, even if the screen never shows it.
      id = R.id.okButton;
      MaterialButton okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.paymentButtonsContainer;
      FrameLayout paymentButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (paymentButtonsContainer == null) {
        break missingId;
      }

      id = R.id.paymentButtonsContainerTitle;
      TextView paymentButtonsContainerTitle = ViewBindings.findChildViewById(rootView, id);
      if (paymentButtonsContainerTitle == null) {
        break missingId;
      }

      id = R.id.paymentIconsContainer;
      ImageView paymentIconsContainer = ViewBindings.findChildViewById(rootView, id);
      if (paymentIconsContainer == null) {
        break missingId;
      }

      id = R.id.paymentResultContainer;
      FrameLayout paymentResultContainer = ViewBindings.findChildViewById(rootView, id);
      if (paymentResultContainer == null) {
        break missingId;
      }

      id = R.id.paymentResultKeyText;
      TextView paymentResultKeyText = ViewBindings.findChildViewById(rootView, id);
      if (paymentResultKeyText == null) {
        break missingId;
      }

      id = R.id.paymentResultText;
      TextView paymentResultText = ViewBindings.findChildViewById(rootView, id);
      if (paymentResultText == null) {
        break missingId;
      }

      id = R.id.paymentResultTitle;
      TextView paymentResultTitle = ViewBindings.findChildViewById(rootView, id);
      if (paymentResultTitle == null) {
        break missingId;
      }

      id = R.id.paypalButton;
      MaterialButton paypalButton = ViewBindings.findChildViewById(rootView, id);
      if (paypalButton == null) {
        break missingId;
      }

      id = R.id.productName;
      TextView productName = ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }

      id = R.id.productPrice;
      TextView productPrice = ViewBindings.findChildViewById(rootView, id);
      if (productPrice == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The dimming frame and the progress bar have separate ids, and both must exist for the
      // binding to succeed.
      id = R.id.progressDimm;
      FrameLayout progressDimm = ViewBindings.findChildViewById(rootView, id);
      if (progressDimm == null) {
        break missingId;
      }

      id = R.id.unlimIcon;
      ImageView unlimIcon = ViewBindings.findChildViewById(rootView, id);
      if (unlimIcon == null) {
        break missingId;
      }

      id = R.id.unlimited;
      TextView unlimited = ViewBindings.findChildViewById(rootView, id);
      if (unlimited == null) {
        break missingId;
      }

      // The root is cast only here. A root that is not a NestedScrollView throws
      // ClassCastException after all 28 lookups have already passed.
      return new ActivityPaymentBinding((NestedScrollView) rootView, backButton, bgDarkGradient,
          buyButton, cardInputContainer, cardInputContainerTitle, cardMultilineWidget,
          creditCardButton, currency, duration, emailEditText, imageView, item, limitedIcon,
          okButton, paymentButtonsContainer, paymentButtonsContainerTitle, paymentIconsContainer,
          paymentResultContainer, paymentResultKeyText, paymentResultText, paymentResultTitle,
          paypalButton, productName, productPrice, progressBar, progressDimm, unlimIcon, unlimited);
    }
    // This line is reached only through a break, so id is always one of the ids above.
    // getResourceName turns it into a name, such as one ending in id/bg_dark_gradient, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException, so code that wants to handle a layout
    // mismatch must catch that type rather than a resource exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
