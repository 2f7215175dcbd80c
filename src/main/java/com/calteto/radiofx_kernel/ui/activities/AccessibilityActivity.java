/*
 * Lays out a back button and the accessibility switch, with no presenter (createPresenter returns
 * null) and no banner, since it extends BaseActivityTwo rather than BaseActivity.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.os.Bundle;

import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.ActivityAccessibilityBinding;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

import javax.inject.Inject;

/**
 * The accessibility setting: the switch saves "accessibility preference", the flag the tabs read
 * to show the accessible home page, and opens the home screen again so it takes effect.
 */
public class AccessibilityActivity extends BaseActivityTwo<BasePresenter, ActivityAccessibilityBinding> {

	@Inject
	GlobalAppToggle mGlobalAppToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before the listener below can use mGlobalAppToggle.
		DaggerCore.getComponent().inject(this);
		binding.backButton.setOnClickListener((__) -> onBackPressed());
		// The checked state is set before the listener is attached, so showing the stored value
		// neither saves it again nor restarts the home screen; a missing key reads as false.
		binding.accessibilitySwitch.setChecked(PreferencesManager.getSharedPreferences(this)
				.getBoolean("accessibility preference", false));
		binding.accessibilitySwitch.setOnCheckedChangeListener((button, isChecked) -> {
			// apply() writes to disk asynchronously, but the in-memory value is already updated
			// when the restarted home screen reads it.
			PreferencesManager.getSharedPreferences(this).edit()
					.putBoolean("accessibility preference", isChecked).apply();
			NavigationManager.getInstance().sendToClearStackHomeActivity(this, mGlobalAppToggle.isSingleStation());
			finish();
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_accessibility;
	}

	@Override
	public ActivityAccessibilityBinding getViewBinding() {
		return ActivityAccessibilityBinding.inflate(getLayoutInflater());
	}

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}
}
