package com.calteto.radiofx_kernel.ui.fragments.tabs;
import android.animation.ObjectAnimator;
import android.database.ContentObserver;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import com.ad.core.adManager.AdManagerListener;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.HomeFragmentBinding;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.radiofx_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.radiofx_kernel.model.PinMessageResponse;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateData;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastEpisode;
import com.calteto.radiofx_kernel.model.apipodcast.TempDataHolder;
import com.calteto.radiofx_kernel.radio_service.PodcastPlaybackHelper;
import com.calteto.radiofx_kernel.radio_service.RadioPlaybackManager;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.radiofx_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.radiofx_kernel.ui.viewmodel.PlayerUiStateViewModel;
import com.calteto.radiofx_kernel.ui.views.ChatView;
import com.calteto.radiofx_kernel.ui.views.NowPlayingView;
import com.calteto.radiofx_kernel.utils.AdsWizAudioAds;
import com.calteto.radiofx_kernel.utils.ChatSocketHelper;
import com.calteto.radiofx_kernel.utils.NimbusVideoAds;
import com.calteto.radiofx_kernel.utils.Utils;
import java.util.List;
import java.util.Random;

import javax.inject.Inject;

/**
 * Home tab of the radio player. It drives audio and video playback, the circular menu, pinned chat
 * messages, polls and in-app update checks. It also listens for ad events and update install
 * state.
 */
