/*
 * Stores the gender chosen with one of three buttons in the pending registration kept by
 * RealmManager, then shows the phone number step. The value is saved before the navigation, so the
 * next step always finds it stored. Going back and tapping another button overwrites the stored
 * value.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.databinding.FragmentGenderBinding;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragmentTwo;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

import javax.inject.Inject;

/**
 * Registration step that stores the gender ("male", "female" or "other"), then the phone number
 * step follows.
 */
public class GenderFragment extends BaseFragmentTwo<BasePresenter, FragmentGenderBinding> {

    @Inject
    GlobalAppToggle mGlobalAppToggle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs after super.onCreate and before onBindViews, so the injected field is set
        // by the time the views are bound.
        DaggerCore.getComponent().inject(this);
    }

    @Override
    protected void onBindViews() {
        super.onBindViews();
        // These strings are the stored values, not display text; changing them changes what the
        // registration holds.
        binding.genderMale.setOnClickListener(view -> saveGender("male"));
        binding.genderFemale.setOnClickListener(view -> saveGender("female"));
        binding.genderOther.setOnClickListener(view -> saveGender("other"));
    }

    /**
     * Save first, then navigate: the phone step reads the stored registration and sends it, so the
     * gender must already be in it.
     */
    private void saveGender(String gender) {
        RealmManager.realmManager().saveRequestGender(gender);
        NavigationManager.getInstance().showPhoneNumberFragment(requireActivity().getSupportFragmentManager());
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public FragmentGenderBinding createViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentGenderBinding.inflate(inflater, container, false);
    }

    @Override
    public int getTitle() {
        return 0;
    }
}
