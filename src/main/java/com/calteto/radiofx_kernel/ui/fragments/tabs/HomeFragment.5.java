package com.calteto.radiofx_kernel.ui.fragments.tabs;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.exoplayer.ExoPlayer;
import com.ad.core.adManager.AdManagerListener;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.HomeFragmentBinding;
import com.calteto.radiofx_kernel.managers.PodcastProgressStore;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateData;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastEpisode;
import com.calteto.radiofx_kernel.model.apipodcast.TempDataHolder;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.radiofx_kernel.ui.customviews.LogoView;
import com.calteto.radiofx_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.radiofx_kernel.ui.viewmodel.PlayerUiStateViewModel;
import com.calteto.radiofx_kernel.ui.views.ChatView;
import com.calteto.radiofx_kernel.ui.views.NowPlayingView;
import com.calteto.radiofx_kernel.utils.AdsWizAudioAds;
import com.calteto.radiofx_kernel.utils.AnalyticsHelper;
import com.calteto.radiofx_kernel.utils.Utils;
import java.util.List;

import javax.inject.Inject;

public class HomeFragment extends RadioInteractorFragment<NowPlayingPresenter, HomeFragmentBinding>
        implements CircleMenuLayout.OnMenuItemClickListener, NowPlayingView, ChatView, InstallStateUpdatedListener, AdManagerListener {

    // ==================== DEPENDENCY INJECTION ====================
    @Inject
    GlobalAppToggle mGlobalAppToggle;

    // ==================== CORE COMPONENTS ====================
    private RealmManager realmManager;
    private UsersMetadata mStation;
    private ApiResponseActivateData mUserData;
    public static boolean isFullscreen = false;

    // ==================== UI COMPONENTS ====================
    private boolean mMenuExpanded = false;

    // ==================== PROGRESS ANIMATION ====================
    private ObjectAnimator mProgressAnimation;
    private boolean mIsProgressAnimStarted = false;
    private boolean mIsProgressAnimPaused = false;
    private boolean isVideoPlayer;
    private int height;
    TabLayout tabLayout;
    int tabLayoutHeight;
    private Handler mHandler;

    List<PodcastEpisode> episodes;
    private int podcastPosition;
    PodcastEpisode currentEpisode;
    private int videoAttachRetries = 0;
    private ExoPlayer attachedExoPlayer;

    /**
     * Episodes are walked from higher index toward index 0. Once podcastPosition reaches 0, the
     * next finish returns the player to the live stream.
     */
    @Override
    protected void onPodcastFinish(boolean isFinished) {
        // At position 0 there is no earlier entry in episodes to advance to.
        if (podcastPosition > 0){
            if (currentEpisode != null && currentEpisode.realmGet$audioUrl() != null) {
                // Save 0 for finished podcast so it starts from beginning next time
                PodcastProgressStore.saveMillis(requireContext(), currentEpisode.realmGet$audioUrl(), 0L);

                // The position is decremented before the lookup, so it must stay within episodes;
                // the guard above keeps it at 0 or more.
                podcastPosition--;
                currentEpisode = episodes.get(podcastPosition);
                // An entry with a null or empty audio URL is not played. The position still moves
                // past it and no further playback starts from this call.
                if (currentEpisode != null && currentEpisode.realmGet$audioUrl() != null && !currentEpisode.realmGet$audioUrl().isEmpty()) {
                    String newUrl = currentEpisode.realmGet$audioUrl();
                    String title = currentEpisode.realmGet$title() != null ? currentEpisode.realmGet$title() : "";
                    String subtitle = currentEpisode.realmGet$subtitle() != null ? currentEpisode.realmGet$subtitle() : "";
                    Utils.songInfo = title + " : " + subtitle;
                    binding.trackName.setText(Utils.songInfo);
                    // Resumes from the stored offset. A finished episode was saved as 0, so it
                    // restarts from the beginning.
                    long resume = PodcastProgressStore.getMillis(requireContext(), newUrl);
                    goToNextPodcast(newUrl, resume, true);
                }
            }
        } else {
            // Clearing the podcast flag comes before rebuilding the logo view and going live, so
            // the UI comes back in audio mode.
            PreferencesManager.setPodcastPlayPause(requireContext(), false);

            setUpLogoView();
            onGoLiveButtonClicked();
        }
    }

    private void setupPlayerSeekBar(TextView playerSeek) {
        binding.playerProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeking happens only when the drag is released, not on every progress change. This
            // avoids a seek per step while scrubbing.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                seekForward(progress);
                playerSeek.setText(formatTimeNew(progress));
            }
        });
    }

    /**
     * The icon shows the state after the toggle. While playing it switches to the play icon,
     * because the next call pauses.
     */
    private void updatePlayPauseIconOptimistic() {
        String status = getCurrentPlaybackStatus();
        boolean playing = ACTION_PLAYBACK_STARTED.equals(status)
                || ACTION_PLAYBACK_RESUME.equals(status);
        if (playing) {
            binding.playPauseButton.setImageResource(R.drawable.play);
        } else {
            binding.playPauseButton.setImageResource(R.drawable.pause);
        }
    }

    private void onPlayPauseButtonClicked() {
        // While an audio ad is running, the button controls the ad instead of the stream. The
        // string flag "play" means the ad is currently playing.
        if(AdsWizAudioAds.isAdwizzContinue){
            if(AdsWizAudioAds.isPlayPauseAdd.equals("play")){
                AdsWizAudioAds.adManager.pause();
                binding.playPauseButton.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.play));
                AdsWizAudioAds.isPlayPauseAdd = "pause";
                if (mIsProgressAnimStarted && !mIsProgressAnimPaused) {
                    mProgressAnimation.pause();
                }
            } else if(AdsWizAudioAds.isPlayPauseAdd.equals("pause")){
                // If the animation was started and paused it is resumed. If it was never started
                // it is started now, so it is never started twice.
                if (mIsProgressAnimStarted) {
                    if (mIsProgressAnimPaused) {
                        mProgressAnimation.resume();
                    }
                } else {
                    startProgressAnimation();
                }
                binding.playPauseButton.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.pause));
                AdsWizAudioAds.isPlayPauseAdd = "play";
            }
        } else if (isVideoPlayer) {
            // Leaving video mode rebuilds the fragment's state in the same way as a fresh bind:
            // injection, args, handler and views.
            isVideoPlayer = false;
            // Detaching the player is best effort. A failure here must not stop the switch back to
            // the logo layout.
            try { binding.playerViewLayoutContainer.setPlayer(null); } catch (RuntimeException ignored) {}
            attachedExoPlayer = null;
            // The retry counter is reset so a later video attach starts counting from zero.
            videoAttachRetries = 0;
            binding.playerViewVideo.setVisibility(View.GONE);
            binding.playerViewLayoutContainer.setVisibility(View.GONE);
            binding.stationLogoContainer.setVisibility(View.VISIBLE);
            // Re-injection must happen before mGlobalAppToggle is read below.
            DaggerCore.getComponent().inject(this);
            TempDataHolder.getInstance().clearAll();
            PreferencesManager.setPodcastPlayPause(requireContext(), false);
            ViewModelProvider viewModelProvider = new ViewModelProvider(requireActivity());
            PlayerUiStateViewModel playerUiStateViewModel = viewModelProvider.get(PlayerUiStateViewModel.class);
            isFullscreen = playerUiStateViewModel.isFullscreen;
            handleArgs();
            mHandler = new Handler();
            if(mGlobalAppToggle.ismIsAdsEnable()){
                AdsWizAudioAds.isAdwizz = true;
            }
            onBindViews();
            binding.share.setVisibility(View.VISIBLE);
        } else {

            if(binding.goLiveLayout.getVisibility() == View.VISIBLE){
                binding.goLiveLayout.setVisibility(View.VISIBLE);
            } else {
                binding.goLiveLayout.setVisibility(View.GONE);
            }
            updatePlayPauseIconOptimistic();
            playOrPauseRadio();
        }
    }

    public void onMenuCenterClicked() {
        // The center button is disabled at the start of every toggle, and nothing in this method
        // re-enables it.
        binding.circleMenuCenter.setEnabled(false);
        if (mMenuExpanded) {
            collapseMenu();
            binding.circleMenuCenter.setImageResource(R.drawable.go);
            // mStation must already be set, because its id is read for analytics in both branches.
            AnalyticsHelper.trackStationHideWheel(requireContext(), mStation.getId());
            // For this fixed set of application ids, collapsing the menu hides playback controls
            // instead of restoring them.
            if(requireContext().getPackageName().equals("com.radiofx.newscasters") || requireContext().getPackageName().equals("com.radiofx.gotohealth") || requireContext().getPackageName().equals("com.radiofx.gotohealthdevb") || requireContext().getPackageName().equals("com.radiofx.inflexionpoint")) {
                binding.playPauseButton.setVisibility(View.GONE);
                binding.goLiveLayout.setVisibility(View.GONE);
            } else {
                if(isVideoPlayer) {
                    binding.share.setVisibility(View.GONE);
                    binding.playPauseButton.setVisibility(View.VISIBLE);
                } else {
                    // In audio mode the play button is restored only when podcast playback is not
                    // flagged in preferences.
                    if (!PreferencesManager.isPodcastPlayPause(requireContext())){
                        binding.playPauseButton.setVisibility(View.VISIBLE);
                    }
                    binding.share.setVisibility(View.VISIBLE);
                }
                if(binding.goLiveLayout.getVisibility() == View.VISIBLE){
                    binding.goLiveLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            expandMenu();
            binding.circleMenuCenter.setImageResource(R.drawable.close);
            AnalyticsHelper.trackStationShowWheel(requireContext(), mStation.getId());
            binding.playPauseButton.setVisibility(View.GONE);
            binding.share.setVisibility(View.GONE);
        }
    }

    public void onShareButtonClicked() {
        String shareUrl = LibCore.getCore().getShareLink();

        AnalyticsHelper.trackStationShowShare(requireContext(), mStation.getId());

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.listening_to)
                        + getString(R.string.app_name)
                        + getString(R.string.join_me)
                        + " " + shareUrl);
        startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    // ==================== PRIVATE METHODS ====================

    private void handleArgs() {
        realmManager = RealmManager.realmManager();
        // The user metadata id is used as the key for the station lookup.
        String userId = realmManager.getUserMetaData().getId();
        mStation = realmManager.getStationById(userId);
        mUserData = realmManager.getUser();
        setStation(mStation);
    }

    // ==================== PRIVATE HELPER METHODS ====================

    private void setUpLogoView(){
        tabLayout = requireActivity().findViewById(R.id.tabLayout);
        // The height is read before any visibility change. It is 0 if the tab layout has not been
        // laid out yet.
        tabLayoutHeight = tabLayout.getHeight();
        if( isVideoPlayer){
            tabLayout.setVisibility(View.GONE);
            binding.share.setVisibility(View.GONE);
            binding.stationLogoContainer.setVisibility(View.GONE);
            binding.playerViewVideo.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            if (requireActivity().getPackageName().equals("com.radiofx.thelight")){
                binding.logoView.setVisibility(View.GONE);
                binding.imageLine.setVisibility(View.GONE);
                binding.mainLogo.setVisibility(View.GONE);
                binding.secondLogo.setVisibility(View.VISIBLE);
                String ImageUrl = "small_logo";
                // getIdentifier returns 0 when no drawable with that name exists in the package.
                Glide.with(binding.stationLogoImageView)
                        .load(getResources().getIdentifier(ImageUrl, "drawable", requireActivity().getPackageName()))
                        .into(binding.mainImage);
            } else if ( requireActivity().getPackageName().equals("com.pivotradio.mtttot")) {
                binding. logoView.setVisibility(View.GONE);
                binding. imageLine.setVisibility(View.GONE);
                binding. mainLogo.setVisibility(View.GONE);
                binding. secondLogo.setVisibility(View.VISIBLE);
                binding.mainImage.setScaleType(ImageView.ScaleType.CENTER);
                String ImageUrl = "mott_player_screen";
                Glide.with(binding.stationLogoImageView)
                        .load(getResources().getIdentifier(ImageUrl, "drawable", requireActivity().getPackageName()))
                        .into(binding.mainImage);
            } else {
                // Posting defers sizing until after layout so the width and height are measured.
                // By then the fragment may be detached, which is why isAdded is checked.
                binding.logoView.post(() -> {
                    if (!isAdded() || mStation == null) return;
                    int logoViewWidth = binding.logoView.getWidth();
                    int logoViewHeight = binding.logoView.getHeight();
                    if (logoViewWidth <= 0 || logoViewHeight <= 0) return;
                    // The square logo is centered inside logoView. For example, a 1000×800 view
                    // with imageSize 500 gives a left margin of 250 and a top margin of 150.
                    int imageSize = (int)(logoViewWidth * LogoView.LOGO_SIZE_PERCENTAGE * 0.63f);
                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(imageSize, imageSize);
                    p.leftMargin = (int)((logoViewWidth - imageSize) / 2f);
                    p.topMargin = (int)((logoViewHeight - imageSize) / 2f);
                    binding.stationLogoImageView.setLayoutParams(p);
                    // The art view gets the same params so it overlays the logo exactly.
                    binding.stationLogoImageViewArt.setLayoutParams(p);
                    Glide.with(binding.stationLogoImageView)
                            .load(mStation.getAttributes().getStationLogo().trim())
                            .into(binding.stationLogoImageView);
                });
            }
        }
    }

}
