/*
 * Binds the question-and-answer row layout, which has a RelativeLayout root holding a FrameLayout
 * for the question and two TextViews for question and answer text. The inflate overloads build the
 * view and pass it to bind. bind creates the binding only when all three children are present, so
 * code using the public fields needs no null checks. A missing child raises NullPointerException
 * naming that child's id.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrolix.awax.R;

public final class ItemRecyclerQaBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout frameQuestion;

  @NonNull
  public final TextView textAnswer;

  @NonNull
  public final TextView textQuestion;

  /**
   * Private so that instances come only from bind, which guarantees that every argument was found.
   */
  private ItemRecyclerQaBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout frameQuestion, @NonNull TextView textAnswer,
      @NonNull TextView textQuestion) {
    this.rootView = rootView;
    this.frameQuestion = frameQuestion;
    this.textAnswer = textAnswer;
    this.textQuestion = textQuestion;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecyclerQaBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecyclerQaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so attaching happens once, through the addView call
    // below, and only when asked.
    View root = inflater.inflate(R.layout.item_recycler_qa, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecyclerQaBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      // findChildViewById searches the views below rootView but not rootView itself, so each of
      // these ids must belong to a child.
      id = R.id.frame_question;
      FrameLayout frameQuestion = ViewBindings.findChildViewById(rootView, id);
      if (frameQuestion == null) {
        break missingId;
      }

      id = R.id.text_answer;
      TextView textAnswer = ViewBindings.findChildViewById(rootView, id);
      if (textAnswer == null) {
        break missingId;
      }

      id = R.id.text_question;
      TextView textQuestion = ViewBindings.findChildViewById(rootView, id);
      if (textQuestion == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, and a root of another type throws ClassCastException
      // here.
      return new ItemRecyclerQaBinding((RelativeLayout) rootView, frameQuestion, textAnswer,
          textQuestion);
    }
    // Reached only by a break. If frame_question and text_answer were found but text_question was
    // not, id equals text_question and getResourceName turns it into the readable name used in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
