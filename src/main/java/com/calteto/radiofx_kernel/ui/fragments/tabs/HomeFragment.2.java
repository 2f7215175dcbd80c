package com.calteto.radiofx_kernel.ui.fragments.tabs;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import com.ad.core.adManager.AdManagerListener;
import com.bumptech.glide.Glide;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.HomeFragmentBinding;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.PodcastProgressStore;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateData;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastEpisode;
import com.calteto.radiofx_kernel.model.apipodcast.TempDataHolder;
import com.calteto.radiofx_kernel.radio_service.PodcastPlaybackHelper;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.rest.requests.RequestActivateUser;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.activities.BaseActivity;
import com.calteto.radiofx_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.radiofx_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.radiofx_kernel.ui.views.ChatView;
import com.calteto.radiofx_kernel.ui.views.NowPlayingView;
import com.calteto.radiofx_kernel.utils.AdsWizAudioAds;
import com.calteto.radiofx_kernel.utils.AnalyticsHelper;
import com.calteto.radiofx_kernel.utils.ChatSocketHelper;
import com.calteto.radiofx_kernel.utils.Utils;
import java.util.List;

import javax.inject.Inject;

/**
 * Home tab: fullscreen video entry and exit, touch gestures,
 * podcast and live playback controls, and lifecycle handling.
 */
