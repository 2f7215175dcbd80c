package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.FragmentAuthFormBinding;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragmentTwo;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;
import com.calteto.radiofx_kernel.ui.presenters.UserTempPasswordPresenter;

/**
 * Sign-in by phone, first step: asks the backend to send a code to the number, then the code
 * step takes over. The code step is the presenter's view, so it hears when the code was sent and
 * the presenter shows the backend's errors (e.g. an unknown number).
 */
public class RequestTempPasswordFragment extends BaseFragmentTwo<BasePresenter, FragmentAuthFormBinding> {

    @Override
    protected void onBindViews() {
        super.onBindViews();
        binding.authFormTitle.setText(R.string.enter_phone_number);
        binding.authFormFirstL.setHint(getString(R.string.phone_number));
        binding.authFormFirst.setInputType(InputType.TYPE_CLASS_PHONE);
        binding.authFormSecondL.setVisibility(View.GONE);
        binding.authFormSubmit.setOnClickListener(view -> nextButtonClick());
    }

    public void nextButtonClick() {
        String phone = binding.authFormFirst.getText().toString().trim();
        if (phone.isEmpty()) {
            binding.authFormFirstL.setError(getString(R.string.field_cant_be_empty));
            return;
        }
        UserTempPasswordPresenter.getInstance().requestTempPassword(requireContext(), phone);
        NavigationManager.getInstance().showUserTempPasswordFragment(requireActivity().getSupportFragmentManager(), phone);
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
