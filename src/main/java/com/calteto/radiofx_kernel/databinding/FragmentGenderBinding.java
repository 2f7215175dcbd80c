/*
 * Binds the gender layout's LinearLayout root and its three choice buttons into typed final
 * fields. Both inflate overloads inflate detached and call bind. bind checks the three ids in
 * order, throws naming the first one absent, and otherwise builds the binding.
 */
package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.radiofx_kernel.R;

/**
 * Holds the views of R.layout.fragment_gender, the gender step of sign-up: one button a choice.
 */
public final class FragmentGenderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button genderFemale;

  @NonNull
  public final Button genderMale;

  @NonNull
  public final Button genderOther;

  /**
   * Called only from bind, once all three buttons were found.
   */
  private FragmentGenderBinding(@NonNull LinearLayout rootView, @NonNull Button genderFemale, @NonNull Button genderMale, @NonNull Button genderOther) {
    this.rootView = rootView;
    this.genderFemale = genderFemale;
    this.genderMale = genderMale;
    this.genderOther = genderOther;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGenderBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does no attaching; the caller places the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGenderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so addView below does any attaching. It throws NullPointerException when
    // attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.fragment_gender, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGenderBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id on the lookup that returned null.
    missingId: {
      id = R.id.gender_female;
      Button genderFemale = ViewBindings.findChildViewById(rootView, id);
      if (genderFemale == null) {
        break missingId;
      }

      id = R.id.gender_male;
      Button genderMale = ViewBindings.findChildViewById(rootView, id);
      if (genderMale == null) {
        break missingId;
      }

      id = R.id.gender_other;
      Button genderOther = ViewBindings.findChildViewById(rootView, id);
      if (genderOther == null) {
        break missingId;
      }

      // The root is cast only here, after all three lookups; a root of another type throws
      // ClassCastException.
      return new FragmentGenderBinding((LinearLayout) rootView, genderFemale, genderMale, genderOther);
    }
    // With gender_other absent, the two earlier lookups pass and the message ends in
    // id/gender_other.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
