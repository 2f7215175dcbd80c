/*
 * Binds the auth form layout's LinearLayout root and six views into typed final fields: two text
 * fields, the TextInputLayout around each, a submit button and a title. Both inflate overloads
 * inflate detached and call bind. bind looks up all six ids in order from the root, throws naming
 * the first id absent, and otherwise builds the binding. Because the fields are final, callers
 * read the views from one binding rather than searching again.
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
 * Holds the views of R.layout.fragment_auth_form, a sign-in or sign-up step with up to two text
 * fields (each with its error holder) and submit.
 */
public final class FragmentAuthFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText authFormFirst;

  @NonNull
  public final TextInputLayout authFormFirstL;

  @NonNull
  public final TextInputEditText authFormSecond;

  @NonNull
  public final TextInputLayout authFormSecondL;

  @NonNull
  public final Button authFormSubmit;

  @NonNull
  public final TextView authFormTitle;

  /**
   * Only bind calls this, and only with six non-null views.
   */
  private FragmentAuthFormBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText authFormFirst, @NonNull TextInputLayout authFormFirstL, @NonNull TextInputEditText authFormSecond, @NonNull TextInputLayout authFormSecondL, @NonNull Button authFormSubmit, @NonNull TextView authFormTitle) {
    this.rootView = rootView;
    this.authFormFirst = authFormFirst;
    this.authFormFirstL = authFormFirstL;
    this.authFormSecond = authFormSecond;
    this.authFormSecondL = authFormSecondL;
    this.authFormSubmit = authFormSubmit;
    this.authFormTitle = authFormTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAuthFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAuthFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached. With attachToParent true the addView below does the attaching, and
    // a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_auth_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAuthFormBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves id on the view just looked up, so leaving the block tells which id was
    // missing.
    missingId: {
      id = R.id.auth_form_first;
      TextInputEditText authFormFirst = ViewBindings.findChildViewById(rootView, id);
      if (authFormFirst == null) {
        break missingId;
      }

      // Each text field and its layout are looked up separately from the root, so both ids must
      // exist. The edit text comes first, so a missing auth_form_first is reported before a
      // missing auth_form_first_l.
      id = R.id.auth_form_first_l;
      TextInputLayout authFormFirstL = ViewBindings.findChildViewById(rootView, id);
      if (authFormFirstL == null) {
        break missingId;
      }

      id = R.id.auth_form_second;
      TextInputEditText authFormSecond = ViewBindings.findChildViewById(rootView, id);
      if (authFormSecond == null) {
        break missingId;
      }

      id = R.id.auth_form_second_l;
      TextInputLayout authFormSecondL = ViewBindings.findChildViewById(rootView, id);
      if (authFormSecondL == null) {
        break missingId;
      }

      id = R.id.auth_form_submit;
      Button authFormSubmit = ViewBindings.findChildViewById(rootView, id);
      if (authFormSubmit == null) {
        break missingId;
      }

      id = R.id.auth_form_title;
      TextView authFormTitle = ViewBindings.findChildViewById(rootView, id);
      if (authFormTitle == null) {
        break missingId;
      }

      // The LinearLayout cast runs after the search, so a wrong root type shows as
      // ClassCastException, not the missing-view message.
      return new FragmentAuthFormBinding((LinearLayout) rootView, authFormFirst, authFormFirstL, authFormSecond, authFormSecondL, authFormSubmit, authFormTitle);
    }
    // With auth_form_second absent, the first two lookups pass and the message ends in
    // id/auth_form_second.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
