package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.calteto.radiofx_kernel.R;

/**
 * Holds the views of R.layout.activity_stwebview: the toolbar with the now-playing icon and the
 * included web view.
 */
public final class ActivityStwebviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LottieAnimationView nowPlayingAnimIcon;

  @NonNull
  public final Toolbar toolbar;

  /**
   * A nested binding, not a view: the included layout's root is webSmart.getRoot().
   */
  @NonNull
  public final LayoutWebSmartBinding webSmart;

  private ActivityStwebviewBinding(@NonNull LinearLayout rootView,
      @NonNull LottieAnimationView nowPlayingAnimIcon, @NonNull Toolbar toolbar,
      @NonNull LayoutWebSmartBinding webSmart) {
    this.rootView = rootView;
    this.nowPlayingAnimIcon = nowPlayingAnimIcon;
    this.toolbar = toolbar;
    this.webSmart = webSmart;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStwebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStwebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the parent only supplies layout params; attachToParent true with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_stwebview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStwebviewBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and id is set before each one, so a break names the first
    // absent view.
    missingId: {
      id = R.id.now_playing_anim_icon;
      LottieAnimationView nowPlayingAnimIcon = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingAnimIcon == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webSmart;
      View webSmart = ViewBindings.findChildViewById(rootView, id);
      if (webSmart == null) {
        break missingId;
      }
      LayoutWebSmartBinding binding_webSmart = LayoutWebSmartBinding.bind(webSmart);

      return new ActivityStwebviewBinding((LinearLayout) rootView, nowPlayingAnimIcon, toolbar,
          binding_webSmart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
