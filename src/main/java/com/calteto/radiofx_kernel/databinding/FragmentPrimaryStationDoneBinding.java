/*
 * Binds the station confirmation layout's LinearLayout root, a CheckBox, a Button and a TextView
 * into typed final fields. Both inflate overloads inflate detached and pass the root to bind. bind
 * throws naming the first of the three ids not found, and otherwise builds the binding.
 */
package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.radiofx_kernel.R;

/**
 * Holds the views of R.layout.fragment_primary_station_done: the confirmation text, the auto-play
 * check box and OK.
 */
public final class FragmentPrimaryStationDoneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox autoPlayCb;

  @NonNull
  public final Button okBt;

  @NonNull
  public final TextView stationSchoolTv;

  /**
   * Only bind calls this, with every view already checked for null.
   */
  private FragmentPrimaryStationDoneBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox autoPlayCb, @NonNull Button okBt, @NonNull TextView stationSchoolTv) {
    this.rootView = rootView;
    this.autoPlayCb = autoPlayCb;
    this.okBt = okBt;
    this.stationSchoolTv = stationSchoolTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same object bind received, typed as LinearLayout through the cast in bind.
    return rootView;
  }

  @NonNull
  public static FragmentPrimaryStationDoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to a null parent with no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrimaryStationDoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the parent only supplies layout params; attachToParent true with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_primary_station_done, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrimaryStationDoneBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and id is set before each one, so a break names the first
    // absent view.
    missingId: {
      id = R.id.auto_play_cb;
      // The checked type comes from the variable, so an auto_play_cb that is not a CheckBox throws
      // ClassCastException here rather than the missing-view error.
      CheckBox autoPlayCb = ViewBindings.findChildViewById(rootView, id);
      if (autoPlayCb == null) {
        break missingId;
      }

      id = R.id.ok_bt;
      Button okBt = ViewBindings.findChildViewById(rootView, id);
      if (okBt == null) {
        break missingId;
      }

      id = R.id.station_school_tv;
      TextView stationSchoolTv = ViewBindings.findChildViewById(rootView, id);
      if (stationSchoolTv == null) {
        break missingId;
      }

      // The root cast runs only after all three lookups pass; a root of another type throws
      // ClassCastException.
      return new FragmentPrimaryStationDoneBinding((LinearLayout) rootView, autoPlayCb, okBt,
          stationSchoolTv);
    }
    // With ok_bt absent, the check box lookup passes and the message ends in id/ok_bt.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
