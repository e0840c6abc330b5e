/*
 * Binds the item_packet layout, a FrameLayout root with four text views for dns, domain, id and
 * status, into typed references. inflate builds the tree and hands it to bind, which finds each of
 * the four IDs in order and throws with the first missing one's resource name.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrolix.awax.R;

public final class ItemPacketBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView dns;

    @NonNull
    public final TextView domain;

    /**
     * Public field named id; inside bind the local int id holds the lookup ID, so the found view
     * is kept in id_ until construction.
     */
    @NonNull
    public final TextView id;

    @NonNull
    public final TextView status;

    private ItemPacketBinding(@NonNull FrameLayout rootView, @NonNull TextView dns,
            @NonNull TextView domain, @NonNull TextView id, @NonNull TextView status) {
        this.rootView = rootView;
        this.dns = dns;
        this.domain = domain;
        this.id = id;
        this.status = status;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPacketBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPacketBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached so bind gets the row's own root; attachToParent true needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.item_packet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPacketBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.dns;
            TextView dns = ViewBindings.findChildViewById(rootView, id);
            if (dns == null) {
                break missingId;
            }

            id = R.id.domain;
            TextView domain = ViewBindings.findChildViewById(rootView, id);
            if (domain == null) {
                break missingId;
            }

            // R.id.id is the resource ID whose name is id, distinct from the local int id being
            // assigned.
            id = R.id.id;
            TextView id_ = ViewBindings.findChildViewById(rootView, id);
            if (id_ == null) {
                break missingId;
            }

            id = R.id.status;
            TextView status = ViewBindings.findChildViewById(rootView, id);
            if (status == null) {
                break missingId;
            }

            // A root that is not a FrameLayout fails with ClassCastException at this cast, after
            // all four lookups.
            return new ItemPacketBinding((FrameLayout) rootView, dns, domain, id_, status);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
