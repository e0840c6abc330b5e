/*
 * Binds the item_filter layout, whose FrameLayout root holds a checkbox and a name label, into
 * typed references. The inflate methods build the tree and pass it to bind, which looks up the two
 * child IDs in order and fails with the first missing one's resource name.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrolix.awax.R;

public final class ItemFilterBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final AppCompatCheckBox filterCheckbox;

    @NonNull
    public final TextView filterName;

    /**
     * Same object as the root: bind takes it from rootView rather than searching for an itemTitle
     * child.
     */
    @NonNull
    public final FrameLayout itemTitle;

    private ItemFilterBinding(@NonNull FrameLayout rootView,
            @NonNull AppCompatCheckBox filterCheckbox, @NonNull TextView filterName,
            @NonNull FrameLayout itemTitle) {
        this.rootView = rootView;
        this.filterCheckbox = filterCheckbox;
        this.filterName = filterName;
        this.itemTitle = itemTitle;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemFilterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemFilterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates without attaching so bind receives the item's own root; parent only
        // supplies layout params, and attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.item_filter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemFilterBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.filter_checkbox;
            AppCompatCheckBox filterCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (filterCheckbox == null) {
                break missingId;
            }

            id = R.id.filter_name;
            TextView filterName = ViewBindings.findChildViewById(rootView, id);
            if (filterName == null) {
                break missingId;
            }

            // A root that is not a FrameLayout fails with ClassCastException here, after both
            // children have been found.
            FrameLayout itemTitle = (FrameLayout) rootView;

            return new ItemFilterBinding((FrameLayout) rootView, filterCheckbox, filterName,
                    itemTitle);
        }
        // id still holds the ID that was missing, because each lookup sets it first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
