/*
 * Lets an existing user sign in with a phone code or with Facebook. It reuses the shared choice
 * layout, relabels the title and the phone button, and hides the sign-in and skip buttons. Both
 * remaining taps go to the host, which must implement SignInInteractionListener.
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
 * Sign in: with a code sent to the account's phone number, or with Facebook.
 */
public class SignInFragment extends BaseFragmentTwo<BasePresenter, FragmentAuthChoiceBinding> {

    private SignInInteractionListener listener;

    public interface SignInInteractionListener {
        void onRadioFxSignIn();

        void onFacebookSignIn();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Cast without a check: a host that does not implement the interface throws
        // ClassCastException here, at attach.
        listener = (SignInInteractionListener) context;
    }

    @Override
    protected void onBindViews() {
        super.onBindViews();
        binding.authChoiceTitle.setText(R.string.sign_in);
        binding.authChoiceRadiofx.setText(R.string.sign_in_with_phone);
        // The host chooses the screen for phone sign-in; this fragment navigates nowhere itself.
        binding.authChoiceRadiofx.setOnClickListener(view -> listener.onRadioFxSignIn());
        binding.authChoiceFacebook.setOnClickListener(view -> listener.onFacebookSignIn());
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