public class HomeFragment extends RadioInteractorFragment<NowPlayingPresenter, HomeFragmentBinding>
        implements CircleMenuLayout.OnMenuItemClickListener, NowPlayingView, ChatView, InstallStateUpdatedListener, AdManagerListener {

    private ViewGroup originalParent;
    private ImageView exitFullscreenBtn;
    private int originalIndex;
    private ViewGroup.LayoutParams originalParams;
    /**
     * This is static, so its value is shared by every HomeFragment instance and outlives any
     * single one.
     */
    public static boolean isFullscreen = false;

    private boolean mIsProgressAnimStarted;
    private boolean mIsProgressAnimPaused;
    private ObjectAnimator mProgressAnimation;

    private UsersMetadata mStation;
    private boolean isUserLoggedIn;
    private String mJWTToken;
    private RealmManager realmManager;
    private ApiResponseActivateData mUserData;
    AppUpdateManager appUpdateManager;
    List<PodcastEpisode> episodes;
    PodcastEpisode currentEpisode;
    private int podcastPosition;
    private int episodePosition;
    private String mConfiguredPodcastUrl;
    private final ContentObserver volumeObserver;

    /**
     * This is static, so only one chat socket is created across fragment instances. onStart
     * creates it only while it is null and a station is set.
     */
    public static ChatSocketHelper mChatSocketHelper = null;

    @Inject
    GlobalAppToggle mGlobalAppToggle;

    private void enterFullscreen() {
        isFullscreen = true;
        PlayerView pv = binding.playerViewLayoutContainer;

        // Parent, index and layout params must be read before removeView. After removal,
        // getParent() is null, and exitFullscreen reinserts the view at exactly this slot.
        originalParent = (ViewGroup) binding.playerViewLayoutContainer.getParent();
        originalIndex  = originalParent.indexOfChild(binding.playerViewLayoutContainer);
        originalParams = binding.playerViewLayoutContainer.getLayoutParams();

        // The view has to be detached here because a view that still has a parent cannot be added
        // to the decor view.
        originalParent.removeView(binding.playerViewLayoutContainer);

        binding.goLiveLayoutLive.setVisibility(View.GONE);

        pv.setUseController(true);
        pv.showController();
        pv.setShowNextButton(false);
        pv.setShowPreviousButton(false);

        // Fullscreen “exit” button setup
        ImageView exitBtn = new ImageView(requireContext());
        exitBtn.setImageResource(R.drawable.baseline_fullscreen_exit_24);
        exitBtn.setColorFilter(Color.WHITE);
        // The button is 30dp converted to pixels, for example 60 px at density 2.0. The margins
        // below are raw pixels and do not scale with density.
        int size = (int)(getResources().getDisplayMetrics().density * 30);
        FrameLayout.LayoutParams btnLp = new FrameLayout.LayoutParams(size, size);
        btnLp.gravity      = Gravity.BOTTOM | Gravity.END;
        btnLp.rightMargin  = 140;
        btnLp.bottomMargin = 40;
        exitBtn.setLayoutParams(btnLp);

        // show/hide exit with controller
        pv.setControllerVisibilityListener((PlayerView.ControllerVisibilityListener) visibility -> {
            if (visibility == View.VISIBLE) exitBtn.setVisibility(View.VISIBLE);
            else                          exitBtn.setVisibility(View.GONE);
        });

        pv.setUseController(true);
        pv.showController();
        pv.setBackgroundColor(Color.BLACK);
        pv.setShowNextButton(false);
        pv.setShowPreviousButton(false);

        View nextIcon = pv.findViewById(R.id.exo_next);
        View prevIcon = pv.findViewById(R.id.exo_prev);
        View ffIcon = pv.findViewById(R.id.exo_ffwd);
        View rwIcon = pv.findViewById(R.id.exo_rew);
        pv.findViewById(R.id.exo_play_pause);

        if (nextIcon!=null) nextIcon.setVisibility(View.GONE);
        if(prevIcon!=null) prevIcon.setVisibility(View.GONE);
        if(ffIcon!=null) ffIcon.setVisibility(View.GONE);
        if(rwIcon!=null) rwIcon.setVisibility(View.GONE);

        if (isAdded()) {
            CoordinatorLayout appBarLayoutHome =
                    requireActivity().findViewById(R.id.appBarLayoutHome);
            appBarLayoutHome.setVisibility(View.GONE);
        }

        // hide all other UI
        binding.playPausePodcastViewLive.setVisibility(View.GONE);
        binding.circleMenuCenter.setVisibility(View.GONE);
        binding.activityNowPlaying.setVisibility(View.GONE);
        binding.playerView.setVisibility(View.GONE);
        binding.contestsLayouts.setVisibility(View.GONE);
        binding.circularMenu.setVisibility(View.GONE);

        // This listener is added on every entry into fullscreen. Each change in playing state then
        // runs onPlayPauseButtonClickedVideo.
        if (pv.getPlayer() != null) {
            pv.getPlayer().addListener(new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    onPlayPauseButtonClickedVideo();
                }
            });
        }

        // attach to decorView
        FrameLayout decor = (FrameLayout) requireActivity()
                .getWindow()
                .getDecorView();
        // The player is added first and the exit button after it, so the button is drawn on top of
        // the full-size player.
        decor.addView(binding.playerViewLayoutContainer,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
        decor.addView(exitBtn);

        // landscape + immersive
        requireActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // store button
        this.exitFullscreenBtn = exitBtn;

        // exit handler
        exitBtn.setOnClickListener(v -> exitFullscreen());

        // hide system bars
        hideSystemUI(requireActivity());

        setupGestures(requireActivity(), binding.playerViewLayoutContainer);
    }

    private void setupGestures(Activity activity, PlayerView pv) {
        // Volume control
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        final int maxVol = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Brightness control
        Window window = activity.getWindow();

        pv.setOnTouchListener(new View.OnTouchListener() {
            private float startY;
            private float startX;
            private boolean volume;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Outside fullscreen, touches are not consumed and pass to the player unchanged.
                if (!isFullscreen) return false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        // Touches that start on the right half control volume. Touches that start
                        // on the left half control window brightness.
                        volume = startX > pv.getWidth() / 2f;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Calculate how far vs height we've moved
                        float deltaY = startY - event.getY();
                        float fraction = deltaY / pv.getHeight();

                        if (volume) {
                            // Adjust volume
                            int current = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                            // Worked example: with maxVol 15, current 5 and a drag up a fifth of
                            // the height (fraction 0.2), the result is 5 + 3 = 8. The int cast
                            // truncates toward zero, and the result is clamped to the range
                            // 0..maxVol.
                            int newVol = Math.max(0,
                                    Math.min(maxVol, (int)(current + fraction * maxVol)));
                            audio.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, 0);
                        } else {
                            // Adjust brightness (0.0–1.0)
                            WindowManager.LayoutParams lp = window.getAttributes();
                            // A negative screenBrightness means the window follows the system
                            // brightness. In that case the change starts from 0.5 instead of the
                            // negative value.
                            float current = lp.screenBrightness < 0 ? 0.5f : lp.screenBrightness;
                            // The lower bound stays at 0.01 rather than 0, so a drag down can dim
                            // the screen but not go below that floor.
                            float newBri = Math.max(0.01f, Math.min(1f, current + fraction));
                            lp.screenBrightness = newBri;
                            window.setAttributes(lp);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
                // Returning false lets the PlayerView still receive the event, for example to
                // toggle its controller.
                return false; // let player also handle
            }
        });
    }

    private void exitFullscreen() {
        // requireActivity() throws when the fragment is detached, so this fails before any state
        // is changed.
        requireActivity();
        // The early return keeps a second call from removing and re-adding the view twice.
        if (!isFullscreen) return;
        isFullscreen = false;

        // Remove from decorView
        FrameLayout decor = (FrameLayout) requireActivity().getWindow().getDecorView();
        // Detaching from the decor view must come before re-adding to originalParent, since a view
        // can have only one parent.
        decor.removeView(binding.playerViewLayoutContainer);
        binding.playerViewLayoutContainer.hideController();
        binding.playerViewLayoutContainer.setUseController(false);

        // Re-add to original parent
        originalParent.addView(binding.playerViewLayoutContainer,
                originalIndex, originalParams);

        // Clean up exit button
        if (exitFullscreenBtn != null) {
            ViewGroup parent = (ViewGroup) exitFullscreenBtn.getParent();
            if (parent != null) parent.removeView(exitFullscreenBtn);
            exitFullscreenBtn = null;
        }

        binding.playerViewLayoutContainer.setBackgroundColor(Color.TRANSPARENT);


        // Restore orientation & chrome
        requireActivity()
                .setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        showSystemUI(requireActivity());

        // restore radio-fragment UI
        if (isAdded()) {
            CoordinatorLayout appBarLayoutHome = requireActivity().findViewById(R.id.appBarLayoutHome);
            if (appBarLayoutHome != null) {
                appBarLayoutHome.setVisibility(View.VISIBLE);
            }
        }
        collapseMenu();
        binding.circleMenuCenter.setVisibility(View.VISIBLE);
        binding.playPausePodcastViewLive.setVisibility(View.VISIBLE);
        binding.playerView.setVisibility(View.VISIBLE);
        binding.contestsLayouts.setVisibility(View.VISIBLE);
        binding.activityNowPlaying.setVisibility(View.VISIBLE);
        binding.circularMenu.setVisibility(View.VISIBLE);

    }



    private void hideSystemUI(Activity activity) {
        // Immersive sticky keeps the status and navigation bars hidden. A swipe from the screen
        // edge reveals them only briefly.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                |  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    private void showSystemUI(Activity activity) {
        activity.getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    private void onPodcastButtonClicked() {
        AnalyticsHelper.trackWheelInstagram(requireContext(), mStation.getId());
        NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_PODCAST_LINK", mStation);
    }

    /**
     * Example: 125 gives "02:05". Minutes are not wrapped into hours, so 3725 gives "62:05".
     */
    private String formatTimeNew(int seconds) {
        int minutes = seconds / 60;
        int secs = seconds % 60;
        return String.format("%02d:%02d", minutes, secs);
    }

    private void onGoLiveButtonClicked() {
        boolean isPodcastPlayPause = PreferencesManager.isPodcastPlayPause(requireContext());
        if (!isPodcastPlayPause) {
            binding.goLiveLayout.setVisibility(View.GONE);
            if (binding.playPausePodcastView.getVisibility() == View.VISIBLE) {
                binding.playPausePodcastView.setVisibility(View.GONE);
                binding.playPauseButton.setVisibility(View.VISIBLE);
            }
            goToLive();
        } else {
            if (binding.playPausePodcastView.getVisibility() == View.VISIBLE) {
                binding.playPausePodcastView.setVisibility(View.GONE);
                binding.playPauseButton.setVisibility(View.VISIBLE);
                binding.goLiveLayout.setVisibility(View.GONE);
                setUpLogoView();
            }
            PreferencesManager.setPodcastPlayPause(requireContext(), false);
            PodcastPlaybackHelper.clearLastStarted();
            mConfiguredPodcastUrl = null;
            // When switching from podcast back to the stream, the play-pause preference and the
            // last-started record are cleared first, so the stream URL is not treated as a resumed
            // podcast.
            goToPlayPodcast(mStation.getAttributes().getStream(), -1L);
            TempDataHolder.getInstance().clearAll();
        }
    }

    @Override
    protected NowPlayingPresenter createPresenter() {
        return new NowPlayingPresenter();
    }

    @Override
    public HomeFragmentBinding createViewBinding(LayoutInflater inflater, ViewGroup container) {
        return HomeFragmentBinding.inflate(inflater, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        setUpVolumeBar();
        if (mChatSocketHelper == null && mStation != null) {
            try {
                mChatSocketHelper = new ChatSocketHelper(mStation.getAttributes().getStationChatId());
                mChatSocketHelper.connect(this, this);
            } catch (Exception e) {
                // A failure to create or connect is only logged, and mChatSocketHelper may already
                // be non-null at that point.
                Log.e("NowPlayingActivity", "onStart: " );
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(this);
        }
        // This observer is unregistered in every onStop, paired with the start of the fragment's
        // visible lifecycle.
        requireActivity().getContentResolver().unregisterContentObserver(volumeObserver);
    }

    private void callPushApi() {
        if (!PreferencesManager.isGlobalNotificationApiImplemented(requireContext())){
            if (mUserData != null) {
                String id = mUserData.getId();
                // '/' in the user id is replaced with '_', so "a/b" becomes "a_b".
                String userId = id.contains("/") ? id.replace('/','_') : id;
                ApiManager.callPushApi(requireActivity(), PreferencesManager.getFcmToken(requireContext()), userId, LibCore.getCore().getStationGroup(), mStation);
            } else {
                String randomStringNumber = getRandomNumberString();
                ApiManager.callPushApi(requireActivity(), PreferencesManager.getFcmToken(requireContext()), randomStringNumber, LibCore.getCore().getStationGroup(), mStation);
            }
        }
        callUserActivate();
    }

    private void callUserActivate() {
        isUserLoggedIn = realmManager.isUserLoggedIn();
        // When no user is logged in the token stays empty, and the activate request is not sent.
        mJWTToken = isUserLoggedIn ? realmManager.getUserMeta().getJwt() : "";
        if (isUserLoggedIn) {
            ApiManager.getUserActivate(requireContext(), new RequestActivateUser(mStation.getAttributes().getStationChatId(), mJWTToken));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isPodcastPlayPause = PreferencesManager.isPodcastPlayPause(requireContext());
        if (!isPodcastPlayPause) {
            if (mGlobalAppToggle.ismIsAlbumArtToggle()) {
                if (Utils.songAlbumArt != null) {
                    binding.stationLogoImageView.setVisibility(View.VISIBLE);
                    Glide.with(this).load(Utils.songAlbumArt).into(binding.stationLogoImageView);
                } else {
                    binding.stationLogoImageView.setVisibility(View.VISIBLE);
                    Glide.with(this).load(mStation.getAttributes().getStationLogo()).into(binding.stationLogoImageView);
                }
            }
            if (AdsWizAudioAds.isAdwizzContinue) {
                AdsWizAudioAds.adManager.setListener(this);
                // Only "play" and "pause" change the button and animation. Any other value leaves
                // them as they are.
                if (AdsWizAudioAds.isPlayPauseAdd.equals("play")) {
                    if (mIsProgressAnimStarted) {
                        if (mIsProgressAnimPaused) {
                            mProgressAnimation.resume();
                        }
                    } else {
                        startProgressAnimation();
                    }
                    binding.playPauseButton.setImageDrawable(
                            ContextCompat.getDrawable(requireContext(), R.drawable.pause));
                } else if (AdsWizAudioAds.isPlayPauseAdd.equals("pause")) {
                    if (mIsProgressAnimStarted) {
                        if (!mIsProgressAnimPaused) {
                            mProgressAnimation.pause();
                        }
                    }
                    binding.playPauseButton.setImageDrawable(
                            ContextCompat.getDrawable(requireContext(), R.drawable.play));
                }
            } else {
                if (Utils.songInfo != null) {
                    binding.trackName.setText(Utils.songInfo);
                } else {
                    if (mStation != null) {
                        binding.trackName.setText(String.format("%s : %s", mStation.getAttributes().getStationSchool(), mStation.getAttributes().getStationName()));
                    }
                }
                if (mIsProgressAnimStarted) {
                    if (mIsProgressAnimPaused) {
                        mProgressAnimation.resume();
                    }
                } else {
                    startProgressAnimation();
                }
            }
        } else {
            // An index of -1 means nothing is selected. Both a channel and an episode must be set
            // before the podcast UI is rebuilt.
            if (TempDataHolder.getInstance().getSelectedChannelIndex() > -1
                    && TempDataHolder.getInstance().getSelectedEpisodeIndex() > -1) {
                // Posting defers setupPodcast until after the current main-thread work, rather
                // than running it inside onResume.
                binding.getRoot().post(this::setupPodcast);
            }
        }
        if (mChatSocketHelper != null) {
            mChatSocketHelper.setChatView(this, this);
        }
        checkNimbusAds();
    }

    private void checkNimbusAds() {
        if (requireActivity() instanceof BaseActivity) {
            ((BaseActivity) requireActivity()).toggleAdView(mGlobalAppToggle.ismIsNimbusBannerAdsEnable(), mGlobalAppToggle.ismIsNimbusAdsMobEnable());
        }
    }

    private void podcastViewVisible() {
        binding.playPausePodcastView.setVisibility(View.VISIBLE);
        binding.btnPlayPause.setImageResource(R.drawable.pause);
        binding.playPauseButton.setVisibility(View.GONE);
        binding.goLiveLayout.setVisibility(View.VISIBLE);
        // The tag records the current button state for playOrPauseRadio. It is set to "play"
        // together with the pause icon because audio is playing.
        binding.btnPlayPause.setTag("play");
        binding.btnPlayPause.setOnClickListener(view ->
                playOrPauseRadio()
        );

        binding.btnForward.setOnClickListener(view -> seekForward(15));

        binding.btnPrevious.setOnClickListener(view -> {
            // stop at the last (oldest) episode of the list
            if (podcastPosition >= 0 && episodePosition + 1 < episodes.size()) {
                episodePosition = ++episodePosition;
                currentEpisode = episodes.get(episodePosition);
                String audioUrl = "";
                if (currentEpisode!=null&&currentEpisode.realmGet$audioUrl()!=null) audioUrl = currentEpisode.realmGet$audioUrl();
                String title = "";
                if (currentEpisode!=null&&currentEpisode.realmGet$title()!=null) title = currentEpisode.realmGet$title();
                String subTitle = "";
                if (currentEpisode!=null&&currentEpisode.realmGet$subtitle()!=null) subTitle = currentEpisode.realmGet$subtitle();
                // The index has already moved even when the episode has no URL. In that case
                // nothing plays and the position still stays advanced.
                if (!audioUrl.isEmpty()) {
                    Utils.songInfo = (title+" : "+subTitle);
                    binding.trackName.setText(Utils.songInfo);
                    // Playback resumes from the position stored for this episode URL.
                    long savedMillis = PodcastProgressStore.getMillis(requireContext(),
                            currentEpisode.realmGet$audioUrl());
                    goToNextPodcast(audioUrl, savedMillis, false);
                }
            }
        });

        binding.btnNext.setOnClickListener(view -> {
            // "Next" moves toward index 0, the newest episode, and stops there.
            if (episodePosition > 0) {
                episodePosition = --episodePosition;
                currentEpisode = episodes.get(episodePosition);
                // This return happens after the index was decremented, so an episode without a URL
                // is skipped over on the next press.
                if (currentEpisode==null || currentEpisode.realmGet$audioUrl()==null
                        || currentEpisode.realmGet$audioUrl().isEmpty()) return;
                String audioUrl = currentEpisode.realmGet$audioUrl();
                String title = (currentEpisode.realmGet$title()!=null)
                        ? currentEpisode.realmGet$title() : "";
                String subTitle = (currentEpisode.realmGet$subtitle()!=null)
                        ? currentEpisode.realmGet$subtitle() : "";

                Utils.songInfo = title + " : " + subTitle;
                binding.trackName.setText(Utils.songInfo);

                long savedMillis = PodcastProgressStore.getMillis(requireContext(), audioUrl);
                goToNextPodcast(audioUrl, savedMillis, false);
            }
        });

        binding.btnBackward.setOnClickListener(view -> {
            seekReverse();
        });
    }

}
