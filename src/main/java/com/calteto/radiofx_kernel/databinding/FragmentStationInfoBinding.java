/*
 * Turns an inflated fragment_station_info layout into an object whose final fields hold its
 * FrameLayout root and each required child view, so callers use typed fields instead of repeated
 * id lookups. Both inflate overloads lead into bind. The layout is inflated detached, added to the
 * parent only when asked, and then resolved. bind looks the children up by id one after another
 * and builds the instance only when every lookup found a view. The first missing id stops the
 * search and is reported by name in a NullPointerException.
 */
package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.calteto.radiofx_kernel.R;

/**
 * Instances come only from bind, so every field of a held instance refers to a view found in the
 * same layout tree.
 */
public final class FragmentStationInfoBinding implements ViewBinding {
  /**
   * The layout's top view, exposed only through getRoot; bind casts it to FrameLayout when
   * building the instance.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout adsView;

  @NonNull
  public final ViewPager bannerPager;

  @NonNull
  public final LinearLayout layoutEmail;

  @NonNull
  public final LinearLayout layoutPhone;

  @NonNull
  public final LinearLayout layoutWebsite;

  @NonNull
  public final TextView stationDescription;

  @NonNull
  public final TextView stationEmail;

  @NonNull
  public final TextView stationEmailLabel;

  @NonNull
  public final TextView stationName;

  @NonNull
  public final TextView stationPhone;

  @NonNull
  public final TextView stationPhoneLabel;

  @NonNull
  public final TextView stationSchoolName;

  @NonNull
  public final TextView stationWebsite;

  @NonNull
  public final TextView stationWebsiteLabel;

  /**
   * Private, so the only way to an instance runs through bind's checks; it stores each argument
   * unchanged.
   */
  private FragmentStationInfoBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout adsView,
      @NonNull ViewPager bannerPager, @NonNull LinearLayout layoutEmail,
      @NonNull LinearLayout layoutPhone, @NonNull LinearLayout layoutWebsite,
      @NonNull TextView stationDescription, @NonNull TextView stationEmail,
      @NonNull TextView stationEmailLabel, @NonNull TextView stationName,
      @NonNull TextView stationPhone, @NonNull TextView stationPhoneLabel,
      @NonNull TextView stationSchoolName, @NonNull TextView stationWebsite,
      @NonNull TextView stationWebsiteLabel) {
    this.rootView = rootView;
    this.adsView = adsView;
    this.bannerPager = bannerPager;
    this.layoutEmail = layoutEmail;
    this.layoutPhone = layoutPhone;
    this.layoutWebsite = layoutWebsite;
    this.stationDescription = stationDescription;
    this.stationEmail = stationEmail;
    this.stationEmailLabel = stationEmailLabel;
    this.stationName = stationName;
    this.stationPhone = stationPhone;
    this.stationPhoneLabel = stationPhoneLabel;
    this.stationSchoolName = stationSchoolName;
    this.stationWebsite = stationWebsite;
    this.stationWebsiteLabel = stationWebsiteLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStationInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes have no parent to resolve against;
    // use the three-argument form when the container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStationInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed even when attaching, because with true LayoutInflater would return the
    // parent instead of the inflated root that bind needs; the parent still supplies the root's
    // layout params.
    View root = inflater.inflate(R.layout.fragment_station_info, parent, false);
    // A true attachToParent with a null parent calls addView on null and throws
    // NullPointerException, so the two arguments must agree.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Inflates nothing: it accepts a view already inflated from this layout and only searches below
   * rootView for the required ids.
   */
  @NonNull
  public static FragmentStationInfoBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id kept for the error below.
    int id;
    missingId: {
      // The lookup order decides which id the error names: when several views are absent, the
      // first one tried here is reported.
      id = R.id.adsView;
      FrameLayout adsView = ViewBindings.findChildViewById(rootView, id);
      if (adsView == null) {
        break missingId;
      }

      id = R.id.banner_pager;
      ViewPager bannerPager = ViewBindings.findChildViewById(rootView, id);
      if (bannerPager == null) {
        break missingId;
      }

      id = R.id.layoutEmail;
      LinearLayout layoutEmail = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmail == null) {
        break missingId;
      }

      id = R.id.layoutPhone;
      LinearLayout layoutPhone = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhone == null) {
        break missingId;
      }

      id = R.id.layoutWebsite;
      LinearLayout layoutWebsite = ViewBindings.findChildViewById(rootView, id);
      if (layoutWebsite == null) {
        break missingId;
      }

      id = R.id.station_description;
      TextView stationDescription = ViewBindings.findChildViewById(rootView, id);
      if (stationDescription == null) {
        break missingId;
      }

      id = R.id.station_email;
      TextView stationEmail = ViewBindings.findChildViewById(rootView, id);
      if (stationEmail == null) {
        break missingId;
      }

      id = R.id.station_email_label;
      TextView stationEmailLabel = ViewBindings.findChildViewById(rootView, id);
      if (stationEmailLabel == null) {
        break missingId;
      }

      id = R.id.station_name;
      TextView stationName = ViewBindings.findChildViewById(rootView, id);
      if (stationName == null) {
        break missingId;
      }

      id = R.id.station_phone;
      TextView stationPhone = ViewBindings.findChildViewById(rootView, id);
      if (stationPhone == null) {
        break missingId;
      }

      id = R.id.station_phone_label;
      TextView stationPhoneLabel = ViewBindings.findChildViewById(rootView, id);
      if (stationPhoneLabel == null) {
        break missingId;
      }

      id = R.id.station_school_name;
      TextView stationSchoolName = ViewBindings.findChildViewById(rootView, id);
      if (stationSchoolName == null) {
        break missingId;
      }

      id = R.id.station_website;
      TextView stationWebsite = ViewBindings.findChildViewById(rootView, id);
      if (stationWebsite == null) {
        break missingId;
      }

      id = R.id.station_website_label;
      TextView stationWebsiteLabel = ViewBindings.findChildViewById(rootView, id);
      if (stationWebsiteLabel == null) {
        break missingId;
      }

      // The root is cast only after every child was found, so a root that is not a FrameLayout
      // passes all lookups and then fails here with ClassCastException.
      return new FragmentStationInfoBinding((FrameLayout) rootView, adsView, bannerPager,
          layoutEmail, layoutPhone, layoutWebsite, stationDescription, stationEmail,
          stationEmailLabel, stationName, stationPhone, stationPhoneLabel, stationSchoolName,
          stationWebsite, stationWebsiteLabel);
    }
    // Reached only by a break, with id still holding the failed lookup; getResourceName turns it
    // into package:type/entry form, so an absent station_email gives a name ending in
    // id/station_email.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
