/*
 * Lets a new user choose phone sign-up, Facebook sign-up or sign-in, and skip when allowed. Every
 * button hands its tap straight to the hosting activity through GetStartedInteractionListener, and
 * the host decides where to go. The view itself only relabels the shared choice layout for
 * sign-up. It also shows or hides the skip button from the injected toggle, so injection in
 * onCreate must come before onBindViews.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.FragmentAuthChoiceBinding;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragmentTwo;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

import javax.inject.Inject;

/**
 * The first-launch screen: sign up with a phone number or with Facebook, or sign in. Skipping is
 * offered when the config allows using the app without an account.
 */
public class LetsGetStartedFragment extends BaseFragmentTwo<BasePresenter, FragmentAuthChoiceBinding> {

    @Inject
    GlobalAppToggle mGlobalAppToggle;
    private GetStartedInteractionListener listener;

    /**
     * Contract with the host activity. Unlike SignUpFragment's listener, onFacebookSignUp here
     * takes a boolean, and this screen always passes true.
     */
    public interface GetStartedInteractionListener {
        void onRadioFxSignUp();

        void onRadioFxSignIn();

        void onFacebookSignUp(boolean isLetsGetStarted);

        void sendToHomeScreen();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Cast without a check: a host that does not implement the interface throws
        // ClassCastException at attach, not later at a tap.
        listener = (GetStartedInteractionListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onBindViews, which reads mGlobalAppToggle to decide whether skip is
        // shown.
        DaggerCore.getComponent().inject(this);
    }

    @Override
    protected void onBindViews() {
        super.onBindViews();
        binding.authChoiceTitle.setText(R.string.lets_get_started);
        binding.authChoiceRadiofx.setText(R.string.sign_up_with_phone);
        binding.authChoiceRadiofx.setOnClickListener(view -> listener.onRadioFxSignUp());
        binding.authChoiceFacebook.setOnClickListener(view -> listener.onFacebookSignUp(true));
        binding.authChoiceSignIn.setOnClickListener(view -> listener.onRadioFxSignIn());
        // GONE also removes the button's space; its click listener is still set below, but a gone
        // view receives no taps.
        binding.authChoiceSkip.setVisibility(mGlobalAppToggle.ismIsSkipRegister() ? View.VISIBLE : View.GONE);
        binding.authChoiceSkip.setOnClickListener(view -> listener.sendToHomeScreen());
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
