/*
 * Builds a tab strip and a matching view pager of station pages. The home tab is always present;
 * the favorites, browse and international tabs appear only when the injected GlobalAppToggle
 * enables them. onCreate reads the start page, injects the toggle and gets the activity-scoped
 * view model. onCreateView then adds the tabs, sizes PagerAdapter by the tab count, links tab and
 * page selection, and opens the preselected page. Tabs and pages come from the same toggle checks
 * in the same order, so each tab position maps to the page at that index.
 */
package com.calteto.radiofx_kernel.ui.fragments.tabs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;
import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.FragmentTabsBinding;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.activities.vm.MainActivityViewModel;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragment;
import com.calteto.radiofx_kernel.ui.fragments.UserListFragment;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;
import com.calteto.radiofx_kernel.utils.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class TabsFragment
    extends BaseFragment<BasePresenter,
                             FragmentTabsBinding> {

    /**
     * Injected in onCreate and read both when adding tabs and inside PagerAdapter, so it must be
     * set before onCreateView runs.
     */
    @Inject
    GlobalAppToggle mGlobalAppToggle;

    private static final String PRE_SELECT_TAB = "PRE_SELECT_TAB";
    private MainActivityViewModel mViewModel;
    /**
     * Pager index of the first page shown, not a StationType value; with favorites off and browse
     * on, index 1 opens the browse page.
     */
    private int preSelectTabs = 0;

    /**
     * Tells a UserListFragment page which station list to show; getValue gives each constant's
     * fixed number, from ALL_STATIONS 0 to INTERNATIONAL 3.
     */
    public enum StationType {
        ALL_STATIONS(0), FAVORITE_STATIONS(1), SEARCH(2), INTERNATIONAL(3);

        private final int value;
        StationType(final int newValue) {
            value = newValue;
        }
        public int getValue() { return value; }
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * Puts the starting page index in the arguments bundle; onCreate expects that bundle to be
     * present.
     */
    public static TabsFragment newInstance(final int preSelectedTab) {
        Bundle args = new Bundle();
        args.putInt(PRE_SELECT_TAB, preSelectedTab);
        TabsFragment fragment = new TabsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        // Keeps the default of 0 when the key is absent.
        if (getArguments().containsKey(PRE_SELECT_TAB)) {
            preSelectTabs = getArguments().getInt(PRE_SELECT_TAB);
        }
        super.onCreate(savedInstanceState);
        DaggerCore.getComponent().inject(this);
        // Scoped to the activity, so the activity and other fragments that share this view model
        // see the flag set in onCreateView.
        mViewModel = new ViewModelProvider(requireActivity()).get(MainActivityViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Tabs are added in a fixed order: home, favorites, browse, international. PagerAdapter
        // adds its pages under the same checks in the same order.
        TabLayout.Tab tab = binding.tabLayout.newTab();
        tab.setText(getString(R.string.home));
        binding.tabLayout.addTab(tab);

        if (mGlobalAppToggle.isFavTabEnabled()) {
            tab = binding.tabLayout.newTab();
            tab.setText(getString(R.string.favs));
            binding.tabLayout.addTab(tab);
        }

        if ( mGlobalAppToggle.isBrowseTabEnabled()) {
            tab = binding.tabLayout.newTab();
            tab.setText("BROWSE");
            binding.tabLayout.addTab(tab);
        }

        if (mGlobalAppToggle.isInternationallyTabEnabled()) {
            tab = binding.tabLayout.newTab();
            tab.setText("Int'l");
            binding.tabLayout.addTab(tab);
        }

        // The current tab count becomes the page count; home plus favorites alone gives 2.
        final PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(), binding.tabLayout.getTabCount());

        binding.viewpager.setAdapter(adapter);
        // Swiping pages moves the tab selection, and the listener below does the reverse, so the
        // two stay in step.
        binding.viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(binding.tabLayout));

        // Signals through the shared view model that the tabs now exist; LiveData.setValue must
        // run on the main thread, as onCreateView does.
        mViewModel.getIsTabsAddedLiveData().setValue(true);

        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                binding.viewpager.setCurrentItem(tab.getPosition());
                // Tabs are told apart by their label text, and the international tab matches no
                // branch, so it logs no analytics event.
                if (tab.getText().equals(getString(R.string.home))) {
                    AnalyticsHelper.trackMainShowAllStations(requireContext());
                } else if (tab.getText().equals(getString(R.string.favs))) {
                    AnalyticsHelper.trackMainShowFavorites(requireContext());
                }
                else if (tab.getText().equals("BROWSE")) {
                   AnalyticsHelper.trackMainShowBrowser(requireContext());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Runs after both listeners are attached, so the tab strip follows the initial page.
        binding.viewpager.setCurrentItem(preSelectTabs);
        return binding.getRoot();
    }

    @Override
    public FragmentTabsBinding createViewBinding(LayoutInflater inflater, @Nullable ViewGroup parent) {
        return FragmentTabsBinding.inflate(inflater, parent, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * page is a pager index with the same meaning as the newInstance argument; it works only once
     * the binding exists.
     */
    public void selectTab(int page){
        binding.viewpager.setCurrentItem(page);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getTitle() {
        return 0;
    }

    public class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;


        private Fragment mFavoritesFragment;
        private List<Fragment> mFragmentList = new ArrayList<>();

        // Pages are added in the same order and under the same toggles as the tabs
        public PagerAdapter(final FragmentManager fm, final int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;


            // In single-station mode the first page is a home screen, the accessible variant when
            // the stored accessibility preference is true; otherwise it is the all-stations list.
            if (mGlobalAppToggle.isSingleStation()) {
                SharedPreferences sharedPreferences =
                    PreferencesManager.getSharedPreferences(getContext());
                boolean accFlag =
                    sharedPreferences
                        .getBoolean("accessibility preference", false);
                if (accFlag) {
                    mFragmentList.add(new AccHomeFragment());

                } else {
                    mFragmentList.add(new HomeFragment());
                }
            } else mFragmentList.add(UserListFragment.getInstanceTabsFragment(StationType.ALL_STATIONS));

            if (mGlobalAppToggle.isFavTabEnabled()) {
                mFavoritesFragment =
                    UserListFragment.getInstanceTabsFragment(StationType.FAVORITE_STATIONS);
                mFragmentList.add(mFavoritesFragment);
            }

            if (mGlobalAppToggle.isBrowseTabEnabled()) {
                mFragmentList.add(new BrowseFragment());
            }

            if (mGlobalAppToggle.isInternationallyTabEnabled()) {
                mFragmentList.add(UserListFragment.getInstanceTabsFragment(StationType.INTERNATIONAL));
            }

        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList
                .get(position);
        }

        @Override
        public int getCount() {
            // Returns the tab count passed in rather than mFragmentList.size(); the two agree
            // because both are built from the same toggles.
            return mNumOfTabs;
        }
    }
}
