/*
 * Binds the browse layout's LinearLayout root, a Spinner and a RecyclerView into typed final
 * fields. Each inflate overload inflates detached and calls bind. bind checks the spinner id and
 * then the list id, throwing on the first one absent.
 */
package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.radiofx_kernel.R;

/**
 * Holds the views of R.layout.fragment_browse: the country picker over the stations of the
 * picked country.
 */
public final class FragmentBrowseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner browseCountrySpinner;

  @NonNull
  public final RecyclerView browseRecyclerView;

  /**
   * Private; bind is the one caller and passes only non-null views.
   */
  private FragmentBrowseBinding(@NonNull LinearLayout rootView, @NonNull Spinner browseCountrySpinner, @NonNull RecyclerView browseRecyclerView) {
    this.rootView = rootView;
    this.browseCountrySpinner = browseCountrySpinner;
    this.browseRecyclerView = browseRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBrowseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBrowseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment happens only through addView below. With attachToParent true and a null parent,
    // that call throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_browse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBrowseBinding bind(@NonNull View rootView) {
    int id;
    // id holds the last lookup tried, so a break leaves it on the missing view.
    missingId: {
      id = R.id.browse_country_spinner;
      Spinner browseCountrySpinner = ViewBindings.findChildViewById(rootView, id);
      if (browseCountrySpinner == null) {
        break missingId;
      }

      id = R.id.browse_recycler_view;
      RecyclerView browseRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (browseRecyclerView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both lookups succeed.
      return new FragmentBrowseBinding((LinearLayout) rootView, browseCountrySpinner, browseRecyclerView);
    }
    // If only browse_recycler_view is absent, the spinner lookup passes and the message ends in
    // id/browse_recycler_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
