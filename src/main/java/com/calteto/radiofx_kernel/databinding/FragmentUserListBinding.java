/*
 * Wraps the station-list layout so callers reach its progress bar and recycler view as typed
 * fields instead of repeated lookups. Both inflate overloads end in bind, which checks that both
 * views exist and casts the root to FrameLayout, the type getRoot returns.
 */
package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.radiofx_kernel.R;

/**
 * Holds the views of R.layout.fragment_user_list, a station list: the list and its loading
 * spinner.
 */
public final class FragmentUserListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar userListProgress;

  @NonNull
  public final RecyclerView userListRecyclerView;

  private FragmentUserListBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar userListProgress, @NonNull RecyclerView userListRecyclerView) {
    this.rootView = rootView;
    this.userListProgress = userListProgress;
    this.userListRecyclerView = userListRecyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root comes back unattached, with no layout params from
   * any parent.
   */
  @NonNull
  public static FragmentUserListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout's own root rather than the parent;
    // attaching is left to addView, which throws NullPointerException if attachToParent is true
    // and parent is null.
    View root = inflater.inflate(R.layout.fragment_user_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserListBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this block and skips the return, with id still holding the
    // id of the view that was not found.
    missingId: {
      id = R.id.user_list_progress;
      ProgressBar userListProgress = ViewBindings.findChildViewById(rootView, id);
      if (userListProgress == null) {
        break missingId;
      }

      id = R.id.user_list_recycler_view;
      RecyclerView userListRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (userListRecyclerView == null) {
        break missingId;
      }

      return new FragmentUserListBinding((FrameLayout) rootView, userListProgress, userListRecyclerView);
    }
    // Example: if the progress bar exists but the recycler view does not, id is
    // R.id.user_list_recycler_view here and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
