/*
 * Binds the shop screen layout to typed fields, so callers can reach its 26 child views without
 * looking each one up again. Callers either inflate R.layout.activity_shop through one of the
 * inflate overloads, which hand the new tree to bind, or pass an already inflated tree to bind
 * directly. bind looks up each view by id in a fixed order. It stops at the first view it cannot
 * find and throws with that id's resource name; otherwise it passes every view to the private
 * constructor. The resulting object holds only final references, which do not change after
 * construction.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrolix.awax.R;

public final class ActivityShopBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout appBar;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView basicIcon;

  /**
   * The names basic, test and unlim each recur in one RelativeLayout here, in a currency, a
   * textPrice and a titlePrice TextView, and in the matching icon or text fields below. A layout
   * id renamed for one of them must be changed in bind as well.
   */
  @NonNull
  public final RelativeLayout btnPriceBasic;

  @NonNull
  public final RelativeLayout btnPriceTest;

  @NonNull
  public final RelativeLayout btnPriceUnlim;

  @NonNull
  public final TextView currencyBasic;

  @NonNull
  public final TextView currencyTest;

  @NonNull
  public final TextView currencyUnlim;

  @NonNull
  public final ImageView imgShop;

  @NonNull
  public final TextView oneYearText;

  /**
   * findChildViewById is generic, so the result is cast on assignment. If the element under
   * R.id.progressBar becomes another class, bind fails with ClassCastException instead of taking
   * the missing-id path.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView testIcon;

  @NonNull
  public final TextView testText;

  @NonNull
  public final TextView textBestFriends;

  @NonNull
  public final TextView textPriceBasic;

  @NonNull
  public final TextView textPriceTest;

  @NonNull
  public final TextView textPriceUnlim;

  @NonNull
  public final TextView textReferral;

  @NonNull
  public final TextView textReferralDate;

  @NonNull
  public final TextView textWithoutAds;

  @NonNull
  public final TextView titlePriceBasic;

  @NonNull
  public final TextView titlePriceTest;

  @NonNull
  public final TextView titlePriceUnlim;

  @NonNull
  public final ImageView unlimIcon;

  @NonNull
  public final TextView unlimText;

  private ActivityShopBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout appBar,
      @NonNull ImageView backButton, @NonNull ImageView basicIcon,
      @NonNull RelativeLayout btnPriceBasic, @NonNull RelativeLayout btnPriceTest,
      @NonNull RelativeLayout btnPriceUnlim, @NonNull TextView currencyBasic,
      @NonNull TextView currencyTest, @NonNull TextView currencyUnlim, @NonNull ImageView imgShop,
      @NonNull TextView oneYearText, @NonNull ProgressBar progressBar, @NonNull ImageView testIcon,
      @NonNull TextView testText, @NonNull TextView textBestFriends,
      @NonNull TextView textPriceBasic, @NonNull TextView textPriceTest,
      @NonNull TextView textPriceUnlim, @NonNull TextView textReferral,
      @NonNull TextView textReferralDate, @NonNull TextView textWithoutAds,
      @NonNull TextView titlePriceBasic, @NonNull TextView titlePriceTest,
      @NonNull TextView titlePriceUnlim, @NonNull ImageView unlimIcon,
      @NonNull TextView unlimText) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.backButton = backButton;
    this.basicIcon = basicIcon;
    this.btnPriceBasic = btnPriceBasic;
    this.btnPriceTest = btnPriceTest;
    this.btnPriceUnlim = btnPriceUnlim;
    this.currencyBasic = currencyBasic;
    this.currencyTest = currencyTest;
    this.currencyUnlim = currencyUnlim;
    this.imgShop = imgShop;
    this.oneYearText = oneYearText;
    this.progressBar = progressBar;
    this.testIcon = testIcon;
    this.testText = testText;
    this.textBestFriends = textBestFriends;
    this.textPriceBasic = textPriceBasic;
    this.textPriceTest = textPriceTest;
    this.textPriceUnlim = textPriceUnlim;
    this.textReferral = textReferral;
    this.textReferralDate = textReferralDate;
    this.textWithoutAds = textWithoutAds;
    this.titlePriceBasic = titlePriceBasic;
    this.titlePriceTest = titlePriceTest;
    this.titlePriceUnlim = titlePriceUnlim;
    this.unlimIcon = unlimIcon;
    this.unlimText = unlimText;
  }

  /**
   * Returns the same LinearLayout instance that bind received, which is the top of the tree
   * holding every bound view.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. With a null parent, LayoutInflater has nothing
   * to build layout parameters from, so the root's layout attributes are not applied.
   */
  @NonNull
  public static ActivityShopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the root's layout attributes be resolved against parent
    // without adding it; the explicit addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_shop, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShopBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that the code after the block can still read the last
    // id assigned inside it.
    int id;
    // Each failed lookup exits this block with break. Because id is assigned before each lookup,
    // id still holds the id that failed after the break. Lookups run in a fixed order, so only the
    // first missing view is reported even when several are absent.
    missingId: {
      id = R.id.appBar;
      // findChildViewById searches the children of rootView rather than rootView itself, and
      // returns null when no view carries the id.
      FrameLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.basicIcon;
      ImageView basicIcon = ViewBindings.findChildViewById(rootView, id);
      if (basicIcon == null) {
        break missingId;
      }

      id = R.id.btn_price_basic;
      RelativeLayout btnPriceBasic = ViewBindings.findChildViewById(rootView, id);
      if (btnPriceBasic == null) {
        break missingId;
      }

      id = R.id.btn_price_test;
      RelativeLayout btnPriceTest = ViewBindings.findChildViewById(rootView, id);
      if (btnPriceTest == null) {
        break missingId;
      }

      id = R.id.btn_price_unlim;
      RelativeLayout btnPriceUnlim = ViewBindings.findChildViewById(rootView, id);
      if (btnPriceUnlim == null) {
        break missingId;
      }

      id = R.id.currency_basic;
      TextView currencyBasic = ViewBindings.findChildViewById(rootView, id);
      if (currencyBasic == null) {
        break missingId;
      }

      id = R.id.currency_test;
      TextView currencyTest = ViewBindings.findChildViewById(rootView, id);
      if (currencyTest == null) {
        break missingId;
      }

      id = R.id.currency_unlim;
      TextView currencyUnlim = ViewBindings.findChildViewById(rootView, id);
      if (currencyUnlim == null) {
        break missingId;
      }

      id = R.id.img_shop;
      ImageView imgShop = ViewBindings.findChildViewById(rootView, id);
      if (imgShop == null) {
        break missingId;
      }

      id = R.id.one_year_text;
      TextView oneYearText = ViewBindings.findChildViewById(rootView, id);
      if (oneYearText == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.testIcon;
      ImageView testIcon = ViewBindings.findChildViewById(rootView, id);
      if (testIcon == null) {
        break missingId;
      }

      id = R.id.test_text;
      TextView testText = ViewBindings.findChildViewById(rootView, id);
      if (testText == null) {
        break missingId;
      }

      id = R.id.text_best_friends;
      TextView textBestFriends = ViewBindings.findChildViewById(rootView, id);
      if (textBestFriends == null) {
        break missingId;
      }

      id = R.id.text_price_basic;
      TextView textPriceBasic = ViewBindings.findChildViewById(rootView, id);
      if (textPriceBasic == null) {
        break missingId;
      }

      id = R.id.text_price_test;
      TextView textPriceTest = ViewBindings.findChildViewById(rootView, id);
      if (textPriceTest == null) {
        break missingId;
      }

      id = R.id.text_price_unlim;
      TextView textPriceUnlim = ViewBindings.findChildViewById(rootView, id);
      if (textPriceUnlim == null) {
        break missingId;
      }

      id = R.id.text_referral;
      TextView textReferral = ViewBindings.findChildViewById(rootView, id);
      if (textReferral == null) {
        break missingId;
      }

      id = R.id.text_referral_date;
      TextView textReferralDate = ViewBindings.findChildViewById(rootView, id);
      if (textReferralDate == null) {
        break missingId;
      }

      id = R.id.text_without_ads;
      TextView textWithoutAds = ViewBindings.findChildViewById(rootView, id);
      if (textWithoutAds == null) {
        break missingId;
      }

      id = R.id.title_price_basic;
      TextView titlePriceBasic = ViewBindings.findChildViewById(rootView, id);
      if (titlePriceBasic == null) {
        break missingId;
      }

      id = R.id.title_price_test;
      TextView titlePriceTest = ViewBindings.findChildViewById(rootView, id);
      if (titlePriceTest == null) {
        break missingId;
      }

      id = R.id.title_price_unlim;
      TextView titlePriceUnlim = ViewBindings.findChildViewById(rootView, id);
      if (titlePriceUnlim == null) {
        break missingId;
      }

      id = R.id.unlimIcon;
      ImageView unlimIcon = ViewBindings.findChildViewById(rootView, id);
      if (unlimIcon == null) {
        break missingId;
      }

      id = R.id.unlim_text;
      TextView unlimText = ViewBindings.findChildViewById(rootView, id);
      if (unlimText == null) {
        break missingId;
      }

      // Reached only when all 26 lookups returned non-null. The arguments must follow the
      // constructor's parameter order exactly.
      return new ActivityShopBinding((LinearLayout) rootView, appBar, backButton, basicIcon,
          btnPriceBasic, btnPriceTest, btnPriceUnlim, currencyBasic, currencyTest, currencyUnlim,
          imgShop, oneYearText, progressBar, testIcon, testText, textBestFriends, textPriceBasic,
          textPriceTest, textPriceUnlim, textReferral, textReferralDate, textWithoutAds,
          titlePriceBasic, titlePriceTest, titlePriceUnlim, unlimIcon, unlimText);
    }
    // Example: if R.id.currency_test is absent, the seven earlier lookups pass, id holds
    // R.id.currency_test at the break, and getResourceName returns the full name in
    // package:type/entry form, ending in id/currency_test.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, instead of returning null, keeps the @NonNull return of bind and both inflate
    // overloads true.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
