/*
 * Builds the help screen: a list of title and text pairs read from two parallel string arrays, a
 * back button and the app version. Each text is a format string filled with the app name and a
 * contact email, and three of the entries are kept only while their toggles are on. The injected
 * toggle also decides, on each resume, whether the banner ad view shows, and the banner timer is
 * stopped on destroy.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.ActivityHelpBinding;
import com.calteto.radiofx_kernel.model.HelpItem;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.adapters.DividerItemDecoration;
import com.calteto.radiofx_kernel.ui.adapters.HelpAdapter;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;
import com.calteto.radiofx_kernel.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class HelpActivity extends BaseActivity<BasePresenter, ActivityHelpBinding> {

	/**
	 * Kept non-private because the injector writes it directly from this package; it is null until
	 * the inject call in onCreate.
	 */
	@Inject
	GlobalAppToggle mGlobalAppToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection runs after the base onCreate, so mGlobalAppToggle is usable only from here on,
		// and the filter loop below depends on it.
		DaggerCore.getComponent().inject(this);
		List<HelpItem> helpItems = new ArrayList<>();

		String[] items = getResources().getStringArray(R.array.help_items_title);
		// Read by the same index as the titles, so this array needs at least as many entries as
		// the titles array.
		String[] texts = getResources().getStringArray(R.array.help_items_text);

		// The email string is looked up by name in the package that getAppId reports;
		// getIdentifier returns 0 when no such string exists, which selects the fallback address.
		int emailId = getResources().getIdentifier("email", "string", LibCore.getCore().getAppId());
		String email = emailId != 0 ? getString(emailId) : "support@station.example";

		// Items 3, 4 and 5 are the Twitter, Instagram and Facebook entries
		for (int i = 0; i < items.length; i++) {
			// An index is dropped only when its own toggle is off. For example, with just the
			// toggle for index 3 off, titles 0, 1, 2, 4, 5 and later all go in, and title 4 lands
			// at list position 3.
			if (mGlobalAppToggle.isInstagramEnabled() || ((i != 4))) {
				if (mGlobalAppToggle.isTwitterEnabled() || (i != 3)) {
					if (mGlobalAppToggle.isFacebookEnabled() || (i != 5)) {
						// The format gets the app name first and the email second, so the
						// placeholders in each text must follow that order.
						helpItems.add(new HelpItem(items[i], String.format(texts[i], getString(R.string.app_name), email)));
					}
				}
			}
		}

		((ActivityHelpBinding) binding).backButton.setOnClickListener((__) -> onBackPressed());

		((ActivityHelpBinding) binding).recyclerView.setHasFixedSize(true);
		DividerItemDecoration verticalDecoration = new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.divider));
		((ActivityHelpBinding) binding).recyclerView.addItemDecoration(verticalDecoration);
		((ActivityHelpBinding) binding).recyclerView.setLayoutManager(new LinearLayoutManager(this));
		HelpAdapter helpAdapter = new HelpAdapter();
		((ActivityHelpBinding) binding).recyclerView.setAdapter(helpAdapter);
		helpAdapter.setItems(helpItems);

		((ActivityHelpBinding) binding).versionNumber.setText(Utils.getUserAgentVERSION(this));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_help;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked again on every resume, so a toggle change shows up when the user comes back to
		// this screen.
		toggleAdView(mGlobalAppToggle.ismIsNimbusBannerAdsEnable(), true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopBannerTimer();
	}

	@Override
	public ActivityHelpBinding getViewBinding() {
		return ActivityHelpBinding.inflate(getLayoutInflater());
	}

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}
}
