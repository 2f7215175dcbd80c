package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.radiofx_kernel.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Holds the views of R.layout.layout_radio_info, the station header of a station page: play and
 * pause, the station and song names, and close.
 */
public final class LayoutRadioInfoBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  /**
   * The same object as the root; the root is exposed under its own layout id.
   */
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageView cancel;

  @NonNull
  public final ImageView playPausebutton;

  @NonNull
  public final TextView stationSchoolName;

  @NonNull
  public final TextView stationSong;

  @NonNull
  public final Toolbar toolbar;

  private LayoutRadioInfoBinding(@NonNull AppBarLayout rootView, @NonNull AppBarLayout appBarLayout,
      @NonNull ImageView cancel, @NonNull ImageView playPausebutton,
      @NonNull TextView stationSchoolName, @NonNull TextView stationSong, @NonNull Toolbar toolbar
      ) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.cancel = cancel;
    this.playPausebutton = playPausebutton;
    this.stationSchoolName = stationSchoolName;
    this.stationSong = stationSong;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRadioInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRadioInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the parent only supplies layout params; attachToParent true with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.layout_radio_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRadioInfoBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and id is set before each one, so a break names the first
    // absent view.
    missingId: {
      // The root is taken by cast, not looked up, because it is not its own child.
      AppBarLayout appBarLayout = (AppBarLayout) rootView;

      id = R.id.cancel;
      ImageView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.playPausebutton;
      ImageView playPausebutton = ViewBindings.findChildViewById(rootView, id);
      if (playPausebutton == null) {
        break missingId;
      }

      id = R.id.station_school_name;
      TextView stationSchoolName = ViewBindings.findChildViewById(rootView, id);
      if (stationSchoolName == null) {
        break missingId;
      }

      id = R.id.station_song;
      TextView stationSong = ViewBindings.findChildViewById(rootView, id);
      if (stationSong == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new LayoutRadioInfoBinding((AppBarLayout) rootView, appBarLayout, cancel,
          playPausebutton, stationSchoolName, stationSong, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
