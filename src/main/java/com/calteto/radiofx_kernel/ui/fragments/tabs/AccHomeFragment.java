package com.calteto.radiofx_kernel.ui.fragments.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.FragmentAccHomeBinding;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;
import com.calteto.radiofx_kernel.utils.Utils;

/**
 * The home page in its accessible form: the station in large text, what is playing, and one large
 * play/pause button. Like the home page, it starts the station's stream when it opens.
 */
public class AccHomeFragment extends RadioInteractorFragment<BasePresenter, FragmentAccHomeBinding> {

    private UsersMetadata mStation;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RealmManager realmManager = RealmManager.realmManager();
        mStation = realmManager.getStationById(realmManager.getUserMetaData().getId());
        setStation(mStation);
    }

    @Override
    protected void onBindViews() {
        super.onBindViews();
        binding.accStationName.setText(mStation.getAttributes().getStationName());
        binding.accStationSchool.setText(mStation.getAttributes().getStationSchool());
        binding.accTrackName.setText(Utils.songInfo);
        binding.accPlayPause.setOnClickListener(view -> playOrPauseRadio());
        startRadio(mStation.getAttributes().isEnableAudioAds(), 1);
    }

    @Override
    protected void onPlaybackStarted() {
        binding.accPlayPause.setText(R.string.pause);
    }

    @Override
    protected void onResumeRadio() {
        binding.accPlayPause.setText(R.string.pause);
    }

    @Override
    protected void onPlaybackPaused() {
        binding.accPlayPause.setText(R.string.play);
    }

    @Override
    protected void onPlaybackError() {
        binding.accPlayPause.setText(R.string.play);
    }

    @Override
    protected void onSlowOrLowInternet() {
        binding.accPlayPause.setText(R.string.play);
    }

    @Override
    protected void onSongInfoUpdated(String data) {
        binding.accTrackName.setText(data);
    }

    @Override
    protected void onAddStarted() {
        // An audio ad plays to its end; the button has nothing to pause.
    }

    @Override
    protected void onSongAlbumArtUpdated(String data) {
        // This page shows no artwork.
    }

    @Override
    protected void onPodcastDataUpdate(String data, String time) {
        // Only the live stream plays here.
    }

    @Override
    protected void onPodcastFinish(boolean isMediaEnd) {
        // Only the live stream plays here.
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public FragmentAccHomeBinding createViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentAccHomeBinding.inflate(inflater, container, false);
    }

    @Override
    public int getTitle() {
        return 0;
    }
}
