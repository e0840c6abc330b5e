/*
 * Binds the views of the settings layout so callers can reach them through typed fields instead of
 * repeated lookups. The path is inflate, then bind, then the private constructor. inflate builds
 * R.layout.activity_settings and can add it to a parent. bind then looks up each required child by
 * id and, once every one is found, wraps them all in one instance. If any id is absent, bind
 * throws a NullPointerException naming it, and no instance is made. An instance holds no state
 * beyond the final references set once at construction, and getRoot hands back the ScrollView that
 * encloses them all.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrolix.awax.R;

/**
 * Instances can only come from bind, directly or through inflate, because the constructor is
 * private. Every field is final, so a binding always points at the one view tree it was built
 * from; inflate again to get a fresh tree.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Typed as ScrollView because bind casts the view it is given, so the layout's top element has
   * to be a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final FrameLayout appbar;

  @NonNull
  public final ImageView backButton;

  /**
   * Each checkbox has its own RelativeLayout row bound as a separate field, for example check_ads
   * with check_ads_item. Both the box and its row are required, so removing either id from the
   * layout makes bind throw.
   */
  @NonNull
  public final AppCompatCheckBox checkAds;

  @NonNull
  public final RelativeLayout checkAdsItem;

  @NonNull
  public final AppCompatCheckBox checkAutoStart;

  @NonNull
  public final RelativeLayout checkAutoStartItem;

  @NonNull
  public final AppCompatCheckBox checkAutoUpdate;

  @NonNull
  public final RelativeLayout checkAutoUpdateItem;

  @NonNull
  public final AppCompatCheckBox checkFilter;

  @NonNull
  public final RelativeLayout checkFilterItem;

  @NonNull
  public final AppCompatCheckBox checkMetroFix;

  @NonNull
  public final RelativeLayout checkMetroFixItem;

  @NonNull
  public final AppCompatCheckBox checkWiFi;

  @NonNull
  public final RelativeLayout checkWiFiItem;

  /**
   * Declared as a plain View, so a view of any class carrying divider_language_bottom satisfies
   * the lookup.
   */
  @NonNull
  public final View dividerLanguageBottom;

  @NonNull
  public final ImageView icLanguage;

  @NonNull
  public final RelativeLayout languageItem;

  /**
   * The language TextViews below are found by searching the tree under the root, not by searching
   * inside this container. Moving one of them out of linearLanguages therefore still binds, as
   * long as its id stays in the layout.
   */
  @NonNull
  public final LinearLayout linearLanguages;

  @NonNull
  public final TextView screenTitle;

  @NonNull
  public final TextView textAds;

  @NonNull
  public final TextView textAutoUpdate;

  @NonNull
  public final TextView textAz;

  @NonNull
  public final TextView textBe;

  @NonNull
  public final TextView textCurrentLanguage;

  @NonNull
  public final TextView textEnglish;

  @NonNull
  public final TextView textFilter;

  @NonNull
  public final TextView textFr;

  @NonNull
  public final TextView textGeorgian;

  @NonNull
  public final TextView textInterval;

  @NonNull
  public final TextView textKazakh;

  @NonNull
  public final TextView textLanguage;

  @NonNull
  public final TextView textPt;

  @NonNull
  public final TextView textRussian;

  @NonNull
  public final TextView textSpain;

  @NonNull
  public final TextView textTajik;

  @NonNull
  public final TextView textTurkey;

  @NonNull
  public final TextView textUkrainian;

  @NonNull
  public final TextView textUz;

  @NonNull
  public final TextView textWiFi;

  /**
   * Arguments are positional, and most of them share a type, such as the TextViews or the
   * AppCompatCheckBox and RelativeLayout pairs. Swapping two in the call from bind would still
   * compile but would bind each field to the wrong view, so this order and that call must change
   * together.
   */
  private ActivitySettingsBinding(@NonNull ScrollView rootView, @NonNull FrameLayout appbar,
      @NonNull ImageView backButton, @NonNull AppCompatCheckBox checkAds,
      @NonNull RelativeLayout checkAdsItem, @NonNull AppCompatCheckBox checkAutoStart,
      @NonNull RelativeLayout checkAutoStartItem, @NonNull AppCompatCheckBox checkAutoUpdate,
      @NonNull RelativeLayout checkAutoUpdateItem, @NonNull AppCompatCheckBox checkFilter,
      @NonNull RelativeLayout checkFilterItem, @NonNull AppCompatCheckBox checkMetroFix,
      @NonNull RelativeLayout checkMetroFixItem, @NonNull AppCompatCheckBox checkWiFi,
      @NonNull RelativeLayout checkWiFiItem, @NonNull View dividerLanguageBottom,
      @NonNull ImageView icLanguage, @NonNull RelativeLayout languageItem,
      @NonNull LinearLayout linearLanguages, @NonNull TextView screenTitle,
      @NonNull TextView textAds, @NonNull TextView textAutoUpdate, @NonNull TextView textAz,
      @NonNull TextView textBe, @NonNull TextView textCurrentLanguage,
      @NonNull TextView textEnglish, @NonNull TextView textFilter, @NonNull TextView textFr,
      @NonNull TextView textGeorgian, @NonNull TextView textInterval, @NonNull TextView textKazakh,
      @NonNull TextView textLanguage, @NonNull TextView textPt, @NonNull TextView textRussian,
      @NonNull TextView textSpain, @NonNull TextView textTajik, @NonNull TextView textTurkey,
      @NonNull TextView textUkrainian, @NonNull TextView textUz, @NonNull TextView textWiFi) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.backButton = backButton;
    this.checkAds = checkAds;
    this.checkAdsItem = checkAdsItem;
    this.checkAutoStart = checkAutoStart;
    this.checkAutoStartItem = checkAutoStartItem;
    this.checkAutoUpdate = checkAutoUpdate;
    this.checkAutoUpdateItem = checkAutoUpdateItem;
    this.checkFilter = checkFilter;
    this.checkFilterItem = checkFilterItem;
    this.checkMetroFix = checkMetroFix;
    this.checkMetroFixItem = checkMetroFixItem;
    this.checkWiFi = checkWiFi;
    this.checkWiFiItem = checkWiFiItem;
    this.dividerLanguageBottom = dividerLanguageBottom;
    this.icLanguage = icLanguage;
    this.languageItem = languageItem;
    this.linearLanguages = linearLanguages;
    this.screenTitle = screenTitle;
    this.textAds = textAds;
    this.textAutoUpdate = textAutoUpdate;
    this.textAz = textAz;
    this.textBe = textBe;
    this.textCurrentLanguage = textCurrentLanguage;
    this.textEnglish = textEnglish;
    this.textFilter = textFilter;
    this.textFr = textFr;
    this.textGeorgian = textGeorgian;
    this.textInterval = textInterval;
    this.textKazakh = textKazakh;
    this.textLanguage = textLanguage;
    this.textPt = textPt;
    this.textRussian = textRussian;
    this.textSpain = textSpain;
    this.textTajik = textTajik;
    this.textTurkey = textTurkey;
    this.textUkrainian = textUkrainian;
    this.textUz = textUz;
    this.textWiFi = textWiFi;
  }

  /**
   * Returns the same ScrollView that bind received, so every bound field lies beneath this view.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the layout's root has no parent to read its layout_* attributes against.
   * The host that later adds the view decides its layout parameters.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the view is added to it
   * directly.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attaching is wanted. With true,
    // LayoutInflater would return the parent instead of the layout's own root, and bind needs the
    // layout root to find the children and to cast it to ScrollView.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // Attaching by hand after inflating keeps root pointing at the layout's own top view whichever
    // way the flag is set.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so the returned object refers to views already placed in
    // parent when one was requested.
    return bind(root);
  }

  /**
   * Looks each view up in a fixed order and stops at the first absent one, so only that id is
   * reported and later ids are not checked. For example, if check_ads were missing, appbar and
   * backButton would be found and then discarded, id would still hold R.id.check_ads, and the
   * exception would name that view.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so its last value survives a break and can be turned
    // into a resource name for the error.
    int id;
    // The success path returns from inside this block. Control reaches the code after it only
    // through a break, which means a required view was not found.
    missingId: {
      // id is set before each lookup, never after, so at any break it holds exactly the id that
      // failed.
      id = R.id.appbar;
      FrameLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.check_ads;
      AppCompatCheckBox checkAds = ViewBindings.findChildViewById(rootView, id);
      if (checkAds == null) {
        break missingId;
      }

      id = R.id.check_ads_item;
      RelativeLayout checkAdsItem = ViewBindings.findChildViewById(rootView, id);
      if (checkAdsItem == null) {
        break missingId;
      }

      id = R.id.check_auto_start;
      AppCompatCheckBox checkAutoStart = ViewBindings.findChildViewById(rootView, id);
      if (checkAutoStart == null) {
        break missingId;
      }

      id = R.id.check_auto_start_item;
      RelativeLayout checkAutoStartItem = ViewBindings.findChildViewById(rootView, id);
      if (checkAutoStartItem == null) {
        break missingId;
      }

      id = R.id.check_auto_update;
      AppCompatCheckBox checkAutoUpdate = ViewBindings.findChildViewById(rootView, id);
      if (checkAutoUpdate == null) {
        break missingId;
      }

      id = R.id.check_auto_update_item;
      RelativeLayout checkAutoUpdateItem = ViewBindings.findChildViewById(rootView, id);
      if (checkAutoUpdateItem == null) {
        break missingId;
      }

      id = R.id.check_filter;
      AppCompatCheckBox checkFilter = ViewBindings.findChildViewById(rootView, id);
      if (checkFilter == null) {
        break missingId;
      }

      id = R.id.check_filter_item;
      RelativeLayout checkFilterItem = ViewBindings.findChildViewById(rootView, id);
      if (checkFilterItem == null) {
        break missingId;
      }

      id = R.id.check_metro_fix;
      AppCompatCheckBox checkMetroFix = ViewBindings.findChildViewById(rootView, id);
      if (checkMetroFix == null) {
        break missingId;
      }

      id = R.id.check_metro_fix_item;
      RelativeLayout checkMetroFixItem = ViewBindings.findChildViewById(rootView, id);
      if (checkMetroFixItem == null) {
        break missingId;
      }

      id = R.id.check_wi_fi;
      AppCompatCheckBox checkWiFi = ViewBindings.findChildViewById(rootView, id);
      if (checkWiFi == null) {
        break missingId;
      }

      id = R.id.check_wi_fi_item;
      RelativeLayout checkWiFiItem = ViewBindings.findChildViewById(rootView, id);
      if (checkWiFiItem == null) {
        break missingId;
      }

      id = R.id.divider_language_bottom;
      // Uses the View type to match the field, so no cast is implied on this lookup.
      View dividerLanguageBottom = ViewBindings.findChildViewById(rootView, id);
      if (dividerLanguageBottom == null) {
        break missingId;
      }

      id = R.id.ic_language;
      ImageView icLanguage = ViewBindings.findChildViewById(rootView, id);
      if (icLanguage == null) {
        break missingId;
      }

      id = R.id.languageItem;
      RelativeLayout languageItem = ViewBindings.findChildViewById(rootView, id);
      if (languageItem == null) {
        break missingId;
      }

      id = R.id.linear_languages;
      // Looked up as its own required view, independent of whether the language TextViews are
      // found.
      LinearLayout linearLanguages = ViewBindings.findChildViewById(rootView, id);
      if (linearLanguages == null) {
        break missingId;
      }

      id = R.id.screenTitle;
      TextView screenTitle = ViewBindings.findChildViewById(rootView, id);
      if (screenTitle == null) {
        break missingId;
      }

      id = R.id.text_ads;
      TextView textAds = ViewBindings.findChildViewById(rootView, id);
      if (textAds == null) {
        break missingId;
      }

      id = R.id.text_auto_update;
      TextView textAutoUpdate = ViewBindings.findChildViewById(rootView, id);
      if (textAutoUpdate == null) {
        break missingId;
      }

      id = R.id.text_az;
      TextView textAz = ViewBindings.findChildViewById(rootView, id);
      if (textAz == null) {
        break missingId;
      }

      id = R.id.text_be;
      TextView textBe = ViewBindings.findChildViewById(rootView, id);
      if (textBe == null) {
        break missingId;
      }

      id = R.id.text_current_language;
      TextView textCurrentLanguage = ViewBindings.findChildViewById(rootView, id);
      if (textCurrentLanguage == null) {
        break missingId;
      }

      id = R.id.text_english;
      TextView textEnglish = ViewBindings.findChildViewById(rootView, id);
      if (textEnglish == null) {
        break missingId;
      }

      id = R.id.text_filter;
      TextView textFilter = ViewBindings.findChildViewById(rootView, id);
      if (textFilter == null) {
        break missingId;
      }

      id = R.id.text_fr;
      TextView textFr = ViewBindings.findChildViewById(rootView, id);
      if (textFr == null) {
        break missingId;
      }

      id = R.id.text_georgian;
      TextView textGeorgian = ViewBindings.findChildViewById(rootView, id);
      if (textGeorgian == null) {
        break missingId;
      }

      id = R.id.text_interval;
      TextView textInterval = ViewBindings.findChildViewById(rootView, id);
      if (textInterval == null) {
        break missingId;
      }

      id = R.id.text_kazakh;
      TextView textKazakh = ViewBindings.findChildViewById(rootView, id);
      if (textKazakh == null) {
        break missingId;
      }

      id = R.id.text_language;
      TextView textLanguage = ViewBindings.findChildViewById(rootView, id);
      if (textLanguage == null) {
        break missingId;
      }

      id = R.id.text_pt;
      TextView textPt = ViewBindings.findChildViewById(rootView, id);
      if (textPt == null) {
        break missingId;
      }

      id = R.id.text_russian;
      TextView textRussian = ViewBindings.findChildViewById(rootView, id);
      if (textRussian == null) {
        break missingId;
      }

      id = R.id.text_spain;
      TextView textSpain = ViewBindings.findChildViewById(rootView, id);
      if (textSpain == null) {
        break missingId;
      }

      id = R.id.text_tajik;
      TextView textTajik = ViewBindings.findChildViewById(rootView, id);
      if (textTajik == null) {
        break missingId;
      }

      id = R.id.text_turkey;
      TextView textTurkey = ViewBindings.findChildViewById(rootView, id);
      if (textTurkey == null) {
        break missingId;
      }

      id = R.id.text_ukrainian;
      TextView textUkrainian = ViewBindings.findChildViewById(rootView, id);
      if (textUkrainian == null) {
        break missingId;
      }

      id = R.id.text_uz;
      TextView textUz = ViewBindings.findChildViewById(rootView, id);
      if (textUz == null) {
        break missingId;
      }

      id = R.id.text_wi_fi;
      TextView textWiFi = ViewBindings.findChildViewById(rootView, id);
      if (textWiFi == null) {
        break missingId;
      }

      // Reached only after all forty lookups succeed. The ScrollView cast runs here, so a layout
      // whose root is another view class fails with a ClassCastException, not the missing-view
      // message.
      return new ActivitySettingsBinding((ScrollView) rootView, appbar, backButton, checkAds,
          checkAdsItem, checkAutoStart, checkAutoStartItem, checkAutoUpdate, checkAutoUpdateItem,
          checkFilter, checkFilterItem, checkMetroFix, checkMetroFixItem, checkWiFi, checkWiFiItem,
          dividerLanguageBottom, icLanguage, languageItem, linearLanguages, screenTitle, textAds,
          textAutoUpdate, textAz, textBe, textCurrentLanguage, textEnglish, textFilter, textFr,
          textGeorgian, textInterval, textKazakh, textLanguage, textPt, textRussian, textSpain,
          textTajik, textTurkey, textUkrainian, textUz, textWiFi);
    }
    // The message uses the full resource name, for example "com.ixrolix.awax:id/text_uz",
    // so the failure names the exact view that is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals the absence as a NullPointerException, matching the non-null contract of the fields.
    // No partially filled binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
