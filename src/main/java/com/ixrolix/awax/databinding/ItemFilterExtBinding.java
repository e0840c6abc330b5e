/*
 * Binds the item_filter_ext layout, whose LinearLayout root contains a description text, an expand
 * image, a switch, a name label and an itemTitle FrameLayout, into typed references. inflate
 * builds the tree and passes it to bind, which looks up all five IDs in order and throws with the
 * first missing one's resource name.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrolix.awax.R;

public final class ItemFilterExtBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView desc;

    @NonNull
    public final ImageView expandButton;

    /**
     * Named like a checkbox but typed as SwitchCompat, while ItemFilterBinding's field of the same
     * name is an AppCompatCheckBox; code shared between the two can only rely on their common
     * CompoundButton type.
     */
    @NonNull
    public final SwitchCompat filterCheckbox;

    @NonNull
    public final TextView filterName;

    /**
     * Unlike in ItemFilterBinding, itemTitle here is a child found by ID, not the root itself.
     */
    @NonNull
    public final FrameLayout itemTitle;

    private ItemFilterExtBinding(@NonNull LinearLayout rootView, @NonNull TextView desc,
            @NonNull ImageView expandButton, @NonNull SwitchCompat filterCheckbox,
            @NonNull TextView filterName, @NonNull FrameLayout itemTitle) {
        this.rootView = rootView;
        this.desc = desc;
        this.expandButton = expandButton;
        this.filterCheckbox = filterCheckbox;
        this.filterName = filterName;
        this.itemTitle = itemTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemFilterExtBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemFilterExtBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false gives layout params for parent while keeping the inflated root
        // for bind.
        View root = inflater.inflate(R.layout.item_filter_ext, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemFilterExtBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.desc;
            TextView desc = ViewBindings.findChildViewById(rootView, id);
            if (desc == null) {
                break missingId;
            }

            id = R.id.expandButton;
            ImageView expandButton = ViewBindings.findChildViewById(rootView, id);
            if (expandButton == null) {
                break missingId;
            }

            // The filter_checkbox ID is shared with item_filter; here the found view must be a
            // SwitchCompat or the assignment throws ClassCastException.
            id = R.id.filter_checkbox;
            SwitchCompat filterCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (filterCheckbox == null) {
                break missingId;
            }

            id = R.id.filter_name;
            TextView filterName = ViewBindings.findChildViewById(rootView, id);
            if (filterName == null) {
                break missingId;
            }

            id = R.id.itemTitle;
            FrameLayout itemTitle = ViewBindings.findChildViewById(rootView, id);
            if (itemTitle == null) {
                break missingId;
            }

            // The cast of the root to LinearLayout runs only after all five lookups succeed.
            return new ItemFilterExtBinding((LinearLayout) rootView, desc, expandButton,
                    filterCheckbox, filterName, itemTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
