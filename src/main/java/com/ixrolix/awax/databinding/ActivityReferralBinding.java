/*
 * Holds non-null references to twenty-one views of the activity_referral layout under a
 * ConstraintLayout root, including several fields typed as plain View and one Guideline. The
 * inflate overloads create the view tree and hand it to bind. bind looks up each child by id in
 * alphabetical order of id name and calls the private constructor only when all of them exist. A
 * missing view stops binding with a NullPointerException naming its resource, so every public
 * field is non-null on any instance.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrolix.awax.R;

public final class ActivityReferralBinding implements ViewBinding {
  /**
   * Root returned by getRoot; it is the object passed to bind, so a tree whose root is not a
   * ConstraintLayout fails in bind with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bgCopyCode;

  /**
   * Typed as plain View, so any view class carrying id bg_link passes bind; using methods of a
   * subclass needs a cast at the call site.
   */
  @NonNull
  public final View bgLink;

  @NonNull
  public final View bgReferral;

  @NonNull
  public final ImageView btnBack;

  /**
   * Also typed as View, so bind accepts any view class with id btn_share; click listeners and
   * similar View methods work without a cast.
   */
  @NonNull
  public final View btnShare;

  @NonNull
  public final View dividerCodeBottom;

  @NonNull
  public final View dividerCodeTop;

  @NonNull
  public final View dividerLinkBottom;

  @NonNull
  public final View dividerLinkTop;

  @NonNull
  public final ImageView icShare;

  /**
   * A Guideline is a View subclass, so bind finds it by id like any other child; the layout must
   * give it the img_guide id.
   */
  @NonNull
  public final Guideline imgGuide;

  @NonNull
  public final ImageView imgShop;

  @NonNull
  public final TextView textBlockAds;

  @NonNull
  public final TextView textFriendEnterCode;

  @NonNull
  public final TextView textLink;

  @NonNull
  public final TextView textSendFriends;

  @NonNull
  public final TextView textSevenDays;

  @NonNull
  public final TextView textShare;

  @NonNull
  public final TextView titleCopyCode;

  @NonNull
  public final TextView titleReferral;

  @NonNull
  public final TextView titleSendLink;

  /**
   * Private so that only bind creates instances, after checking each of the twenty-one references
   * for null; the constructor stores them unchanged.
   */
  private ActivityReferralBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView bgCopyCode, @NonNull View bgLink, @NonNull View bgReferral,
      @NonNull ImageView btnBack, @NonNull View btnShare, @NonNull View dividerCodeBottom,
      @NonNull View dividerCodeTop, @NonNull View dividerLinkBottom, @NonNull View dividerLinkTop,
      @NonNull ImageView icShare, @NonNull Guideline imgGuide, @NonNull ImageView imgShop,
      @NonNull TextView textBlockAds, @NonNull TextView textFriendEnterCode,
      @NonNull TextView textLink, @NonNull TextView textSendFriends, @NonNull TextView textSevenDays,
      @NonNull TextView textShare, @NonNull TextView titleCopyCode, @NonNull TextView titleReferral,
      @NonNull TextView titleSendLink) {
    this.rootView = rootView;
    this.bgCopyCode = bgCopyCode;
    this.bgLink = bgLink;
    this.bgReferral = bgReferral;
    this.btnBack = btnBack;
    this.btnShare = btnShare;
    this.dividerCodeBottom = dividerCodeBottom;
    this.dividerCodeTop = dividerCodeTop;
    this.dividerLinkBottom = dividerLinkBottom;
    this.dividerLinkTop = dividerLinkTop;
    this.icShare = icShare;
    this.imgGuide = imgGuide;
    this.imgShop = imgShop;
    this.textBlockAds = textBlockAds;
    this.textFriendEnterCode = textFriendEnterCode;
    this.textLink = textLink;
    this.textSendFriends = textSendFriends;
    this.textSevenDays = textSevenDays;
    this.textShare = textShare;
    this.titleCopyCode = titleCopyCode;
    this.titleReferral = titleReferral;
    this.titleSendLink = titleSendLink;
  }

  /**
   * Returns the ConstraintLayout type instead of View so callers can use constraint-specific
   * methods directly; every call gives the same object.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false); without a parent, the root's layout_ attributes
   * produce no LayoutParams.
   */
  @NonNull
  public static ActivityReferralBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true with a null parent throws at addView, so pass a parent whenever attaching.
   */
  @NonNull
  public static ActivityReferralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the inflated root, not the parent, is returned and searched
    // by bind; parent is only used to create LayoutParams for the root.
    View root = inflater.inflate(R.layout.activity_referral, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires a tree holding all twenty-one ids with a ConstraintLayout root. When several ids are
   * missing, only the first in lookup order is named.
   */
  @NonNull
  public static ActivityReferralBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.bg_copy_code;
      // bg_copy_code must be a TextView or a subclass; any other class throws ClassCastException
      // at this assignment because the generic result is cast to the local's type.
      TextView bgCopyCode = ViewBindings.findChildViewById(rootView, id);
      if (bgCopyCode == null) {
        break missingId;
      }

      id = R.id.bg_link;
      // With the local typed as View, the inferred cast cannot fail, so only the absence of
      // bg_link leads to the throw.
      View bgLink = ViewBindings.findChildViewById(rootView, id);
      if (bgLink == null) {
        break missingId;
      }

      id = R.id.bg_referral;
      View bgReferral = ViewBindings.findChildViewById(rootView, id);
      if (bgReferral == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_share;
      View btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.divider_code_bottom;
      View dividerCodeBottom = ViewBindings.findChildViewById(rootView, id);
      if (dividerCodeBottom == null) {
        break missingId;
      }

      id = R.id.divider_code_top;
      View dividerCodeTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerCodeTop == null) {
        break missingId;
      }

      id = R.id.divider_link_bottom;
      View dividerLinkBottom = ViewBindings.findChildViewById(rootView, id);
      if (dividerLinkBottom == null) {
        break missingId;
      }

      id = R.id.divider_link_top;
      View dividerLinkTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerLinkTop == null) {
        break missingId;
      }

      id = R.id.ic_share;
      ImageView icShare = ViewBindings.findChildViewById(rootView, id);
      if (icShare == null) {
        break missingId;
      }

      id = R.id.img_guide;
      // The inferred cast to Guideline fails with ClassCastException if img_guide is attached to
      // any other view class.
      Guideline imgGuide = ViewBindings.findChildViewById(rootView, id);
      if (imgGuide == null) {
        break missingId;
      }

      id = R.id.img_shop;
      ImageView imgShop = ViewBindings.findChildViewById(rootView, id);
      if (imgShop == null) {
        break missingId;
      }

      id = R.id.text_block_ads;
      TextView textBlockAds = ViewBindings.findChildViewById(rootView, id);
      if (textBlockAds == null) {
        break missingId;
      }

      id = R.id.text_friend_enter_code;
      TextView textFriendEnterCode = ViewBindings.findChildViewById(rootView, id);
      if (textFriendEnterCode == null) {
        break missingId;
      }

      id = R.id.text_link;
      TextView textLink = ViewBindings.findChildViewById(rootView, id);
      if (textLink == null) {
        break missingId;
      }

      id = R.id.text_send_friends;
      TextView textSendFriends = ViewBindings.findChildViewById(rootView, id);
      if (textSendFriends == null) {
        break missingId;
      }

      id = R.id.text_seven_days;
      TextView textSevenDays = ViewBindings.findChildViewById(rootView, id);
      if (textSevenDays == null) {
        break missingId;
      }

      id = R.id.text_share;
      TextView textShare = ViewBindings.findChildViewById(rootView, id);
      if (textShare == null) {
        break missingId;
      }

      id = R.id.title_copy_code;
      TextView titleCopyCode = ViewBindings.findChildViewById(rootView, id);
      if (titleCopyCode == null) {
        break missingId;
      }

      id = R.id.title_referral;
      TextView titleReferral = ViewBindings.findChildViewById(rootView, id);
      if (titleReferral == null) {
        break missingId;
      }

      id = R.id.title_send_link;
      TextView titleSendLink = ViewBindings.findChildViewById(rootView, id);
      if (titleSendLink == null) {
        break missingId;
      }

      // Runs only after all twenty-one lookups succeed; the ConstraintLayout cast of the root is
      // checked last, after every child lookup.
      return new ActivityReferralBinding((ConstraintLayout) rootView, bgCopyCode, bgLink,
          bgReferral, btnBack, btnShare, dividerCodeBottom, dividerCodeTop, dividerLinkBottom,
          dividerLinkTop, icShare, imgGuide, imgShop, textBlockAds, textFriendEnterCode, textLink,
          textSendFriends, textSevenDays, textShare, titleCopyCode, titleReferral, titleSendLink);
    }
    // id is left at the lookup that failed. For example, if only title_send_link is missing, the
    // twenty earlier lookups succeed and are discarded, id equals R.id.title_send_link, and
    // getResourceName returns a name of the form package:id/title_send_link.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown instead of returning null, so the @NonNull result of bind
    // and of both inflate overloads always holds.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