public class HomeFragment extends RadioInteractorFragment<NowPlayingPresenter, HomeFragmentBinding>
        implements CircleMenuLayout.OnMenuItemClickListener, NowPlayingView, ChatView,
        InstallStateUpdatedListener, AdManagerListener {
    private final String TAG = "NowPlayingActivity";
    private final int NO_VOTED = 0;
    private final String TAG_LINKDIN = "TAG_LINKDIN";
    private final String TAG_DEALS = "TAG_DEALS";
    private final int REQUEST_CODE_ASK_PERMISSIONS = 2;
    private int playerFailerCount = 0;
    private final String TAG_PHONE = "PHONE";
    private final String TAG_INFO = "INFO";
    private final String TAG_FACEBOOK = "FACEBOOK";
    private final String TAG_INSTAGRAM = "INSTAGRAM";
    private final String TAG_TWITTER = "TWITTER";
    private final String TAG_CHAT = "CHAT";
    private final String TAG_CALENDAR = "CALENDAR";
    private final String TAG_WINE_CALENDAR = "WINE_CALENDAR";

    private final String RADIO_ICON = "RADIO_ICON";
    private final String TAG_WEATHER = "WEATHER";
    private final String TAG_PODCAST = "PODCAST";
    private final String VIDEO_STREAM = "VIDEO_STREAM";
    public final String TAG_PODCAST_LINK = "TAG_PODCAST_LINK";
    private final String TAG_KGWA = "KGWA";
    private final String TAG_JET = "JET";
    private final String TAG_COUNTRY = "COUNTRY";
    private final String TAG_KREF = "TAG_KREF";
    private final String TAG_NEWS = "NEWS";
    private final String TAG_GLOBE = "GLOBE";
    private final String TAG_RADIO_CHART = "RADIO_CHART";
    private final String TAG_SOUNDCLOUD = "SOUNDCLOUD";
    private final String TAG_FEEDBACK = "FEEDBACK";
    private final String TAG_SHOP = "SHOP";
    private final String TAG_WOMAN = "WOMAN";
    private final String TAG_TRAFFIC = "TRAFFIC";
    private final String TAG_BLOG = "BLOG";
    private final String TAG_PLAYER = "PLAYER";
    private final String TAG_STREAM = "STREAM";
    private final String TAG_STREAM_TWO = "STREAMTWO";
    private final String TAG_YOUTUBE = "YOUTUBE";
    private final String TAG_TIKTOK = "TIKTOK";
    private final String TAG_WHATSAPP = "WHATSAPP";
    private final String TAG_ENTERTAINMENT = "ENTERTAINMENT";
    private final String TAG_SPORT = "TAG_SPORT";
    private final String TAG_CORN = "CORN";
    private final String TAG_DONATION = "DONATION";
    private final String TAG_BUS = "BUS";
    private final String TAG_PRIZE = "PRIZE";

    /**
     * Static, so the flag is shared across all instances and survives this fragment's view
     * lifecycle.
     */
    public static boolean isFullscreen = false;

    private AudioManager mAudioManager;
    private boolean mIsProgressAnimStarted;
    private boolean mIsProgressAnimPaused;

    private boolean isPinnedMessageVisible = false;
    private boolean noActiveContest = false;
    private boolean contestEntered = false;

    private UsersMetadata mStation;
    private Handler mHandler;
    List<PodcastEpisode> episodes;
    PodcastEpisode currentEpisode;

    public static ChatSocketHelper mChatSocketHelper;

    @Inject
    GlobalAppToggle mGlobalAppToggle;

    private ConnectivityManager cm;
    private String descContest;
    private String descPolls;
    private int episodePosition;
    private ImageView exitFullscreenBtn;
    private int height2;
    private int height3;
    private String imageUrlContest;
    private String imageUrlPolls;
    private boolean isUserLoggedIn;
    private APIResponsePollInfo mContestInfo;
    private String mJWTToken;
    private boolean mMenuExpanded;
    private APIResponsePollInfo mPollInfo;
    private ApiResponseActivateData mUserData;
    private APIResponseGetMyAnswer myAnswer;
    private OrientationEventListener orientationListener;
    private int originalIndex;
    private ViewGroup.LayoutParams originalParams;
    private ViewGroup originalParent;
    private int podcastPosition;
    private String pollId;
    private RealmManager realmManager;
    TabLayout tabLayout;
    int tabLayoutHeight;
    private TelephonyManager telephonyManager;
    private int height = 10;
    private boolean checkPollsAnswer = false;
    private boolean checkContestsAnswer = false;
    private String networkType = "";
    private String networkBrand = "";

    private int videoAttachRetries = 0;
    private String mConfiguredPodcastUrl;

    private boolean isVideoPlayer = false;
    private ExoPlayer attachedExoPlayer;

    // Keeps the volume seek bar in sync with the system music volume.
    private final ContentObserver volumeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (mAudioManager != null) {
                int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                binding.seekBar.setProgress(streamVolume);
            }
        }
    };

    /**
     * Registered as a field initializer because AndroidX requires activity-result launchers to be
     * registered before the fragment is created.
     */
    private final ActivityResultLauncher<String> phoneStatePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                if (granted) {
                    onPhonePermissionGranted();
                    return;
                }
                onPhonePermissionDenied();
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection comes first because mGlobalAppToggle is read later in this method.
        DaggerCore.getComponent().inject(this);
        super.onCreate(savedInstanceState);

        handleArgs();
        PlayerUiStateViewModel uiStateViewModel =
                new ViewModelProvider(requireActivity()).get(PlayerUiStateViewModel.class);
        // The value lives in an activity-scoped ViewModel, so the static flag is restored when the
        // fragment is recreated.
        isFullscreen = uiStateViewModel.isFullscreen;

        mHandler = new Handler();

        if (mGlobalAppToggle.ismIsAdsEnable()) {
            // The flag is only ever set to true here and is never cleared.
            AdsWizAudioAds.isAdwizz = true;
        }
    }

    @Override
    protected void onBindViews() {
        super.onBindViews();
        setUpLogoView();
        setUpData();
        clickLisnerToItems();

        initDeferredWork();
    }
    private void initDeferredWork() {
        // Can be reached while the fragment is not attached. Everything below needs the activity
        // or context.
        if (!isAdded()) return;

        if (mGlobalAppToggle.ismIsNimbusVideoAdsEnable()) {

            NimbusVideoAds nimbusVideoAds =
                    new NimbusVideoAds(requireActivity());

            nimbusVideoAds.showAds(
                    "single_station_main_screen",
                    mGlobalAppToggle.ismIsNimbusAdsMobEnable(),
                    () -> {
                        // The ad callback can arrive after the fragment was detached.
                        // requireActivity() would then throw, so the check is repeated here.
                        if (!isAdded()) return;

                        requireActivity().runOnUiThread(() -> {
                            // These three package names never auto-start the stream, but the
                            // update check still runs. Video players start with mode 2 and audio
                            // players with mode 1.
                            if (mStation != null && !requireContext().getPackageName().equals("com.radiofx.gotohealth") &&
                                    !requireContext().getPackageName().equals("com.radiofx.gotohealthdevb") &&
                                    !requireContext().getPackageName().equals("com.radiofx.inflexionpoint")) {
                                if (isVideoPlayer) {
                                    startRadio(mStation.getAttributes().isEnableAudioAds(), 2);
                                } else {
                                    startRadio(mStation.getAttributes().isEnableAudioAds(), 1);
                                }
                            }
                            checkUpdate();
                        });
                    }
            );

        } else {

            if (mStation != null && isAdded()) {
                requireActivity().runOnUiThread(() -> {
                    if (mStation != null && !requireContext().getPackageName().equals("com.radiofx.gotohealth") &&
                            !requireContext().getPackageName().equals("com.radiofx.gotohealthdevb") &&
                            !requireContext().getPackageName().equals("com.radiofx.inflexionpoint")) {
                        if (isVideoPlayer) {
                            startRadio(mStation.getAttributes().isEnableAudioAds(), 2);
                        } else {
                            startRadio(mStation.getAttributes().isEnableAudioAds(), 1);
                        }
                    }
                    checkUpdate();
                });
            }

            checkUpdate();
        }

        // Posted so poll handling runs after the current message, i.e. after onBindViews has
        // finished binding.
        mHandler.post(this::handlePolls);
        if (mStation != null) {
            // With the flag false, the local pin cache is cleared and refilled from the server.
            // Otherwise the pin comes from Realm only.
            if (!Utils.isPinnedMessageImplemented) {
                realmManager.deleteAllPinMessages();
                getPresenter().getPinnedMessages(
                        requireContext(),
                        mStation.getAttributes().getStationChatId()
                );
            } else {
                mHandler.post(this::loadPinnedMessageFromRealm);
            }
        }

        setUpCircularMenu();
        callPushApi();
    }

    private void loadPinnedMessageFromRealm() {
        // Runs from a posted message, so the fragment may have detached or the station may still
        // be null by then.
        if (!isAdded() || mStation == null) return;

        PinMessageResponse local = realmManager.getPinnedMessage(
                mStation.getAttributes().getStationChatId()
        );
        if (local != null) {
            onPinnedMessage(local);
        }
    }

    private void setupPodcast() {
        episodes = TempDataHolder.getInstance().getCurrentEpisodeList();
        podcastPosition = TempDataHolder.getInstance().getSelectedEpisodeIndex();

        if (episodes != null && !episodes.isEmpty() && podcastPosition >= 0 && podcastPosition < episodes.size()) {
            currentEpisode = episodes.get(podcastPosition);

            if (currentEpisode == null || TextUtils.isEmpty(currentEpisode.realmGet$audioUrl())) return;

            String currentAudioUrl = currentEpisode.realmGet$audioUrl();

            // Stops a repeat call for the same episode from restarting playback or resetting its
            // position.
            if (currentAudioUrl.equals(mConfiguredPodcastUrl)) return;

            mConfiguredPodcastUrl = currentAudioUrl;
            // A null subtitle yields "Title : " rather than "Title : null".
            String subtitle = currentEpisode.realmGet$subtitle() != null ? currentEpisode.realmGet$subtitle() : "";
            Utils.songInfo = currentEpisode.realmGet$title() + " : " + subtitle;
            binding.trackName.setText(Utils.songInfo);

            podcastViewVisible();
            setUpLogoView();

            // A podcast that just started is joined through the service instead of being started
            // again. Otherwise playback resumes from the stored seek time.
            if (PodcastPlaybackHelper.wasRecentlyStarted(currentAudioUrl)) {
                bindToRadioService();
                // updateState relies on an existing binding, so it is skipped until the service is
                // bound.
                if (isBound) updateState();
            } else {
                long seekTime = PodcastPlaybackHelper.getSeekTime(requireContext(), currentAudioUrl);
                goToPlayPodcast(currentAudioUrl, seekTime);
            }
        }
    }

    AppUpdateManager appUpdateManager;

    /**
     * Each call creates a new AppUpdateManager and registers this fragment as its install
     * listener. Only IMMEDIATE updates are started. Failures are logged only.
     */
    private void checkUpdate() {
        if (isAdded()) {
            appUpdateManager = AppUpdateManagerFactory.create(requireContext());
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        startUpdate(appUpdateInfo, AppUpdateType.IMMEDIATE);
                    }
                }
            }).addOnFailureListener(e -> {
                Log.e(TAG, "checkUpdate: " + e.getMessage());
            });
            appUpdateManager.registerListener(this);
        }
    }

    public static String getRandomNumberString() {
        int min = 0;
        int max = 999999;

        Random random = new Random();
        // nextInt(999999) yields 0 to 999998, so 999999 is never produced. %06d pads the value to
        // six digits, e.g. 42 becomes "000042".
        int number = random.nextInt(max - min) + min;

        return String.format("%06d", number);
    }

    private ObjectAnimator mProgressAnimation;

    /**
     * While an ad is playing, the button toggles the ad through the string state "play"/"pause".
     * The progress animation follows that state, and it is started if it never ran. With no ad
     * playing, the radio is toggled instead.
     */
    private void onPlayPauseButtonClickedVideo() {
        if (AdsWizAudioAds.isAdwizzContinue) {
            if (AdsWizAudioAds.isPlayPauseAdd.equals("play")) {
                AdsWizAudioAds.adManager.pause();
                binding.playPauseButton.setImageDrawable(ContextCompat.getDrawable(
                        requireContext(), R.drawable.play));
                AdsWizAudioAds.isPlayPauseAdd = "pause";
                if (mIsProgressAnimStarted) {
                    if (!mIsProgressAnimPaused) {
                        mProgressAnimation.pause();
                    }
                }
            } else if (AdsWizAudioAds.isPlayPauseAdd.equals("pause")) {
                if (mIsProgressAnimStarted) {
                    if (mIsProgressAnimPaused) {
                        mProgressAnimation.resume();
                    }
                } else {
                    startProgressAnimation();
                }
                AdsWizAudioAds.adManager.resume();
                binding.playPauseButton.setImageDrawable(ContextCompat.getDrawable(
                        requireContext(), R.drawable.pause));
                AdsWizAudioAds.isPlayPauseAdd = "play";
            }
        } else {
            if (binding.goLiveLayoutLive.getVisibility() == View.VISIBLE) {
                binding.goLiveLayoutLive.setVisibility(View.VISIBLE);
            } else {
                binding.goLiveLayoutLive.setVisibility(View.GONE);
            }
            playOrPauseRadio();
        }
    }

    private void stopVideoStream() {
        // Leaves fullscreen before the binding check so that state is reset even when the view is
        // gone. Failures are ignored so teardown continues.
        if (isFullscreen) {
            try {
                exitFullscreen();
            } catch (Exception ignored) {
            }
        }

        if (binding == null) return;
        try {
            // Detaching can throw if the view is already being torn down. The rest of the reset
            // still has to run.
            binding.playerViewLayoutContainer.setPlayer(null);
        } catch (RuntimeException ignored) {
        }
        attachedExoPlayer = null;
        // Clears the retry budget so the next prepareVideoStreamUi starts from zero.
        videoAttachRetries = 0;
        binding.playerViewVideo.setVisibility(View.GONE);
        binding.playerViewLayoutContainer.setVisibility(View.GONE);
        binding.stationLogoContainer.setVisibility(View.VISIBLE);

        if (isAdded()) {
            // The tab bar is hidden during video playback, so it is shown again here.
            tabLayout = requireActivity().findViewById(R.id.tabLayout);
            if (tabLayout != null) tabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets UI/state for video playback. The PlayerView is attached once it has been laid out.
     */
    private void prepareVideoStreamUi() {
        if (binding == null) return;

        // A new video session starts with no attached player and a full retry budget, so stale
        // state cannot skip the attach.
        videoAttachRetries = 0;
        attachedExoPlayer = null;

        binding.playerViewVideo.setVisibility(View.VISIBLE);
        binding.playerViewLayoutContainer.setVisibility(View.VISIBLE);
        binding.playerViewLayoutContainer.setBackgroundColor(Color.TRANSPARENT);
        binding.stationLogoContainer.setVisibility(View.GONE);
        binding.share.setVisibility(View.GONE);

        if (isAdded()) {
            tabLayout = requireActivity().findViewById(R.id.tabLayout);
            // Hides the host activity's tab bar to give the video the space. stopVideoStream shows
            // it again.
            if (tabLayout != null) tabLayout.setVisibility(View.GONE);
        }

        // Posted so the attach runs after the PlayerView is laid out. attachExistingExoPlayer
        // re-posts itself while width or height is still 0.
        binding.playerViewLayoutContainer.post(this::attachExistingExoPlayer);
    }

    private void attachExistingExoPlayer() {
        // Also runs from posted callbacks, so a detached fragment, a switch away from video or a
        // destroyed view ends the retry chain.
        if (!isAdded() || !isVideoPlayer || binding == null) return;

        PlayerView playerView = binding.playerViewLayoutContainer;
        if (playerView.getWidth() == 0 || playerView.getHeight() == 0) {
            // One counter bounds both waits, the one for layout and the one for the player. The
            // post-increment allows 30 re-posts in total (values 0 to 29). If layout is ready, the
            // player wait tops out near 30 × 50 ms = 1.5 s.
            if (videoAttachRetries++ < 30) {
                playerView.post(this::attachExistingExoPlayer);
            }
            return;
        }

        RadioPlaybackManager manager = RadioPlaybackManager.getInstance();
        ExoPlayer exoPlayer = manager != null ? manager.getExoPlayer() : null;
        if (exoPlayer == null || manager == null || !manager.isVideoEnabled()) {
            if (videoAttachRetries++ < 30) {
                playerView.postDelayed(this::attachExistingExoPlayer, 50);
            }
            return;
        }

        // Media3's PlayerView.setPlayer accepts only players whose application looper is the main
        // looper and throws otherwise, so a player built on another looper is skipped rather than
        // attached.
        if (exoPlayer.getApplicationLooper() != Looper.getMainLooper()) {
            Log.e("HomeFragment", "Skipping setPlayer: ExoPlayer is not on main looper");
            return;
        }

        // Rebinds only when the manager hands out a different player or the view lost it, so
        // repeated calls leave an attached player untouched.
        if (exoPlayer != attachedExoPlayer || playerView.getPlayer() != exoPlayer) {
            try {
                // Detach the old player before attaching the current one.
                playerView.setPlayer(null);
                playerView.setPlayer(exoPlayer);
                attachedExoPlayer = exoPlayer;
            } catch (RuntimeException e) {
                Log.e("HomeFragment", "PlayerView rejected player", e);
                return;
            }
        }
        // Resets on success so a later attach after a player swap gets a fresh budget of 30
        // retries.
        videoAttachRetries = 0;
    }

    private void clickLisnerToItems() {
        binding.playPauseButton.setOnClickListener(v -> onPlayPauseButtonClicked());
        binding.btnPlayPauseLive.setOnClickListener(v -> onPlayPauseButtonClickedVideo());
        binding.circleMenuCenter.setOnClickListener(v -> onMenuCenterClicked());
        binding.share.setOnClickListener(v -> onShareButtonClicked());
        binding.goLiveLayout.setOnClickListener(v -> onGoLiveButtonClicked());
        binding.podcastButton.setOnClickListener(v -> onPodcastButtonClicked());
        binding.btnBackwardLive.setOnClickListener(v -> seekReverse());
        binding.btnForwardLive.setOnClickListener(v -> seekForward(15));

        if (!isVideoPlayer) {
            // Requires mStation to be set. Color.parseColor throws IllegalArgumentException for a
            // theme string it cannot parse.
            binding.playerViewLayoutContainer.setBackgroundColor(Color.parseColor(mStation.getAttributes().getStationTheme()));
        } else {
            binding.playerViewLayoutContainer.setBackgroundColor(Color.TRANSPARENT);
        }

        binding.btnFullScreen.setOnClickListener(v -> enterFullscreen());
    }

}
