/*
 * Completes the pending registration with the phone number and sends it to the backend. A tap
 * stores the number into the registration kept by RealmManager, reads the whole registration back
 * and passes it to ApiManager.registerUser. The answer is observed on the main thread. A
 * successful response opens the code step with the same number, an unsuccessful one shows the
 * response's errors, and a failed request shows a generic error. The subscription is kept in a
 * field so onDestroyView can dispose it.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.FragmentAuthFormBinding;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.PopupUtils;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragmentTwo;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The last registration step: the phone number completes the stored registration, which is sent
 * to the backend. The backend then sends a code to that number, and the code step signs in.
 */
public class PhoneVerifyFragment extends BaseFragmentTwo<BasePresenter, FragmentAuthFormBinding> {

    @Inject
    GlobalAppToggle mGlobalAppToggle;
    /**
     * The latest registration request; each tap replaces the reference.
     */
    private Disposable registration;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DaggerCore.getComponent().inject(this);
    }

    @Override
    protected void onBindViews() {
        super.onBindViews();
        binding.authFormTitle.setText(R.string.enter_phone_number);
        binding.authFormFirstL.setHint(getString(R.string.phone_number));
        binding.authFormFirst.setInputType(InputType.TYPE_CLASS_PHONE);
        // The shared form's second field is hidden, so only the number is asked.
        binding.authFormSecondL.setVisibility(View.GONE);
        binding.authFormSubmit.setOnClickListener(view -> nextButtonClick());
    }

    public void nextButtonClick() {
        String phone = binding.authFormFirst.getText().toString().trim();
        // An empty or all-blank entry sends nothing and leaves the stored registration as it was.
        if (phone.isEmpty()) {
            binding.authFormFirstL.setError(getString(R.string.field_cant_be_empty));
            return;
        }
        // Clears an error left by an earlier empty tap.
        binding.authFormFirstL.setError(null);
        // Stored before the registration is read back, so the request below carries this number.
        RealmManager.realmManager().saveRequestPhoneNumber(phone);
        // The registration is read only after the number is saved; reading it earlier would send
        // it without the phone.
        registration = ApiManager.registerUser(requireContext(), RealmManager.realmManager().getRawRequestUserRegistration())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful()) {
                        // The code step gets the same trimmed number that was registered, so the
                        // code it expects matches this account.
                        NavigationManager.getInstance().showUserTempPasswordFragment(requireActivity().getSupportFragmentManager(), phone);
                    } else {
                        // The backend answered with an error status; showErrors reports that
                        // response's errors, while the error branch below covers requests that
                        // never got an answer.
                        PopupUtils.showErrors(response, requireContext());
                    }
                }, error -> PopupUtils.showGenericError(requireContext()));
    }

    @Override
    public void onDestroyView() {
        // No answer may reach this step once its view is gone.
        if (registration != null) {
            registration.dispose();
        }
        super.onDestroyView();
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public FragmentAuthFormBinding createViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentAuthFormBinding.inflate(inflater, container, false);
    }

    @Override
    public int getTitle() {
        return 0;
    }
}
