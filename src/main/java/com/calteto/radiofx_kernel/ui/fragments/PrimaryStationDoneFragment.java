/*
 * Final step of choosing a primary station: shows a message naming the chosen station and, when OK
 * is tapped, optionally turns on auto-play and restarts the app's main screen. onCreate injects
 * mGlobalAppToggle through DaggerCore and reads the "station_name" argument. onBindViews formats
 * the message, wires the OK button and hides the host's search bar container. okClicked uses the
 * toggle to choose between SingleMainActivity and MainActivity as the screen to start.
 */
package com.calteto.radiofx_kernel.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.FragmentPrimaryStationDoneBinding;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.activities.MainActivity;
import com.calteto.radiofx_kernel.ui.activities.SingleMainActivity;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

import javax.inject.Inject;

public class PrimaryStationDoneFragment extends BaseFragment<BasePresenter, FragmentPrimaryStationDoneBinding> {

    private String mStationName;

    /**
     * Package-private so PrimaryStationDoneFragment_MembersInjector, in the same package, can
     * assign it; it is null until the inject call in onCreate.
     */
    @Inject
    GlobalAppToggle mGlobalAppToggle;

    public static PrimaryStationDoneFragment newInstance(String stationName, String stationId) {
        Bundle args = new Bundle();
        args.putString("station_name", stationName);
        args.putString("station_id", stationId);
        PrimaryStationDoneFragment fragment = new PrimaryStationDoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any click can happen, so okClicked always finds mGlobalAppToggle set.
        DaggerCore.getComponent().inject(this);
        if (getArguments() != null) {
            mStationName = getArguments().getString("station_name");
        }
    }

    @NonNull @Override public FragmentPrimaryStationDoneBinding createViewBinding(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container) {
        return FragmentPrimaryStationDoneBinding.inflate(inflater, container, false);
    }

    @Override protected void onBindViews() {
        super.onBindViews();
        // The station name fills the placeholder of the is_set_as_primary_station string resource.
        binding.stationSchoolTv.setText(getString(R.string.is_set_as_primary_station, mStationName));
        binding.okBt.setOnClickListener(view -> okClicked());

        // Searched in the activity's view tree, not this fragment's, so the host layout must
        // contain search_bar_container.
        requireActivity().findViewById(R.id.search_bar_container).setVisibility(View.GONE);
    }

    private void okClicked() {
        // Only a checked box writes "auto_play". An unchecked box leaves any earlier value
        // unchanged rather than writing false.
        if(binding.autoPlayCb.isChecked()) {
            PreferencesManager.getSharedPreferences(getContext()).edit().putBoolean("auto_play", true).apply();
        }
        Intent intent;

        if(mGlobalAppToggle.isSingleStation()) {
            intent = new Intent(getContext(), SingleMainActivity.class);
        } else {
            intent = new Intent(getContext(), MainActivity.class);
        }
        //Clear and top
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of the target
        // in the task. The extra marks this start as coming from the primary-station flow.
        intent.putExtra("primary_station_set", true);
        startActivity(intent);
        // The current host is finished so it does not stay behind the newly started activity.
        requireActivity().finish();
    }

    @Override protected BasePresenter createPresenter() {
        return null;
    }

    @Override public int getTitle() {
        return 0;
    }
}
