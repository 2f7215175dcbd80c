/*
 * Binds the fragment_podcast_list layout, a FrameLayout root holding a progress bar and a
 * RecyclerView, to typed fields. bind requires both children, checking the progress bar first, and
 * throws with the missing view's resource name; the inflate methods defer to it.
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

public final class FragmentPodcastListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * bind only locates the list; no adapter or layout manager is set here.
   */
  @NonNull
  public final RecyclerView recyclerViewPodcast;

  private FragmentPodcastListBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerViewPodcast) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.recyclerViewPodcast = recyclerViewPodcast;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPodcastListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPodcastListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the result is the FrameLayout root, not the parent, before any optional
    // attaching.
    View root = inflater.inflate(R.layout.fragment_podcast_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPodcastListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked first, so if both children are absent the error names progressBar.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerViewPodcast;
      RecyclerView recyclerViewPodcast = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewPodcast == null) {
        break missingId;
      }

      // The FrameLayout cast runs only once both children are found.
      return new FragmentPodcastListBinding((FrameLayout) rootView, progressBar,
          recyclerViewPodcast);
    }
    // getResourceName expands the id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
