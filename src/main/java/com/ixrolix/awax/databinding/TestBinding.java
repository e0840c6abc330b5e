/*
 * Binds the layout named test, whose root is a ConstraintLayout, to a plain View called dotsCenter
 * and four ImageView dots. inflate builds the tree and passes it to bind, and bind can also wrap
 * an existing root. bind resolves the five children in a fixed order and throws a
 * NullPointerException naming the first ID it cannot find.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrolix.awax.R;

public final class TestBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain View, so bind accepts any view class under R.id.dotsCenter.
   */
  @NonNull
  public final View dotsCenter;

  @NonNull
  public final ImageView icDot1;

  @NonNull
  public final ImageView icDot2;

  @NonNull
  public final ImageView icDot3;

  @NonNull
  public final ImageView icDot4;

  private TestBinding(@NonNull ConstraintLayout rootView, @NonNull View dotsCenter,
      @NonNull ImageView icDot1, @NonNull ImageView icDot2, @NonNull ImageView icDot3,
      @NonNull ImageView icDot4) {
    this.rootView = rootView;
    this.dotsCenter = dotsCenter;
    this.icDot1 = icDot1;
    this.icDot2 = icDot2;
    this.icDot3 = icDot3;
    this.icDot4 = icDot4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TestBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no parent LayoutParams and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout params only, and the branch below does the attaching.
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TestBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null lookup breaks out with id left on that view's ID. For example, with dotsCenter and
    // ic_dot_1 found but ic_dot_2 missing, the message ends in id/ic_dot_2 and the last two dots
    // are never searched.
    missingId: {
      id = R.id.dotsCenter;
      View dotsCenter = ViewBindings.findChildViewById(rootView, id);
      if (dotsCenter == null) {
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

      // Reached only when all five lookups returned views; the root must also be a
      // ConstraintLayout, or the cast throws ClassCastException.
      return new TestBinding((ConstraintLayout) rootView, dotsCenter, icDot1, icDot2, icDot3, icDot4
          );
    }
    // Maps the numeric ID to its package:type/entry name so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
