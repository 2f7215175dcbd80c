package com.calteto.radiofx_kernel.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.databinding.FragmentUserListBinding;
import com.calteto.radiofx_kernel.managers.PopupUtils;
import com.calteto.radiofx_kernel.model.apiResponseUsers.ApiResponseUsers;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.rest.OnLoadMoreListener;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.radiofx_kernel.ui.activities.MainActivity;
import com.calteto.radiofx_kernel.ui.activities.NowPlayingActivity;
import com.calteto.radiofx_kernel.ui.adapters.userlist.UserListAdapter;
import com.calteto.radiofx_kernel.ui.fragments.tabs.TabsFragment;
import com.calteto.radiofx_kernel.ui.presenters.UserListPresenter;
import com.calteto.radiofx_kernel.ui.views.UserListView;
import com.calteto.radiofx_kernel.utils.PrimaryStationUpdater;

import java.util.List;

import javax.inject.Inject;

import io.realm.RealmList;
import io.realm.RealmResults;
import retrofit2.Response;

/**
 * One station list: all stations, the favourites or the international stations, as the station
 * type says. The presenter fills it from the database and then from the backend's pages. A tap
 * opens the station's now-playing screen; in the favourites the radio button picks the primary
 * station, which is then offered as a home-screen shortcut.
 */
public class UserListFragment extends BaseFragment<UserListPresenter, FragmentUserListBinding>
        implements UserListView, UserListAdapter.UserListItemClickListener, OnLoadMoreListener, PrimaryStationUpdater {

    private static final String ARG_STATION_TYPE = "com.calteto.radiofx_kernel.ARG_STATION_TYPE";

    @Inject
    GlobalAppToggle mGlobalAppToggle;

    private TabsFragment.StationType stationType;
    private UserListAdapter adapter;
    /**
     * The search text of the host's search bar; it is applied again to every new list.
     */
    private String query = "";

    public static UserListFragment getInstanceTabsFragment(TabsFragment.StationType stationType) {
        Bundle args = new Bundle();
        args.putString(ARG_STATION_TYPE, stationType.name());
        UserListFragment fragment = new UserListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        stationType = TabsFragment.StationType.valueOf(requireArguments().getString(ARG_STATION_TYPE));
        if (requireActivity() instanceof MainActivity) {
            query = ((MainActivity) requireActivity()).getSearchQuery();
        }
        // The presenter is made in super.onCreate and reads the single-station toggle.
        DaggerCore.getComponent().inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected UserListPresenter createPresenter() {
        return new UserListPresenter(requireContext(), stationType, query, mGlobalAppToggle.isSingleStation());
    }

    @Override
    public FragmentUserListBinding createViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentUserListBinding.inflate(inflater, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The adapter must exist before super attaches the presenter, which reports the database
        // results at once.
        // Only the favourites have the primary-station buttons, so only they take the updates.
        boolean isFavorites = stationType == TabsFragment.StationType.FAVORITE_STATIONS;
        binding.userListRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new UserListAdapter(requireContext(), false, isFavorites ? this : null, binding.userListRecyclerView);
        adapter.setItemClickListener(this);
        adapter.setOnLoadMoreListener(this);
        adapter.setIsFromFavorites(isFavorites);
        binding.userListRecyclerView.setAdapter(adapter);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The database results do not update themselves, so the favourites are read again each
        // time the list comes back (a station may have been starred meanwhile).
        if (stationType == TabsFragment.StationType.FAVORITE_STATIONS) {
            getPresenter().fetchUsersFromDatabase(requireContext(), stationType, query);
        }
    }

    /**
     * Narrows the list to the stations whose name or school contains the text.
     */
    public void filter(String query) {
        this.query = query;
        if (adapter != null) {
            adapter.getFilter().filter(query);
        }
    }

    private void showStations(List<UsersMetadata> stations) {
        adapter.setStationList(stations);
        if (!query.isEmpty()) {
            adapter.getFilter().filter(query);
        }
    }

    @Override
    public void removeDatabaseChangeListener() {
        // No listener is registered: the results are read again instead (onResume).
    }

    @Override
    public void setDatabaseResults(RealmResults<UsersMetadata> results) {
        showStations(results);
    }

    @Override
    public void showLoader() {
        binding.userListProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoader() {
        binding.userListProgress.setVisibility(View.GONE);
        adapter.setLoaded();
    }

    @Override
    public void showResults(RealmList<UsersMetadata> results) {
        showStations(results);
        adapter.setLoaded();
    }

    @Override
    public void showError(Response<ApiResponseUsers> response) {
        PopupUtils.showErrors(response, requireContext());
    }

    @Override
    public void showNoNetworkError(Throwable error) {
        PopupUtils.showNoNetworkError(requireActivity());
    }

    @Override
    public void onItemClick(UsersMetadata station) {
        startActivity(NowPlayingActivity.getCallingIntent(requireContext(), station.getId(), true));
    }

    @Override
    public void onIconClick(UsersMetadata station) {
        // The badge stands for the station's contest, poll or chat sticky, all shown by its chat.
        startActivity(CircleMenuActionActivity.getCallingIntentWithIconClick(requireContext(),
                CircleMenuActionActivity.ACTION_CHAT, station.getId()));
    }

    @Override
    public void onPromotionBannerClicked() {
        // The list shows no promotion banner.
    }

    @Override
    public void onLoadMore() {
        getPresenter().onScroll(requireContext(), (LinearLayoutManager) binding.userListRecyclerView.getLayoutManager());
    }

    @Override
    public void updatePrimaryStation(String stationId) {
        new PrimaryStationShortcutDialogActivity().show(getChildFragmentManager(), "primary_station_shortcut");
    }

    @Override
    public int getTitle() {
        return 0;
    }
}
