/*
 * Inflates the activity_about_app layout and collects its eighteen child views into one immutable
 * holder, with the layout's RelativeLayout root kept private behind getRoot. Control runs one way:
 * either inflate overload turns the layout into a view tree and hands it to bind. bind looks up
 * each view by id and calls the private constructor only once all of them are found. bind can also
 * be called directly on a tree inflated elsewhere. Instances share no state, and every field
 * points into the single tree that was bound.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.ixrolix.awax.R;

public final class ActivityAboutAppBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private so callers reach it only through getRoot, which returns
   * it typed as a RelativeLayout rather than a plain View.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Every public field is final and non-null once constructed, because bind refuses to build an
   * instance if any lookup returns null.
   */
  @NonNull
  public final FrameLayout frameFeedback;

  @NonNull
  public final FrameLayout frameQuestion;

  @NonNull
  public final FrameLayout frameTitleQa;

  @NonNull
  public final FrameLayout frameToolbar;

  @NonNull
  public final ImageView icDot1;

  @NonNull
  public final ImageView icDot2;

  @NonNull
  public final ImageView icDot3;

  @NonNull
  public final ImageView icDot4;

  @NonNull
  public final ImageView imgAwax;

  @NonNull
  public final LinearLayout linearLinks;

  @NonNull
  public final RecyclerView recyclerQa;

  @NonNull
  public final TextView textAnswer;

  @NonNull
  public final TextView textAwax;

  @NonNull
  public final TextView textQuestion;

  @NonNull
  public final TextView textVersion;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final RelativeLayout youtubeQuestion;

  @NonNull
  public final LinearLayout ytbAnswer;

  /**
   * Private, so an instance exists only through bind; it stores the references without checking
   * them, relying on bind having rejected nulls first.
   */
  private ActivityAboutAppBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout frameFeedback, @NonNull FrameLayout frameQuestion,
      @NonNull FrameLayout frameTitleQa, @NonNull FrameLayout frameToolbar,
      @NonNull ImageView icDot1, @NonNull ImageView icDot2, @NonNull ImageView icDot3,
      @NonNull ImageView icDot4, @NonNull ImageView imgAwax, @NonNull LinearLayout linearLinks,
      @NonNull RecyclerView recyclerQa, @NonNull TextView textAnswer, @NonNull TextView textAwax,
      @NonNull TextView textQuestion, @NonNull TextView textVersion, @NonNull ViewPager2 viewPager,
      @NonNull RelativeLayout youtubeQuestion, @NonNull LinearLayout ytbAnswer) {
    this.rootView = rootView;
    this.frameFeedback = frameFeedback;
    this.frameQuestion = frameQuestion;
    this.frameTitleQa = frameTitleQa;
    this.frameToolbar = frameToolbar;
    this.icDot1 = icDot1;
    this.icDot2 = icDot2;
    this.icDot3 = icDot3;
    this.icDot4 = icDot4;
    this.imgAwax = imgAwax;
    this.linearLinks = linearLinks;
    this.recyclerQa = recyclerQa;
    this.textAnswer = textAnswer;
    this.textAwax = textAwax;
    this.textQuestion = textQuestion;
    this.textVersion = textVersion;
    this.viewPager = viewPager;
    this.youtubeQuestion = youtubeQuestion;
    this.ytbAnswer = ytbAnswer;
  }

  /**
   * Satisfies ViewBinding with a narrower return type, so callers get the RelativeLayout without a
   * cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutAppBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params from, so the root's own
    // layout_ attributes are dropped and the root is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create layout params suited to it; attachment
    // stays off here so the inflater returns the inflated root itself rather than the parent, and
    // the attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_about_app, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so a missing view still throws even though the root has
    // already been added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityAboutAppBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Labeled block used as a jump: any failed lookup breaks past the return to the throw below,
    // with id still holding the id that was not found. For example, if text_awax is absent, every
    // lookup through text_answer succeeds, id is left as R.id.text_awax, and the message names
    // that resource.
    missingId: {
      id = R.id.frame_feedback;
      FrameLayout frameFeedback = ViewBindings.findChildViewById(rootView, id);
      if (frameFeedback == null) {
        break missingId;
      }

      id = R.id.frame_question;
      FrameLayout frameQuestion = ViewBindings.findChildViewById(rootView, id);
      if (frameQuestion == null) {
        break missingId;
      }

      id = R.id.frame_title_qa;
      FrameLayout frameTitleQa = ViewBindings.findChildViewById(rootView, id);
      if (frameTitleQa == null) {
        break missingId;
      }

      id = R.id.frame_toolbar;
      FrameLayout frameToolbar = ViewBindings.findChildViewById(rootView, id);
      if (frameToolbar == null) {
        break missingId;
      }

      id = R.id.ic_dot_1;
      ImageView icDot1 = ViewBindings.findChildViewById(rootView, id);
      if (icDot1 == null) {
        break missingId;
      }

      id = R.id.ic_dot_2;
      ImageView icDot2 = ViewBindings.findChildViewById(rootView, id);
      if (icDot2 == null) {
        break missingId;
      }

      id = R.id.ic_dot_3;
      ImageView icDot3 = ViewBindings.findChildViewById(rootView, id);
      if (icDot3 == null) {
        break missingId;
      }

      id = R.id.ic_dot_4;
      ImageView icDot4 = ViewBindings.findChildViewById(rootView, id);
      if (icDot4 == null) {
        break missingId;
      }

      id = R.id.img_awax;
      ImageView imgAwax = ViewBindings.findChildViewById(rootView, id);
      if (imgAwax == null) {
        break missingId;
      }

      id = R.id.linear_links;
      LinearLayout linearLinks = ViewBindings.findChildViewById(rootView, id);
      if (linearLinks == null) {
        break missingId;
      }

      id = R.id.recycler_qa;
      RecyclerView recyclerQa = ViewBindings.findChildViewById(rootView, id);
      if (recyclerQa == null) {
        break missingId;
      }

      id = R.id.text_answer;
      TextView textAnswer = ViewBindings.findChildViewById(rootView, id);
      if (textAnswer == null) {
        break missingId;
      }

      id = R.id.text_awax;
      TextView textAwax = ViewBindings.findChildViewById(rootView, id);
      if (textAwax == null) {
        break missingId;
      }

      id = R.id.text_question;
      TextView textQuestion = ViewBindings.findChildViewById(rootView, id);
      if (textQuestion == null) {
        break missingId;
      }

      id = R.id.text_version;
      TextView textVersion = ViewBindings.findChildViewById(rootView, id);
      if (textVersion == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.youtube_question;
      RelativeLayout youtubeQuestion = ViewBindings.findChildViewById(rootView, id);
      if (youtubeQuestion == null) {
        break missingId;
      }

      id = R.id.ytb_answer;
      LinearLayout ytbAnswer = ViewBindings.findChildViewById(rootView, id);
      if (ytbAnswer == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeed; the cast requires the root to be a
      // RelativeLayout, and any other root type throws ClassCastException here instead of the
      // missing-view error.
      return new ActivityAboutAppBinding((RelativeLayout) rootView, frameFeedback, frameQuestion,
          frameTitleQa, frameToolbar, icDot1, icDot2, icDot3, icDot4, imgAwax, linearLinks,
          recyclerQa, textAnswer, textAwax, textQuestion, textVersion, viewPager, youtubeQuestion,
          ytbAnswer);
    }
    // Turns the numeric id into its full resource name for the message; this String may share its
    // name with the block label because Java keeps labels and variables in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind and inflate never receive a partly
    // filled holder.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
