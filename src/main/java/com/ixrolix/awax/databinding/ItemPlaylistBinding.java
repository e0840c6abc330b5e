/*
 * Binds the item_playlist layout, a FrameLayout root holding a title, a description and an image,
 * into typed references. The inflate methods create the tree and pass it to bind, which looks up
 * description, image and title in that order and throws with the first missing one's resource
 * name.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrolix.awax.R;

public final class ItemPlaylistBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView description;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView title;

    private ItemPlaylistBinding(@NonNull FrameLayout rootView, @NonNull TextView description,
            @NonNull ImageView image, @NonNull TextView title) {
        this.rootView = rootView;
        this.description = description;
        this.image = image;
        this.title = title;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, so the root gets no layout params from a container and the caller adds it
        // wherever it belongs.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPlaylistBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with false so the returned view is the item root that bind expects;
        // attaching, when asked, is done by addView and needs a non-null parent.
        View root = inflater.inflate(R.layout.item_playlist, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPlaylistBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new ItemPlaylistBinding((FrameLayout) rootView, description, image, title);
        }
        // The message names only the first missing view; any later ones stay unchecked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
