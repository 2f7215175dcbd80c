/*
 * Reads the stored account once in onCreate and fills four text views, so changes made while the
 * screen is open show only after it is reopened; onResume switches the bottom banner on each time
 * the screen returns.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.os.Bundle;

import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.ActivityAccountSettingsBinding;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateAttributes;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateData;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

import javax.inject.Inject;

/**
 * Shows the signed-in account: name, username, birthday and gender as the backend sent them.
 * Signed out, the fields stay empty.
 */
public class AccountSettingsActivity extends BaseActivity<BasePresenter, ActivityAccountSettingsBinding> {

	@Inject
	GlobalAppToggle mGlobalAppToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mGlobalAppToggle is injected here and first used in onResume, which always runs after
		// onCreate.
		DaggerCore.getComponent().inject(this);
		binding.backButton.setOnClickListener((__) -> onBackPressed());

		ApiResponseActivateData account = RealmManager.realmManager().getAccountSettingsData();
		if (account != null) {
			ApiResponseActivateAttributes attributes = account.getAttributes();
			// The full name comes from R.string.account_full_name with the first and last name as
			// its two format arguments.
			binding.accountName.setText(getString(R.string.account_full_name, attributes.getFirstName(), attributes.getLastName()));
			binding.accountUsername.setText(attributes.getUsername());
			binding.accountBirthday.setText(attributes.getBirthday());
			binding.accountGender.setText(attributes.getGender());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The AdMob argument is fixed at true rather than read from the toggles, and no station is
		// passed, so shown banners are not counted as station banner views; each resume restarts
		// the one-minute banner timer.
		toggleAdView(mGlobalAppToggle.ismIsNimbusBannerAdsEnable(), true);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_account_settings;
	}

	@Override
	public ActivityAccountSettingsBinding getViewBinding() {
		return ActivityAccountSettingsBinding.inflate(getLayoutInflater());
	}

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}
}
