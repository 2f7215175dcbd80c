/*
 * Binds the accessible home layout's LinearLayout root and four child views into typed final
 * fields. Inflation goes through the three-argument overload, which always inflates detached and
 * then calls bind. bind checks the four ids in field order, throws on the first one absent, and
 * otherwise builds the binding.
 */
package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.radiofx_kernel.R;

/**
 * Holds the views of R.layout.fragment_acc_home, the accessible home page: station name and
 * school, what is playing, and one large play/pause button.
 */
public final class FragmentAccHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button accPlayPause;

  @NonNull
  public final TextView accStationName;

  @NonNull
  public final TextView accStationSchool;

  @NonNull
  public final TextView accTrackName;

  /**
   * Only bind calls this, so every argument has already passed its null check.
   */
  private FragmentAccHomeBinding(@NonNull LinearLayout rootView, @NonNull Button accPlayPause, @NonNull TextView accStationName, @NonNull TextView accStationSchool, @NonNull TextView accTrackName) {
    this.rootView = rootView;
    this.accPlayPause = accPlayPause;
    this.accStationName = accStationName;
    this.accStationSchool = accStationSchool;
    this.accTrackName = accTrackName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attaching, so the caller decides where the root
    // goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, and parent only lends layout params; the
    // addView below attaches when asked. A true attachToParent with a null parent fails with
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_acc_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccHomeBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block with id left on that view, so the code
    // after the block knows which one to report.
    missingId: {
      id = R.id.acc_play_pause;
      Button accPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (accPlayPause == null) {
        break missingId;
      }

      id = R.id.acc_station_name;
      TextView accStationName = ViewBindings.findChildViewById(rootView, id);
      if (accStationName == null) {
        break missingId;
      }

      id = R.id.acc_station_school;
      TextView accStationSchool = ViewBindings.findChildViewById(rootView, id);
      if (accStationSchool == null) {
        break missingId;
      }

      id = R.id.acc_track_name;
      TextView accTrackName = ViewBindings.findChildViewById(rootView, id);
      if (accTrackName == null) {
        break missingId;
      }

      return new FragmentAccHomeBinding((LinearLayout) rootView, accPlayPause, accStationName, accStationSchool, accTrackName);
    }
    // Reached only by a break. For example, with acc_track_name absent the first three lookups
    // pass and the message ends in id/acc_track_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
