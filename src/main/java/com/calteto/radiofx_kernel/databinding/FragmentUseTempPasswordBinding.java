/*
 * Binds the temporary password layout's LinearLayout root, an OtpTextView code input, two buttons
 * and a prompt TextView into typed final fields. Both inflate overloads inflate detached and pass
 * the root to bind. bind throws naming the first of the four ids not found, and otherwise builds
 * the binding.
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
import com.calteto.radiofx_kernel.ui.views.otpview.OtpTextView;

/**
 * Holds the views of R.layout.fragment_use_temp_password: the prompt, the code input, submit and
 * send again.
 */
public final class FragmentUseTempPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final OtpTextView otpView;

  @NonNull
  public final Button sendCodeAgainButton;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final TextView verifyPhoneNumber;

  /**
   * Only bind calls this, after each of the four views passed its null check.
   */
  private FragmentUseTempPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull OtpTextView otpView, @NonNull Button sendCodeAgainButton,
      @NonNull Button submitButton, @NonNull TextView verifyPhoneNumber) {
    this.rootView = rootView;
    this.otpView = otpView;
    this.sendCodeAgainButton = sendCodeAgainButton;
    this.submitButton = submitButton;
    this.verifyPhoneNumber = verifyPhoneNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the view passed to bind, typed as LinearLayout by the cast there.
    return rootView;
  }

  @NonNull
  public static FragmentUseTempPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and returns the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUseTempPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the parent only supplies layout params; attachToParent true with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_use_temp_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUseTempPasswordBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and id is set before each one, so a break names the first
    // absent view.
    missingId: {
      id = R.id.otp_view;
      // OtpTextView is the inferred type, so the view under otp_view must be that class or a
      // subclass, or ClassCastException is thrown here.
      OtpTextView otpView = ViewBindings.findChildViewById(rootView, id);
      if (otpView == null) {
        break missingId;
      }

      id = R.id.send_code_again_button;
      Button sendCodeAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (sendCodeAgainButton == null) {
        break missingId;
      }

      id = R.id.submit_button;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.verify_phone_number;
      TextView verifyPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (verifyPhoneNumber == null) {
        break missingId;
      }

      // The root cast happens only after all four lookups; any root other than a LinearLayout
      // throws ClassCastException.
      return new FragmentUseTempPasswordBinding((LinearLayout) rootView, otpView,
          sendCodeAgainButton, submitButton, verifyPhoneNumber);
    }
    // With submit_button absent, the first two lookups pass and the message ends in
    // id/submit_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
