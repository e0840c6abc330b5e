/*
 * Holds typed references to every view that bind finds in the include_drawer layout, so callers
 * reach the switch, icons, dividers, progress bar and text views without repeated ID lookups.
 * Either inflate method builds the view tree from R.layout.include_drawer and hands it to bind, or
 * a caller passes an already inflated tree to bind directly. bind resolves each required ID under
 * the root in a fixed order and stops at the first one it cannot find, throwing with that ID's
 * resource name. Apart from the optional attach in inflate, the class only reads the tree and
 * never changes it.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrolix.awax.R;

/**
 * Implements ViewBinding so code that works with any binding can get the root through getRoot;
 * every field is final and set once in the constructor, so a binding stays tied to the tree it was
 * built from and a re-inflated layout needs a new binding.
 */
public final class IncludeDrawerBinding implements ViewBinding {
    /**
     * The root of the bound tree, cast to RelativeLayout in bind; a root of another ViewGroup type
     * fails there with a ClassCastException before any instance exists.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final View divider;

    @NonNull
    public final View dividerLicense;

    @NonNull
    public final View dividerUpdate;

    @NonNull
    public final LinearLayout drawerItemsList;

    /**
     * Refers to the same object as rootView, because bind takes it from the root rather than
     * looking it up as a child; changes made through either name affect one view.
     */
    @NonNull
    public final RelativeLayout drawerLayout;

    @NonNull
    public final ImageView icAboutApp;

    @NonNull
    public final ImageView icApps;

    @NonNull
    public final ImageView icEnable;

    @NonNull
    public final ImageView icFilter;

    @NonNull
    public final ImageView icLicense;

    @NonNull
    public final ImageView icSettings;

    @NonNull
    public final ImageView icShops;

    @NonNull
    public final ImageView icUpdate;

    @NonNull
    public final ImageView icUpdateIndicate;

    @NonNull
    public final ImageView imgAwax;

    @NonNull
    public final ImageView menuBlur;

    @NonNull
    public final View menuDimm;

    @NonNull
    public final ProgressBar progressUpdate;

    @NonNull
    public final SwitchCompat switchEnableAwax;

    @NonNull
    public final FrameLayout switchEnableAwaxItem;

    @NonNull
    public final FrameLayout textAboutApp;

    @NonNull
    public final FrameLayout textApps;

    @NonNull
    public final TextView textEnable;

    @NonNull
    public final FrameLayout textFilter;

    @NonNull
    public final FrameLayout textLicense;

    @NonNull
    public final TextView textLicenseAbout;

    @NonNull
    public final FrameLayout textSettings;

    @NonNull
    public final FrameLayout textShop;

    @NonNull
    public final FrameLayout textUpdate;

    @NonNull
    public final TextView textUpdateAbout;

    @NonNull
    public final TextView textUpdateActual;

    @NonNull
    public final TextView textUpdateCount;

    @NonNull
    public final TextView textVersion;

    @NonNull
    public final ImageView veLogo;

    /**
     * Private, so bind is the only way to get an instance; each argument is stored unchecked,
     * relying on bind to have already rejected any null lookup.
     */
    private IncludeDrawerBinding(@NonNull RelativeLayout rootView, @NonNull View divider,
            @NonNull View dividerLicense, @NonNull View dividerUpdate,
            @NonNull LinearLayout drawerItemsList, @NonNull RelativeLayout drawerLayout,
            @NonNull ImageView icAboutApp, @NonNull ImageView icApps, @NonNull ImageView icEnable,
            @NonNull ImageView icFilter, @NonNull ImageView icLicense, @NonNull ImageView icSettings,
            @NonNull ImageView icShops, @NonNull ImageView icUpdate,
            @NonNull ImageView icUpdateIndicate, @NonNull ImageView imgAwax,
            @NonNull ImageView menuBlur, @NonNull View menuDimm,
            @NonNull ProgressBar progressUpdate, @NonNull SwitchCompat switchEnableAwax,
            @NonNull FrameLayout switchEnableAwaxItem, @NonNull FrameLayout textAboutApp,
            @NonNull FrameLayout textApps, @NonNull TextView textEnable,
            @NonNull FrameLayout textFilter, @NonNull FrameLayout textLicense,
            @NonNull TextView textLicenseAbout, @NonNull FrameLayout textSettings,
            @NonNull FrameLayout textShop, @NonNull FrameLayout textUpdate,
            @NonNull TextView textUpdateAbout, @NonNull TextView textUpdateActual,
            @NonNull TextView textUpdateCount, @NonNull TextView textVersion,
            @NonNull ImageView veLogo) {
        this.rootView = rootView;
        this.divider = divider;
        this.dividerLicense = dividerLicense;
        this.dividerUpdate = dividerUpdate;
        this.drawerItemsList = drawerItemsList;
        this.drawerLayout = drawerLayout;
        this.icAboutApp = icAboutApp;
        this.icApps = icApps;
        this.icEnable = icEnable;
        this.icFilter = icFilter;
        this.icLicense = icLicense;
        this.icSettings = icSettings;
        this.icShops = icShops;
        this.icUpdate = icUpdate;
        this.icUpdateIndicate = icUpdateIndicate;
        this.imgAwax = imgAwax;
        this.menuBlur = menuBlur;
        this.menuDimm = menuDimm;
        this.progressUpdate = progressUpdate;
        this.switchEnableAwax = switchEnableAwax;
        this.switchEnableAwaxItem = switchEnableAwaxItem;
        this.textAboutApp = textAboutApp;
        this.textApps = textApps;
        this.textEnable = textEnable;
        this.textFilter = textFilter;
        this.textLicense = textLicense;
        this.textLicenseAbout = textLicenseAbout;
        this.textSettings = textSettings;
        this.textShop = textShop;
        this.textUpdate = textUpdate;
        this.textUpdateAbout = textUpdateAbout;
        this.textUpdateActual = textUpdateActual;
        this.textUpdateCount = textUpdateCount;
        this.textVersion = textVersion;
        this.veLogo = veLogo;
    }

