package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.radiofx_kernel.R;

/**
 * Holds the views of R.layout.layout_work_in_progress: the root is the notice text.
 */
public final class LayoutWorkInProgressBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * The same object as the root; the root is exposed under its own layout id.
   */
  @NonNull
  public final TextView workInProgress;

  private LayoutWorkInProgressBinding(@NonNull TextView rootView, @NonNull TextView workInProgress
      ) {
    this.rootView = rootView;
    this.workInProgress = workInProgress;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWorkInProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWorkInProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the parent only supplies layout params; attachToParent true with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.layout_work_in_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWorkInProgressBinding bind(@NonNull View rootView) {
    // The root is taken by cast, not looked up, because it is not its own child.
    TextView workInProgress = (TextView) rootView;

    return new LayoutWorkInProgressBinding((TextView) rootView, workInProgress);
  }
}
