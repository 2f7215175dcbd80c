/*
 * Shows one help topic from the title and text extras in its intent, read with NavigationManager's
 * keys, plus a back button, and sets the banner ad from the injected global toggle each time the
 * screen resumes.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.os.Bundle;

import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.ActivityHelpDetailsBinding;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

import javax.inject.Inject;

/**
 * One help topic: the title and text that the help list passed. The banner ad follows the global
 * toggle, as on the help list.
 */
public class HelpDetailsActivity extends BaseActivity<BasePresenter, ActivityHelpDetailsBinding> {

	@Inject
	GlobalAppToggle mGlobalAppToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection runs after super.onCreate, which is still before onResume, the first place the
		// toggle is read.
		DaggerCore.getComponent().inject(this);
		binding.helpDetailsTitle.setText(getIntent().getStringExtra(NavigationManager.EXTRA_HELP_TITLE));
		binding.helpDetailsText.setText(getIntent().getStringExtra(NavigationManager.EXTRA_HELP_TEXT));
		binding.backButton.setOnClickListener((__) -> onBackPressed());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The toggle is read on every resume, so a change made while this screen was hidden takes
		// effect when it returns.
		toggleAdView(mGlobalAppToggle.ismIsNimbusBannerAdsEnable(), true);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_help_details;
	}

	@Override
	public ActivityHelpDetailsBinding getViewBinding() {
		return ActivityHelpDetailsBinding.inflate(getLayoutInflater());
	}

	@Override
	protected BasePresenter createPresenter() {
		// No presenter.
		return null;
	}
}
