/*
 * Shows one stored station and drives its playback through the radio-service superclass.
 * getCallingIntent packs the station id and the autoPlay flag. onCreate loads the station from
 * Realm, closes the screen if it is missing, fills the views, and then binds the service. Once the
 * service is bound, onBindRadioService either starts playback a single time or refreshes the
 * controls. Later playback callbacks only swap the play/pause icon, the track text and the album
 * art.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.ActivityNowPlayingBinding;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

import javax.inject.Inject;

/**
 * One station's now-playing screen: its name, school and logo, what is playing, play/pause, and
 * the star that adds it to or removes it from the favourites. Opened with autoPlay, the station
 * starts playing once the radio service is bound.
 */
public class NowPlayingActivity extends RadioInteractorActivity<BasePresenter, ActivityNowPlayingBinding> {

    /**
     * These keys are private, so getCallingIntent is the way to build an intent that this screen
     * can read.
     */
    private static final String ARG_STATION_ID = "com.calteto.radiofx_kernel.ARG_STATION_ID";
    private static final String ARG_AUTO_PLAY = "com.calteto.radiofx_kernel.ARG_AUTO_PLAY";

    @Inject
    GlobalAppToggle mGlobalAppToggle;

    private UsersMetadata station;
    private boolean autoPlay;

    public static Intent getCallingIntent(Context context, String stationId, boolean autoPlay) {
        Intent intent = new Intent(context, NowPlayingActivity.class);
        intent.putExtra(ARG_STATION_ID, stationId);
        intent.putExtra(ARG_AUTO_PLAY, autoPlay);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection happens before super.onCreate, so the toggle field is already set for any code
        // the superclass runs during its own onCreate.
        DaggerCore.getComponent().inject(this);
        super.onCreate(savedInstanceState);
        // The station comes from the local Realm store by id. If no row is found, the screen
        // finishes before any view or service is touched.
        station = RealmManager.realmManager().getStationById(getIntent().getStringExtra(ARG_STATION_ID));
        if (station == null) {
            finish();
            // Without this return, the code below would dereference the null station.
            return;
        }
        autoPlay = getIntent().getBooleanExtra(ARG_AUTO_PLAY, false);
        // The superclass is handed the station that playback calls will use.
        setStation(station);

        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        binding.stationName.setText(station.getAttributes().getStationName());
        binding.stationSchoolName.setText(station.getAttributes().getStationSchool());
        Glide.with(this).load(station.getAttributes().getStationLogo()).into(binding.stationLogoImageView);
        showFavorite();
        binding.favoriteIcon.setOnClickListener(v -> toggleFavorite());
        binding.btnPlayPause.setOnClickListener(v -> playOrPauseRadio(station));
        binding.closeIcon.setOnClickListener(v -> finish());

        // Binding comes last, after the views are ready, because onBindRadioService reads the
        // station and updates the play button.
        bindToRadioService();
    }

    private void toggleFavorite() {
        // The new favourite state is the inverse of the flag on the copy this screen holds.
        boolean favorite = !station.getAttributes().isFavorite();
        RealmManager.realmManager().setFavorite(this, station, favorite);
        // The stored row is changed; this screen's copy follows it.
        station = RealmManager.realmManager().getStationById(station.getId());
        // The superclass is given the reloaded copy, so it does not keep playing against the stale
        // object.
        setStation(station);
        showFavorite();
    }

    private void showFavorite() {
        binding.favoriteIcon.setImageResource(station.getAttributes().isFavorite()
                ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }

    @Override
    protected void onBindRadioService() {
        if (autoPlay) {
            // autoPlay is cleared before playing, so a later rebind of the service does not start
            // playback a second time.
            autoPlay = false;
            playOrPauseRadioLive(station);
        } else {
            // When auto-play is not pending, the controls are refreshed from the service's current
            // state instead.
            updateState();
        }
    }

    @Override
    protected void onPlaybackStarted() {
        // The pause icon is shown while the stream is playing.
        binding.btnPlayPause.setImageResource(R.drawable.pause);
    }

    @Override
    protected void onPlaybackResume() {
        binding.btnPlayPause.setImageResource(R.drawable.pause);
    }

    @Override
    protected void onPlaybackPaused() {
        // After a pause, an error or a slow connection, the icon returns to play, so the next tap
        // starts playback again.
        binding.btnPlayPause.setImageResource(R.drawable.play);
    }

    @Override
    protected void onPlaybackError() {
        binding.btnPlayPause.setImageResource(R.drawable.play);
    }

    @Override
    protected void onSlowOrLowInternet() {
        binding.btnPlayPause.setImageResource(R.drawable.play);
    }

    @Override
    protected void onSongInfoUpdated(String data) {
        // The track line shows the song text reported by the service.
        binding.trackName.setText(data);
    }

    @Override
    protected void onSongAlbumArtUpdated(String albumArtURL) {
        // Album art is drawn in its own image view, so the station logo stays visible.
        Glide.with(this).load(albumArtURL).into(binding.stationLogoImageViewArt);
    }

    @Override
    protected void onPodcastDataUpdate(String currentPosition, String duration) {
        // Only the live stream plays here.
    }

    @Override
    protected void onPodcastFinish(boolean isFinish) {
        // Only the live stream plays here.
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_now_playing;
    }

    @Override
    public ActivityNowPlayingBinding getViewBinding() {
        return ActivityNowPlayingBinding.inflate(getLayoutInflater());
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}
