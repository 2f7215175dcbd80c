/*
 * Inflates the account settings layout and binds five required views to final fields: four text
 * fields for the account's details and a back button. bind checks them in a fixed order and stops
 * at the first one not found, throwing NullPointerException with that view's resource name. A
 * layout missing several views therefore reports only the first in that order.
 */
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
 * Holds the views of R.layout.activity_account_settings: back, and the signed-in account's name,
 * username, birthday and gender.
 */
public final class ActivityAccountSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView accountBirthday;

  @NonNull
  public final TextView accountGender;

  @NonNull
  public final TextView accountName;

  @NonNull
  public final TextView accountUsername;

  @NonNull
  public final ImageView backButton;

  private ActivityAccountSettingsBinding(@NonNull LinearLayout rootView, @NonNull TextView accountBirthday, @NonNull TextView accountGender, @NonNull TextView accountName, @NonNull TextView accountUsername, @NonNull ImageView backButton) {
    this.rootView = rootView;
    this.accountBirthday = accountBirthday;
    this.accountGender = accountGender;
    this.accountName = accountName;
    this.accountUsername = accountUsername;
    this.backButton = backButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to the parent only after inflation; a null parent with attachToParent true
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_account_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run birthday, gender, name, username, back. Example: a layout lacking both
      // account_name and back_button fails on account_name, because name is checked before back.
      id = R.id.account_birthday;
      TextView accountBirthday = ViewBindings.findChildViewById(rootView, id);
      if (accountBirthday == null) {
        break missingId;
      }

      id = R.id.account_gender;
      TextView accountGender = ViewBindings.findChildViewById(rootView, id);
      if (accountGender == null) {
        break missingId;
      }

      id = R.id.account_name;
      TextView accountName = ViewBindings.findChildViewById(rootView, id);
      if (accountName == null) {
        break missingId;
      }

      id = R.id.account_username;
      TextView accountUsername = ViewBindings.findChildViewById(rootView, id);
      if (accountUsername == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a layout with another root type throws
      // ClassCastException here instead of returning a binding.
      return new ActivityAccountSettingsBinding((LinearLayout) rootView, accountBirthday, accountGender, accountName, accountUsername, backButton);
    }
    // getResourceName gives the full package:type/entry name of the id that failed, and that name
    // ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
