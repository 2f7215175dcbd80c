package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.radiofx_kernel.R;

/**
 * Holds the views of R.layout.layout_event_list_item, one event of the calendar: time, station
 * image, name, categories, reminder and follow. The root has the id root_view, so the private
 * root field is named rootView_.
 */
public final class LayoutEventListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView_;

  @NonNull
  public final TextView eventCategories;

  @NonNull
  public final TextView eventName;

  @NonNull
  public final ImageView followIv;

  @NonNull
  public final ImageView reminder;

  /**
   * The same object as the root; the root is exposed under its own layout id.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView stationImageview;

  @NonNull
  public final TextView time;

  private LayoutEventListItemBinding(@NonNull LinearLayout rootView_,
      @NonNull TextView eventCategories, @NonNull TextView eventName, @NonNull ImageView followIv,
      @NonNull ImageView reminder, @NonNull LinearLayout rootView,
      @NonNull ImageView stationImageview, @NonNull TextView time) {
    this.rootView_ = rootView_;
    this.eventCategories = eventCategories;
    this.eventName = eventName;
    this.followIv = followIv;
    this.reminder = reminder;
    this.rootView = rootView;
    this.stationImageview = stationImageview;
    this.time = time;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static LayoutEventListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEventListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the parent only supplies layout params; attachToParent true with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.layout_event_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEventListItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and id is set before each one, so a break names the first
    // absent view.
    missingId: {
      id = R.id.event_categories;
      TextView eventCategories = ViewBindings.findChildViewById(rootView, id);
      if (eventCategories == null) {
        break missingId;
      }

      id = R.id.event_name;
      TextView eventName = ViewBindings.findChildViewById(rootView, id);
      if (eventName == null) {
        break missingId;
      }

      id = R.id.follow_iv;
      ImageView followIv = ViewBindings.findChildViewById(rootView, id);
      if (followIv == null) {
        break missingId;
      }

      id = R.id.reminder;
      ImageView reminder = ViewBindings.findChildViewById(rootView, id);
      if (reminder == null) {
        break missingId;
      }

      // The root is taken by cast, not looked up, because it is not its own child.
      LinearLayout rootViewFound = (LinearLayout) rootView;

      id = R.id.station_imageview;
      ImageView stationImageview = ViewBindings.findChildViewById(rootView, id);
      if (stationImageview == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      return new LayoutEventListItemBinding((LinearLayout) rootView, eventCategories, eventName,
          followIv, reminder, rootViewFound, stationImageview, time);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
