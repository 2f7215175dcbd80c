package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.radiofx_kernel.R;

/**
 * Holds the views of R.layout.fragment_social: the web view of a station page and the included
 * work-in-progress notice.
 */
public final class FragmentSocialBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView socialView;

  /**
   * A nested binding, not a view: the included layout's root is work.getRoot().
   */
  @NonNull
  public final LayoutWorkInProgressBinding work;

  private FragmentSocialBinding(@NonNull FrameLayout rootView, @NonNull WebView socialView,
      @NonNull LayoutWorkInProgressBinding work) {
    this.rootView = rootView;
    this.socialView = socialView;
    this.work = work;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSocialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSocialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the parent only supplies layout params; attachToParent true with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_social, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSocialBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and id is set before each one, so a break names the first
    // absent view.
    missingId: {
      id = R.id.social_view;
      WebView socialView = ViewBindings.findChildViewById(rootView, id);
      if (socialView == null) {
        break missingId;
      }

      id = R.id.work;
      View work = ViewBindings.findChildViewById(rootView, id);
      if (work == null) {
        break missingId;
      }
      LayoutWorkInProgressBinding binding_work = LayoutWorkInProgressBinding.bind(work);

      return new FragmentSocialBinding((FrameLayout) rootView, socialView, binding_work);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
