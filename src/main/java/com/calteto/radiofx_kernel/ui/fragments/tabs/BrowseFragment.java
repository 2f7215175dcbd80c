package com.calteto.radiofx_kernel.ui.fragments.tabs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.FragmentBrowseBinding;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.activities.NowPlayingActivity;
import com.calteto.radiofx_kernel.ui.adapters.userlist.UserListAdapter;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragment;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Browses the stored stations by country: the picker lists every station country, and the list
 * below shows the stations of the picked one (all of them for "All countries"). A tap opens the
 * station's now-playing screen.
 */
public class BrowseFragment extends BaseFragment<BasePresenter, FragmentBrowseBinding>
        implements UserListAdapter.UserListItemClickListener {

    private final List<UsersMetadata> stations = new ArrayList<>();
    private final List<String> countries = new ArrayList<>();
    private UserListAdapter adapter;

    @Override
    protected void onBindViews() {
        super.onBindViews();
        stations.clear();
        stations.addAll(RealmManager.realmManager().getUnmanagedStationList());
        countries.clear();
        for (UsersMetadata station : stations) {
            String country = station.getAttributes().getStationCountry();
            if (country != null && !countries.contains(country)) {
                countries.add(country);
            }
        }
        Collections.sort(countries);
        countries.add(0, getString(R.string.all_countries));

        binding.browseRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Built as a search list: rows without the poll, contest and chat badges.
        adapter = new UserListAdapter(requireContext(), true, binding.browseRecyclerView);
        adapter.setItemClickListener(this);
        binding.browseRecyclerView.setAdapter(adapter);

        binding.browseCountrySpinner.setAdapter(new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_spinner_dropdown_item, countries));
        binding.browseCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showCountry(position == 0 ? null : countries.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        showCountry(null);
    }

    /**
     * Lists the stations of the country, or every station for null.
     */
    private void showCountry(String country) {
        List<UsersMetadata> shown = new ArrayList<>();
        for (UsersMetadata station : stations) {
            if (country == null || country.equals(station.getAttributes().getStationCountry())) {
                shown.add(station);
            }
        }
        adapter.setStationList(shown);
    }

    @Override
    public void onItemClick(UsersMetadata station) {
        startActivity(NowPlayingActivity.getCallingIntent(requireContext(), station.getId(), true));
    }

    @Override
    public void onIconClick(UsersMetadata station) {
        // Search rows show no badges, so there is no icon to tap.
    }

    @Override
    public void onPromotionBannerClicked() {
        // The list shows no promotion banner.
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public FragmentBrowseBinding createViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentBrowseBinding.inflate(inflater, container, false);
    }

    @Override
    public int getTitle() {
        return 0;
    }
}
