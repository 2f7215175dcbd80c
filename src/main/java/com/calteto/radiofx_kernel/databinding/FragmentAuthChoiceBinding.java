/*
 * Binds the sign-in choice layout's LinearLayout root, its four buttons and its title into typed
 * final fields. Either inflate overload inflates the layout detached and passes it to bind. bind
 * checks the five ids in order, throws naming the first id not found, and otherwise calls the
 * private constructor. bind can also be used on its own with a root that was inflated elsewhere.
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
 * Holds the views of R.layout.fragment_auth_choice, the first screen of sign-in, sign-up and get
 * started: a title and the ways on (phone account, Facebook, sign in, skip).
 */
public final class FragmentAuthChoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button authChoiceFacebook;

  @NonNull
  public final Button authChoiceRadiofx;

  @NonNull
  public final Button authChoiceSignIn;

  @NonNull
  public final Button authChoiceSkip;

  @NonNull
  public final TextView authChoiceTitle;

  /**
   * Private, with bind as its one caller, so no field can be null.
   */
  private FragmentAuthChoiceBinding(@NonNull LinearLayout rootView, @NonNull Button authChoiceFacebook, @NonNull Button authChoiceRadiofx, @NonNull Button authChoiceSignIn, @NonNull Button authChoiceSkip, @NonNull TextView authChoiceTitle) {
    this.rootView = rootView;
    this.authChoiceFacebook = authChoiceFacebook;
    this.authChoiceRadiofx = authChoiceRadiofx;
    this.authChoiceSignIn = authChoiceSignIn;
    this.authChoiceSkip = authChoiceSkip;
    this.authChoiceTitle = authChoiceTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAuthChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is returned unattached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAuthChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attaching is wanted, so the root is added through addView below.
    // Asking to attach with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.fragment_auth_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAuthChoiceBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup so that, after a break, it names the view that was
    // missing.
    missingId: {
      id = R.id.auth_choice_facebook;
      Button authChoiceFacebook = ViewBindings.findChildViewById(rootView, id);
      if (authChoiceFacebook == null) {
        break missingId;
      }

      id = R.id.auth_choice_radiofx;
      Button authChoiceRadiofx = ViewBindings.findChildViewById(rootView, id);
      if (authChoiceRadiofx == null) {
        break missingId;
      }

      id = R.id.auth_choice_sign_in;
      Button authChoiceSignIn = ViewBindings.findChildViewById(rootView, id);
      if (authChoiceSignIn == null) {
        break missingId;
      }

      id = R.id.auth_choice_skip;
      Button authChoiceSkip = ViewBindings.findChildViewById(rootView, id);
      if (authChoiceSkip == null) {
        break missingId;
      }

      id = R.id.auth_choice_title;
      TextView authChoiceTitle = ViewBindings.findChildViewById(rootView, id);
      if (authChoiceTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups found a view; the LinearLayout cast still throws
      // ClassCastException if the root is another type.
      return new FragmentAuthChoiceBinding((LinearLayout) rootView, authChoiceFacebook, authChoiceRadiofx, authChoiceSignIn, authChoiceSkip, authChoiceTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For a missing auth_choice_skip, the first three lookups pass and the message ends in
    // id/auth_choice_skip.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