    /**
     * Returns the exact root passed to bind, the same view as drawerLayout; if inflate attached
     * it, its parent is the ViewGroup given there.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching, so the root gets no layout params from a
     * container and the caller must add it to a hierarchy itself.
     */
    @NonNull
    public static IncludeDrawerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout and binds it; parent may be null only when attachToParent is false,
     * since attaching calls parent.addView.
     */
    @NonNull
    public static IncludeDrawerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while always using false lets LayoutInflater build layout params suited
        // to parent without attaching yet, and returns the layout's own root rather than parent,
        // which is what bind must receive.
        View root = inflater.inflate(R.layout.include_drawer, parent, false);
        // Attaching happens after inflation but before binding, so if bind then throws, the tree
        // has already been added to parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns a binding only when every required ID is found under rootView; the first missing ID
     * ends the search and is reported in a NullPointerException, so later IDs are never checked.
     * rootView must be the layout's RelativeLayout root.
     */
    @NonNull
    public static IncludeDrawerBinding bind(@NonNull View rootView) {
        // Assigned before each search, so after a break it still names the view that was missing.
        int id;
        // Any break out of this labelled block skips the return and falls through to the error
        // path below; a full pass leaves the block only through the return.
        missingId: {
            id = R.id.divider;
            // findChildViewById searches the descendants of rootView, not rootView itself, and
            // returns null when nothing matches or rootView is not a ViewGroup, which turns a leaf
            // root into a missing-divider error.
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.divider_license;
            View dividerLicense = ViewBindings.findChildViewById(rootView, id);
            if (dividerLicense == null) {
                break missingId;
            }

            id = R.id.divider_update;
            View dividerUpdate = ViewBindings.findChildViewById(rootView, id);
            if (dividerUpdate == null) {
                break missingId;
            }

            id = R.id.drawer_items_list;
            // The generic return type makes this assignment a cast, so a view with this ID but
            // another class fails with a ClassCastException instead of taking the missing-ID path.
            LinearLayout drawerItemsList = ViewBindings.findChildViewById(rootView, id);
            if (drawerItemsList == null) {
                break missingId;
            }

            // Taken from the root instead of searched for, because the search skips the root; this
            // cast runs after the first four lookups, so a root with those children that is not a
            // RelativeLayout throws ClassCastException here.
            RelativeLayout drawerLayout = (RelativeLayout) rootView;

            id = R.id.ic_about_app;
            ImageView icAboutApp = ViewBindings.findChildViewById(rootView, id);
            if (icAboutApp == null) {
                break missingId;
            }

            id = R.id.ic_apps;
            ImageView icApps = ViewBindings.findChildViewById(rootView, id);
            if (icApps == null) {
                break missingId;
            }

            id = R.id.ic_enable;
            ImageView icEnable = ViewBindings.findChildViewById(rootView, id);
            if (icEnable == null) {
                break missingId;
            }

            id = R.id.ic_filter;
            ImageView icFilter = ViewBindings.findChildViewById(rootView, id);
            if (icFilter == null) {
                break missingId;
            }

            id = R.id.ic_license;
            ImageView icLicense = ViewBindings.findChildViewById(rootView, id);
            if (icLicense == null) {
                break missingId;
            }

            id = R.id.ic_settings;
            ImageView icSettings = ViewBindings.findChildViewById(rootView, id);
            if (icSettings == null) {
                break missingId;
            }

            id = R.id.ic_shops;
            ImageView icShops = ViewBindings.findChildViewById(rootView, id);
            if (icShops == null) {
                break missingId;
            }

            id = R.id.ic_update;
            ImageView icUpdate = ViewBindings.findChildViewById(rootView, id);
            if (icUpdate == null) {
                break missingId;
            }

            id = R.id.ic_update_indicate;
            ImageView icUpdateIndicate = ViewBindings.findChildViewById(rootView, id);
            if (icUpdateIndicate == null) {
                break missingId;
            }

            id = R.id.img_awax;
            ImageView imgAwax = ViewBindings.findChildViewById(rootView, id);
            if (imgAwax == null) {
                break missingId;
            }

            id = R.id.menuBlur;
            ImageView menuBlur = ViewBindings.findChildViewById(rootView, id);
            if (menuBlur == null) {
                break missingId;
            }

            id = R.id.menuDimm;
            View menuDimm = ViewBindings.findChildViewById(rootView, id);
            if (menuDimm == null) {
                break missingId;
            }

            id = R.id.progress_update;
            ProgressBar progressUpdate = ViewBindings.findChildViewById(rootView, id);
            if (progressUpdate == null) {
                break missingId;
            }

            id = R.id.switch_enable_awax;
            // The view declared with this ID must be a SwitchCompat or a subclass for the cast to
            // succeed.
            SwitchCompat switchEnableAwax = ViewBindings.findChildViewById(rootView, id);
            if (switchEnableAwax == null) {
                break missingId;
            }

            id = R.id.switch_enable_awax_item;
            FrameLayout switchEnableAwaxItem = ViewBindings.findChildViewById(rootView, id);
            if (switchEnableAwaxItem == null) {
                break missingId;
            }

            id = R.id.text_about_app;
            FrameLayout textAboutApp = ViewBindings.findChildViewById(rootView, id);
            if (textAboutApp == null) {
                break missingId;
            }

            id = R.id.text_apps;
            FrameLayout textApps = ViewBindings.findChildViewById(rootView, id);
            if (textApps == null) {
                break missingId;
            }

            id = R.id.text_enable;
            TextView textEnable = ViewBindings.findChildViewById(rootView, id);
            if (textEnable == null) {
                break missingId;
            }

            id = R.id.text_filter;
            FrameLayout textFilter = ViewBindings.findChildViewById(rootView, id);
            if (textFilter == null) {
                break missingId;
            }

            id = R.id.text_license;
            FrameLayout textLicense = ViewBindings.findChildViewById(rootView, id);
            if (textLicense == null) {
                break missingId;
            }

            id = R.id.text_license_about;
            TextView textLicenseAbout = ViewBindings.findChildViewById(rootView, id);
            if (textLicenseAbout == null) {
                break missingId;
            }

            id = R.id.text_settings;
            FrameLayout textSettings = ViewBindings.findChildViewById(rootView, id);
            if (textSettings == null) {
                break missingId;
            }

            id = R.id.text_shop;
            FrameLayout textShop = ViewBindings.findChildViewById(rootView, id);
            if (textShop == null) {
                break missingId;
            }

            id = R.id.text_update;
            FrameLayout textUpdate = ViewBindings.findChildViewById(rootView, id);
            if (textUpdate == null) {
                break missingId;
            }

            id = R.id.text_update_about;
            TextView textUpdateAbout = ViewBindings.findChildViewById(rootView, id);
            if (textUpdateAbout == null) {
                break missingId;
            }

            id = R.id.text_update_actual;
            TextView textUpdateActual = ViewBindings.findChildViewById(rootView, id);
            if (textUpdateActual == null) {
                break missingId;
            }

            id = R.id.text_update_count;
            TextView textUpdateCount = ViewBindings.findChildViewById(rootView, id);
            if (textUpdateCount == null) {
                break missingId;
            }

            id = R.id.text_version;
            TextView textVersion = ViewBindings.findChildViewById(rootView, id);
            if (textVersion == null) {
                break missingId;
            }

            id = R.id.ve_logo;
            ImageView veLogo = ViewBindings.findChildViewById(rootView, id);
            if (veLogo == null) {
                break missingId;
            }

            // The root is passed twice, as rootView and as drawerLayout, which is why both fields
            // hold the same view.
            return new IncludeDrawerBinding((RelativeLayout) rootView, divider, dividerLicense,
                    dividerUpdate, drawerItemsList, drawerLayout, icAboutApp, icApps, icEnable,
                    icFilter, icLicense, icSettings, icShops, icUpdate, icUpdateIndicate, imgAwax,
                    menuBlur, menuDimm, progressUpdate, switchEnableAwax, switchEnableAwaxItem,
                    textAboutApp, textApps, textEnable, textFilter, textLicense, textLicenseAbout,
                    textSettings, textShop, textUpdate, textUpdateAbout, textUpdateActual,
                    textUpdateCount, textVersion, veLogo);
        }
        // getResourceName turns the numeric ID into its full package:type/entry form, so the
        // message names the view as declared in the layout.
        String missingId = rootView.getResources().getResourceName(id);
        // Callers that catch this NullPointerException get the resource name after the fixed
        // prefix in its message.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
