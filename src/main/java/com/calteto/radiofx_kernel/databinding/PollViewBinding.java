/*
 * Wraps the poll_view layout, which holds a heading row and a nested new_polls_view section, in
 * one object. bind finds the nested section by id and binds it with NewPollsViewBinding.bind, so
 * this binding holds both its own views and a child binding. Binding stops with an exception at
 * the first missing view, either here or inside the nested layout.
 */
package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.radiofx_kernel.R;

public final class PollViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Child binding for the included poll section; it is built by NewPollsViewBinding.bind on the
   * view found under new_pollsView.
   */
  @NonNull
  public final NewPollsViewBinding newPollsView;

  @NonNull
  public final ImageView pollExpand;

  @NonNull
  public final ImageView pollIcon;

  @NonNull
  public final TextView pollQuestion;

  /**
   * Same object as the root view, filled from rootView rather than looked up.
   */
  @NonNull
  public final LinearLayout pollView;

  @NonNull
  public final RelativeLayout pollsHeading;

  private PollViewBinding(@NonNull LinearLayout rootView, @NonNull NewPollsViewBinding newPollsView,
      @NonNull ImageView pollExpand, @NonNull ImageView pollIcon, @NonNull TextView pollQuestion,
      @NonNull LinearLayout pollView, @NonNull RelativeLayout pollsHeading) {
    this.rootView = rootView;
    this.newPollsView = newPollsView;
    this.pollExpand = pollExpand;
    this.pollIcon = pollIcon;
    this.pollQuestion = pollQuestion;
    this.pollView = pollView;
    this.pollsHeading = pollsHeading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PollViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, since addView is called on it.
   */
  @NonNull
  public static PollViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the returned view is this layout's root; it is attached afterwards only
    // if requested.
    View root = inflater.inflate(R.layout.poll_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PollViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.new_pollsView;
      // Looked up as a plain View because only its presence is checked here; its children are
      // resolved by the nested bind.
      View newPollsView = ViewBindings.findChildViewById(rootView, id);
      if (newPollsView == null) {
        break missingId;
      }
      // May throw on its own: a NullPointerException naming an id inside the nested layout, or a
      // ClassCastException if that view is not a LinearLayout.
      NewPollsViewBinding binding_newPollsView = NewPollsViewBinding.bind(newPollsView);

      id = R.id.poll_expand;
      ImageView pollExpand = ViewBindings.findChildViewById(rootView, id);
      if (pollExpand == null) {
        break missingId;
      }

      id = R.id.poll_icon;
      ImageView pollIcon = ViewBindings.findChildViewById(rootView, id);
      if (pollIcon == null) {
        break missingId;
      }

      id = R.id.poll_question;
      TextView pollQuestion = ViewBindings.findChildViewById(rootView, id);
      if (pollQuestion == null) {
        break missingId;
      }

      // The root cast without a lookup, so it never triggers the missing-view path.
      LinearLayout pollView = (LinearLayout) rootView;

      id = R.id.pollsHeading;
      RelativeLayout pollsHeading = ViewBindings.findChildViewById(rootView, id);
      if (pollsHeading == null) {
        break missingId;
      }

      return new PollViewBinding((LinearLayout) rootView, binding_newPollsView, pollExpand, pollIcon,
          pollQuestion, pollView, pollsHeading);
    }
    // id is whichever lookup failed last in this method, for example R.id.poll_expand if that view
    // is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
