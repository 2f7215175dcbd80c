/*
 * Wraps the new_polls_view layout in one object holding its root LinearLayout and its poll views
 * as final fields. The inflate overloads inflate the layout and then call bind; PollViewBinding
 * also calls bind directly on an included copy of this layout. bind resolves the children in order
 * and throws on the first one that is absent, so every returned object has all of its fields set.
 */
package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.radiofx_kernel.R;

public final class NewPollsViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout answersContainer;

  @NonNull
  public final AppCompatImageView crossImage;

  /**
   * The root view itself, cast in bind; it and getRoot refer to the same LinearLayout.
   */
  @NonNull
  public final LinearLayout newPollLayout;

  @NonNull
  public final AppCompatImageView pollImage;

  @NonNull
  public final LinearLayout pollItemsAfterVote;

  @NonNull
  public final LinearLayout pollItemsPreVote;

  @NonNull
  public final TextView pollSubTitleView;

  @NonNull
  public final TextView pollTitleView;

  /**
   * Private; reached only from bind once every required view has been found.
   */
  private NewPollsViewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout answersContainer, @NonNull AppCompatImageView crossImage,
      @NonNull LinearLayout newPollLayout, @NonNull AppCompatImageView pollImage,
      @NonNull LinearLayout pollItemsAfterVote, @NonNull LinearLayout pollItemsPreVote,
      @NonNull TextView pollSubTitleView, @NonNull TextView pollTitleView) {
    this.rootView = rootView;
    this.answersContainer = answersContainer;
    this.crossImage = crossImage;
    this.newPollLayout = newPollLayout;
    this.pollImage = pollImage;
    this.pollItemsAfterVote = pollItemsAfterVote;
    this.pollItemsPreVote = pollItemsPreVote;
    this.pollSubTitleView = pollSubTitleView;
    this.pollTitleView = pollTitleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewPollsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewPollsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses attachToRoot false so that inflate returns this layout's root, which bind requires.
    View root = inflater.inflate(R.layout.new_polls_view, parent, false);
    // A null parent with attachToParent true fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewPollsViewBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a failed one can be named after the block.
    int id;
    // A break here skips the constructor and reaches the throw that reports id.
    missingId: {
      id = R.id.answers_container;
      LinearLayout answersContainer = ViewBindings.findChildViewById(rootView, id);
      if (answersContainer == null) {
        break missingId;
      }

      id = R.id.crossImage;
      AppCompatImageView crossImage = ViewBindings.findChildViewById(rootView, id);
      if (crossImage == null) {
        break missingId;
      }

      // Taken from the root instead of looked up, so it cannot fail as missing; id keeps the
      // previous value until the next lookup.
      LinearLayout newPollLayout = (LinearLayout) rootView;

      id = R.id.pollImage;
      AppCompatImageView pollImage = ViewBindings.findChildViewById(rootView, id);
      if (pollImage == null) {
        break missingId;
      }

      id = R.id.poll_items_after_vote;
      LinearLayout pollItemsAfterVote = ViewBindings.findChildViewById(rootView, id);
      if (pollItemsAfterVote == null) {
        break missingId;
      }

      id = R.id.poll_items_pre_vote;
      LinearLayout pollItemsPreVote = ViewBindings.findChildViewById(rootView, id);
      if (pollItemsPreVote == null) {
        break missingId;
      }

      id = R.id.pollSubTitleView;
      TextView pollSubTitleView = ViewBindings.findChildViewById(rootView, id);
      if (pollSubTitleView == null) {
        break missingId;
      }

      id = R.id.pollTitleView;
      TextView pollTitleView = ViewBindings.findChildViewById(rootView, id);
      if (pollTitleView == null) {
        break missingId;
      }

      // rootView is cast once more here; the same object fills both the root and newPollLayout.
      return new NewPollsViewBinding((LinearLayout) rootView, answersContainer, crossImage,
          newPollLayout, pollImage, pollItemsAfterVote, pollItemsPreVote, pollSubTitleView,
          pollTitleView);
    }
    // For example, if pollImage is not found, id is R.id.pollImage and its resource name goes into
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
