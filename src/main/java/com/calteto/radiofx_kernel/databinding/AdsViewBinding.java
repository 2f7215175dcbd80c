/*
 * Wraps the ads_view layout so callers get typed handles to its close icon, timer text and video
 * player view instead of looking them up by id. Both inflate variants build the view tree and pass
 * it to bind. bind resolves each required child and throws if one is absent, so a returned binding
 * has no null field.
 */
package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.radiofx_kernel.R;

public final class AdsViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout adsView;

  @NonNull
  public final AppCompatImageView closeVideoAd;

  @NonNull
  public final AppCompatTextView timerText;

  @NonNull
  public final PlayerView videoPlayingScreen;

  private AdsViewBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout adsView,
      @NonNull AppCompatImageView closeVideoAd, @NonNull AppCompatTextView timerText,
      @NonNull PlayerView videoPlayingScreen) {
    this.rootView = rootView;
    this.adsView = adsView;
    this.closeVideoAd = closeVideoAd;
    this.timerText = timerText;
    this.videoPlayingScreen = videoPlayingScreen;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdsViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is given only so the inflater can build layout params for the root. Attaching is
    // done below, so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.ads_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdsViewBinding bind(@NonNull View rootView) {
    // This cast runs before any lookup, so a root of another type throws ClassCastException even
    // if children are also missing.
    ConstraintLayout adsView = (ConstraintLayout) rootView;

    int id;
    missingId: {
      // Each id is stored before its lookup, so after a break it names the first missing view,
      // checked in the order closeVideoAd, timerText, videoPlayingScreen.
      id = R.id.closeVideoAd;
      AppCompatImageView closeVideoAd = ViewBindings.findChildViewById(rootView, id);
      if (closeVideoAd == null) {
        break missingId;
      }

      id = R.id.timerText;
      AppCompatTextView timerText = ViewBindings.findChildViewById(rootView, id);
      if (timerText == null) {
        break missingId;
      }

      id = R.id.videoPlayingScreen;
      PlayerView videoPlayingScreen = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayingScreen == null) {
        break missingId;
      }

      return new AdsViewBinding((ConstraintLayout) rootView, adsView, closeVideoAd, timerText,
          videoPlayingScreen);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
