/*
 * Binds the sign-up name layout's LinearLayout root and six views into typed final fields: two
 * name fields, the TextInputLayout around each, a next button and the terms text. Both inflate
 * overloads inflate detached and call bind. bind looks up the six ids in order, throws naming the
 * first one absent, and otherwise builds the binding. The fields are final and set once, so a
 * binding belongs to one view tree.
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Holds the views of R.layout.fragment_registration, the name step of sign-up: first and last name
 * with their error holders, the terms text and next.
 */
public final class FragmentRegistrationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText firstName;

  @NonNull
  public final TextInputLayout firstNameL;

  @NonNull
  public final TextInputEditText lastName;

  @NonNull
  public final TextInputLayout lastNameL;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final TextView temsPrivacy;

  private FragmentRegistrationBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText firstName, @NonNull TextInputLayout firstNameL,
      @NonNull TextInputEditText lastName, @NonNull TextInputLayout lastNameL,
      @NonNull Button nextButton, @NonNull TextView temsPrivacy) {
    this.rootView = rootView;
    this.firstName = firstName;
    this.firstNameL = firstNameL;
    this.lastName = lastName;
    this.lastNameL = lastNameL;
    this.nextButton = nextButton;
    this.temsPrivacy = temsPrivacy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the view bind was given, already cast to LinearLayout.
    return rootView;
  }

  @NonNull
  public static FragmentRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root comes back detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the parent only supplies layout params; attachToParent true with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistrationBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and id is set before each one, so a break names the first
    // absent view.
    missingId: {
      id = R.id.first_name;
      // Field and wrapper are found by separate ids from the root, so removing either id from the
      // layout makes bind throw even if the other remains.
      TextInputEditText firstName = ViewBindings.findChildViewById(rootView, id);
      if (firstName == null) {
        break missingId;
      }

      id = R.id.first_name_l;
      TextInputLayout firstNameL = ViewBindings.findChildViewById(rootView, id);
      if (firstNameL == null) {
        break missingId;
      }

      id = R.id.last_name;
      TextInputEditText lastName = ViewBindings.findChildViewById(rootView, id);
      if (lastName == null) {
        break missingId;
      }

      id = R.id.last_name_l;
      TextInputLayout lastNameL = ViewBindings.findChildViewById(rootView, id);
      if (lastNameL == null) {
        break missingId;
      }

      id = R.id.next_button;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.tems_privacy;
      // temsPrivacy is bound as a TextView, so this id must sit on a TextView or a subclass such
      // as a Button; any other type throws ClassCastException here.
      TextView temsPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (temsPrivacy == null) {
        break missingId;
      }

      // The LinearLayout cast runs last, after the search, so a wrong root type throws
      // ClassCastException instead of the missing-view message.
      return new FragmentRegistrationBinding((LinearLayout) rootView, firstName, firstNameL,
          lastName, lastNameL, nextButton, temsPrivacy);
    }
    // With last_name_l absent, the first three lookups pass and the message ends in
    // id/last_name_l.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
