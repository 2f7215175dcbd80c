package com.calteto.radiofx_kernel.ui.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.ActivityMainBinding;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.fragments.PrimaryStationShortcutDialogActivity;
import com.calteto.radiofx_kernel.ui.fragments.UserListFragment;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

import javax.inject.Inject;

/**
 * The home screen of a multi-station build: the station tabs under a search bar that narrows the
 * station lists. Started with "primary_station_set" after a primary station was chosen, it offers
 * the home-screen shortcut for it.
 */
public class MainActivity extends BaseActivity<BasePresenter, ActivityMainBinding> {

    /**
     * The country the all-stations list asks the backend for; empty means every country.
     */
    public static String userCountry = "";

    @Inject
    GlobalAppToggle mGlobalAppToggle;

    private String searchQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DaggerCore.getComponent().inject(this);

        setSupportActionBar(binding.appBarLayoutHome.toolbar);
        binding.appBarLayoutHome.textName.setText(R.string.app_name);
        binding.appBarLayoutHome.textName.setVisibility(View.VISIBLE);
        binding.appBarLayoutHome.nowPlayingAnimIcon.setVisibility(View.GONE);
        // The drawer's items belong to the single-station home.
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        binding.appBarLayoutHome.searchSrcText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterStations(s.toString());
            }
        });
        binding.appBarLayoutHome.clearSearch.setOnClickListener(v -> binding.appBarLayoutHome.searchSrcText.setText(""));

        toggleAdView();
        if (savedInstanceState == null) {
            NavigationManager.getInstance().showTabsFragment(mFragmentManager, 0);
            if (getIntent().getBooleanExtra("primary_station_set", false)) {
                new PrimaryStationShortcutDialogActivity().show(mFragmentManager, "primary_station_shortcut");
            }
        }
    }

    /**
     * Passes the search text to every station list the tabs hold now; lists made later read it
     * with getSearchQuery.
     */
    private void filterStations(String query) {
        searchQuery = query;
        Fragment tabs = mFragmentManager.findFragmentById(R.id.fragment_container);
        if (tabs == null || !tabs.isAdded()) {
            return;
        }
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (page instanceof UserListFragment) {
                ((UserListFragment) page).filter(query);
            }
        }
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public void hideSearchBar(boolean hide) {
        binding.appBarLayoutHome.searchBarContainer.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public ActivityMainBinding getViewBinding() {
        return ActivityMainBinding.inflate(getLayoutInflater());
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}
