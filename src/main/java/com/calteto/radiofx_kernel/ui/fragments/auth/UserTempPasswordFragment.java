/*
 * Lets a user enter a six-digit code sent to a phone number and completes sign-in through
 * UserTempPasswordPresenter. getInstance stores the number in the arguments, onCreate reads it
 * back and injects the toggle, and onBindViews fills in the prompt, starts a 60-second resend
 * countdown and watches the code field. Submitting passes the number and code to the presenter,
 * and the view callbacks sendToHomeScreen and onNewCodeSent either close the activity or restart
 * the countdown.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.FragmentUseTempPasswordBinding;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragmentTwo;
import com.calteto.radiofx_kernel.ui.presenters.UserTempPasswordPresenter;
import com.calteto.radiofx_kernel.ui.views.UserTempPasswordView;
import com.calteto.radiofx_kernel.ui.views.otpview.OTPListener;
import com.calteto.radiofx_kernel.utils.Utils;

import java.util.List;

import javax.inject.Inject;

public class UserTempPasswordFragment extends BaseFragmentTwo<UserTempPasswordPresenter, FragmentUseTempPasswordBinding>
        implements UserTempPasswordView {
    /**
     * Bundle key shared by getInstance and handleArgs; both must use the same string for the
     * number to come through.
     */
    private static final String PHONE_NUMBER = "PHONE_NUMBER";
    /**
     * Stays null if the fragment was created without arguments, and is then shown as "null" in the
     * prompt and passed as null to the presenter.
     */
    private String phone;
    List<EditText> digits;
    @Inject
    GlobalAppToggle mGlobalAppToggle;
    private CountDownTimer countDownTimer;

    public static UserTempPasswordFragment getInstance(String number) {
        UserTempPasswordFragment userTempPasswordFragment = new UserTempPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PHONE_NUMBER, number);
        userTempPasswordFragment.setArguments(bundle);
        return userTempPasswordFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Arguments are read before the base onCreate and before injection, so phone is already
        // set for every later lifecycle step.
        handleArgs();
        super.onCreate(savedInstanceState);
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Fills mGlobalAppToggle through the app component; sendToHomeScreen reads it, so this has
        // to run before that callback.
        DaggerCore.getComponent().inject(this);
    }

    private void handleArgs() {
        if (getArguments() != null) {
            phone = getArguments().getString(PHONE_NUMBER);
        }
    }

    @Override
    protected void onBindViews() {
        super.onBindViews();
        initSendNewCodeButton();

        Utils.showKeyboard(binding.getRoot());

        binding.verifyPhoneNumber.setText(String.format("%s %s", getString(R.string.please_enter_the_code), phone));
        binding.submitButton.setOnClickListener(view -> nextButtonClick());
        binding.sendCodeAgainButton.setOnClickListener(view -> sendCodeAgainClick());
        binding.otpView.requestFocusOTP();
        additionalMethods();
    }

    private void additionalMethods() {
        binding.otpView.setOtpListener(new OTPListener() {
            @Override
            public void onInteractionListener() {
            }

            @Override
            public void onOTPComplete(String otp) {
                // Only a full six-digit code shows the submit button; any shorter code swaps it
                // back for the resend button.
                if (otp.length() == 6) {
                    binding.sendCodeAgainButton.setVisibility(View.GONE);
                    binding.submitButton.setVisibility(View.VISIBLE);
                } else {
                    binding.sendCodeAgainButton.setVisibility(View.VISIBLE);
                    binding.submitButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public int getTitle() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initSendNewCodeButton() {
        // The resend button starts disabled and grey and becomes usable only in onFinish, after
        // the full countdown.
        binding.sendCodeAgainButton.setEnabled(false);
        binding.sendCodeAgainButton.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.fx_disable_gray));
        binding.sendCodeAgainButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.fx_light_gray));
        // Counts 60 s in 1 s ticks. The label shows whole seconds after "0:"; for example, 42000
        // ms left gives "0:42". A new code restarts the countdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                binding.sendCodeAgainButton.setText(String.format(getString(R.string.send_code_again), "0:" + millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                binding.sendCodeAgainButton.setEnabled(true);
                binding.sendCodeAgainButton.setText(getString(R.string.send_code_again_no_timer));
                binding.sendCodeAgainButton.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.fx_havelock_blue));
            }
        };
        countDownTimer.start();
    }

    public void nextButtonClick() {
        // A null code does nothing; a code of any length other than six shows an error on the
        // field instead of calling the presenter.
        if (binding.otpView.getOtp() != null) {
            if (!binding.otpView.getOtp().isEmpty() && binding.otpView.getOtp().length() == 6) {
                getPresenter().useCode(requireContext(), phone, binding.otpView.getOtp());
            } else {
                binding.otpView.showError();
                binding.otpView.getOtpEditText().setError("Please enter Valid Otp");
            }
        }
    }

    public void sendCodeAgainClick() {
        // Asks for another code at once; the countdown is restarted only when onNewCodeSent is
        // called back.
        getPresenter().requestTempPassword(requireContext(), phone);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is stopped along with the view so its callbacks no longer write to this
        // binding's views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected UserTempPasswordPresenter createPresenter() {
        return UserTempPasswordPresenter.getInstance();
    }

    @Override
    public FragmentUseTempPasswordBinding createViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentUseTempPasswordBinding.inflate(inflater, container, false);
    }

    @Override
    public void sendToHomeScreen(String number) {
        // Unless the chat flag is set, opens the home screen with
        // mGlobalAppToggle.isSingleStation() and marks the result OK; in both cases the keyboard
        // is hidden, socket and other API call state is reset, and the activity finishes.
        if (!PreferencesManager.isChatFragment(requireContext())) {
            NavigationManager.getInstance().sendToHomeScreen(requireContext(), mGlobalAppToggle.isSingleStation());
            requireActivity().setResult(Activity.RESULT_OK);
        }
        Utils.hideKeyboard(binding.otpView);
        Utils.setSocketAndOtherApiCallNull();
        requireActivity().finish();
    }

    @Override
    public void onNewCodeSent() {
        initSendNewCodeButton();
    }
}
