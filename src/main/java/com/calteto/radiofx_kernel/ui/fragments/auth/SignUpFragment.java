/*
 * Lets a new user start phone registration or Facebook sign-up. It reuses the shared choice
 * layout, relabels the title and the phone button, and hides the sign-in and skip buttons. Both
 * remaining taps go to the host, which must implement SignUpInteractionListener.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.FragmentAuthChoiceBinding;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragmentTwo;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

/**
 * Sign up: with a phone number (the registration steps) or with Facebook.
 */
public class SignUpFragment extends BaseFragmentTwo<BasePresenter, FragmentAuthChoiceBinding> {

    private SignUpInteractionListener listener;

    public interface SignUpInteractionListener {
        void onRadioFxSignUp();

        /**
         * Takes no argument, unlike onFacebookSignUp in LetsGetStartedFragment's listener, which
         * receives a boolean.
         */
        void onFacebookSignUp();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Cast without a check: a host that does not implement the interface throws
        // ClassCastException here, at attach.
        listener = (SignUpInteractionListener) context;
    }

    @Override
    protected void onBindViews() {
        super.onBindViews();
        binding.authChoiceTitle.setText(R.string.sign_up);
        binding.authChoiceRadiofx.setText(R.string.sign_up_with_phone);
        binding.authChoiceRadiofx.setOnClickListener(view -> listener.onRadioFxSignUp());
        binding.authChoiceFacebook.setOnClickListener(view -> listener.onFacebookSignUp());
        // GONE hides both buttons and frees their space; LetsGetStartedFragment shows them in the
        // same layout.
        binding.authChoiceSignIn.setVisibility(View.GONE);
        binding.authChoiceSkip.setVisibility(View.GONE);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public FragmentAuthChoiceBinding createViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentAuthChoiceBinding.inflate(inflater, container, false);
    }

    @Override
    public int getTitle() {
        return 0;
    }
}
