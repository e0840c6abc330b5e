/*
 * Binds R.layout.activity_youtube. Its ConstraintLayout root holds a YouTubePlayerView, a
 * RecyclerView and a ProgressBar that must be present, plus a Guideline and two ImageViews that
 * may be absent. inflate builds the tree and passes it to bind, which looks up all six views but
 * checks only the last three for null, throwing with the first missing required id. The root is
 * stored twice: as rootLayout for getRoot and as the public rootView field, both holding the same
 * object.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.ixrolix.awax.R;

public final class ActivityYoutubeBinding implements ViewBinding {
  /**
   * Returned by getRoot. It holds the same instance as the public rootView field.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * appbarGuideline, backButton and imgLogo may be null on a given instance, because bind stores
   * whatever the lookup returned. Code that reads them has to check for null first.
   */
  @Nullable
  public final Guideline appbarGuideline;

  @Nullable
  public final ImageView backButton;

  @Nullable
  public final ImageView imgLogo;

  @NonNull
  public final YouTubePlayerView playerView;

  @NonNull
  public final RecyclerView playlist;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Same ConstraintLayout as rootLayout, exposed as a public field alongside the child views.
   */
  @NonNull
  public final ConstraintLayout rootView;

  private ActivityYoutubeBinding(@NonNull ConstraintLayout rootLayout,
      @Nullable Guideline appbarGuideline, @Nullable ImageView backButton,
      @Nullable ImageView imgLogo, @NonNull YouTubePlayerView playerView,
      @NonNull RecyclerView playlist, @NonNull ProgressBar progressBar,
      @NonNull ConstraintLayout rootView) {
    this.rootLayout = rootLayout;
    this.appbarGuideline = appbarGuideline;
    this.backButton = backButton;
    this.imgLogo = imgLogo;
    this.playerView = playerView;
    this.playlist = playlist;
    this.progressBar = progressBar;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ActivityYoutubeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityYoutubeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent-based layout parameters without attaching; the addView below requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_youtube, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityYoutubeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The guideline, back button and logo are optional in some layout variants.
      id = R.id.appbar_guideline;
      // No break follows the three optional lookups, and id is reassigned before the next lookup.
      // An absent optional view therefore never becomes the id reported in the exception.
      Guideline appbarGuideline = ViewBindings.findChildViewById(rootView, id);

      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.img_logo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);

      // Required lookups start here. From this point a null result breaks out, and the exception
      // names player_view, playlist or progressBar, whichever is missing first.
      id = R.id.player_view;
      YouTubePlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.playlist;
      RecyclerView playlist = ViewBindings.findChildViewById(rootView, id);
      if (playlist == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // This cast and the one in the constructor call convert the same rootView, so rootLayout and
      // rootView refer to one object. A root of any other type throws ClassCastException here.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      return new ActivityYoutubeBinding((ConstraintLayout) rootView, appbarGuideline, backButton,
          imgLogo, playerView, playlist, progressBar, rootView_);
    }
    // Only reachable from the break of one of the three required lookups.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
