/*
 * Drives the station's home tab: it plays the live audio or video stream, a chosen podcast episode
 * or an audio ad, and turns the base radio fragment's playback callbacks into button icons, track
 * text and a looping progress ring. A circular menu is built from feature toggles and per-package
 * choices, and onItemClick routes each item tag to a web view, another screen or an external app.
 * Poll and contest cards are drawn from presenter and socket callbacks, which post to mHandler and
 * share mPollInfo, mContestInfo and myAnswer. Video can move into a fullscreen overlay on the
 * window's decor view and back. Update checks, a push registration and a network report after
 * repeated stream errors run beside all this.
 */
package com.calteto.radiofx_kernel.ui.fragments.tabs;
import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import com.ad.core.adBaseManager.AdData;
import com.ad.core.adBaseManager.AdEvent;
import com.ad.core.adManager.AdManager;
import com.ad.core.adManager.AdManagerListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.HomeFragmentBinding;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.PodcastProgressStore;
import com.calteto.radiofx_kernel.managers.PopupUtils;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Answer;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.AttributesPolls;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum_;
import com.calteto.radiofx_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.radiofx_kernel.model.Attributes;
import com.calteto.radiofx_kernel.model.PinMessageResponse;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateData;
import com.calteto.radiofx_kernel.model.apiResponseMessage.ApiResponseLastPinMessage;
import com.calteto.radiofx_kernel.model.apiResponseMessage.ApiResponseMessages;
import com.calteto.radiofx_kernel.model.apiResponseMessage.Message;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastEpisode;
import com.calteto.radiofx_kernel.model.apipodcast.TempDataHolder;
import com.calteto.radiofx_kernel.radio_service.PodcastPlaybackHelper;
import com.calteto.radiofx_kernel.radio_service.RadioPlaybackManager;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.rest.RequestStreamReportMessages;
import com.calteto.radiofx_kernel.rest.requests.RequestActivateUser;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.activities.BaseActivity;
import com.calteto.radiofx_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.radiofx_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.radiofx_kernel.ui.customviews.LogoView;
import com.calteto.radiofx_kernel.ui.customviews.bubbleshowcase.BubbleShowCase;
import com.calteto.radiofx_kernel.ui.customviews.bubbleshowcase.BubbleShowCaseBuilder;
import com.calteto.radiofx_kernel.ui.fragments.ChatFragment;
import com.calteto.radiofx_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.radiofx_kernel.ui.viewmodel.PlayerUiStateViewModel;
import com.calteto.radiofx_kernel.ui.views.ChatView;
import com.calteto.radiofx_kernel.ui.views.NowPlayingView;
import com.calteto.radiofx_kernel.utils.AdsWizAudioAds;
import com.calteto.radiofx_kernel.utils.AnalyticsHelper;
import com.calteto.radiofx_kernel.utils.ChatSocketHelper;
import com.calteto.radiofx_kernel.utils.IcyMetadataParser;
import com.calteto.radiofx_kernel.utils.NimbusVideoAds;
import com.calteto.radiofx_kernel.utils.TextDrawable;
import com.calteto.radiofx_kernel.utils.Utils;
import io.realm.RealmList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import javax.inject.Inject;

/**
 * Serves as its own circular-menu click listener, the now-playing and chat view that the presenter
 * and the socket helper call back into, the install-state listener for in-app updates, and the ad
 * event listener. The view binding and the presenter come from the RadioInteractorFragment base
 * class.
 */
public class HomeFragment extends RadioInteractorFragment<NowPlayingPresenter, HomeFragmentBinding>
        implements CircleMenuLayout.OnMenuItemClickListener, NowPlayingView, ChatView,
        InstallStateUpdatedListener, AdManagerListener {
    private final String TAG = "NowPlayingActivity";
    /**
     * Has the same value as the 0 that userAlreadyVoted returns when no answer is marked as the
     * user's. The poll methods compare against the literal 0.
     */
    private final int NO_VOTED = 0;
    /**
     * The tag constants below name the circular-menu items. setUpCircularMenu and onItemClick
     * write the same strings as literals, so a changed value has to be changed in all three
     * places.
     */
    private final String TAG_LINKDIN = "TAG_LINKDIN";
    private final String TAG_DEALS = "TAG_DEALS";
    /**
     * Has the same value as the request code that the CALL_PHONE request passes and that
     * onRequestPermissionsResult checks.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 2;
    /**
     * Counts onPlaybackError calls. While it equals 3, the next error runs the network check
     * instead of a retry. The increment then moves it past 3, so that check runs once per fragment
     * instance.
     */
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
     * Static, so it is shared by every instance. onCreate and the mode switches copy it from
     * PlayerUiStateViewModel. It guards enterFullscreen and exitFullscreen, and the gesture
     * listener does nothing while it is false.
     */
    public static boolean isFullscreen = false;

    /**
     * Set in setUpVolumeBar. The volume observer checks it for null because it can fire before
     * onStart has run.
     */
    private AudioManager mAudioManager;
    /**
     * Only the listeners in startProgressAnimation set these two flags. Every caller checks
     * mIsProgressAnimStarted before calling pause or resume, so mProgressAnimation is only used
     * after it has been created.
     */
    private boolean mIsProgressAnimStarted;
    private boolean mIsProgressAnimPaused;

    /**
     * Set once a pinned message is shown. The poll and contest expand handlers hide the pinned
     * row, and the collapse handlers show it again, only while this is true.
     */
    private boolean isPinnedMessageVisible = false;
    /**
     * Set by noActiveContest(). The poll cross button then skips redrawing the contest card,
     * because mContestInfo may never have been filled.
     */
    private boolean noActiveContest = false;
    private boolean contestEntered = false;

    /**
     * The station whose id equals the stored user metadata id, loaded in handleArgs. Most click
     * and menu handlers require it to be non-null.
     */
    private UsersMetadata mStation;
    /**
     * Created on the main thread in onCreate and recreated on each mode switch. Socket and
     * presenter callbacks post their UI work to it.
     */
    private Handler mHandler;
    /**
     * The episode list and the current episode come from TempDataHolder in setupPodcast.
     * podcastPosition indexes the list, and a lower index is treated as the next, newer episode.
     */
    List<PodcastEpisode> episodes;
    PodcastEpisode currentEpisode;

    /**
     * One chat socket connection shared by all instances. onStart creates it only while it is
     * null, and clears it again when connecting throws.
     */
    public static ChatSocketHelper mChatSocketHelper;

    @Inject
    GlobalAppToggle mGlobalAppToggle;

    /**
     * Assigned in requestPhonePermission and used there, and by the Wi-Fi quality lookup, to
     * classify the active network.
     */
    private ConnectivityManager cm;
    /**
     * The contest and poll description and image URL are cached from the latest data, so the
     * expand handlers can decide which optional views to reveal without the data at hand.
     */
    private String descContest;
    private String descPolls;
    /**
     * The exit button that enterFullscreen adds to the decor view. exitFullscreen removes it and
     * nulls this field.
     */
    private ImageView exitFullscreenBtn;
    /**
     * height2 holds the last measured contest card height, so a new measurement replaces the old
     * one in height instead of adding to it. Example: height 10 and a first card of 200 give 210;
     * a later card of 220 gives 210 − 200 + 220 = 230. closePoll subtracts height3.
     */
    private int height2;
    private int height3;
    private String imageUrlContest;
    private String imageUrlPolls;
    /**
     * Read from Realm in callUserActivate. Every card redraw uses it to choose between the
     * logged-in setup and the logged-out setup.
     */
    private boolean isUserLoggedIn;
    private APIResponsePollInfo mContestInfo;
    /**
     * The JWT of the logged-in user, or empty when logged out. The socket error handler uses it
     * for the server logout.
     */
    private String mJWTToken;
    /**
     * Changes only when the expand or collapse animation ends, so during an animation it still
     * shows the previous state.
     */
    private boolean mMenuExpanded;
    private APIResponsePollInfo mPollInfo;
    private ApiResponseActivateData mUserData;
    private APIResponseGetMyAnswer myAnswer;
    private OrientationEventListener orientationListener;
    /**
     * Where the player view sat before fullscreen: its parent, its child index and its layout
     * params. exitFullscreen puts it back into the same slot.
     */
    private int originalIndex;
    private ViewGroup.LayoutParams originalParams;
    private ViewGroup originalParent;
    private int podcastPosition;
    /**
     * Id of the poll or contest that was set up most recently. Poll data requests, poll responses
     * and contest entries send it.
     */
    private String pollId;
    private RealmManager realmManager;
    TabLayout tabLayout;
    int tabLayoutHeight;
    private TelephonyManager telephonyManager;
    private int height = 10;
    /**
     * Become true once the results bars have been drawn. After that, expanding the card shows a
     * close button instead of the arrow.
     */
    private boolean checkPollsAnswer = false;
    private boolean checkContestsAnswer = false;
    /**
     * Fields of the stream report that sendNetworkReport sends. "N/A" marks a value that could not
     * be found.
     */
    private String networkType = "";
    private String networkBrand = "";

    /**
     * Caps the self-rescheduling in attachExistingExoPlayer at 30 attempts. It resets when an
     * attach succeeds, when the video UI is prepared, and when video stops.
     */
    private int videoAttachRetries = 0;
    /**
     * Audio URL of the episode last set up by setupPodcast. It stops each resume from restarting
     * the same episode. Going live clears it.
     */
    private String mConfiguredPodcastUrl;

    /**
     * Chooses the video UI over the audio UI, and picks mode 2 instead of 1 when startRadio is
     * called.
     */
    private boolean isVideoPlayer = false;
    /**
     * The ExoPlayer currently given to the PlayerView. attachExistingExoPlayer compares against it
     * to skip a needless setPlayer.
     */
    private ExoPlayer attachedExoPlayer;
    /**
     * Created once and reused. enterFullscreen removes it before adding it, so repeated entries
     * leave a single registration on the player.
     */
    private Player.Listener fullscreenPlayerListener;

    // Keeps the volume seek bar in sync with the system music volume.
    private final ContentObserver volumeObserver = new ContentObserver(new Handler()) {
        // setUpVolumeBar registers this on the whole Settings.System URI with descendants
        // included, so any system setting change triggers it. It always just rereads the music
        // stream volume.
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
     * Registered as a field because activity-result launchers must be registered before the
     * fragment starts. A grant leads to onPhonePermissionGranted and a denial to
     * onPhonePermissionDenied; both paths end in a network report.
     */
    private final ActivityResultLauncher<String> phoneStatePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                if (granted) {
                    onPhonePermissionGranted();
                    return;
                }
                onPhonePermissionDenied();
            });

    /**
     * Injects mGlobalAppToggle, loads the station and the user through handleArgs, and restores
     * the fullscreen flag from the activity-scoped view model, which outlives a recreated
     * fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DaggerCore.getComponent().inject(this);
        super.onCreate(savedInstanceState);

        handleArgs();
        PlayerUiStateViewModel uiStateViewModel =
                new ViewModelProvider(requireActivity()).get(PlayerUiStateViewModel.class);
        isFullscreen = uiStateViewModel.isFullscreen;

        mHandler = new Handler();

        // Marks audio ads as pending. While AdsWizAudioAds.isAdwizz is set, onPlaybackStarted and
        // onResumeRadio leave the play/pause button disabled.
        if (mGlobalAppToggle.ismIsAdsEnable()) {
            AdsWizAudioAds.isAdwizz = true;
        }
    }

    /**
     * Sets up the logo, the colours and text, and the click listeners, then starts the deferred
     * work. The video menu item and leaving video call this again, so each step has to cope with
     * views that are already set up.
     */
    @Override
    protected void onBindViews() {
        super.onBindViews();
        setUpLogoView();
        setUpData();
        clickLisnerToItems();

        initDeferredWork();
    }
    /**
     * When video ads are on, the stream start and the update check wait for the ad's completion
     * callback; otherwise they run at once. Contest loading, the pinned message, the circular menu
     * and the push registration follow in either case.
     */
    private void initDeferredWork() {
        if (!isAdded()) return;

        if (mGlobalAppToggle.ismIsNimbusVideoAdsEnable()) {

            NimbusVideoAds nimbusVideoAds =
                    new NimbusVideoAds(requireActivity());

            // The completion callback checks isAdded again and moves onto the UI thread before it
            // touches views or starts playback.
            nimbusVideoAds.showAds(
                    "single_station_main_screen",
                    mGlobalAppToggle.ismIsNimbusAdsMobEnable(),
                    () -> {
                        if (!isAdded()) return;

                        requireActivity().runOnUiThread(() -> {
                            // Three specific package names never start the stream here. For all
                            // others, startRadio gets 2 as its second argument in video mode and 1
                            // for audio; the first argument is the station's audio-ads flag.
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

            // Without video ads the same start logic runs straight away, but only when a station
            // is loaded.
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

        // Posted, so contest loading runs after the current binding pass has finished.
        mHandler.post(this::handlePolls);
        if (mStation != null) {
            // Without the local pinned-message flag, stored pins are deleted and fetched again for
            // the station chat id. With it, the pin stored in Realm is shown through the same
            // onPinnedMessage path that live pins use.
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

    /**
     * Looks up the stored pin by the station chat id and shows it only when one exists.
     */
    private void loadPinnedMessageFromRealm() {
        if (!isAdded() || mStation == null) return;

        PinMessageResponse local = realmManager.getPinnedMessage(
                mStation.getAttributes().getStationChatId()
        );
        if (local != null) {
            onPinnedMessage(local);
        }
    }

    /**
     * Takes the episode list and the selected index from TempDataHolder. It sets up the podcast UI
     * only when the index is in range and the episode has an audio URL. A URL equal to
     * mConfiguredPodcastUrl returns early, so a second resume does not restart the episode.
     */
    private void setupPodcast() {
        episodes = TempDataHolder.getInstance().getCurrentEpisodeList();
        podcastPosition = TempDataHolder.getInstance().getSelectedEpisodeIndex();

        if (episodes != null && !episodes.isEmpty() && podcastPosition >= 0 && podcastPosition < episodes.size()) {
            currentEpisode = episodes.get(podcastPosition);

            if (currentEpisode == null || TextUtils.isEmpty(currentEpisode.realmGet$audioUrl())) return;

            String currentAudioUrl = currentEpisode.realmGet$audioUrl();

            if (currentAudioUrl.equals(mConfiguredPodcastUrl)) return;

            mConfiguredPodcastUrl = currentAudioUrl;
            String subtitle = currentEpisode.realmGet$subtitle() != null ? currentEpisode.realmGet$subtitle() : "";
            // Track text is "title : subtitle", with an empty subtitle when it is missing; for
            // example "Episode 4 : ".
            Utils.songInfo = currentEpisode.realmGet$title() + " : " + subtitle;
            binding.trackName.setText(Utils.songInfo);

            podcastViewVisible();
            setUpLogoView();

            // If the helper reports this URL as just started, playback already exists, so the
            // fragment only binds to the service and syncs its state. Otherwise it starts the
            // episode from the seek time stored for that URL.
            if (PodcastPlaybackHelper.wasRecentlyStarted(currentAudioUrl)) {
                bindToRadioService();
                if (isBound) updateState();
            } else {
                long seekTime = PodcastPlaybackHelper.getSeekTime(requireContext(), currentAudioUrl);
                goToPlayPodcast(currentAudioUrl, seekTime);
            }
        }
    }

    AppUpdateManager appUpdateManager;

    /**
     * Unregisters the previous manager's listener before creating a new one, so repeated calls do
     * not stack callbacks. Only updates that allow the IMMEDIATE type are started. Install state
     * changes arrive in onStateUpdate.
     */
    private void checkUpdate() {
        if (isAdded()) {
            if (appUpdateManager != null) {
                appUpdateManager.unregisterListener(this);
            }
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

    /**
     * nextInt(999999 − 0) gives 0 to 999998, padded to six digits; for example 42 becomes
     * "000042". callPushApi sends it as the user id when no user record exists.
     */
    public static String getRandomNumberString() {
        int min = 0;
        int max = 999999;

        Random random = new Random();
        int number = random.nextInt(max - min) + min;

        return String.format("%06d", number);
    }

    /**
     * Created anew by each startProgressAnimation call. It is only paused or resumed after
     * mIsProgressAnimStarted shows that it exists.
     */
    private ObjectAnimator mProgressAnimation;

    /**
     * While an audio ad is running, the live button toggles the ad and the progress ring instead
     * of the stream. AdsWizAudioAds.isPlayPauseAdd holds the ad state as "play" or "pause". With
     * no ad running, the radio is toggled.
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

    /**
     * Leaves fullscreen first, so the player view is back in its own layout before it is detached.
     * Then it restores the station logo and the tab bar. Errors from exiting or detaching are
     * ignored, and a missing binding stops the work after the fullscreen step.
     */
    private void stopVideoStream() {
        if (isFullscreen) {
            try {
                exitFullscreen();
            } catch (Exception ignored) {
            }
        }

        if (binding == null) return;
        try {
            binding.playerViewLayoutContainer.setPlayer(null);
        } catch (RuntimeException ignored) {
        }
        attachedExoPlayer = null;
        videoAttachRetries = 0;
        binding.playerViewVideo.setVisibility(View.GONE);
        binding.playerViewLayoutContainer.setVisibility(View.GONE);
        binding.stationLogoContainer.setVisibility(View.VISIBLE);

        if (isAdded()) {
            tabLayout = requireActivity().findViewById(R.id.tabLayout);
            if (tabLayout != null) tabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets UI/state for video playback. The PlayerView is attached once it has been laid out.
     */
    private void prepareVideoStreamUi() {
        if (binding == null) return;

        videoAttachRetries = 0;
        attachedExoPlayer = null;

        binding.playerViewVideo.setVisibility(View.VISIBLE);
        binding.playerViewLayoutContainer.setVisibility(View.VISIBLE);
        binding.playerViewLayoutContainer.setBackgroundColor(Color.TRANSPARENT);
        binding.stationLogoContainer.setVisibility(View.GONE);
        binding.share.setVisibility(View.GONE);

        if (isAdded()) {
            tabLayout = requireActivity().findViewById(R.id.tabLayout);
            if (tabLayout != null) tabLayout.setVisibility(View.GONE);
        }

        // Attaching waits for a post because the PlayerView has no size until it has been laid
        // out. attachExistingExoPlayer keeps rescheduling itself from there.
        binding.playerViewLayoutContainer.post(this::attachExistingExoPlayer);
    }

    /**
     * One budget of 30 retries covers two waits: a retry on the next frame while the view has zero
     * size, and a retry every 50 ms while the playback manager has no ExoPlayer with video
     * enabled. Example: two layout passes plus three player polls use 5 of the 30, and a
     * successful attach resets the count to 0.
     */
    private void attachExistingExoPlayer() {
        if (!isAdded() || !isVideoPlayer || binding == null) return;

        PlayerView playerView = binding.playerViewLayoutContainer;
        if (playerView.getWidth() == 0 || playerView.getHeight() == 0) {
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

        // PlayerView only accepts a player whose application looper is the main looper, so a
        // player built on another looper is logged and left unattached.
        if (exoPlayer.getApplicationLooper() != Looper.getMainLooper()) {
            Log.e("HomeFragment", "Skipping setPlayer: ExoPlayer is not on main looper");
            return;
        }

        // Reattaches only when the manager now holds a different player or the view has lost it.
        // Clearing the view first releases any surface it still holds.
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
        videoAttachRetries = 0;
    }

    /**
     * Wires every playback button. In audio mode, the player container takes the station theme
     * colour, which Color.parseColor reads, so mStation must be loaded and its theme must be a
     * valid colour string.
     */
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
            binding.playerViewLayoutContainer.setBackgroundColor(Color.parseColor(mStation.getAttributes().getStationTheme()));
        } else {
            binding.playerViewLayoutContainer.setBackgroundColor(Color.TRANSPARENT);
        }

        binding.btnFullScreen.setOnClickListener(v -> enterFullscreen());
    }

    /**
     * Moves the PlayerView from its parent into the window's decor view at full size, first
     * recording its parent, index and params for exitFullscreen. It hides the rest of the screen,
     * shows the controller with the skip and seek buttons hidden, adds an exit button that follows
     * controller visibility, forces sensor landscape and hides the system bars.
     */
    private void enterFullscreen() {
        isFullscreen = true;
        PlayerView pv = binding.playerViewLayoutContainer;

        originalParent = (ViewGroup) binding.playerViewLayoutContainer.getParent();
        originalIndex  = originalParent.indexOfChild(binding.playerViewLayoutContainer);
        originalParams = binding.playerViewLayoutContainer.getLayoutParams();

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
        // The button size is 30 dp in pixels; at density 3.0 that is 90 px. The 140 and 40 margins
        // are raw pixels, so they do not scale with density.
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

        // Finds the standard control buttons by id and hides whichever of them exist in the
        // controller layout.
        View nextIcon = pv.findViewById(R.id.exo_next);
        View prevIcon = pv.findViewById(R.id.exo_prev);
        View ffIcon = pv.findViewById(R.id.exo_ffwd);
        View rwIcon = pv.findViewById(R.id.exo_rew);
        pv.findViewById(R.id.exo_play_pause);

        if (nextIcon!=null) nextIcon.setVisibility(View.GONE);
        if(prevIcon!=null) prevIcon.setVisibility(View.GONE);
        if(ffIcon!=null) ffIcon.setVisibility(View.GONE);
        if(rwIcon!=null) rwIcon.setVisibility(View.GONE);

        // The app bar must exist in the host activity's layout here, because it is hidden without
        // a null check.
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

        // A single listener is kept on the player while in fullscreen. Each change in playing
        // state updates the live play/pause icon.
        if (pv.getPlayer() != null) {
            if (fullscreenPlayerListener == null) {
                fullscreenPlayerListener = new Player.Listener() {
                    @Override
                    public void onIsPlayingChanged(boolean isPlaying) {
                        if (binding != null) {
                            binding.btnPlayPauseLive.setImageResource(isPlaying ? R.drawable.pause : R.drawable.play);
                        }
                    }
                };
            }
            // Removing before adding keeps a single registration even when fullscreen is entered
            // several times with the same player.
            pv.getPlayer().removeListener(fullscreenPlayerListener);
            pv.getPlayer().addListener(fullscreenPlayerListener);
        }

        // attach to decorView
        FrameLayout decor = (FrameLayout) requireActivity()
                .getWindow()
                .getDecorView();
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

        // Called on every entry, so each fullscreen gets a fresh touch listener that replaces the
        // previous one.
        setupGestures(requireActivity(), binding.playerViewLayoutContainer);
    }

    /**
     * While fullscreen, a vertical drag on the right half of the view changes music volume and one
     * on the left half changes window brightness, in proportion to the fraction of the view height
     * dragged. Returning false lets the player still get the touch for its controller.
     */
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
                if (!isFullscreen) return false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        // The side is chosen once, at touch-down, so a drag that crosses the
                        // middle keeps adjusting the control it started on.
                        volume = startX > pv.getWidth() / 2f;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Calculate how far vs height we've moved
                        float deltaY = startY - event.getY();
                        float fraction = deltaY / pv.getHeight();

                        if (volume) {
                            // Adjust volume
                            int current = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                            int newVol = Math.max(0,
                                    Math.min(maxVol, (int)(current + fraction * maxVol)));
                            audio.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, 0);
                        } else {
                            // Adjust brightness (0.0–1.0)
                            WindowManager.LayoutParams lp = window.getAttributes();
                            // A negative screenBrightness means the window follows the system
                            // setting, so it counts as 0.5 here. The result is clamped to 0.01–1,
                            // which keeps the screen above zero.
                            float current = lp.screenBrightness < 0 ? 0.5f : lp.screenBrightness;
                            float newBri = Math.max(0.01f, Math.min(1f, current + fraction));
                            lp.screenBrightness = newBri;
                            window.setAttributes(lp);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
                return false; // let player also handle
            }
        });
    }

    /**
     * requireActivity throws before any change is made if the fragment is detached. Otherwise it
     * undoes enterFullscreen: it drops the player listener, puts the view back at its recorded
     * index with its recorded params, removes the exit button, restores portrait and the system
     * bars, and shows the hidden views. It relies on the slot that enterFullscreen recorded.
     */
    private void exitFullscreen() {
        requireActivity();
        if (!isFullscreen) return;
        isFullscreen = false;
        Player fullscreenPlayer = binding.playerViewLayoutContainer.getPlayer();
        if (fullscreenPlayer != null && fullscreenPlayerListener != null) {
            fullscreenPlayer.removeListener(fullscreenPlayerListener);
        }

        // Remove from decorView
        FrameLayout decor = (FrameLayout) requireActivity().getWindow().getDecorView();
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
        // The menu is collapsed while its views are made visible again. collapseMenu leaves it
        // INVISIBLE and resets mMenuExpanded when its animation ends.
        collapseMenu();
        binding.circleMenuCenter.setVisibility(View.VISIBLE);
        binding.playPausePodcastViewLive.setVisibility(View.VISIBLE);
        binding.playerView.setVisibility(View.VISIBLE);
        binding.contestsLayouts.setVisibility(View.VISIBLE);
        binding.activityNowPlaying.setVisibility(View.VISIBLE);
        binding.circularMenu.setVisibility(View.VISIBLE);

    }



    /**
     * Hides the status and navigation bars in sticky immersive mode, where a swipe shows them for
     * a moment before they hide again.
     */
    private void hideSystemUI(Activity activity) {
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                |  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    private void showSystemUI(Activity activity) {
        activity.getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Logs a wheel analytics event and opens the podcast link screen for the station.
     */
    private void onPodcastButtonClicked() {
        AnalyticsHelper.trackWheelInstagram(requireContext(), mStation.getId());
        NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_PODCAST_LINK", mStation);
    }

    /**
     * Turns whole seconds into mm:ss; 125 gives "02:05". Minutes are not capped at 59, so 3700
     * gives "61:40".
     */
    private String formatTimeNew(int seconds) {
        int minutes = seconds / 60;
        int secs = seconds % 60;
        return String.format("%02d:%02d", minutes, secs);
    }

    /**
     * Without the stored podcast flag, it hides go-live and returns to the live stream. With it,
     * it restores the live controls, clears the flag, the last-started marker and
     * mConfiguredPodcastUrl, and plays the station stream through the podcast path with a seek
     * time of −1. It then clears TempDataHolder so the episode choice is not reused.
     */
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
            goToPlayPodcast(mStation.getAttributes().getStream(), -1L);
            TempDataHolder.getInstance().clearAll();
        }
    }

    @Override
    protected NowPlayingPresenter createPresenter() {
        return new NowPlayingPresenter();
    }

    /**
     * attachToParent is false because the fragment framework adds the returned root view itself.
     */
    @Override
    public HomeFragmentBinding createViewBinding(LayoutInflater inflater, ViewGroup container) {
        return HomeFragmentBinding.inflate(inflater, container, false);
    }

    /**
     * setUpVolumeBar registers the volume observer here, and onStop unregisters it. The shared
     * chat socket is opened only when none exists yet; a failure leaves it null so that the next
     * start tries again.
     */
    @Override
    public void onStart() {
        super.onStart();
        setUpVolumeBar();
        if (mChatSocketHelper == null && mStation != null) {
            try {
                mChatSocketHelper = new ChatSocketHelper(mStation.getAttributes().getStationChatId());
                mChatSocketHelper.connect(this, this);
            } catch (Exception e) {
                // A failure to create or connect is logged, and the helper is cleared so a later
                // start tries again.
                Log.e("NowPlayingActivity", "onStart: ", e);
                mChatSocketHelper = null;
            }
        }
    }

    /**
     * Undoes the registrations from onStart and checkUpdate, so no update or volume callbacks
     * reach a stopped fragment.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(this);
        }
        requireActivity().getContentResolver().unregisterContentObserver(volumeObserver);
    }

    /**
     * Runs the push registration only when the stored flag says the global notification API is not
     * implemented. Slashes in the user id become underscores, so "a/b" is sent as "a_b"; without a
     * user record a random six-digit id is sent. User activation follows in every case.
     */
    private void callPushApi() {
        if (!PreferencesManager.isGlobalNotificationApiImplemented(requireContext())){
            if (mUserData != null) {
                String id = mUserData.getId();
                String userId = id.contains("/") ? id.replace('/','_') : id;
                ApiManager.callPushApi(requireActivity(), PreferencesManager.getFcmToken(requireContext()), userId, LibCore.getCore().getStationGroup(), mStation);
            } else {
                String randomStringNumber = getRandomNumberString();
                ApiManager.callPushApi(requireActivity(), PreferencesManager.getFcmToken(requireContext()), randomStringNumber, LibCore.getCore().getStationGroup(), mStation);
            }
        }
        callUserActivate();
    }

    /**
     * Reads the login state from Realm; the token stays empty when logged out. Only a logged-in
     * user is activated, with the station chat id and the JWT.
     */
    private void callUserActivate() {
        isUserLoggedIn = realmManager.isUserLoggedIn();
        mJWTToken = isUserLoggedIn ? realmManager.getUserMeta().getJwt() : "";
        if (isUserLoggedIn) {
            ApiManager.getUserActivate(requireContext(), new RequestActivateUser(mStation.getAttributes().getStationChatId(), mJWTToken));
        }

    }

    /**
     * Outside podcast mode, it refreshes the album art or the station logo when that toggle is on.
     * It then either reattaches the ad listener and matches the button and ring to the ad state,
     * or restores the track text and resumes the ring. In podcast mode with a channel and an
     * episode selected, setupPodcast is posted. The chat socket is pointed at this fragment and
     * the banner ads are toggled.
     */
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
            // An ad already in progress keeps control of the play button, so the listener is set
            // again on the shared ad manager.
            if (AdsWizAudioAds.isAdwizzContinue) {
                AdsWizAudioAds.adManager.setListener(this);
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
            // Index −1 means nothing is selected, so a podcast is set up only when both a channel
            // and an episode are chosen.
            if (TempDataHolder.getInstance().getSelectedChannelIndex() > -1
                    && TempDataHolder.getInstance().getSelectedEpisodeIndex() > -1) {
                // Posted to the root view, so the setup runs after the current resume pass.
                binding.getRoot().post(this::setupPodcast);
            }
        }
        if (mChatSocketHelper != null) {
            mChatSocketHelper.setChatView(this, this);
        }
        checkNimbusAds();
    }

    /**
     * Only a BaseActivity host can show the banner. Both toggles are passed, and the activity
     * decides.
     */
    private void checkNimbusAds() {
        if (requireActivity() instanceof BaseActivity) {
            ((BaseActivity) requireActivity()).toggleAdView(mGlobalAppToggle.ismIsNimbusBannerAdsEnable(), mGlobalAppToggle.ismIsNimbusAdsMobEnable());
        }
    }

    /**
     * Swaps the live play button for the podcast controls and wires them. A higher index is an
     * older episode: previous moves to index + 1 and next to index − 1. Each new episode resumes
     * from the position PodcastProgressStore saved for its audio URL, and its track text is "title
     * : subtitle".
     */
    private void podcastViewVisible() {
        binding.playPausePodcastView.setVisibility(View.VISIBLE);
        binding.btnPlayPause.setImageResource(R.drawable.pause);
        binding.playPauseButton.setVisibility(View.GONE);
        binding.goLiveLayout.setVisibility(View.VISIBLE);
        // The tag marks the podcast button as playing when the controls first appear.
        binding.btnPlayPause.setTag("play");
        binding.btnPlayPause.setOnClickListener(view ->
                playOrPauseRadio()
        );

        binding.btnForward.setOnClickListener(view -> seekForward(15));

        binding.btnPrevious.setOnClickListener(view -> {
            // stop at the last (oldest) episode of the list
            if (podcastPosition >= 0 && podcastPosition + 1 < episodes.size()) {
                podcastPosition = ++podcastPosition;
                currentEpisode = episodes.get(podcastPosition);
                String audioUrl = "";
                if (currentEpisode!=null&&currentEpisode.realmGet$audioUrl()!=null) audioUrl = currentEpisode.realmGet$audioUrl();
                String title = "";
                if (currentEpisode!=null&&currentEpisode.realmGet$title()!=null) title = currentEpisode.realmGet$title();
                String subTitle = "";
                if (currentEpisode!=null&&currentEpisode.realmGet$subtitle()!=null) subTitle = currentEpisode.realmGet$subtitle();
                // Only an episode with a non-empty audio URL is played. Saved progress is keyed by
                // that URL.
                if (!audioUrl.isEmpty()) {
                    Utils.songInfo = (title+" : "+subTitle);
                    binding.trackName.setText(Utils.songInfo);
                    long savedMillis = PodcastProgressStore.getMillis(requireContext(),
                            currentEpisode.realmGet$audioUrl());
                    goToNextPodcast(audioUrl, savedMillis, false);
                }
            }
        });

        binding.btnNext.setOnClickListener(view -> {
            // Index 0 is the newest episode, so next stops there.
            if (podcastPosition > 0) {
                podcastPosition = --podcastPosition;
                currentEpisode = episodes.get(podcastPosition);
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

    /**
     * Routes a menu tag to its action. Most links are string resources found by name in the app-id
     * package, such as stream_link or news_link, so the target app must define each one it
     * enables. Several tags check fixed package names first. Most branches need the app-id package
     * to resolve, because they read resources from it.
     */
    @Override
    public void onItemClick(View view, String tag) {
        PackageManager manager = requireContext().getPackageManager();
        Resources resources = null;
        try {
            // Loads the resources of the package named by the core app id, so the lookups below
            // find that app's strings.
            resources = manager.getResourcesForApplication(LibCore.getCore().getAppId());
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        switch (tag) {
            case "PLAYER": {
                int resId = resources.getIdentifier("player_link", "string", LibCore.getCore().getAppId());
                NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                break;
            }
            case "STREAM": {
                int resId = resources.getIdentifier("stream_link", "string", LibCore.getCore().getAppId());
                NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                break;
            }
            case "STREAMTWO": {
                int resId = resources.getIdentifier("stream_link_two", "string", LibCore.getCore().getAppId());
                NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                break;
            }
            // Switches to video by rerunning the setup from onCreate and onBindViews with
            // isVideoPlayer set. It collapses the open menu, clears the podcast state, reloads the
            // station and the fullscreen flag, prepares the video surface, then rebinds, which
            // starts the stream in mode 2.
            case "VIDEO_STREAM":
                onMenuCenterClicked();
                isVideoPlayer = true;
                DaggerCore.getComponent().inject(this);
                TempDataHolder.getInstance().clearAll();
                PreferencesManager.setPodcastPlayPause(requireContext(), false);
                PlayerUiStateViewModel playerUiViewModel = new ViewModelProvider(requireActivity()).get(PlayerUiStateViewModel.class);
                isFullscreen = playerUiViewModel.isFullscreen;
                handleArgs();
                mHandler = new Handler();
                if (mGlobalAppToggle.ismIsAdsEnable()) {
                    AdsWizAudioAds.isAdwizz = true;
                }
                prepareVideoStreamUi();
                onBindViews();
                break;
            // One package opens a fixed profile link instead of chat. Otherwise the chat screen
            // opens, carrying the first poll's id when a poll has been loaded.
            case "CHAT":
                if(requireContext().getPackageName().equals("org.socialradio.mywmee")){
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.tiktok.com/@example_station_k")));
                }else {
                    AnalyticsHelper.trackWheelChat(requireContext(), mStation.getId());
                    if (mPollInfo != null) {
                        NavigationManager.getInstance().sendToCalendarScreenWithPool(requireContext(), "com.calteto.radiofx_kernel.ACTION_CHAT", mStation,
                                String.valueOf(mPollInfo.getData().get(0).getId()));
                    } else {
                        NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_CHAT", mStation);
                    }
                }
                break;
            case "TAG_SPORT": {
                int resId = resources.getIdentifier("sport_link", "string", LibCore.getCore().getAppId());
                NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                break;
            }
            case "TAG_KREF": {
                int resId = resources.getIdentifier("kref_link", "string", LibCore.getCore().getAppId());
                NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                break;
            }
            // One package opens the calendar_link resource externally. All others open the in-app
            // schedule screen.
            case "CALENDAR": {
                if (requireContext().getPackageName().equals("com.wgrt.radio")) {
                    final int resId = Objects.requireNonNull(resources).getIdentifier("calendar_link", "string", LibCore.getCore().getAppId());
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(resources.getString(resId))));
                } else {
                    AnalyticsHelper.trackWheelSchedule(requireContext(), mStation.getId());
                    NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_SHOW_CALENDAR", mStation);
                }
                break;
            }
            case "CORN": {
                int resId = resources.getIdentifier("corn_link", "string", LibCore.getCore().getAppId());
                NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                break;
            }
            case "ENTERTAINMENT": {
                final int resId = resources.getIdentifier("entertainment_link", "string", LibCore.getCore().getAppId());
                NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                break;
            }
            // Three packages open the in-app globe screen. The rest open the news_link resource in
            // an external app.
            case "GLOBE": {
                if (requireActivity().getPackageName().equals("com.radiofx.examplehost") || requireActivity().getPackageName().equals("com.radiofx.gotohealth")
                        || requireContext().getPackageName().equals("com.radiofx.gotohealthdevb")) {
                    AnalyticsHelper.trackWheelInstagram(requireContext(), mStation.getId());
                    NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_GLOBE", mStation);
                } else {
                    final int resId = resources.getIdentifier("news_link", "string", LibCore.getCore().getAppId());
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(resources.getString(resId))));
                }
                break;
            }
            // The package to open comes from a "packageName" string resource, and resId 0 means it
            // is not defined, so nothing happens. An installed app is launched. Otherwise the
            // store's market URI is tried, and if nothing handles it, the web store page opens.
            case "RADIO_ICON": {
                final int resId = resources.getIdentifier("packageName", "string", LibCore.getCore().getAppId());
                if (resId != 0) {
                    String packageName = resources.getString(resId);
                    PackageManager packageManager = requireContext().getPackageManager();
                    Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                    if (launchIntent != null) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e1) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }

                }
                break;
            }
            // Two packages have fixed news destinations. The rest show the news_link resource in
            // the in-app web view.
            case "NEWS": {
                if (requireContext().getPackageName().equals("com.radiofx.amrs")) {
                    NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK",  "https://www.station-b.example/category/news/", mStation);
                }else if(requireContext().getPackageName().equals("com.radiofx.cfak")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.station-c.example/")));
                }else {
                    final int resId = resources.getIdentifier("news_link", "string", LibCore.getCore().getAppId());
                    NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                }
                break;
            }
            case "SHOP": {
                if (requireContext().getPackageName().equals("com.radiofx.amrs")) {
                    NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", "https://www.station-b.example/shop/", mStation);
                } else {
                    final int resId = resources.getIdentifier("shop_link", "string", LibCore.getCore().getAppId());
                    NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                }
                break;
            }
            // Four packages open fixed external pages. All others open the in-app podcast screen.
            case "PODCAST": {
                if (requireContext().getPackageName().equals("com.radiofx.khbr")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://news-a.example/index113.htm")));
                } else if (requireContext().getPackageName().equals("com.radiofx.riverwxbc")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.station-d.example/podcast/podcasts/")));
                } else if (requireContext().getPackageName().equals("com.radiofx.wokb")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.station-e.example/live-stream")));
                } else if (requireContext().getPackageName().equals("com.radiofx.kbze")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://us7.maindigitalstream.com/2376/")));
                } else {
                    AnalyticsHelper.trackWheelInstagram(requireContext(), mStation.getId());
                    NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_PODCAST", mStation);
                    Toast.makeText(requireContext(), "Podcast", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case "COUNTRY": {
                AnalyticsHelper.trackWheelInstagram(requireContext(), mStation.getId());
                NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_COUNTRY", mStation);
                Toast.makeText(requireContext(), "Country", Toast.LENGTH_SHORT).show();
                break;
            }
            case "JET": {
                AnalyticsHelper.trackWheelInstagram(requireContext(), mStation.getId());
                NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_JET", mStation);
                Toast.makeText(requireContext(), "jet", Toast.LENGTH_SHORT).show();
                break;
            }
            // One package opens the in-app donation screen. The rest show donation_link in the web
            // view.
            case "DONATION": {
                if (requireContext().getPackageName().equals("com.wnop2.player")) {
                    AnalyticsHelper.trackWheelInstagram(requireContext(), mStation.getId());
                    NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_DONATION", mStation);
                } else {
                    final int resId = resources.getIdentifier("donation_link", "string", LibCore.getCore().getAppId());
                    String url = resources.getString(resId);
                    NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", url, mStation);
                }
                break;
            }
            // Each listed package maps to its own profile handle. A package that is not listed
            // does nothing.
            case "TIKTOK": {
                if (requireContext().getPackageName().equals("com.radiofx.shoboy")) {
                    openTikTokProfile("example_show_a");
                } else if (requireContext().getPackageName().equals("com.latin.radio")) {
                    openTikTokProfile("example_station_b");
                } else if (requireContext().getPackageName().equals("com.kkmv.radioplayer")) {
                    openTikTokProfile("example_station_c");
                } else if (requireContext().getPackageName().equals("com.kedj.radioplayer")) {
                    openTikTokProfile("example_station_d");
                } else if (requireContext().getPackageName().equals("com.radiofx.tigrenoco") || requireContext().getPackageName().equals("com.radiofx.tigresoco")) {
                    openTikTokProfile("example_station_e");
                } else if (requireContext().getPackageName().equals("com.klmo.klmo98")) {
                    openTikTokProfile("example_station_f");
                } else if (requireContext().getPackageName().equals("com.klmo.klmo98")) {
                    openTikTokProfile("example_station_f");
                } else if (requireContext().getPackageName().equals("com.radiofx.solr")) {
                    openTikTokProfile("example_station_g");
                } else if (requireContext().getPackageName().equals("com.radiofx.whkp")) {
                    openTikTokProfile("example_station_h");
                } else if (requireContext().getPackageName().equals("com.pivotradio.mtttot")) {
                    openTikTokProfile("example_user_i");
                } else if (requireContext().getPackageName().equals("com.radiofx.bigvoice")) {
                    openTikTokProfile("example_station_j");
                }
                break;
            }
            // One package opens a fixed external page. Others open the wine_calendar_link resource
            // externally.
            case "WINE_CALENDAR": {
                if (requireContext().getPackageName().equals("org.socialradio.wkjg")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://radio.securenetsystems.net/v5/EXAMPLE")));
                } else {
                    int resId = resources != null ? resources.getIdentifier("wine_calendar_link", "string", LibCore.getCore().getAppId()) : 0;
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(resources != null ? resources.getString(resId) : null)));
                }
                break;
            }
            // Logs the chart event and opens a fixed archive page in the in-app web view.
            case "RADIO_CHART":
                AnalyticsHelper.trackWheelRadioChart(requireContext(), mStation.getId());
                NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", "https://archive-a.example/archives/", mStation);
                break;
            case "SOUNDCLOUD": {
                final int resId = resources.getIdentifier("soundcloud_link", "string", LibCore.getCore().getAppId());
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(resources.getString(resId))));
                break;
            }
            case "INFO": {
                AnalyticsHelper.trackWheelInfo(requireContext(), mStation.getId());
                NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_SHOW_INFO", mStation);
                break;
            }
            case "TAG_DEALS": {
                int resId = resources.getIdentifier("deals_link", "string", LibCore.getCore().getAppId());
                NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                break;
            }
            case "FEEDBACK": {
                final int resId = resources.getIdentifier("feedback_link", "string", LibCore.getCore().getAppId());
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(resources.getString(resId))));
                break;
            }
            case "BUS": {
                final int resId = resources.getIdentifier("bus_link", "string", LibCore.getCore().getAppId());
                String url = resources.getString(resId);
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                startActivity(intent);
                break;
            }
            case "KGWA": {
                AnalyticsHelper.trackWheelInstagram(requireContext(), mStation.getId());
                NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_KGWA", mStation);
                Toast.makeText(requireContext(), "KGWA", Toast.LENGTH_SHORT).show();
                break;
            }
            case "TRAFFIC": {
                if (requireContext().getPackageName().equals("org.socialradio.mybearwbyr")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.contest-a.example/contests/")));
                } else if (requireContext().getPackageName().equals("org.socialradio.myb100")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.contest-b.example/contests/")));
                } else if (requireContext().getPackageName().equals("org.socialradio.mybig")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.contest-c.example/contests/")));
                } else if (requireContext().getPackageName().equals("org.socialradio.wkjg")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://contest-d.example/contests/")));
                } else if (requireContext().getPackageName().equals("org.socialradio.mywmee")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.contest-e.example/contests/")));
                } else if (requireContext().getPackageName().equals("org.socialradio.myk105")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.contest-f.example/contests/")));
                } else if (requireContext().getPackageName().equals("org.socialradio.mybearwrbr")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.contest-g.example/contests/")));
                } else if (requireContext().getPackageName().equals("com.wubu.player")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.contest-h.example/contests/")));
                } else {
                    final int resId = resources.getIdentifier("traffic_link", "string", LibCore.getCore().getAppId());
                    NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                }
                break;
            }
            // The number comes from the whatsapp_number resource and is added to the send link.
            // Whether or not the app package is installed, a plain VIEW intent for that link is
            // started.
            case "WHATSAPP": {
                final int number = resources.getIdentifier("whatsapp_number", "string", LibCore.getCore().getAppId());
                String url = "https://api.whatsapp.com/send?phone=" + resources.getString(number);
                PackageManager pm = requireActivity().getPackageManager();
                try {
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    requireActivity().startActivity(i);
                } catch (PackageManager.NameNotFoundException e) {
                    Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    requireActivity().startActivity(httpIntent);
                }
                break;
            }
            // One package opens a fixed sports page. Otherwise the profile is opened through the
            // app's own URI scheme. Any exception, including no app to handle it or a missing
            // username, falls back to the in-app screen.
            case "INSTAGRAM": {
                if (requireContext().getPackageName().equals("com.radiofx.kemoam")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.sports-a.example/sports")));
                } else {
                    try {
                        String url = "instagram://user?username=" + mStation.getAttributes().getInstagram().getUsername();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        AnalyticsHelper.trackWheelInstagram(requireContext(), mStation.getId());
                        NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_INSTAGRAM", mStation);
                        Toast.makeText(requireContext(), "Instagram", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            }
            // One package opens a fixed external page. All others log the event and open the
            // in-app Facebook screen.
            case "FACEBOOK": {
                if (requireContext().getPackageName().equals("com.radiofx.knel")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.auction-a.example/gocart/main.cfm?mid=226")));
                } else {
                    AnalyticsHelper.trackWheelFacebook(requireContext(), mStation.getId());
                    NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_FACEBOOK", mStation);
                    Toast.makeText(requireContext(), "Facebook", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case "PRIZE": {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://www.station-c.example/palmares"));
                startActivity(intent);
                break;
            }
            case "WEATHER": {
                if (requireContext().getPackageName().equals("com.radiofx.amrs")) {
                    NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", "https://station-b.example/donate-3/", mStation);
                }else {
                    final int resId = resources.getIdentifier("weather_service_link", "string", LibCore.getCore().getAppId());
                    NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                }
                break;
            }
            // One package sends an SMS to the station number instead. Otherwise CALL_PHONE is
            // required. When it is missing, a rationale dialog or a direct request with code 2 is
            // shown, and the answer arrives in onRequestPermissionsResult. When it is granted, a
            // confirmation popup dials the number with a leading "+".
            case "PHONE": {
                if (requireContext().getPackageName().equals("com.kref.player")) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("sms:" + mStation.getAttributes().getStationPhone()));
                    startActivity(intent);
                } else {
                    AnalyticsHelper.trackWheelPhone(requireContext(), mStation.getId());
                    if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.CALL_PHONE)) {
                            PopupUtils.showPermissionRationaleDialog(requireActivity(), getString(R.string.need_access_message), (dialog, which) -> {
                                requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                        2);
                            });
                        } else {
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                    2);
                            Toast.makeText(requireContext(), R.string.must_grant_call_permission,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        PopupUtils.showCallPopup(requireContext(), mStation.getAttributes().getStationPhone(), (dialog, which) -> {
                            Utils.callPhone(requireActivity(), "+" + mStation.getAttributes().getStationPhone());
                        });
                        Toast.makeText(requireContext(), "Phone", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            }
            case "WOMAN": {
                final int resId = resources.getIdentifier("woman_link", "string", LibCore.getCore().getAppId());
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(resources.getString(resId))));
                break;

            }
            // Restricting the intent to the app's package makes startActivity throw when that app
            // is not installed, and the catch then opens the in-app screen.
            case "TAG_LINKDIN": {
                String url = Objects.requireNonNull(resources).getString(resources.getIdentifier("linkdin_link", "string", LibCore.getCore().getAppId()));
                AnalyticsHelper.trackWheelInstagram(requireContext(), mStation.getId());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setPackage("com.linkedin.android");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignore) {
                    // LinkedIn app not installed: fall back to the in-app screen
                    NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINKDIN", mStation);
                }
                break;
            }
            case "TAG_PODCAST_LINK":
                AnalyticsHelper.trackWheelInstagram(requireContext(), mStation.getId());
                NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_PODCAST_LINK", mStation);
                Toast.makeText(requireContext(), "Podcast", Toast.LENGTH_SHORT).show();
                break;
            case "BLOG": {
                final int resId = resources.getIdentifier("blog_link", "string", LibCore.getCore().getAppId());
                NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                break;
            }
            // Five packages have fixed actions, one of which opens an email. The rest try the
            // app's URI scheme and fall back to the in-app screen when starting it throws.
            case "TWITTER":
                if (requireContext().getPackageName().equals("com.radiofx.ksky")) {
                    sendEmail();
                } else if (requireContext().getPackageName().equals("com.radiofx.kemoam")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://deals-a.example/")));
                } else if (requireContext().getPackageName().equals("com.radiofx.b104")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://deals-a.example/")));
                } else if (requireContext().getPackageName().equals("com.radiofx.knel")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://station-a.example/")));
                } else if (requireContext().getPackageName().equals("com.radiofx.lite")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://visitor.constantcontact.com/manage/optin?v=YOUR_OPTIN_ID")));
                } else {
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("twitter://user?screen_name=" + mStation.getAttributes().getTwitter().getUsername())));
                    } catch (Exception e) {
                        AnalyticsHelper.trackWheelTwitter(requireContext(), mStation.getId());
                        NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_TWITTER", mStation);
                        Toast.makeText(requireContext(), "Twitter", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Tries to open youtube_link in an external app. If starting it throws, the same link
            // opens in the in-app web view.
            case "YOUTUBE": {
                final int resId = resources.getIdentifier("youtube_link", "string", LibCore.getCore().getAppId());

                if (requireContext().getPackageName().equals("com.radiofx.norfolkne")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://deals-b.example/")));
                } else {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(resId)));
                        requireContext().startActivity(i);
                    } catch (Exception e) {
                        NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                    }
                }
                break;
            }
        }

    }

    /**
     * In video mode it shows the surface, attaches the player and starts the orientation listener,
     * so rotating the device enters or leaves fullscreen. In audio mode outside a podcast, it
     * hides go-live, enables the button unless ads are pending, and shows the track text unless an
     * ad is running. For a podcast only the podcast button changes. Both audio paths start or
     * resume the ring.
     */
    @Override
    protected void onPlaybackStarted() {
        if (isVideoPlayer) {
            binding.playerViewVideo.setVisibility(View.VISIBLE);
            binding.playPauseButton.setVisibility(View.VISIBLE);
            binding.stationLogoContainer.setVisibility(View.GONE);
            binding.playerViewLayoutContainer.setBackgroundColor(Color.TRANSPARENT);
            binding.playerViewLayoutContainer.setVisibility(View.VISIBLE);
            attachExistingExoPlayer();
            initOrientation(requireActivity());
            binding.btnPlayPauseLive.setImageResource(R.drawable.pause);
            binding.playPauseButton.setImageResource(R.drawable.play);

        } else {
            // while a podcast is playing only the podcast button is updated
            if (!PreferencesManager.isPodcastPlayPause(requireContext())) {
                // hide the go live layout while the stream is playing
                binding.goLiveLayout.setVisibility(View.GONE);

                if(!AdsWizAudioAds.isAdwizz){
                    enablePlayPauseButton();
                }
                binding.playPauseButton.setImageResource(R.drawable.pause);
                if(!AdsWizAudioAds.isAdwizzContinue){
                    binding.trackName.setVisibility(View.VISIBLE);
                    // Uses the stored song info, or "school : name" built only when no song info
                    // exists yet.
                    binding.trackName.setText(Objects.requireNonNullElseGet(Utils.songInfo, () ->
                            mStation.getAttributes().getStationSchool() + " : " + mStation.getAttributes().getStationName()));
                }

            } else {
                binding.btnPlayPause.setImageResource(R.drawable.pause);
            }


            if (mIsProgressAnimStarted) {
                // resume if animation is paused
                if (mIsProgressAnimPaused) {
                    mProgressAnimation.resume();
                }
            } else {
                // start the animation
                startProgressAnimation();
            }
        }
    }

    /**
     * Replaces any previous listener. Angles within 30° of 90 or 270 count as landscape and enter
     * fullscreen; angles within 30° of 0 or 180 count as portrait and exit. Angles in the gaps
     * change nothing, so a small tilt does not flip the mode. Example: 100 enters, 20 exits and
     * 140 keeps the current state.
     */
    private void initOrientation(Activity context) {
        if (orientationListener != null) {
            orientationListener.disable();
        }

         orientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Check if the device orientation is valid
                if (orientation == ORIENTATION_UNKNOWN) {
                    return; // Unknown orientation, ignore
                }
                // Basic orientation for landscape detection
                if (orientation >= 60 && orientation <= 120 || orientation >= 240 && orientation <= 300) {
                    if (!isFullscreen) {
                        enterFullscreen();  // Enter fullscreen in landscape mode
                    }
                } else if (orientation <= 30 || orientation >= 330 || (orientation >= 150 && orientation <= 210)) {
                    if (isFullscreen) {
                        exitFullscreen();   // Exit fullscreen in portrait mode
                    }
                }
            }
        };

        // Enable the listener only if the device supports orientation detection
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    
    @Override
    protected void onAddStarted() {
        // Hands ad playback to AdsWizAudioAds and passes this fragment to it.
        new AdsWizAudioAds().playAds(this);
    }

    /**
     * Updates the paused icon for the current mode. The go-live layout appears only after a delay,
     * 4 s for video and 2 s for audio, and only if it was hidden when the pause happened. Metadata
     * polling stops and the ring pauses in every mode.
     */
    @Override
    protected void onPlaybackPaused() {
        if (isVideoPlayer) {
            binding.btnPlayPauseLive.setImageResource(R.drawable.play);
            if (binding.goLiveLayoutLive.getVisibility() == View.GONE) {
                // if stream was not resumed for 4 seconds then show go live
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (isAdded()) {
                        requireActivity().runOnUiThread(() -> {
                            binding.goLiveLayoutLive.setVisibility(View.VISIBLE);
                        });
                    }
                }, 4000);
            }
        } else {
            if (!PreferencesManager.isPodcastPlayPause(requireContext())) {

                // While an ad is running, the button stays under the ad's control, so its icon is
                // left unchanged.
                if(!AdsWizAudioAds.isAdwizzContinue){
                    binding.playPauseButton.setImageResource(R.drawable.play);
                }
                if (binding.goLiveLayout.getVisibility() == View.GONE) {
                    // if stream was not resumed for 2 seconds then show go live
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (isAdded()) {
                            requireActivity().runOnUiThread(() -> {
                                binding.goLiveLayout.setVisibility(View.VISIBLE);
                            });
                        }
                    }, 2000);
                }
            } else {
                binding.btnPlayPause.setImageResource(R.drawable.play);
            }
        }
        IcyMetadataParser.stopRetrieving();

        if (mIsProgressAnimStarted && !mIsProgressAnimPaused) {
            mProgressAnimation.pause();
        }
    }

    /**
     * Classifies the active network. Wi-Fi sends a report straight away with the Wi-Fi quality as
     * the brand. Cellular needs READ_PHONE_STATE to find the generation, and asks for it through a
     * dialog and the launcher when it is missing. With no manager, network or capabilities,
     * networkType becomes "N/A" and neither branch sends a report.
     */
    private void requestPhonePermission() {
        cm = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            networkType = "N/A";
        }
        Network network = cm != null ? cm.getActiveNetwork() : null;
        if (network == null) {
            networkType = "N/A";
        }
        NetworkCapabilities capabilities = cm != null ? cm.getNetworkCapabilities(network) : null;
        if (capabilities == null) {
            networkType = "N/A";
        }
        boolean isWifi = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        boolean isCellular = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);

        if (isWifi) {
            networkType = "Wi-Fi";
            networkBrand = Utils.getWifiQuality(cm, requireContext());
            sendNetworkReport();
        }

        if (isCellular) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                onPhonePermissionGranted();
            } else {
                PopupUtils.showPermissionDialog(
                        requireActivity(),
                        getString(R.string.stream_is_not_responding),
                        (dialog, which) -> {
                            phoneStatePermissionLauncher.launch(Manifest.permission.READ_PHONE_STATE);
                        }
                );
            }
        }
    }

    /**
     * A denial still reports the network as cellular, with an unknown generation.
     */
    private void onPhonePermissionDenied() {
        networkType = "Cellular";
        networkBrand = "N/A";
        sendNetworkReport();
    }


    /**
     * Maps TelephonyManager network types to generation labels. Any type not listed, such as
     * NETWORK_TYPE_UNKNOWN, gives "N/A". getNetworkType needs READ_PHONE_STATE, so without that
     * permission the label is also "N/A".
     */
    private String getLegacyNetworkBrand(TelephonyManager telephonyManager) {
        if (telephonyManager == null) return "N/A";

        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "N/A";
        }

        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR: // 5G network
                return "5G";
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2G";
            default:
                return "N/A";
        }
    }



    /**
     * From API 30 it registers a one-shot listener: the first display-info callback unregisters
     * it, works out the generation and sends the report, so the report waits for that callback.
     * Older versions read the network type directly and report at once.
     */
    private void onPhonePermissionGranted() {
        telephonyManager = (TelephonyManager) requireContext().getSystemService(Context.TELEPHONY_SERVICE);
        networkType = "Cellular";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            telephonyManager.listen(new PhoneStateListener() {
                @Override
                public void onDisplayInfoChanged(@NonNull TelephonyDisplayInfo telephonyDisplayInfo) {
                    telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                    networkBrand = getNetworkBrandFromDisplayInfo(telephonyDisplayInfo);
                    sendNetworkReport();
                }
            }, PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
        } else {
            networkBrand = getLegacyNetworkBrand(telephonyManager);
            sendNetworkReport();
        }
    }

    /**
     * Checks in order of precedence: an actual NR network, the 5G-style display overrides, the LTE
     * carrier-aggregation override, actual LTE, then HSPA+ or UMTS. Anything else is "N/A".
     */
    private String getNetworkBrandFromDisplayInfo(@NonNull TelephonyDisplayInfo telephonyDisplayInfo) {
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "N/A";
        }
        // Example: an actual LTE network with the NR NSA override gives "5G", while LTE with no
        // override gives "4G".
        int actualType = telephonyManager.getNetworkType(); // Actual network type
        int overrideType = telephonyDisplayInfo.getOverrideNetworkType(); // Override type

        if (actualType == TelephonyManager.NETWORK_TYPE_NR) {
            return "5G"; // Actual network is 5G
        }
        // LTE Advanced Pro and NR NSA overrides are reported as 5G
        if (overrideType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO ||
                overrideType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA ||
                overrideType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE) {
            return "5G";
        }

        // LTE carrier aggregation override is reported as 4G
        if (overrideType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_CA) {
            return "4G";
        }

        if (actualType == TelephonyManager.NETWORK_TYPE_LTE) {
            return "4G";
        }

        // Fallback to 3G check
        if (actualType == TelephonyManager.NETWORK_TYPE_HSPAP || actualType == TelephonyManager.NETWORK_TYPE_UMTS) {
            return "3G";
        }

        return "N/A";
    }

    /**
     * The report carries "Android " plus the release string, the user agent and the two network
     * fields. The presenter sends it under the station alias, so mStation must be loaded.
     */
    private void sendNetworkReport() {
        getPresenter().triggerStreamAlertApi(
                requireContext(),
                mStation.getAttributes().getAlias(),
                new RequestStreamReportMessages("Android " + Build.VERSION.RELEASE,
                        Utils.getUserAgent(requireContext()),
                        networkType, networkBrand)
        );
    }

    /**
     * Counts failures. The first three, and every one after the fourth, schedule goToLive 10 s
     * later; the fourth (count equal to 3) runs the network check instead. Example: errors 1 to 3
     * retry, error 4 reports, error 5 and later retry again. Three packages skip the button
     * changes inside the try, and any exception in the try is ignored.
     */
    @Override
    protected void onPlaybackError() {
        try {
            if (!requireContext().getPackageName().equals("com.radiofx.gotohealth") && !requireContext().getPackageName().equals("com.radiofx.gotohealthdevb") && !requireContext().getPackageName().equals("com.radiofx.inflexionpoint")) {
                if (playerFailerCount == 3) {
                    playerFailerCount++;
                    // check the network, then ask for phone permission on cellular
                    requestPhonePermission();
                } else {
                    playerFailerCount++;
                    Log.e("onPlaybackError", "onPlaybackError: " + playerFailerCount);
                    new Handler(Looper.getMainLooper()).postDelayed(this::goToLive, 10000);
                }
                disablePlayPauseButton();
                IcyMetadataParser.stopRetrieving();
                binding.playPauseButton.setImageResource(R.drawable.play);

                disablePlayPauseButton();
            } else {
                if (playerFailerCount == 3) {
                    playerFailerCount++;
                    // check the network, then ask for phone permission on cellular
                    requestPhonePermission();
                } else {
                    playerFailerCount++;
                    Log.e("onPlaybackError", "onPlaybackError: " + playerFailerCount);
                    new Handler(Looper.getMainLooper()).postDelayed(this::goToLive, 10000);
                }
            }
        }catch (Exception ignore){}
        // Runs whatever happened above: the button for the current mode is disabled and shows
        // play, and metadata polling stops.
        if (isVideoPlayer){
            disablePlayPauseButtonLive();
            binding.btnPlayPauseLive.setImageResource(R.drawable.play);
        }else {
            disablePlayPauseButton();
            binding.playPauseButton.setImageResource(R.drawable.play);
        }
        IcyMetadataParser.stopRetrieving();
    }

    /**
     * Disabled buttons are dimmed to 60% opacity to show they cannot be tapped.
     */
    private void disablePlayPauseButtonLive() {
        binding.btnPlayPauseLive.setEnabled(false);
        binding.btnPlayPauseLive.setAlpha(0.6f);
    }

    @Override
    protected void onSlowOrLowInternet() {
        PopupUtils.showNoNetworkError(requireActivity());
    }

    /**
     * Outside podcast mode, video shows pause on the live button and enables it again, while audio
     * restores the main button, the track text and the ring. While ads are pending the main button
     * stays disabled, and while an ad runs the track text is left alone. In podcast mode only the
     * podcast button changes.
     */
    @Override
    protected void onResumeRadio() {
        // while a podcast is playing only the podcast button is updated
        if (!PreferencesManager.isPodcastPlayPause(requireContext())) {
            if (isVideoPlayer){
                if (binding.goLiveLayoutLive.getVisibility() == View.VISIBLE) {
                    binding.goLiveLayoutLive.setVisibility(View.VISIBLE);
                } else {
                    binding.goLiveLayoutLive.setVisibility(View.GONE);
                }
                if (!AdsWizAudioAds.isAdwizz){
                    enablePlayPauseButton();
                }
                binding.btnPlayPauseLive.setImageResource(R.drawable.pause);
                enablePlayPauseButtonLive();
                if(!AdsWizAudioAds.isAdwizzContinue){
                    binding.trackName.setVisibility(View.VISIBLE);
                    binding.trackName.setText(Objects.requireNonNullElseGet(Utils.songInfo, () ->
                            mStation.getAttributes().getStationSchool() + " : " + mStation.getAttributes().getStationName()));

                }
            }else {
                if (binding.goLiveLayout.getVisibility() == View.VISIBLE) {
                    binding.goLiveLayout.setVisibility(View.VISIBLE);
                } else {
                    binding.goLiveLayout.setVisibility(View.GONE);
                }
                if (!AdsWizAudioAds.isAdwizz){
                    enablePlayPauseButton();
                }
                binding.playPauseButton.setImageResource(R.drawable.pause);
                if(!AdsWizAudioAds.isAdwizzContinue){
                    binding.trackName.setVisibility(View.VISIBLE);
                    if (Utils.songInfo != null) {
                        binding.trackName.setText(Utils.songInfo);

                    } else {
                        binding.trackName.setText(mStation.getAttributes().getStationSchool() + " " +
                                ": " + mStation.getAttributes().getStationName());
                    }
                }
                if (!mIsProgressAnimStarted)
                    startProgressAnimation();
                else {
                    if (mIsProgressAnimPaused)
                        mProgressAnimation.resume();
                }
            }
        } else {
            binding.btnPlayPause.setImageResource(R.drawable.pause);
        }
    }

    private void enablePlayPauseButtonLive() {
        binding.btnPlayPauseLive.setEnabled(true);
        binding.btnPlayPauseLive.setAlpha(1f);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 2 is the phone call permission request
        if (requestCode == 2) {
            // Check if permission granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //call to number
                PopupUtils.showCallPopup(requireContext(),
                        mStation.getAttributes().getStationPhone(),
                        (dialog, which) -> Utils.callPhone(requireActivity(), mStation.getAttributes().getStationPhone()));

            } else {
                // This branch also runs when grantResults is empty, which happens when the request
                // was interrupted.
                Toast.makeText(requireContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
            }

        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Turns the contest arrow into a close button that stores the contest as closed through
     * closeContest. The "close" tag on the card marks this state for the card's click handler.
     */
    private void setContestCloseButton() {
        binding.contestViewLayout.contestView.setTag("close");
        binding.contestViewLayout.contestExpand.setImageResource(R.drawable.ic_close_blue);
        binding.contestViewLayout.contestExpand.setVisibility(View.VISIBLE);
        binding.contestViewLayout.contestExpand.setClickable(true);
        binding.contestViewLayout.contestExpand.setOnClickListener(v -> {
            closeContest();
        });
    }

    /**
     * The text is stored in Utils.songInfo even when the fragment is detached, so the next resume
     * shows the latest track.
     */
    @Override
    protected void onSongInfoUpdated(String songInfo) {
        Utils.songInfo = songInfo;

        if (isAdded())
            if (binding != null)
                binding.trackName.setText(songInfo);
    }

    /**
     * A null value falls back to the station logo but keeps the stored art, so onResume may still
     * show earlier art.
     */
    @Override
    protected void onSongAlbumArtUpdated(String songAlbumArt) {
        if (songAlbumArt != null) {
            Utils.songAlbumArt = songAlbumArt;
            binding.stationLogoImageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(songAlbumArt).into(binding.stationLogoImageView);

        } else {
            binding.stationLogoImageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(mStation.getAttributes().getStationLogo()).into(binding.stationLogoImageView);

        }

    }

    /**
     * Times arrive as millisecond strings. With a positive total, the labels and the seek bar (in
     * whole seconds) come from the player. With no total, the episode's duration or numeric length
     * is used. Example: "65000" and "180000" give 01:05 / 03:00, a bar maximum of 180 and progress
     * 65. The seek listener is set again on each update.
     */
    @Override
    protected void onPodcastDataUpdate(String curretnTime, String totalTime) {
        Log.d("NowPlayingActivity", "onPodcastDataUpdate: time");
        if (curretnTime != null) {
            binding.tvCurrentTime.setText(formatTime(Integer.parseInt(curretnTime)));
        } else {
            // A missing current time counts as 0, so the position sums below still parse.
            curretnTime = "0";
        }
        if (totalTime != null) {
            final long totalTimePlayer = Long.parseLong(totalTime);
            if (totalTimePlayer > 0) {
                final long position = Long.parseLong(curretnTime);
                binding.tvCurrentTime.setText(formatTime((int) position));
                binding.tvTotalTime.setText(formatTime((int) totalTimePlayer));

                binding.playerProgress.setMax((int) (totalTimePlayer / 1000));
                binding.playerProgress.setProgress((int) (position / 1000));
            }

        } else {
            if (currentEpisode != null) {
                // The total comes from duration, then from a numeric length, then defaults to 0. An
                // empty duration string also falls through to length.
                String duration = currentEpisode.realmGet$duration() != null ?
                        currentEpisode.realmGet$duration()
                        : "";
                final long position = Long.parseLong(curretnTime);
                // Example: a duration of "" with a length of "240000" gives 240000; a length of
                // "abc" gives 0, and the labels show 00:00.
                long totalDuration = duration.isEmpty() ? currentEpisode.realmGet$length() != null && currentEpisode.realmGet$length().matches("\\d+") ?
                        Long.parseLong(currentEpisode.realmGet$length())
                        : 0 : Long.parseLong(duration);

                binding.tvCurrentTime.setText(formatTime((int) position));
                binding.tvTotalTime.setText(formatTime((int) totalDuration));

                binding.playerProgress.setMax((int) (totalDuration / 1000));
                binding.playerProgress.setProgress((int) (position / 1000));
            }

        }

        setupPlayerSeekBar(binding.tvCurrentTime);
    }

    /**
     * Stores 0 as the finished episode's progress. While a newer episode exists (index above 0),
     * it plays that one from its saved position, with true as the third argument. At index 0 it
     * clears the podcast flag, so onGoLiveButtonClicked takes its live branch.
     */
    @Override
    protected void onPodcastFinish(boolean isFinished) {
        if (podcastPosition > 0){
            if (currentEpisode != null && currentEpisode.realmGet$audioUrl() != null) {
                // Save 0 for finished podcast so it starts from beginning next time
                PodcastProgressStore.saveMillis(requireContext(), currentEpisode.realmGet$audioUrl(), 0L);

                podcastPosition--;
                currentEpisode = episodes.get(podcastPosition);
                if (currentEpisode != null && currentEpisode.realmGet$audioUrl() != null && !currentEpisode.realmGet$audioUrl().isEmpty()) {
                    String newUrl = currentEpisode.realmGet$audioUrl();
                    String title = currentEpisode.realmGet$title() != null ? currentEpisode.realmGet$title() : "";
                    String subtitle = currentEpisode.realmGet$subtitle() != null ? currentEpisode.realmGet$subtitle() : "";
                    Utils.songInfo = title + " : " + subtitle;
                    binding.trackName.setText(Utils.songInfo);
                    long resume = PodcastProgressStore.getMillis(requireContext(), newUrl);
                    goToNextPodcast(newUrl, resume, true);
                }
            }
        } else {
            PreferencesManager.setPodcastPlayPause(requireContext(), false);

            setUpLogoView();
            onGoLiveButtonClicked();
        }
    }

    /**
     * Only the end of a drag acts. The bar's value, in seconds, is passed to seekForward and shown
     * as mm:ss in the given label.
     */
    private void setupPlayerSeekBar(TextView playerSeek) {
        binding.playerProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                seekForward(progress);
                playerSeek.setText(formatTimeNew(progress));
            }
        });
    }

    /**
     * Sets the icon for the state the tap is about to cause: while the status says playing, the
     * play icon appears before the pause takes effect, and the other way round. The button changes
     * without waiting for the playback callback.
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

    /**
     * Handles three cases. A running audio ad is paused or resumed. In video mode the tap leaves
     * video, detaching the player and rerunning the onCreate and onBindViews setup in audio mode.
     * Otherwise the icon changes at once and the radio is toggled.
     */
    private void onPlayPauseButtonClicked() {
        if(AdsWizAudioAds.isAdwizzContinue){
            if(AdsWizAudioAds.isPlayPauseAdd.equals("play")){
                AdsWizAudioAds.adManager.pause();
                binding.playPauseButton.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.play));
                AdsWizAudioAds.isPlayPauseAdd = "pause";
                if (mIsProgressAnimStarted && !mIsProgressAnimPaused) {
                    mProgressAnimation.pause();
                }
            } else if(AdsWizAudioAds.isPlayPauseAdd.equals("pause")){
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
            isVideoPlayer = false;
            try { binding.playerViewLayoutContainer.setPlayer(null); } catch (RuntimeException ignored) {}
            attachedExoPlayer = null;
            videoAttachRetries = 0;
            binding.playerViewVideo.setVisibility(View.GONE);
            binding.playerViewLayoutContainer.setVisibility(View.GONE);
            binding.stationLogoContainer.setVisibility(View.VISIBLE);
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

    /**
     * The centre button stays disabled until the expand or collapse animation ends, so a second
     * tap cannot start an overlapping animation while mMenuExpanded still holds the old state.
     * After a collapse, four packages keep play and go-live hidden; others bring back play
     * (outside a podcast) and share.
     */
    public void onMenuCenterClicked() {
        binding.circleMenuCenter.setEnabled(false);
        if (mMenuExpanded) {
            collapseMenu();
            binding.circleMenuCenter.setImageResource(R.drawable.go);
            AnalyticsHelper.trackStationHideWheel(requireContext(), mStation.getId());
            if(requireContext().getPackageName().equals("com.radiofx.newscasters") || requireContext().getPackageName().equals("com.radiofx.gotohealth") || requireContext().getPackageName().equals("com.radiofx.gotohealthdevb") || requireContext().getPackageName().equals("com.radiofx.inflexionpoint")) {
                binding.playPauseButton.setVisibility(View.GONE);
                binding.goLiveLayout.setVisibility(View.GONE);
            } else {
                if(isVideoPlayer) {
                    binding.share.setVisibility(View.GONE);
                    binding.playPauseButton.setVisibility(View.VISIBLE);
                } else {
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

    /**
     * Builds the share text from three string resources plus the core share link, and opens a
     * system chooser.
     */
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
        // Loads the station whose id equals the stored user metadata id, together with the user
        // record, and passes the station to the base fragment. Each switch between audio and video
        // calls this again.
        realmManager = RealmManager.realmManager();
        String userId = realmManager.getUserMetaData().getId();
        mStation = realmManager.getStationById(userId);
        mUserData = realmManager.getUser();
        setStation(mStation);
    }

    // ==================== PRIVATE HELPER METHODS ====================

    private void setUpLogoView(){
        tabLayout = requireActivity().findViewById(R.id.tabLayout);
        // The tab bar must exist in the host layout here. Before layout its height reads 0.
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
                binding.logoView.post(() -> {
                    if (!isAdded() || mStation == null) return;
                    int logoViewWidth = binding.logoView.getWidth();
                    int logoViewHeight = binding.logoView.getHeight();
                    // A zero size means the view has not been laid out yet, so no logo is loaded
                    // in that case.
                    if (logoViewWidth <= 0 || logoViewHeight <= 0) return;
                    int imageSize = (int)(logoViewWidth * LogoView.LOGO_SIZE_PERCENTAGE * 0.63f);
                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(imageSize, imageSize);
                    p.leftMargin = (int)((logoViewWidth - imageSize) / 2f);
                    p.topMargin = (int)((logoViewHeight - imageSize) / 2f);
                    binding.stationLogoImageView.setLayoutParams(p);
                    binding.stationLogoImageViewArt.setLayoutParams(p);
                    Glide.with(binding.stationLogoImageView)
                            .load(mStation.getAttributes().getStationLogo().trim())
                            .into(binding.stationLogoImageView);
                });
            }
        }
    }

    /**
     * Applies package-specific button visibility, then the station theme colour to the player
     * area, the progress ring and the status bar. Track text defaults to "school : name" when no
     * song info exists. The host activity must be a BaseActivity because of the cast.
     */
    private void setUpData() {
        if (requireContext().getPackageName().equals("com.radiofx.newscasters")) {
            binding.playPauseButton.setVisibility(View.GONE);
        }

        if (requireContext().getPackageName().equals("com.radiofx.gotohealth") || requireContext().getPackageName().equals("com.radiofx.gotohealthdevb") || requireContext().getPackageName().equals("com.radiofx.inflexionpoint")) {
            binding.playPauseButton.setVisibility(View.GONE);
            binding.podcastButton.setVisibility(View.VISIBLE);

            // After layout, sets the podcast button's left margin to half of the centre button's
            // horizontal midpoint minus two-thirds of its own width. Example: centre button at x
            // 400 with width 200 gives a midpoint of 500 and a half of 250; a button 90 wide gives
            // 250 − 60 = 190.
            binding.podcastButton.post(() -> {

                int[] centerCenterOfScreen = new int[2];
                binding.circleMenuCenter.getLocationOnScreen(centerCenterOfScreen);
                int y =
                        (int) ((centerCenterOfScreen[0] + binding.circleMenuCenter.getWidth() / 2) / 2 - binding.podcastButton.getWidth() / 1.5);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.podcastButton.getLayoutParams();
                layoutParams.leftMargin = y;
                binding.podcastButton.setLayoutParams(layoutParams);
            });

            int resId = getResources().getIdentifier("podcast", "drawable", LibCore.getCore().getAppId());
            binding.podcastButton.setImageResource(resId);
        }

        if (mStation != null) {
            final Attributes attributes = mStation.getAttributes();

            if (attributes != null) {
                int stationColor = Color.parseColor(attributes.getStationTheme());
                binding.playerView.setBackgroundColor(stationColor);

                binding.trackName.setSelected(true);
                if (Utils.songInfo == null)
                    Utils.songInfo = mStation.getAttributes().getStationSchool() + " : " + mStation.getAttributes().getStationName();
                binding.trackName.setText(Utils.songInfo);
                binding.logoView.setProgressColor(stationColor);
                ((BaseActivity) requireActivity()).changeStatusBarColor(stationColor);
            }
        }

    }

    /**
     * Builds an insertion-ordered map from icon resource to tag, with one entry for each enabled
     * toggle and per-package icon choices, and hands it to the circular menu. Because the keys are
     * icon ids, an icon that is put again keeps its first position and takes the later tag.
     * Several resource lookups below need resources to be non-null.
     */
    private void setUpCircularMenu() {
        binding.circleMenuCenter.setImageResource(R.drawable.go);
        binding.circularMenu.setWillNotDraw(false);

        // The 7 is only the initial capacity; the map grows with the enabled items.
        HashMap<Integer /*Menu static icon resource*/, String /*Menu item tag*/> menuItems = new LinkedHashMap<>(7);
        Resources resources;
        try {
            resources = requireContext().getPackageManager().getResourcesForApplication(LibCore.getCore().getAppId());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            resources = null;
        }

        if (mGlobalAppToggle.isChatEnabled()) {
            if (requireContext().getPackageName().equals("org.socialradio.mywmee")) {
                menuItems.put(R.drawable.tiktok, "CHAT");
            } else {
                menuItems.put(R.drawable.chat, "CHAT");
            }
        }

        if (mGlobalAppToggle.isCalendarEnabled()) {
            menuItems.put(R.drawable.calendar, "CALENDAR");
        }

        if (mGlobalAppToggle.isPhoneEnabled()) {
            if (requireContext().getPackageName().equals("com.kref.player")) {
                menuItems.put(R.drawable.text, "PHONE");
            } else {
                menuItems.put(R.drawable.phone, "PHONE");
            }
        }

        if (mGlobalAppToggle.isInfoEnabled()) {
            menuItems.put(R.drawable.info, "INFO");
        }

        if (mGlobalAppToggle.isFacebookEnabled()) {
            if (requireContext().getPackageName().equals("com.radiofx.knel")) {
                menuItems.put(R.drawable.ic_shop_card, "FACEBOOK");
            } else {
                menuItems.put(R.drawable.facebook, "FACEBOOK");
            }
        }

        if (mGlobalAppToggle.isTwitterEnabled()) {
            if (requireContext().getPackageName().equals("com.radiofx.ksky")) {
                menuItems.put(R.drawable.twitter_sky, "TWITTER");
            } else if (requireContext().getPackageName().equals("com.radiofx.kemoam")) {
                menuItems.put(R.drawable.big, "TWITTER");
            } else if (requireContext().getPackageName().equals("com.radiofx.b104")) {
                menuItems.put(R.drawable.big, "TWITTER");
            } else if (requireContext().getPackageName().equals("com.radiofx.knel")) {
                menuItems.put(R.drawable.web_link_ic, "TWITTER");
            } else {
                menuItems.put(R.drawable.twitter, "TWITTER");
            }
        }

        if (mGlobalAppToggle.isInstagramEnabled()) {
            if (requireContext().getPackageName().equals("com.radiofx.kemoam")) {
                menuItems.put(R.drawable.sports, "INSTAGRAM");
            } else {
                menuItems.put(R.drawable.instagram, "INSTAGRAM");
            }
        }

        if (mGlobalAppToggle.ismIsVideoStreamEnabled()) {
            menuItems.put(R.drawable.video, "VIDEO_STREAM");
        }

        // An ic_podcasts drawable in the target app overrides the library icon. getIdentifier
        // returns 0 when it is absent.
        if (mGlobalAppToggle.isPodcastsEnabled()) {
            //Check if present in target project new icon, if not use icon from library
            int podcastMenuIconFromTarget = resources.getIdentifier("ic_podcasts", "drawable", LibCore.getCore().getAppId());
            if (requireContext().getPackageName().equals("com.radiofx.wokb")) {
                menuItems.put(R.drawable.video, "PODCAST");
            } else if (requireContext().getPackageName().equals("com.radiofx.kbze") || requireContext().getPackageName().equals("com.nia.wkbx")) {
                menuItems.put(R.drawable.radio_chart_drum, "PODCAST");
            } else if (requireContext().getPackageName().equals("com.WAVSAM.WAVSAM")) {
                menuItems.put(R.drawable.video, "PODCAST");
            } else if (podcastMenuIconFromTarget != 0)
                menuItems.put(podcastMenuIconFromTarget, "PODCAST");
            else
                menuItems.put(R.drawable.ic_podcast_vector_24dp, "PODCAST");
        }

        if (mGlobalAppToggle.isYoutubeEnabled()) {
            if (requireContext().getPackageName().equals("com.radiofx.norfolkne")) {
                menuItems.put(R.drawable.big, "YOUTUBE");
            } else {
                menuItems.put(R.drawable.youtube, "YOUTUBE");
            }
        }

        if (mGlobalAppToggle.ismIsRadioIcon()) {
            menuItems.put(R.drawable.calendar_wave, "RADIO_ICON");
        }

        if (mGlobalAppToggle.isWeatherEnabled()) {
            if (requireContext().getPackageName().equals("com.radiofx.amrs") || requireContext().getPackageName().equals("com.radiofx.kafm") || requireContext().getPackageName().equals("com.radiofx.tavn") || requireContext().getPackageName().equals("com.radiofx.globeRadio")) {
                menuItems.put(R.drawable.dollar, "WEATHER");
            } else if (requireContext().getPackageName().equals("com.thebull103.radio")) {
                menuItems.put(R.drawable.shuffle, "WEATHER");
            } else {
                menuItems.put(R.drawable.ic_weather_vector_24dp, "WEATHER");
            }
        }

        if (mGlobalAppToggle.isRadioEnabled()) {
            menuItems.put(R.drawable.ic_radio_vector_24dp, "RADIO_CHART");
        }

        if (mGlobalAppToggle.isSoundCloudEnabled()) {
            menuItems.put(R.drawable.ic_cloud_feedback, "SOUNDCLOUD");
        }

        if (mGlobalAppToggle.isFeedbackEnabled()) {
            menuItems.put(R.drawable.ic_mic, "FEEDBACK");
        }

        if (mGlobalAppToggle.isNewsEnabled()) {
            if (requireContext().getPackageName().equals("com.federatedinteractive.wowo") || requireContext().getPackageName().equals("com.radiofx.amrs") || requireContext().getPackageName().equals("com.highway.radio") || requireContext().getPackageName().equals("com.whvo") || requireContext().getPackageName().equals("com.wkdz") || requireContext().getPackageName().equals("com.wpky") || requireContext().getPackageName().equals("com.radiofx.americanRadio")) {
                menuItems.put(R.drawable.news, "NEWS");
            } else if (requireContext().getPackageName().equals("com.radiofx.cfak")) {
                menuItems.put(R.drawable.web_link_ic, "NEWS");
            } else if (requireContext().getPackageName().equals("com.radiofx.bigvoice")) {
                menuItems.put(resources.getIdentifier("news_big_voice", "drawable", LibCore.getCore().getAppId()), "NEWS");
            } else {
                //Check if present in target project new icon, if not use icon from library
                int newsMenuIconFromTarget = resources.getIdentifier("ic_news", "drawable", LibCore.getCore().getAppId());
                if (newsMenuIconFromTarget != 0)
                    menuItems.put(newsMenuIconFromTarget, "NEWS");
                else
                    menuItems.put(R.drawable.news, "NEWS");
            }
        }

        if (mGlobalAppToggle.isTiktokEnabled()) {
            menuItems.put(R.drawable.tiktok, "TIKTOK");
        }

        // The station's own podcast flag adds a separate podcast-link item, independent of the
        // global toggle.
        if (mStation != null && mStation.getAttributes().isEnablePodcast()) {
            menuItems.put(R.drawable.ic_podcast_vector_24dp, "TAG_PODCAST_LINK");
        }

        if (mGlobalAppToggle.isGlobeEnabled()) {
            menuItems.put(R.drawable.web_link_ic, "GLOBE");
        }

        if (mGlobalAppToggle.isShopEnabled()) {
            menuItems.put(R.drawable.ic_shop_card, "SHOP");
        }
        if (mGlobalAppToggle.isWomanEnabled()) {
            menuItems.put(R.drawable.ic_woman, "WOMAN");
        }

        if (mGlobalAppToggle.isTrafficEnabled()) {
            if (requireContext().getPackageName().equals("com.waor.player") || requireContext().getPackageName().equals("org.socialradio.mybearwbyr") || requireContext().getPackageName().equals("org.socialradio.myb100") || requireContext().getPackageName().equals("org.socialradio.mybig") || requireContext().getPackageName().equals("org.socialradio.wkjg") || requireContext().getPackageName().equals("org.socialradio.mywmee") || requireContext().getPackageName().equals("com.federatedinteractive.wowo") || requireContext().getPackageName().equals("org.socialradio.myk105") || requireContext().getPackageName().equals("org.socialradio.mybearwrbr") || requireContext().getPackageName().equals("com.wubu.player")) {
                menuItems.put(R.drawable.cup, "TRAFFIC");
            } else {
                menuItems.put(R.drawable.ic_traffic, "TRAFFIC");
            }
        }

        if (mGlobalAppToggle.isWineCalendarEnabled()) {
            menuItems.put(R.drawable.calendar_wave, "WINE_CALENDAR");
        }

        if (mGlobalAppToggle.isBlogEnabled()) {
            menuItems.put(R.drawable.ic_blog, "BLOG");
        }
        if (mGlobalAppToggle.isPlayerEnabled()) {
            menuItems.put(R.drawable.ic_player, "PLAYER");
        }

        // One package maps the stream toggle to a TWITTER item with a join icon. Another also adds
        // a second stream item before the first.
        if (mGlobalAppToggle.isStreamEnabled()) {
            if (requireContext().getPackageName().equals("com.radiofx.fmtheriver")) {
                menuItems.put(R.drawable.ic_stream_river, "STREAM");
            } else if (requireContext().getPackageName().equals("com.radiofx.lite")) {
                menuItems.put(R.drawable.join_icon, "TWITTER");
            } else {
                if (requireContext().getPackageName().equals("com.radiofx.x1023fm")) {
                    menuItems.put(R.drawable.stream_two_logo, "STREAMTWO");
                }
                menuItems.put(R.drawable.stream_logo, "STREAM");
            }
        }

        if (mGlobalAppToggle.isWhatsappEnable()) {
            menuItems.put(R.drawable.ic_whatsapp, "WHATSAPP");
        }

        if (mGlobalAppToggle.ismIsDonationEnable()) {
            menuItems.put(R.drawable.dollar, "DONATION");
        }
        if (mGlobalAppToggle.ismIsBusToggle()) {
            menuItems.put(R.drawable.icon_bus, "BUS");
        }
        if (mGlobalAppToggle.ismIsPrizeEnabled()) {
            menuItems.put(R.drawable.cup, "PRIZE");
        }
        if (mGlobalAppToggle.ismIsLinkDinEnabled()) {
            menuItems.put(R.drawable.linkdin_icon, "TAG_LINKDIN");
        }
        if (mGlobalAppToggle.ismIsDealsEnable()) {
            menuItems.put(R.drawable.big, "TAG_DEALS");
        }

        if (mGlobalAppToggle.ismIsCornToggle()) {
            menuItems.put(R.drawable.corn_krxt, "CORN");
        }
        if (mGlobalAppToggle.ismIsEntertainmentToggle()) {
            menuItems.put(R.drawable.entertainment_krxt, "ENTERTAINMENT");
        }
        if (mGlobalAppToggle.ismIsSportsEnable()) {
            if (requireContext().getPackageName().equals("com.radiofx.krxt.app")) {
                menuItems.put(R.drawable.ic_football, "TAG_SPORT");
            } else {
                menuItems.put(R.drawable.sports, "TAG_SPORT");
            }
        }
        // One package always gets three extra fixed items, whatever the toggles say.
        if (requireContext().getPackageName().equals("com.surfernetwork.kofm")) {
            menuItems.put(R.drawable.country_news, "COUNTRY");
            menuItems.put(R.drawable.the_jet, "JET");
            menuItems.put(R.drawable.kgwa_am, "KGWA");
        }
        if (requireContext().getPackageName().equals("com.kref.player")) {
            menuItems.put(resources.getIdentifier("kref_logo", "drawable", LibCore.getCore().getAppId()), "TAG_KREF");
        }

        binding.circularMenu.setMenuItemsImages(menuItems);
        binding.circularMenu.setMenuItemClickListener(this);
        // After layout, centres the circular menu on the middle of playerControlView and places
        // and sizes the centre button over positionView. Offsets are measured from the toolbar
        // bottom, plus the tab bar outside video mode. Example: control top 900, height 400,
        // radius 300 and toolbar bottom 250 give a top margin of 900 + 200 − 150 − 250 = 700.
        binding.getRoot().post(() -> {
            if (isAdded()) {
                Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
                TabLayout tabLayout = requireActivity().findViewById(R.id.tabLayout);

                if (toolbar == null || tabLayout == null) return;
                int yOffset;

                if (isVideoPlayer) {
                    yOffset = toolbar.getHeight();
                } else {
                    yOffset = toolbar.getHeight() + tabLayout.getHeight();
                }

                final int[] toolbarPositions = new int[2];
                toolbar.getLocationOnScreen(toolbarPositions);
                final int toolbarBottomCoordinate = toolbarPositions[1] + yOffset;

                final int[] playerViewPositions = new int[2];
                binding.playerControlView.getLocationOnScreen(playerViewPositions);
                int y = playerViewPositions[1] + binding.playerControlView.getHeight() / 2 - binding.circularMenu.getRadius() / 2 - toolbarBottomCoordinate;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) binding.circularMenu.getLayoutParams();
                // Params are set only when they differ, to avoid an extra layout pass on each
                // bind.
                if (layoutParams.topMargin != y) {
                    layoutParams.topMargin = y;
                    binding.circularMenu.setLayoutParams(layoutParams);
                }

                final int[] circleMenuCenterPositions = new int[2];
                binding.positionView.getLocationOnScreen(circleMenuCenterPositions);
                int diameter = binding.positionView.getHeight();
                int centerY = circleMenuCenterPositions[1] - toolbarBottomCoordinate;
                FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) binding.circleMenuCenter.getLayoutParams();
                if (layoutParams2.topMargin != centerY || layoutParams2.width != diameter || layoutParams2.height != diameter) {
                    layoutParams2.topMargin = centerY;
                    layoutParams2.width = diameter;
                    layoutParams2.height = diameter;
                    binding.circleMenuCenter.setLayoutParams(layoutParams2);
                }

                // A one-time hint bubble for the podcast item. showOnce takes the station school
                // as its key.
                if (mStation != null && mStation.getAttributes().isEnablePodcast()) {
                    BubbleShowCaseBuilder describe = new BubbleShowCaseBuilder(requireActivity());
                    describe.description("You can now play podcast episodes using this Podcast icon.");
                    describe.backgroundColor(Color.WHITE);
                    describe.arrowPosition(BubbleShowCase.ArrowPosition.BOTTOM);
                    describe.showOnce(mStation.getAttributes().getStationSchool());
                    describe.textColor(Color.RED);
                    describe.descriptionTextSize(15);
                    describe.closeActionImageResourceId("Got it");
                    describe.closeActionImage("Got it");
                    describe.targetView(binding.circleMenuCenter);
                    describe.imageResourceId(R.drawable.ic_podcast_vector_black_24dp);
                    describe.show();
                }
            }
        });
    }

    /**
     * Animates LogoView's progressAngle from 0 to 360 over 30 s, linear and restarting forever, so
     * the ring reaches 90° after 7.5 s. ObjectAnimator finds the setter by property name, so
     * LogoView needs a setProgressAngle(int) method. The listeners keep the started and paused
     * flags in step.
     */
    private void startProgressAnimation() {
        mProgressAnimation = ObjectAnimator.ofInt(binding.logoView, "progressAngle", 0, 360);
        mProgressAnimation.setDuration(30000);
        mProgressAnimation.setInterpolator(new LinearInterpolator());
        mProgressAnimation.setRepeatMode(ValueAnimator.RESTART);
        mProgressAnimation.setRepeatCount(ValueAnimator.INFINITE);
        mProgressAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsProgressAnimStarted = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mProgressAnimation.addPauseListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
                mIsProgressAnimPaused = true;
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
                mIsProgressAnimPaused = false;
            }
        });
        mProgressAnimation.start();
    }

    /**
     * Stops the video, which also leaves fullscreen. Disabling the orientation listener stops it
     * from calling enterFullscreen or exitFullscreen after the views are gone.
     */
    @Override
    public void onDestroyView() {

        stopVideoStream();

        if(orientationListener!=null) {
            orientationListener.disable();
            orientationListener = null;
        }

        super.onDestroyView();
    }

    /**
     * Shrinks the menu to nothing around its centre in 200 ms. Only when the animation ends is it
     * made INVISIBLE, the centre button enabled again and mMenuExpanded cleared.
     */
    private void collapseMenu() {

        Animation anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, (float) 0.5,
                Animation.RELATIVE_TO_SELF, (float) 0.5);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                binding.circularMenu.setVisibility(View.INVISIBLE);
                binding.circleMenuCenter.setEnabled(true);
                mMenuExpanded = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        binding.circularMenu.startAnimation(anim);
    }

    /**
     * Makes the menu visible and scales it up from its centre in 200 ms, then rotates it from
     * −angleDelay back to 0 in 300 ms, with fillAfter keeping the final angle. Only after the
     * rotation are the centre button enabled and mMenuExpanded set.
     */
    private void expandMenu() {

        Animation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RotateAnimation rotate = new RotateAnimation(-binding.circularMenu.getAngleDelay(), 0,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setInterpolator(new DecelerateInterpolator());
                rotate.setDuration(300);
                rotate.setFillAfter(true);
                rotate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        binding.circleMenuCenter.setEnabled(true);
                        mMenuExpanded = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                binding.circularMenu.startAnimation(rotate);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        binding.circularMenu.setVisibility(View.VISIBLE);
        binding.circularMenu.startAnimation(anim);
    }

    /**
     * Enabled buttons are fully opaque. Disabled ones are dimmed to 60%.
     */
    private void enablePlayPauseButton() {
        binding.playPauseButton.setEnabled(true);
        binding.playPauseButton.setAlpha(1f);
    }

    private void disablePlayPauseButton() {
        binding.playPauseButton.setEnabled(false);
        binding.playPauseButton.setAlpha(.6f);
    }

    /**
     * Registers the settings observer and sets the bar range to 0 up to the maximum music volume.
     * Only changes made by the user set the volume, so the observer's setProgress calls do not
     * loop back. FLAG_REMOVE_SOUND_AND_VIBRATE keeps the change silent.
     */
    private void setUpVolumeBar() {
        mAudioManager = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
        requireContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, volumeObserver);
        int maxVolume= mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        binding.seekBar.setMax(maxVolume);
        binding.seekBar.setProgress(currentVolume);
        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

               if(fromUser)
              mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
                      AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
    /**
     * Opens a mailto link with an empty subject and body. When no app can handle it, a toast
     * explains why.
     */
    protected void sendEmail() {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:contact@station.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(emailIntent);
        } catch (Exception e) {
            Toast.makeText(requireContext(), "There are no email client installed on your device.", Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * A finished download offers a restart. A cancelled one is only logged. Nothing is shown once
     * the fragment is detached.
     */
    @Override
    public void onStateUpdate(@NonNull InstallState state) {
        if (isAdded()) {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                flexibleUpdateDownloadCompleted();
            } else if (state.installStatus() == InstallStatus.CANCELED) {
                Log.e("NowPlayingActivity", "onStateUpdate: Canceled");
            }
        }
    }

    /**
     * Starts the update flow with request code 500 on the host activity. A failure to send the
     * intent is ignored.
     */
    private void startUpdate(AppUpdateInfo appUpdateInfo, int updateType) {
        if (isAdded()) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType, requireActivity(), 500);
            } catch (IntentSender.SendIntentException ignore) {
            }
        }
    }

    /**
     * An indefinite snackbar whose RESTART action calls completeUpdate to install the downloaded
     * update.
     */
    private void flexibleUpdateDownloadCompleted() {
        if (isAdded()) {
            Snackbar snackbar = Snackbar.make(binding.playerView, "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("RESTART", view -> appUpdateManager.completeUpdate());
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    /**
     * Tapping the heading expands the poll, hides the contest card and the pinned row, and logs
     * voting or results analytics depending on whether the user has voted. For a poll with an
     * image, the layout is resized after 500 ms. The cross collapses the poll and redraws the
     * contest card from the stored data.
     */
    private void handlePollOnClick() {
        binding.pollViewLayout.pollsHeading.setOnClickListener(view -> {
            binding.pollViewLayout.pollsHeading.setVisibility(View.GONE);
            binding.pollViewLayout.newPollsView.newPollLayout.setVisibility(View.VISIBLE);
            if (isPinnedMessageVisible) {
                binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.GONE);
            }
            binding.contestViewLayout.contestView.setVisibility(View.GONE);
            binding.pollViewLayout.newPollsView.answersContainer.setVisibility(View.VISIBLE);
            binding.pollViewLayout.newPollsView.crossImage.setVisibility(View.VISIBLE);

            // 0 means the user has not voted, so the voting event is logged. Otherwise the results
            // event is logged.
            if (userAlreadyVoted(mPollInfo.getMeta().getAnswers()) == 0)
                AnalyticsHelper.trackPollExpandVoting(requireContext(), mStation.getId());
            else
                AnalyticsHelper.trackPollExpandResults(requireContext(), mStation.getId());


            if (checkPollsAnswer)
                setPollCloseButton();
            else
                binding.pollViewLayout.pollExpand.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.poll_arrow_up));



            // Example: logo height 500 and a poll layout of 300 fix the layout at 500; a poll
            // layout of 700 wraps its content.
            int getImageHeight = binding.logoView.getHeight();
            setTextWithMaxHeightAndScroll(binding.pollViewLayout.newPollsView.pollSubTitleView, 80);
            if (binding.pollViewLayout.newPollsView.pollImage.getVisibility() == View.VISIBLE) {
                mHandler.postDelayed(() -> {

                    ViewGroup.LayoutParams pollViewLayoutParams = binding.pollViewLayout.newPollsView.newPollLayout.getLayoutParams();
                    if (binding.pollViewLayout.newPollsView.newPollLayout.getHeight() > getImageHeight) {
                        pollViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        binding.pollViewLayout.newPollsView.newPollLayout.setLayoutParams(pollViewLayoutParams);
                    } else {
                        pollViewLayoutParams.height = getImageHeight;
                        binding.pollViewLayout.newPollsView.newPollLayout.setLayoutParams(pollViewLayoutParams);
                    }

                }, 500);
            }

        });

        binding.pollViewLayout.newPollsView.crossImage.setOnClickListener(view -> {
            binding.pollViewLayout.pollExpand.setClickable(false);
            ViewGroup.LayoutParams params = binding.pollViewLayout.pollView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            binding.pollViewLayout.pollView.setLayoutParams(params);

            binding.pollViewLayout.newPollsView.crossImage.setVisibility(View.GONE);
            binding.pollViewLayout.newPollsView.newPollLayout.setVisibility(View.GONE);
            binding.pollViewLayout.pollsHeading.setVisibility(View.VISIBLE);

            // The contest card is redrawn for the login state. This needs mContestInfo, which is
            // filled whenever a contest was found.
            if (!noActiveContest) {
                if (isUserLoggedIn) {
                    if (((Datum) mContestInfo.getData().get(0)).getAttributes().hasQuestions()) {
                        setUpContestLoggedInUser(myAnswer, mContestInfo, -1);
                    } else
                        setUpContestLoggedInUser(null, mContestInfo, -1);
                } else {
                    if (((Datum) mContestInfo.getData().get(0)).getAttributes().getState() == 1) {
                        setUpContestInfoLoggedOut(mContestInfo);
                    }
                }
            }
            binding.pollViewLayout.pollView.setVisibility(View.VISIBLE);
            if (isPinnedMessageVisible) {
                binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.VISIBLE);
            }
            AnalyticsHelper.trackPollCollapse(requireContext(), mStation.getId());
            binding.pollViewLayout.pollExpand.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.poll_arrow_down));
        });
    }

  /**
   * Wires both rule buttons and the contest card toggle. The card's tag holds its state:
   * "arrow_up" is collapsed, "arrow_down" expanded, and "close" appears after results get a close
   * button. Contests with questions expand to their answer list; question-free contests expand to
   * the entry view and have a cross button to collapse.
   */
  private void handleContestOnClick() {
    binding.contestViewLayout.rulesButton.setOnClickListener(view -> {
      Intent intent = new Intent(requireContext(), CircleMenuActionActivity.class);
      intent.setAction("com.calteto.radiofx_kernel.ACTION_SHOW_RULES");
      intent.putExtra("com.calteto.radiofx_kernel.ARG_STATION", mStation.getId());
      intent.setFlags(PendingIntent.FLAG_UPDATE_CURRENT);
      intent.putExtra("com.calteto.radiofx_kernel.ACTION_SHOW_RULES", mContestInfo.getData().get(0).getAttributes()
          .getMeta().getRules());
      startActivity(intent);
    });
    binding.contestViewLayout.contestViewLayout.rulesButton.setOnClickListener(view -> {
      Intent intent = new Intent(requireContext(), CircleMenuActionActivity.class);
      intent.setAction("com.calteto.radiofx_kernel.ACTION_SHOW_RULES");
      intent.putExtra("com.calteto.radiofx_kernel.ARG_STATION", mStation.getId());
      intent.setFlags(PendingIntent.FLAG_UPDATE_CURRENT);
      intent.putExtra("com.calteto.radiofx_kernel.ACTION_SHOW_RULES", mContestInfo.getData().get(0).getAttributes()
          .getMeta().getRules());
      startActivity(intent);
    });
    // Contest has questions
    if (mContestInfo.getData().get(0).getAttributes().hasQuestions()) {
      binding.contestViewLayout.contestView.setOnClickListener(view -> {
        // The card must carry a tag before the first tap, because toString is called on it.
        String type = view.getTag().toString();
        if (type.equalsIgnoreCase("arrow_up")) {
          int height = binding.logoView.getHeight();
          binding.logoView.post(() -> {
            ViewGroup.LayoutParams params = binding.contestViewLayout.contestView.getLayoutParams();
            // WRAP_CONTENT is −2, so a wrapped card is fixed at the logo height. Example: logo
            // height 500; a card already 500 or taller goes back to wrap content.
            if (params.height >= height) {
              params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
              binding.contestViewLayout.contestView.setLayoutParams(params);
            } else {
              params.height = height;
              binding.contestViewLayout.contestView.setLayoutParams(params);
            }
          });
          binding.pollViewLayout.pollView.setVisibility(View.GONE);
          binding.contestViewLayout.headingContestLayout.setVisibility(View.GONE);
          if (isPinnedMessageVisible) {
            binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.GONE);
          }
          if (imageUrlContest != null && !imageUrlContest.trim().isEmpty()) {
            binding.contestViewLayout.contestViewLayout.contestImage.setVisibility(View.VISIBLE);
          }
          if (descContest != null && !descContest.trim().isEmpty()) {
            binding.contestViewLayout.contestViewLayout.contestTitleView.setVisibility(
                View.VISIBLE);
          }
          view.setTag("arrow_down");
          // Once results have been drawn, the expanded card shows the close button instead of the
          // up arrow.
          if (checkContestsAnswer) {
            setTextWithMaxHeightAndScroll(binding.contestViewLayout.contestSubTitleViewWithoutQuestion,
                80);
            binding.contestViewLayout.contestViewLayout.contestItemsAfterVote.setVisibility(View.VISIBLE);
            binding.contestViewLayout.contestViewLayout.newContestLayout.setVisibility(View.VISIBLE);
            binding.contestViewLayout.contestViewLayout.contestAnswersContainer.setVisibility(View.VISIBLE);
            setContestCloseButton();
            AnalyticsHelper.trackContestExpandVoting(requireContext(), mStation.getId());
          } else {
            // Views when user click on Arrow
            binding.contestViewLayout.contestViewLayout.newContestLayout.setVisibility(
                View.VISIBLE);
            setTextWithMaxHeightAndScroll(binding.contestViewLayout.contestViewLayout.contestSubTitleView,
                80);
            binding.contestViewLayout.contestViewLayout.contestAnswersContainer.setVisibility(
                View.VISIBLE);
            binding.contestViewLayout.contestExpand.setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.poll_arrow_up));
            AnalyticsHelper.trackContestExpandResults(requireContext(), mStation.getId());
          }
        } else {
          binding.logoView.post(() -> {
            ViewGroup.LayoutParams params = binding.contestViewLayout.contestView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            binding.contestViewLayout.contestView.setLayoutParams(params);
          });
          binding.pollViewLayout.pollView.setVisibility(View.VISIBLE);
          if (isPinnedMessageVisible) {
            binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.VISIBLE);
          }
          binding.contestViewLayout.headingContestLayout.setVisibility(View.VISIBLE);
          AnalyticsHelper.trackContestCollapse(requireContext(), mStation.getId());
          // Views when user click on Arrow
          binding.contestViewLayout.contestViewLayout.newContestLayout.setVisibility(View.GONE);
          binding.contestViewLayout.contestViewLayout.contestAnswersContainer.setVisibility(
              View.GONE);
          binding.contestViewLayout.contestExpand.setClickable(false);
          binding.contestViewLayout.contestExpand.setImageDrawable(
              ContextCompat.getDrawable(requireContext(),
                  R.drawable.poll_arrow_down));
          view.setTag("arrow_up");
        }
      });
    } else {
      // The cross collapses a question-free contest back to its prize line and sets the tag to
      // "arrow_up", so the next tap on the card expands it again.
      binding.contestViewLayout.crossImage.setOnClickListener(view -> {
        binding.logoView.post(() -> {
          ViewGroup.LayoutParams params = binding.contestViewLayout.contestView.getLayoutParams();
          params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
          binding.contestViewLayout.contestView.setLayoutParams(params);
        });
        AnalyticsHelper.trackContestCollapse(requireContext(), mStation.getId());
        binding.contestViewLayout.contestPrize.setVisibility(View.VISIBLE);
        if (imageUrlContest != null && !imageUrlContest.trim().isEmpty()) {
          binding.contestViewLayout.contestImageWithoutQuestion.setVisibility(View.GONE);
        }
        binding.contestViewLayout.contestSubTitleViewWithoutQuestion.setVisibility(View.GONE);
        binding.contestViewLayout.contestTitleViewWithoutQuestion.setVisibility(View.GONE);
        binding.contestViewLayout.enterToWinLlTwo.setVisibility(View.GONE);
        binding.contestViewLayout.crossImage.setVisibility(View.GONE);
        binding.contestViewLayout.contestPrize.setVisibility(View.VISIBLE);
        binding.contestViewLayout.contestPrize.setSingleLine(true);
        binding.contestViewLayout.contestIcon.setVisibility(View.VISIBLE);
        binding.contestViewLayout.enterToWinLl.setVisibility(View.VISIBLE);
        binding.contestViewLayout.contestExpand.setVisibility(View.VISIBLE);
        binding.contestViewLayout.enterContestButton.setVisibility(View.GONE);
        binding.pollViewLayout.pollView.setVisibility(View.VISIBLE);
        if (isPinnedMessageVisible) {
          binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.VISIBLE);
        }
        binding.contestViewLayout.contestExpand.setImageDrawable(
            ContextCompat.getDrawable(requireContext(), R.drawable.poll_arrow_down));
        binding.contestViewLayout.contestView.setTag("arrow_up");
      });
      // When Contest doesn't have question
      binding.contestViewLayout.contestView.setOnClickListener(view -> {
        String type = view.getTag().toString();
        if (type.equalsIgnoreCase("arrow_up")) {
          // With an image, the expanded card matches the logo view height. Without one, it wraps
          // its content.
          if (imageUrlContest != null && !imageUrlContest.trim().isEmpty()) {
            binding.logoView.post(() -> {
              int height = binding.logoView.getHeight();
              ViewGroup.LayoutParams params =
                  binding.contestViewLayout.contestView.getLayoutParams();
              params.height = height;
              binding.contestViewLayout.contestView.setLayoutParams(params);
            });
          } else {
            ViewGroup.LayoutParams params = binding.contestViewLayout.contestView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            binding.contestViewLayout.contestView.setLayoutParams(params);
          }
          view.setTag("arrow_down");
          // Views when user click on Arrow
          binding.contestViewLayout.enterContestButton.setVisibility(View.VISIBLE);
          if (imageUrlContest != null && !imageUrlContest.trim().isEmpty()) {
            binding.contestViewLayout.contestImageWithoutQuestion.setVisibility(View.VISIBLE);
          } else {
            binding.contestViewLayout.contestImageWithoutQuestion.setVisibility(View.GONE);
          }
          setTextWithMaxHeightAndScroll(binding.contestViewLayout.contestSubTitleViewWithoutQuestion,80);
          binding.contestViewLayout.contestSubTitleViewWithoutQuestion.setVisibility(View.VISIBLE);
          binding.contestViewLayout.contestTitleViewWithoutQuestion.setVisibility(View.VISIBLE);
          binding.contestViewLayout.enterToWinLlTwo.setVisibility(View.VISIBLE);
          binding.contestViewLayout.crossImage.setVisibility(View.VISIBLE);
          binding.contestViewLayout.contestPrize.setVisibility(View.GONE);
          binding.contestViewLayout.contestIcon.setVisibility(View.GONE);
          binding.contestViewLayout.enterToWinLl.setVisibility(View.GONE);
          binding.contestViewLayout.contestExpand.setVisibility(View.GONE);
          binding.pollViewLayout.pollView.setVisibility(View.GONE);
          if (isPinnedMessageVisible) {
            binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.GONE);
          }
          binding.contestViewLayout.contestExpand.setImageDrawable(
              ContextCompat.getDrawable(requireContext(), R.drawable.poll_arrow_up));
          AnalyticsHelper.trackContestExpandResults(requireContext(), mStation.getId());
        } else if (type.equalsIgnoreCase("arrow_down")) {
          binding.logoView.post(() -> {
            ViewGroup.LayoutParams params = binding.contestViewLayout.contestView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            binding.contestViewLayout.contestView.setLayoutParams(params);
          });
          AnalyticsHelper.trackContestCollapse(requireContext(), mStation.getId());
          binding.contestViewLayout.contestPrize.setVisibility(View.VISIBLE);
          if (imageUrlContest != null && !imageUrlContest.trim().isEmpty()) {
            binding.contestViewLayout.contestImageWithoutQuestion.setVisibility(View.GONE);
          }
          binding.contestViewLayout.contestSubTitleViewWithoutQuestion.setVisibility(View.GONE);
          binding.contestViewLayout.contestTitleViewWithoutQuestion.setVisibility(View.GONE);
          binding.contestViewLayout.contestTitleViewWithoutQuestion.setVisibility(View.GONE);
          binding.contestViewLayout.enterToWinLlTwo.setVisibility(View.GONE);
          binding.contestViewLayout.crossImage.setVisibility(View.GONE);
          binding.contestViewLayout.contestPrize.setVisibility(View.VISIBLE);
          binding.contestViewLayout.contestIcon.setVisibility(View.VISIBLE);
          binding.contestViewLayout.enterToWinLl.setVisibility(View.VISIBLE);
          binding.contestViewLayout.contestExpand.setVisibility(View.VISIBLE);
          binding.contestViewLayout.contestPrize.setSingleLine(true);
          binding.contestViewLayout.enterContestButton.setVisibility(View.GONE);
          binding.pollViewLayout.pollView.setVisibility(View.VISIBLE);
          if (isPinnedMessageVisible) {
            binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.VISIBLE);
          }
          binding.contestViewLayout.contestExpand.setImageDrawable(
              ContextCompat.getDrawable(requireContext(), R.drawable.poll_arrow_down));
          view.setTag("arrow_up");
        }
      });
    }
  }

  /**
   * Splits a bar into two weighted parts, with a dark weight of percentage and a light weight of
   * 100 − percentage. Example: 30 gives 30:70.
   */
  private View createPollAnsweredView(int percentage, String title) {
    View layout = LayoutInflater.from(requireContext())
        .inflate(R.layout.poll_already_voted_layout, null, false);
    ((TextView) layout.findViewById(R.id.item_title)).setText(title);
    ((TextView) layout.findViewById(R.id.percentage)).setText(percentage + "%");
    LinearLayout.LayoutParams weightParamsDark = new LinearLayout.LayoutParams(0,
        ViewGroup.LayoutParams.MATCH_PARENT, percentage);
    LinearLayout.LayoutParams weightParamsLight = new LinearLayout.LayoutParams(0,
        ViewGroup.LayoutParams.MATCH_PARENT, 100 - percentage);
    layout.findViewById(R.id.percentage_dark)
        .setLayoutParams(weightParamsDark);
    layout.findViewById(R.id.percentage_light)
        .setLayoutParams(weightParamsLight);
    return layout;
  }

  /**
   * Divides this answer's votes by the total and rounds; 2 of 3 gives 67. A zero total returns 0
   * so no division by zero happens. An answer with no vote entry also gives 0.
   */
  private int calcPercentage(Datum_ answerToCheck, List<Answer> userAnswers,
      double totalVotes) {
    if (totalVotes == 0) {
      return 0;
    }
    for (Answer answerUser : userAnswers) {
      if (answerUser.getId() == answerToCheck.getId()) {
        return (int) Math.round((double) answerUser.getVotesCount() / totalVotes * 100);
      }
    }
    return 0;
  }

  /**
   * Returns the id of the first answer flagged as the user's. Callers treat 0 as "not voted".
   */
  private int userAlreadyVoted(List<Answer> userAnswers) {
    for (Answer answer : userAnswers) {
      if (answer.isUserAnswered()) {
        return answer.getId(); // Return the ID of the answered item
      }
    }
    return 0; // No item is marked as answered
  }

  /**
   * Each answer row carries its Datum_ in the tag. The vote is sent with mPollInfo and pollId.
   */
  public View.OnClickListener pollItemClick() {
    return itemView -> {
      Datum_ answerTag = (Datum_) itemView.getTag();
      AnalyticsHelper.trackPollVote(requireContext(), mStation.getId());
      getPresenter().sendPollResponse(requireContext(), answerTag, mPollInfo, pollId);
    };
  }

  /**
   * Answer rows carry a Datum_ and send a poll response only for contests with questions. The
   * enter button carries a Datum and enters the contest. A vote event is logged in both cases.
   */
  public View.OnClickListener contestItemClick(boolean isPollContest) {
    return itemView -> {
      if (itemView.getTag() instanceof Datum_) {
        Datum_ answerTag = (Datum_) itemView.getTag();
        if (isPollContest) {
          getPresenter().sendPollResponse(requireContext(), answerTag, mContestInfo, pollId);
        }
      } else {
        Datum datum = (Datum) itemView.getTag();
        getPresenter().sendEnterPollContestResponse(requireContext(), datum, mContestInfo, mStation,
            pollId);
      }
      AnalyticsHelper.trackContestVote(requireContext(), mStation.getId());
    };
  }

  /**
   * Taps from a logged-out user open the sign-in or sign-up dialog.
   */
  private View.OnClickListener pollItemLoggedOutClick() {
    return itemView -> showAuthDialog();
  }

  private void showPollView(APIResponsePollInfo pollInfo) {
    binding.pollViewLayout.pollView.setVisibility(View.VISIBLE);
    // The question comes from the first entry that is not tied to a contest
    for (Datum datum : pollInfo.getData()) {
      if (datum.getAttributes().getContestId() == null) {
        binding.pollViewLayout.pollQuestion.setText(
            datum.getAttributes().getTitle());
        break;
      }
    }
    binding.pollViewLayout.pollExpand.setImageDrawable(
        ContextCompat.getDrawable(requireContext(), R.drawable.poll_arrow_down));
  }

    /**
     * Hides the rule buttons when there are no rules and shows the card. After layout it updates
     * the running height, removing height2 before adding the new measurement. It caches the
     * description and image URL for the click handlers, fills the HTML description, loads images
     * capped at 100 dp and sets the prize text.
     */
    private void showContestView(APIResponsePollInfo contestData) {
        if (contestData.getData().get(0).getAttributes().getMeta().getRules() == null) {
            ((HomeFragmentBinding) binding).contestViewLayout.rulesButton.setVisibility(View.GONE);
            ((HomeFragmentBinding) binding).contestViewLayout.contestViewLayout.rulesButton.setVisibility(View.GONE);
        }

        ((HomeFragmentBinding) binding).contestViewLayout.contestView.setVisibility(View.VISIBLE);
        ((HomeFragmentBinding) binding).contestViewLayout.contestView.post(() -> {
            int height = ((HomeFragmentBinding) binding).contestViewLayout.contestView.getHeight();
            if (height2 != 0) {
                this.height = this.height - height2;
            }
            height2 = height;
            this.height = this.height + height;
            Log.d("contestht", "two " + this.height2);
        });

        descContest = Optional.ofNullable(contestData)
                .map(APIResponsePollInfo::getData)
                .filter(list -> !list.isEmpty())
                .map(list -> list.get(0))
                .map(Datum::getAttributes)
                .map(AttributesPolls::getDescription)
                .orElse(null);

        imageUrlContest = Optional.ofNullable(contestData)
                .map(APIResponsePollInfo::getData)
                .filter(list -> !list.isEmpty())
                .map(list -> list.get(0))
                .map(Datum::getAttributes)
                .map(AttributesPolls::getImage)
                .orElse(null);

        if (descContest != null && !descContest.isEmpty()) {
            setHtmlText(((HomeFragmentBinding) binding).contestViewLayout.contestSubTitleViewWithoutQuestion, descContest);
        } else {
            ((HomeFragmentBinding) binding).contestViewLayout.contestSubTitleViewWithoutQuestion.setVisibility(View.GONE);
        }
        if (imageUrlContest != null && !imageUrlContest.trim().isEmpty()) {
            setImageSize(((HomeFragmentBinding) binding).contestViewLayout.contestImageWithoutQuestion, imageUrlContest.trim());
            setImageSize(((HomeFragmentBinding) binding).contestViewLayout.contestViewLayout.contestImage, imageUrlContest.trim());
        } else {
            ((HomeFragmentBinding) binding).contestViewLayout.contestImageWithoutQuestion.setVisibility(View.GONE);
            ((HomeFragmentBinding) binding).contestViewLayout.contestViewLayout.contestImage.setVisibility(View.GONE);
        }
        //set Prize
        ((HomeFragmentBinding) binding).contestViewLayout.contestPrize.setText(contestData.getData().get(0).getAttributes().getPrize());
        ((HomeFragmentBinding) binding).contestViewLayout.contestTitleViewWithoutQuestion.setText(contestData.getData().get(0).getAttributes().getPrize());

        ((HomeFragmentBinding) binding).contestViewLayout.contestExpand.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.poll_arrow_down));
    }

    /**
     * Returns at once if the first entry's id is in the closed-polls set. The poll shown is the
     * last entry without a contest id, and its answer buttons ask the user to sign in.
     */
    @Override
    public void setUpPollInfoLoggedOut(APIResponsePollInfo pollData) {

        Set<String> pollClosed = PreferencesManager.getSharedPreferences(requireContext()).getStringSet("com.radiofx.CLOSE_POLLS", new HashSet<>());

        if (pollClosed.contains(String.valueOf(pollData.getData().get(0).getId()))) {
            return;
        }

        mPollInfo = pollData;
        Datum currentPoll = null;
        for (Datum data : pollData.getData()) {
            if (data.getAttributes().getContestId() == null) {
                currentPoll = data;
            }
        }

        if (currentPoll != null) {
            showPollView(pollData);
            setupPollInfoNotVoted(currentPoll, false);
            handlePollOnClick();
            pollId = String.valueOf(currentPoll.getId());
        }
    }

    /**
     * Stores the contest in every case. A closed contest only requests poll data for its id. An
     * open one is drawn with entry controls that ask the user to sign in, and is wired for expand
     * and collapse. Utils.isPollListImplemented chooses between a server request and local data.
     */
    @Override
    public void setUpContestInfoLoggedOut(APIResponsePollInfo contestData) {

        Set<String> contestClosed = PreferencesManager.getSharedPreferences(requireContext()).getStringSet("com.radiofx.CLOSED_CONTESTS", new HashSet<>());

        mContestInfo = contestData;

        if (contestClosed.contains(String.valueOf(contestData.getData().get(0).getId()))) {
            pollId = String.valueOf(contestData.getData().get(0).getId());
            if (!Utils.isPollListImplemented) {
                getPresenter().getPollData(requireContext(), mStation, String.valueOf(pollId));
            } else {
                getPresenter().setPollData(requireContext());
            }
        } else {
            showContestView(contestData);
            contestData.getData().get(0).getAttributes().hasQuestions();
            pollId = String.valueOf(mContestInfo.getData().get(0).getId());
            if (!Utils.isPollListImplemented) {
                getPresenter().getPollData(requireContext(), mStation, String.valueOf(pollId));
            } else {
                getPresenter().setPollData(requireContext());
            }
            setupContestInfoNotVoted(contestData.getData().get(0), false);
            handleContestOnClick();
            if (!Utils.isPollListImplemented) {
                getPresenter().getPollData(requireContext(), mStation, String.valueOf(pollId));
            } else {
                getPresenter().setPollData(requireContext());
            }
        }
    }

    /**
     * Returns if the first entry is closed. Otherwise it takes the last entry without a contest
     * id. Users who have not voted get answer buttons; voters get results bars, with totals summed
     * from pollAnswers and their own choice highlighted.
     */
    @Override
    public void setUpLoggedInUser(APIResponseGetMyAnswer pollAnswers, APIResponsePollInfo allPolls) {

        Set<String> pollClosed = PreferencesManager.getSharedPreferences(requireContext()).getStringSet("com.radiofx.CLOSE_POLLS", new HashSet<>());

        if (pollClosed.contains(String.valueOf(allPolls.getData().get(0).getId()))) {
            return;
        }

        mPollInfo = allPolls;
        myAnswer = pollAnswers;

        Datum currentPoll = null;
        for (Datum data : allPolls.getData()) {
            if (data.getAttributes().getContestId() == null) {
                currentPoll = data;
            }
        }

        if (currentPoll != null) {
            showPollView(allPolls);
            handlePollOnClick();
            double total = calTotalVotes(pollAnswers.getMeta().getAnswers());
            int id = userAlreadyVoted(pollAnswers.getMeta().getAnswers());
            if (id == 0) {
                setupPollInfoNotVoted(currentPoll, true);
            } else {
                setUpPollInfoYesVotedNew(id, allPolls, pollAnswers.getMeta().getAnswers(), total);
            }
        }
    }

    /**
     * Replaces the pre-vote buttons with a header and one bar per answer, each showing its share
     * of the total votes. The user's answer gets the highlight colour. The image, description and
     * title are refreshed, and checkPollsAnswer is set so the next expand shows the close button.
     */
    private void setUpPollInfoYesVotedNew(int votedId, APIResponsePollInfo pollData, RealmList<Answer> pollAnswers, double total) {
        ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollItemsPreVote.setVisibility(View.GONE);
        ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollItemsAfterVote.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        View header = inflater.inflate(R.layout.poll_already_voted_headers, null, false);
        ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollItemsAfterVote.addView(header);
        Datum activePoll = null;
        for (Datum data : pollData.getData()) {
            if (data.getAttributes().getContestId() == null) {
                activePoll = data;
            }
        }

        if (activePoll == null) {
            return;
        }
        ((HomeFragmentBinding) binding).pollViewLayout.pollQuestion.setText(activePoll.getAttributes().getTitle());
        Datum finalActivePoll = activePoll;
        AttributesPolls attributePolls = (AttributesPolls) Optional.of(activePoll)
                .map(Datum::getAttributes)
                .orElse(null);

        imageUrlPolls = Optional.ofNullable(attributePolls)
                .map(AttributesPolls::getImage)
                .map(img -> img.trim())
                .orElse(null);


        if (imageUrlPolls != null && !imageUrlPolls.isEmpty()) {
            setImageSize(((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollImage, imageUrlPolls);
        } else {
            ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollImage.setVisibility(View.GONE);
        }

        descPolls = Optional.ofNullable(attributePolls)
                .map(AttributesPolls::getDescription)
                .orElse(null);

        if (descPolls != null && !descPolls.isEmpty()) {
            setHtmlText(((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollSubTitleView, descPolls);
        } else {
            ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollSubTitleView.setVisibility(View.GONE);
        }

        Optional.ofNullable(attributePolls)
                .map(AttributesPolls::getTitle)
                .filter(title -> !title.isEmpty())
                .ifPresentOrElse(
                        ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollTitleView::setText,
                        () -> ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollTitleView.setVisibility(View.GONE)
                );

        for (Datum_ pollAnswer : finalActivePoll.getRelations().getAnswers().getData()) {
            View view = createPollAnsweredView(calcPercentage(pollAnswer, pollAnswers, total), pollAnswer.getAttributes().getTitle());
            if (votedId == pollAnswer.getId()) {
                view.findViewById(R.id.percentage_dark).setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.poll_already_answered_mine));
            }
            ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollItemsAfterVote.addView(view);
        }
        checkPollsAnswer = true;
        ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollItemsAfterVote.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the first entry with state 2 that is not a contest, and draws nothing if none exists.
     * Results come from pollData's own answer counts. After calling setUpPollInfoYesVoted it
     * rebuilds the same results list here.
     */
    @Override
    public void setUpLoggedInUser(APIResponsePollInfo pollData) {
        mPollInfo = pollData;
        Datum activePoll = null;
        for (Datum data : pollData.getData()) {
            if (data.getAttributes().getState() == 2 && data.getAttributes().getContestId() == null) {
                activePoll = data;
                break;
            }
        }

        if (activePoll != null) {
            ((HomeFragmentBinding) binding).pollViewLayout.pollView.setVisibility(View.VISIBLE);
            ((HomeFragmentBinding) binding).pollViewLayout.pollExpand.setImageDrawable(ContextCompat.getDrawable(((HomeFragmentBinding) binding).pollViewLayout.pollExpand.getContext(), R.drawable.poll_arrow_down));
            handlePollOnClick();
            double total = calTotalVotes(pollData.getMeta().getAnswers());
            int id = userAlreadyVoted(pollData.getMeta().getAnswers());
            setUpPollInfoYesVoted(id, pollData, total);

            ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollItemsPreVote.setVisibility(View.GONE);
            ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollItemsAfterVote.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(requireContext());
            View header = inflater.inflate(R.layout.poll_already_voted_headers, null, false);
            ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollItemsAfterVote.addView(header);

            Datum finalActivePoll = activePoll;
            AttributesPolls attributePolls = (AttributesPolls) Optional.of(activePoll)
                    .map(Datum::getAttributes)
                    .orElse(null);

            imageUrlPolls = Optional.ofNullable(attributePolls)
                    .map(AttributesPolls::getImage)
                    .map(img -> img.trim())
                    .orElse(null);


            if (imageUrlPolls != null && !imageUrlPolls.isEmpty()) {
                setImageSize(((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollImage, imageUrlPolls);
            } else {
                ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollImage.setVisibility(View.GONE);
            }

            descPolls = Optional.ofNullable(attributePolls)
                    .map(AttributesPolls::getDescription)
                    .orElse(null);

            if (descPolls != null && !descPolls.isEmpty()) {
                setHtmlText(((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollSubTitleView, descPolls);
            } else {
                ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollSubTitleView.setVisibility(View.GONE);
            }

            Optional.ofNullable(attributePolls)
                    .map(AttributesPolls::getTitle)
                    .filter(title -> !title.isEmpty())
                    .ifPresentOrElse(
                            ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollTitleView::setText,
                            () -> ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollTitleView.setVisibility(View.GONE)
                    );

            for (Datum_ pollAnswer : finalActivePoll.getRelations().getAnswers().getData()) {
                View view = createPollAnsweredView(calcPercentage(pollAnswer, pollData.getMeta().getAnswers(), total), pollAnswer.getAttributes().getTitle());
                if (id == pollAnswer.getId()) {
                    view.findViewById(R.id.percentage_dark).setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.poll_already_answered_mine));
                }
                ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollItemsAfterVote.addView(view);
            }
            checkPollsAnswer = true;
            ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollItemsAfterVote.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A closed contest only requests poll data. Otherwise results appear when the user has an
     * answer, is listed as an entrant, or flag is not −1; in all other cases the entry controls
     * appear. pollId is then set, the card is wired and poll data is requested.
     */
    @Override
    public void setUpContestLoggedInUser(APIResponseGetMyAnswer pollData, APIResponsePollInfo data, int flag) {

        Set<String> closedContest = PreferencesManager.getSharedPreferences(requireContext()).getStringSet("com.radiofx.CLOSED_CONTESTS", new HashSet<>());

        if (closedContest.contains(String.valueOf(data.getData().get(0).getId()))) {
            pollId = String.valueOf(data.getData().get(0).getId());
            if (!Utils.isPollListImplemented) {
                getPresenter().getPollData(requireContext(), mStation, String.valueOf(pollId));
            } else {
                getPresenter().setPollData(requireContext());
            }
            return;
        }

        mContestInfo = data;
        myAnswer = pollData;
        showContestView(data);
        if ((pollData != null && (userAlreadyVoted(pollData.getMeta().getAnswers()) != 0)) || hasUserEnteredContest(data) || flag != -1) {
            // The total defaults to the number of entrants. For contests with questions and an
            // answer response it is replaced by the summed answer votes.
            double total = data.getData().get(0).getRelations().getUsers().getData().size();
            if (data.getData().get(0).getAttributes().hasQuestions() && pollData != null) {
                total = calTotalVotes(pollData.getMeta().getAnswers());
                // If copying the answers onto the contest meta throws, they are saved to Realm
                // under "contestList" and the contest is reloaded from there.
                try {
                    data.getMeta().setAnswers(pollData.getMeta().getAnswers());
                } catch (Exception e) {
                    realmManager.updateContestData(pollData.getMeta(), "contestList");
                    data = realmManager.getContestData("contestList");
                }
            }

            // Without an answer response an empty list is passed, so the id is 0 and no bar is
            // highlighted.
            int id = userAlreadyVoted(pollData == null ? new ArrayList<>() : pollData.getMeta().getAnswers());
            setUpContestInfoYesVoted(id, data, total);
        } else {
            setupContestInfoNotVoted(data.getData().get(0), true);
        }

        pollId = String.valueOf(data.getData().get(0).getId());
        handleContestOnClick();
        if (!Utils.isPollListImplemented) {
            getPresenter().getPollData(requireContext(), mStation, String.valueOf(pollId));
        } else {
            getPresenter().setPollData(requireContext());
        }
    }

    /**
     * True when the contest has an entrant list that contains the current username. mUserData must
     * be loaded.
     */
    private boolean hasUserEnteredContest(APIResponsePollInfo data) {
        return data.getData().get(0).getRelations().getUsers() != null && data.getData().get(0).getRelations().getUsers().getData().contains(mUserData.getAttributes().getUsername());
    }

    @Override
    public void onPollStopped(Datum data) {
        // The socket callbacks below post to mHandler, so their UI changes run on the main thread
        // in arrival order.
        mHandler.post(() -> handlePolls(data));
    }

    @Override
    public void onContestEndedListener(Datum data) {
        mHandler.post(() -> handleContest());
    }

    @Override
    public void onContestStartedListener(Datum data) {
        mHandler.post(() -> handleContest());
    }


    /**
     * When the update matches the stored contest (same id, type "contest"), it replaces that
     * contest; when it matches the first poll entry, it replaces that poll. The result is saved
     * under "contestList" or "PollList" and redrawn for the login state. Without an answer record
     * the voting controls show; with one the results show if the user voted.
     */
    @Override
    public void onContestUpdateListener(Datum data) {
        mHandler.post(() -> {
            if (mContestInfo != null && data.getType().equals("contest") && mContestInfo.getData().get(0).getId() == data.getId()) {
                mContestInfo.getData().set(0, data);
                realmManager.savePollData(mContestInfo, "contestList");
                if (isUserLoggedIn) {
                    if (myAnswer == null) {
                        setupContestInfoNotVoted(data, true);
                        return;
                    }
                    int id = userAlreadyVoted(myAnswer.getMeta().getAnswers());
                    double total = calTotalVotes(myAnswer.getMeta().getAnswers());
                    if (id != 0) {
                        setUpContestInfoYesVoted(id, mContestInfo, total);
                    } else {
                        setupContestInfoNotVoted(data, true);
                    }
                } else {
                    setUpContestInfoLoggedOut(mContestInfo);
                }
            } else if (mPollInfo != null && mPollInfo.getData().get(0).getId() == data.getId()) {
                mPollInfo.getData().set(0, data);
                realmManager.savePollData(mPollInfo, "PollList");
                if (isUserLoggedIn) {
                    if (myAnswer == null) {
                        setupPollInfoNotVoted(data, true);
                        return;
                    }
                    int id = userAlreadyVoted(myAnswer.getMeta().getAnswers());
                    double total = calTotalVotes(myAnswer.getMeta().getAnswers());
                    if (id != 0) {
                        setUpPollInfoYesVoted(id, mPollInfo, total);
                    } else {
                        setupPollInfoNotVoted(data, true);
                    }
                } else {
                    setUpPollInfoLoggedOut(mPollInfo);
                }
            }
        });
    }

    /**
     * Same matching and redraw as onContestUpdateListener, but skipped once the fragment is
     * detached.
     */
    @Override
    public void onPollUpdated(Datum datum) {
        mHandler.post(() -> {
            if (isAdded()) {
                if (mContestInfo != null && datum.getType().equals("contest") && mContestInfo.getData()
                        .get(0).getId() == datum.getId()) {
                    mContestInfo.getData().set(0, datum);
                    realmManager.savePollData(mContestInfo, "contestList");
                    if (isUserLoggedIn) {
                        if (myAnswer == null) {
                            setupContestInfoNotVoted(datum, true);
                            return;
                        }
                        int answerId = userAlreadyVoted(myAnswer.getMeta().getAnswers());
                        double totalVotes = calTotalVotes(myAnswer.getMeta().getAnswers());
                        if (answerId == 0) {
                            setupContestInfoNotVoted(datum, true);
                        } else {
                            setUpContestInfoYesVoted(answerId, mContestInfo, totalVotes);
                        }
                    } else {
                        setUpContestInfoLoggedOut(mContestInfo);
                    }
                } else if (mPollInfo != null && mPollInfo.getData().get(0).getId() == datum.getId()) {
                    mPollInfo.getData().set(0, datum);
                    realmManager.savePollData(mPollInfo, "PollList");
                    if (isUserLoggedIn) {
                        if (myAnswer == null) {
                            setupPollInfoNotVoted(datum, true);
                            return;
                        }
                        int answerId = userAlreadyVoted(myAnswer.getMeta().getAnswers());
                        double totalVotes = calTotalVotes(myAnswer.getMeta().getAnswers());
                        if (answerId == 0) {
                            setupPollInfoNotVoted(datum, true);
                        } else {
                            setUpPollInfoYesVoted(answerId, mPollInfo, totalVotes);
                        }
                    } else {
                        setUpPollInfoLoggedOut(mPollInfo);
                    }
                }
            }
        });
    }

    /**
     * Matches the answer's poll id first against the contest's linked poll and then against the
     * first poll entry. It copies the new counts into the meta and redraws results with totals
     * from those counts, while the user's choice still comes from myAnswer. A logged-in user who
     * has not voted sees no change.
     */
    @Override
    public void onPollAnswered(APIResponseGetMyAnswer answer) {
        mHandler.post(() -> {
            if (mContestInfo != null && answer != null && (answer.getData().get(0).getAttributes().getPollId()
                    == mContestInfo.getData().get(0).getRelations().getPoll().getData().getId())) {
                mContestInfo.getMeta().setAnswers(answer.getMeta().getAnswers());
                if (!isUserLoggedIn) {
                    setUpContestInfoLoggedOut(mContestInfo);
                } else {
                    if (myAnswer == null) {
                        setupContestInfoNotVoted(mContestInfo.getData().get(0), true);
                        return;
                    }
                    int answerId = userAlreadyVoted(myAnswer.getMeta().getAnswers());
                    double totalVotes = calTotalVotes(answer.getMeta().getAnswers());
                    if (answerId != 0) {
                        setUpContestInfoYesVoted(answerId, mContestInfo, totalVotes);
                    }
                }
            } else if (answer != null && mPollInfo != null && answer.getData().get(0).getAttributes().getPollId() == mPollInfo.getData().get(0).getId()) {
                // A failure to copy the counts is ignored, and the redraw below runs with whatever
                // the meta holds.
                try {
                    mPollInfo.getMeta().setAnswers(answer.getMeta().getAnswers());
                } catch (Exception ignored) {
                }

                if (isUserLoggedIn) {
                    if (myAnswer == null) {
                        setupPollInfoNotVoted(mPollInfo.getData().get(0), true);
                        return;
                    }
                    int answerId = userAlreadyVoted(myAnswer.getMeta().getAnswers());
                    double totalVotes = calTotalVotes(answer.getMeta().getAnswers());
                    if (answerId != 0) {
                        setUpPollInfoYesVoted(answerId, mPollInfo, totalVotes);
                    }
                } else {
                    setUpPollInfoLoggedOut(mPollInfo);
                }
            }
        });
    }

    /**
     * Updates the matching answer's title in place, then redraws the whole card for the login
     * state.
     */
    @Override
    public void onPollAnswerUpdated(Datum_ datum) {
        mHandler.post(() -> {
            if (mContestInfo != null && mContestInfo.getData().get(0).getRelations().getPoll().getData().getId() == datum.getAttributes().getPollId()) {
                for (Datum_ answerDatum : mContestInfo.getData().get(0).getRelations().getPoll().getData().getRelations().getAnswers().getData()) {
                    if (answerDatum.getId() == datum.getId()) {
                        answerDatum.getAttributes().setTitle(datum.getAttributes().getTitle());
                        break;
                    }
                }
                if (isUserLoggedIn) {
                    setUpContestLoggedInUser(myAnswer, mContestInfo, -1);
                } else {
                    setUpContestInfoLoggedOut(mContestInfo);
                }
            } else if (mPollInfo != null && mPollInfo.getData().get(0).getId() == datum.getAttributes().getPollId()) {
                for (Datum_ answerDatum : mPollInfo.getData().get(0).getRelations().getAnswers().getData()) {
                    if (answerDatum.getId() == datum.getId()) {
                        answerDatum.getAttributes().setTitle(datum.getAttributes().getTitle());
                        break;
                    }
                }
                if (isUserLoggedIn) {
                    setUpLoggedInUser(myAnswer, mPollInfo);
                } else {
                    setUpPollInfoLoggedOut(mPollInfo);
                }
            }
        });
    }

    /**
     * The match is found first and removed after the loop, because removing inside a for-each over
     * the same list would throw ConcurrentModificationException.
     */
    @Override
    public void onPollAnswerDeleted(Datum_ datum) {
        mHandler.post(() -> {
            if (mContestInfo != null && mContestInfo.getData().get(0).getRelations().getPoll().getData().getId() == datum.getAttributes().getPollId()) {
                Datum_ temp = null;
                for (Datum_ answerDatum : mContestInfo.getData().get(0).getRelations().getPoll().getData().getRelations().getAnswers().getData()) {
                    if (answerDatum.getId() == datum.getId()) {
                        temp = answerDatum;
                        break;
                    }
                }
                if (temp != null) {
                    mContestInfo.getData().get(0).getRelations().getPoll().getData().getRelations().getAnswers()
                            .getData().remove(temp);
                }
                if (isUserLoggedIn) {
                    setUpContestLoggedInUser(myAnswer, mContestInfo, -1);
                } else {
                    setUpContestInfoLoggedOut(mContestInfo);
                }
            } else if (mPollInfo != null && mPollInfo.getData().get(0).getId() == datum.getAttributes().getPollId()) {
                Datum_ temp = null;
                for (Datum_ answerDatum : mPollInfo.getData().get(0).getRelations().getAnswers().getData()) {
                    if (answerDatum.getId() == datum.getId()) {
                        temp = answerDatum;
                        break;
                    }
                }
                if (temp != null) {
                    mPollInfo.getData().get(0).getRelations().getAnswers().getData().remove(temp);
                }
                if (isUserLoggedIn) {
                    setUpLoggedInUser(myAnswer, mPollInfo);
                } else {
                    setUpPollInfoLoggedOut(mPollInfo);
                }
            }
        });
    }

    /**
     * Adds the new answer to the matching contest poll or to the first poll entry, then redraws
     * the card.
     */
    @Override
    public void onPollAnswerCreated(Datum_ datum) {
        mHandler.post(() -> {
            if (mContestInfo != null && mContestInfo.getData() != null && mContestInfo.getData()
                    .get(0).getRelations().getPoll().getData().getId() == datum.getAttributes().getPollId()) {
                mContestInfo.getData().get(0).getRelations().getPoll().getData()
                        .getRelations().getAnswers().getData().add(datum);
                if (isUserLoggedIn) {
                    setUpContestLoggedInUser(myAnswer, mContestInfo, -1);
                } else {
                    setUpContestInfoLoggedOut(mContestInfo);
                }
            } else if (mPollInfo != null && mPollInfo
                    .getData().get(0).getId() == datum.getAttributes().getPollId()) {
                mPollInfo.getData().get(0).getRelations().getAnswers().getData().add(datum);
                if (isUserLoggedIn) {
                    setUpLoggedInUser(myAnswer, mPollInfo);
                } else {
                    setUpPollInfoLoggedOut(mPollInfo);
                }
            }
        });
    }

    /**
     * Requires a message with a user and a name. The user's initials are drawn on a grey round
     * badge, and the text is the sanitised or the raw version depending on the profanity setting,
     * passed through ChatFragment.decode. The row is measured unconstrained after it is shown.
     */
    @Override
    public void onPinnedMessage(PinMessageResponse response) {
        if (response.getData() != null && response.getData().getAttributes() != null
                && response.getData().getAttributes().getMessage() != null) {
            String messageSender = Utils.getInitialsText(response.getData().getAttributes().getMessage().getUser().getName().toUpperCase());

            if (messageSender != null) {
                TextDrawable textDrawable = TextDrawable.builder().buildRound(messageSender, Color.parseColor("#AAAAAA"));
                binding.fixedItemLayout.fixedChatImage.setImageDrawable(textDrawable);
            }
            isPinnedMessageVisible = true;
            binding.fixedItemLayout.fixedChatName.setText(response.getData().getAttributes().getMessage().getUser().getName());

            binding.fixedItemLayout.fixedChatMessage.setText(PreferencesManager.isProfanityFilterSet(requireContext()) ? ChatFragment.decode(response.getData().getAttributes().getMessage().getSanitizedText())
                    : ChatFragment.decode(response.getData().getAttributes().getMessage().getText()));

            binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.VISIBLE);
            binding.fixedItemLayout.fixedItemLayoutTwo.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
    }

    @Override
    public void noActivePolls() {
        binding.pollViewLayout.pollView.setVisibility(View.GONE);
    }

    /**
     * Recording this lets the poll collapse handler skip the contest redraw.
     */
    @Override
    public void noActiveContest() {
        noActiveContest = true;
        binding.contestViewLayout.contestView.setVisibility(View.GONE);
    }

    @Override
    public void onPollStarted(Datum pollData) {
        mHandler.post(() -> handlePolls(pollData));
    }

    /**
     * Without the contest cache flag, it clears stored poll data and fetches contests from the
     * server. With it, the stored "contestList" is replayed through the presenter when present.
     */
    private void handlePolls() {
        if (mStation != null) {
            if (!Utils.isContestImplemented && isAdded()) {
                RealmManager.realmManager().deletePollData();
                getPresenter().getContestData(requireContext(), mStation, null);
            } else {
                APIResponsePollInfo poll = realmManager.getContestData("contestList");
                if (poll != null && isAdded()) {
                    getPresenter().setContestDataLocal(requireContext(), poll);
                }
            }
        }
    }

    /**
     * The datum is not used; the poll for the current pollId is fetched again.
     */
    private void handlePolls(Datum datum) {
        getPresenter().getPollData(requireContext(), mStation, String.valueOf(pollId));
    }

    private void handleContest() {
        getPresenter().getContestData(requireContext(), mStation, null);
    }

    /**
     * Sums vote counts; 2, 3 and 5 give 10. An empty list gives 0, which calcPercentage turns into
     * 0% for every answer.
     */
    private double calTotalVotes(List<Answer> answers) {
        double totalVotes = 0;
        for (Answer answer : answers) {
            totalVotes += answer.getVotesCount();
        }
        return totalVotes;
    }

    /**
     * Draws results for the last entry without a contest id: a header, then one bar per answer,
     * each showing its share of totalVotes, with the user's own answer highlighted. If no such
     * entry exists, only the header remains. Sets checkPollsAnswer.
     */
    private void setUpPollInfoYesVoted(int myAnswerId, APIResponsePollInfo response, double totalVotes) {
        binding.pollViewLayout.newPollsView.pollItemsPreVote.setVisibility(View.GONE);
        binding.pollViewLayout.newPollsView.pollItemsAfterVote.removeAllViews();
        View rowView = LayoutInflater.from(requireContext()).inflate(R.layout.poll_already_voted_headers, null, false);
        binding.pollViewLayout.newPollsView.pollItemsAfterVote.addView(rowView);

        Datum mDatum = null;
        for (Datum datum : response.getData()) {
            if (datum.getAttributes().getContestId() == null) {
                mDatum = datum;
            }
        }
        if (mDatum == null) {
            return;
        }
        binding.pollViewLayout.pollQuestion.setText(mDatum.getAttributes().getTitle());

        AttributesPolls attrib =
                Optional.of(mDatum)
                        .map(Datum::getAttributes)
                        .orElse(null);
        String answerImage =
                Optional.ofNullable(attrib)
                        .map(AttributesPolls::getImage)
                        .map(String::trim)
                        .orElse(null);
        imageUrlPolls = answerImage;
        if (imageUrlPolls != null && !imageUrlPolls.isEmpty()) {
            setImageSize(binding.pollViewLayout.newPollsView.pollImage, imageUrlPolls);
        } else {
            binding.pollViewLayout.newPollsView.pollImage.setVisibility(View.GONE);
        }

        String answerDescription =
                Optional.ofNullable(attrib)
                        .map(AttributesPolls::getDescription)
                        .orElse(null);
        descPolls = answerDescription;
        if (descPolls != null && !descPolls.isEmpty()) {
            setHtmlText(binding.pollViewLayout.newPollsView.pollSubTitleView, descPolls);
        } else {
            binding.pollViewLayout.newPollsView.pollSubTitleView.setVisibility(View.GONE);
        }

        Optional.ofNullable(attrib)
                .map(AttributesPolls::getTitle)
                .filter(s -> !s.isEmpty())
                .ifPresentOrElse(s -> binding.pollViewLayout.newPollsView.pollTitleView.setText(s),
                        () -> binding.pollViewLayout.newPollsView.pollTitleView.setVisibility(View.GONE));


        for (Datum_ datum : mDatum.getRelations().getAnswers().getData()) {

            int a = calcPercentage(datum, response.getMeta().getAnswers(), totalVotes);

            View showPeopleView = createPollAnsweredView(a, datum.getAttributes().getTitle());
            if (myAnswerId == datum.getId()) {
                showPeopleView.findViewById(R.id.percentage_dark).setBackgroundColor(ContextCompat.getColor(showPeopleView.getContext(), R.color.poll_already_answered_mine));
            }
            binding.pollViewLayout.newPollsView.pollItemsAfterVote.addView(showPeopleView);
        }
        checkPollsAnswer = true;
        binding.pollViewLayout.newPollsView.pollItemsAfterVote.setVisibility(View.VISIBLE);
    }


    /**
     * Turns the poll arrow into a close button that hides the poll for good through closePoll. The
     * "close" tag marks this state.
     */
    private void setPollCloseButton() {
        binding.pollViewLayout.pollView.setTag("close");
        binding.pollViewLayout.newPollsView.answersContainer.setVisibility(View.VISIBLE);
        binding.pollViewLayout.pollExpand.setImageResource(R.drawable.ic_close_blue);
        binding.pollViewLayout.pollExpand.setVisibility(View.VISIBLE);
        binding.pollViewLayout.pollExpand.setClickable(true);

        binding.pollViewLayout.pollExpand.setOnClickListener(view -> {
            closePoll();
        });
    }

    private void closePoll() {
        // Copy the stored set: the instance returned by SharedPreferences must not be modified
        Set<String> closedPolls = new HashSet<>(PreferencesManager.getSharedPreferences(requireContext()).getStringSet("com.radiofx.CLOSE_POLLS", new HashSet<>()));
        closedPolls.add(String.valueOf(mPollInfo.getData().get(0).getId()));
        // Save the updated set back to SharedPreferences
        PreferencesManager.getSharedPreferences(requireContext())
                .edit()
                .putStringSet("com.radiofx.CLOSE_POLLS",
                        closedPolls).apply();
        binding.pollViewLayout.pollView.setVisibility(View.GONE);
        // Removes the poll's share from the running card height.
        height -= height3;
    }

    /**
     * Contests with questions show percentage bars like polls, with the contest highlight colour,
     * and set checkContestsAnswer. Question-free contests switch to the good-luck view instead.
     */
    private void setUpContestInfoYesVoted(int myAnswerId, APIResponsePollInfo response, double totalVotes) {
        binding.contestViewLayout.contestViewLayout.contestItemsPreVote.setVisibility(View.GONE);
        binding.contestViewLayout.contestViewLayout.contestItemsAfterVote.removeAllViews();
        View rowViews = LayoutInflater.from(requireContext()).inflate(R.layout.poll_already_voted_headers, null, false);
        binding.contestViewLayout.contestViewLayout.contestItemsAfterVote.addView(rowViews);

        if (response.getData().get(0).getAttributes().hasQuestions()) {
            binding.contestViewLayout.enterToWin.setText(R.string.vote_to_win);
            binding.contestViewLayout.contestViewLayout.contestPrizeNew.setText(response.getData().get(0).getAttributes().getPrize());
            binding.contestViewLayout.contestViewLayout.contestTitleView.setText(response.getData().get(0).getRelations().getPoll().getData().getAttributes().getTitle());
            if (descContest != null && !descContest.isEmpty()) {
                binding.contestViewLayout.contestViewLayout.contestSubTitleView.setVisibility(View.VISIBLE);
            }

            if (imageUrlContest != null && !imageUrlContest.isEmpty()) {
                binding.contestViewLayout.contestViewLayout.contestImage.setVisibility(View.VISIBLE);
            }

            for (Datum_ datum : response.getData().get(0).getRelations().getPoll().getData().getRelations().getAnswers().getData()) {
                int a = calcPercentage(datum, response.getMeta().getAnswers(), totalVotes);

                View showPeopleView = createPollAnsweredView(a, datum.getAttributes().getTitle());
                if (myAnswerId == datum.getId()) {
                    showPeopleView.findViewById(R.id.percentage_dark).setBackgroundColor(ContextCompat.getColor(showPeopleView.getContext(), R.color.contest_already_answered_mine));
                }
                binding.contestViewLayout.contestViewLayout.contestItemsAfterVote.addView(showPeopleView);
            }
            checkContestsAnswer = true;
            binding.contestViewLayout.contestViewLayout.contestItemsAfterVote.setVisibility(View.VISIBLE);
        }else {
            contestEntered=true;
            setGoodLuckContest();
        }
    }

    /**
     * Replaces the entry controls with the good-luck and contact text, and offers the close
     * button.
     */
    private void setGoodLuckContest() {

        binding.contestViewLayout.enterToWin.setVisibility(View.GONE);
        binding.contestViewLayout.contestPrize.setVisibility(View.GONE);
        binding.contestViewLayout.enterToWinLlTwo.setVisibility(View.GONE);
        binding.contestViewLayout.rulesButton.setVisibility(View.GONE);
        binding.contestViewLayout.contestImageWithoutQuestion.setVisibility(View.GONE);
        binding.contestViewLayout.contestSubTitleViewWithoutQuestion.setVisibility(View.GONE);
        binding.contestViewLayout.contestTitleViewWithoutQuestion.setVisibility(View.GONE);
        binding.contestViewLayout.goodLuckText.setVisibility(View.VISIBLE);
        binding.contestViewLayout.contestContactText.setVisibility(View.VISIBLE);
        binding.contestViewLayout.enterContestButton.setVisibility(View.GONE);
        setContestCloseButton();
    }

    // Remembers the current contest as closed and hides the contest view
    private void closeContest() {
        // Copied for the same reason as in closePoll, because the stored set must not be changed
        // in place.
        Set<String> closedContests = new HashSet<>(PreferencesManager.getSharedPreferences(requireContext()).getStringSet("com.radiofx.CLOSED_CONTESTS", new HashSet<>()));
        closedContests.add(String.valueOf(mContestInfo.getData().get(0).getId()));
        PreferencesManager.getSharedPreferences(requireContext()).edit().putStringSet("com.radiofx.CLOSED_CONTESTS", closedContests).apply();

        binding.contestViewLayout.contestView.setVisibility(View.GONE);
    }

    /**
     * Clears the answer buttons before rebuilding them, so repeated updates do not duplicate rows.
     * Each button carries its Datum_ as its tag. Logged-in users vote by tapping, logged-out users
     * are asked to sign in.
     */
    private void setupPollInfoNotVoted(Datum pollInfo, boolean isUserLoggedIn) {
        binding.pollViewLayout.newPollsView.pollItemsAfterVote.setVisibility(View.GONE);
        binding.pollViewLayout.newPollsView.pollItemsPreVote.removeAllViews();
        binding.pollViewLayout.pollQuestion.setText(pollInfo.getAttributes().getTitle());
        binding.pollViewLayout.newPollsView.pollTitleView.setText(pollInfo.getAttributes().getTitle());

        AttributesPolls attributesPolls = Optional.of(pollInfo)
                .map(Datum::getAttributes)
                .orElse(null);

        imageUrlPolls = Optional.ofNullable(attributesPolls)
                .map(AttributesPolls::getImage)
                .map(String::trim)
                .orElse(null);

        if (imageUrlPolls != null && !imageUrlPolls.isEmpty()) {
            setImageSize(binding.pollViewLayout.newPollsView.pollImage, imageUrlPolls);
        } else {
            binding.pollViewLayout.newPollsView.pollImage.setVisibility(View.GONE);
        }

        descPolls = Optional.ofNullable(attributesPolls)
                .map(AttributesPolls::getDescription)
                .orElse(null);

        if (descPolls != null && !descPolls.isEmpty()) {
            setHtmlText(binding.pollViewLayout.newPollsView.pollSubTitleView, descPolls);
        } else {
            binding.pollViewLayout.newPollsView.pollSubTitleView.setVisibility(View.GONE);
        }

        Optional.ofNullable(attributesPolls)
                .map(AttributesPolls::getTitle)
                .filter(title -> !title.isEmpty())
                .ifPresentOrElse(
                        title -> binding.pollViewLayout.newPollsView.pollTitleView.setText(title),
                        () -> binding.pollViewLayout.newPollsView.pollTitleView.setVisibility(View.GONE)
                );

        if (pollInfo.getRelations().getAnswers() != null) {
            List<Datum_> pollInfoData = pollInfo.getRelations().getAnswers().getData();
            for (Datum_ answer : pollInfoData) {
                TextView answerView = new TextView(requireContext());
                answerView.setBackground(ContextCompat.getDrawable(answerView.getContext(), R.drawable.poll_item_background));
                answerView.setText(answer.getAttributes().getTitle());
                answerView.setTextColor(ContextCompat.getColor(answerView.getContext(), R.color.fx_blue));
                answerView.setAllCaps(false);
                answerView.setGravity(Gravity.CENTER);
                answerView.setTag(answer);
                answerView.setOnClickListener(isUserLoggedIn ? pollItemClick() : pollItemLoggedOutClick());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.poll_info_bottom_margin);
                answerView.setLayoutParams(params);
                binding.pollViewLayout.newPollsView.pollItemsPreVote.addView(answerView);
            }
        }

        binding.pollViewLayout.newPollsView.pollItemsPreVote.setVisibility(View.VISIBLE);
    }

    /**
     * Contests with questions get one answer button each, built like the poll ones. Question-free
     * contests tag the entry button with the contest Datum and leave it hidden until the card
     * expands.
     */
    private void setupContestInfoNotVoted(Datum contestInfo, boolean isUserLoggedIn) {
        binding.contestViewLayout.contestViewLayout.contestItemsAfterVote.setVisibility(View.GONE);
        binding.contestViewLayout.contestViewLayout.contestItemsPreVote.removeAllViews();
        binding.contestViewLayout.contestPrize.setText(contestInfo.getAttributes().getPrize());
        binding.contestViewLayout.contestViewLayout.contestPrizeNew.setText(contestInfo.getAttributes().getPrize());

        if (contestInfo.getAttributes().hasQuestions()) {
            binding.contestViewLayout.enterToWin.setText(R.string.vote_to_win);
            binding.contestViewLayout.contestViewLayout.contestTitleView.setText(contestInfo.getRelations().getPoll().getData().getAttributes().getTitle());

            if (descContest != null && !descContest.isEmpty()) {
                binding.contestViewLayout.contestViewLayout.contestSubTitleView.setVisibility(View.VISIBLE);
            }

            if (imageUrlContest != null && !imageUrlContest.isEmpty()) {
                binding.contestViewLayout.contestViewLayout.contestImage.setVisibility(View.VISIBLE);

            }

            List<Datum_> contestInfoData = contestInfo.getRelations().getPoll().getData().getRelations().getAnswers().getData();
            for (Datum_ answer : contestInfoData) {
                TextView answerView = new TextView(requireContext());
                answerView.setBackground(ContextCompat.getDrawable(answerView.getContext(), R.drawable.contest_item_background));
                answerView.setText(answer.getAttributes().getTitle());
                answerView.setGravity(Gravity.CENTER);
                answerView.setTextColor(ContextCompat.getColor(answerView.getContext(), R.color.contest));
                answerView.setAllCaps(false);
                answerView.setTag(answer);
                answerView.setOnClickListener(isUserLoggedIn ? contestItemClick(contestInfo.getAttributes().hasQuestions()) : pollItemLoggedOutClick());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.poll_info_bottom_margin);
                answerView.setLayoutParams(params);
                binding.contestViewLayout.contestViewLayout.contestItemsPreVote.addView(answerView);
            }
        } else {
            binding.contestViewLayout.enterContestButton.setTag(contestInfo);
            binding.contestViewLayout.enterContestButton.setOnClickListener(isUserLoggedIn ? contestItemClick(contestInfo.getAttributes().hasQuestions()) : pollItemLoggedOutClick());
            binding.contestViewLayout.enterContestButton.setVisibility(View.GONE);
        }

        binding.contestViewLayout.contestViewLayout.contestItemsPreVote.setVisibility(View.VISIBLE);
    }

    // Loads the image and caps its height at 100dp
    private void setImageSize(final AppCompatImageView contestImage, String url) {
        // Example: 100 dp at density 2.5 is 250 px. Both listener methods return false, so Glide
        // still puts the image or the error drawable into the view.
        final int maxHeightPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 100, requireContext().getResources().getDisplayMetrics());

        Glide.with(requireContext())
                .load(url.trim())
                .placeholder(R.drawable.demo_image)
                .error(R.drawable.demo_image)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        int imageHeight = resource.getIntrinsicHeight();
                        ViewGroup.LayoutParams layoutParams = contestImage.getLayoutParams();

                        if (imageHeight > maxHeightPx) {
                            layoutParams.height = maxHeightPx;
                        } else {
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }

                        contestImage.setLayoutParams(layoutParams);
                        return false;
                    }

                })
                .into(contestImage);
    }

    /**
     * After layout, text taller than maxHeightDp is capped at that height and made scrollable;
     * shorter text wraps with scrolling removed. Example: 80 dp at density 3 is 240 px, so a 300
     * px description becomes a 240 px scrolling box.
     */
    public void setTextWithMaxHeightAndScroll(TextView textView, int maxHeightDp) {
        int maxHeightPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, maxHeightDp, textView.getResources().getDisplayMetrics());

        textView.post(() -> {
            int textViewHeight = textView.getHeight();
            ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();

            if (textViewHeight > maxHeightPx) {
                layoutParams.height = maxHeightPx;
                textView.setLayoutParams(layoutParams);
                textView.setMovementMethod(new ScrollingMovementMethod());
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                textView.setLayoutParams(layoutParams);
                textView.setMovementMethod(null);
            }
            textView.requestLayout();
        });
    }

    /**
     * Legacy mode separates block elements such as paragraphs with blank lines.
     */
    private void setHtmlText(TextView textView, String htmlText) {
        textView.setText(HtmlCompat.fromHtml(htmlText, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    /**
     * For a logged-in user, a socket error logs out locally and on the server, resets the shared
     * socket and API state, and restarts the activity. The intent is read before finish, so the
     * restart uses the same intent.
     */
    @Override
    public void onSocketError(Object[] args) {
        mHandler.post(() -> {
            if (isUserLoggedIn && isAdded()) {
                realmManager.logout();
                AnalyticsHelper.trackUserLogOut(requireContext());

                ((NowPlayingPresenter) getPresenter()).logout(requireContext(), mJWTToken);

                Utils.setSocketAndOtherApiCallNull();
                Intent intent = requireActivity().getIntent();
                requireActivity().finish();
                startActivity(intent);
            }
        });
    }

    /**
     * Chat callbacks that this screen does not use are left empty.
     */
    @Override
    public void onDJPostLoaded(ApiResponseLastPinMessage apiResponseLastPinMessage) {

    }

    @Override
    public void onMessagesFetched(ApiResponseMessages apiResponseMessages) {

    }

    @Override
    public void onNewMessagesFetched(ApiResponseMessages apiResponseMessages) {

    }

    @Override
    public void onSocketError(String errorMessage) {

    }

    @Override
    public void onSocketDisconnect() {

    }

    @Override
    public void onResetChat() {

    }

    @Override
    public void onFailedToSendMessage() {

    }

    @Override
    public int getTitle() {
        return 0;
    }

    /**
     * Saves incoming chat messages to Realm for the station chat. A message with media is saved
     * only when the current user sent it; text messages are saved from anyone. The saves run on
     * the UI thread.
     */
    @Override
    public void onNewMessageReceived(Message message, boolean showNotification) {
        if (!Utils.isChatApiImplemented) return;
        if (message.getType().equals("message") && isAdded()) {

            if (message.getAttributes().getMedia() != null && !message.getAttributes().getMedia().isEmpty()) {
                if (mUserData != null) {
                    String id = mUserData.getId();
                    if (id != null) {
                        if (message.getAttributes().getUser().getId().equals(id)) {
                            requireActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    realmManager.saveSingleMessage(message, mStation.getAttributes().getStationChatId());
                                }
                            });
                        }
                    }
                }
            } else {
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        realmManager.saveSingleMessage(message, mStation.getAttributes().getStationChatId());
                    }
                });
            }
        }
    }

    public void openTheOxApp(Context context) {
    }

    // Opens the profile in the TikTok app, falling back to the web view
    private void openTikTokProfile(String profileHandle) {
        String tiktokAppUrl = "tiktok://@" + profileHandle;
        String tiktokWebUrl = "https://www.tiktok.com/@" + profileHandle;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tiktokAppUrl));
            // Restricting the intent to the app's package makes a missing app throw, which opens
            // the web profile in the in-app view instead.
            intent.setPackage("com.zhiliaoapp.musically");
            requireContext().startActivity(intent);
        } catch (Exception e) {
            NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", tiktokWebUrl, mStation);
        }
    }

    /**
     * Turns milliseconds into mm:ss; 65000 gives "01:05". Minutes are not capped, so an hour shows
     * as 60:00.
     */
    private String formatTime(int milliseconds) {
        int seconds = milliseconds / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Both choices open the sign-up or sign-in screen and finish this activity.
     */
    private void showAuthDialog() {
        PopupUtils.showChatAuthDialog(requireContext(), new PopupUtils.ChatAuthDialogActionListener() {
            @Override
            public void onSignUpClicked() {
                NavigationManager.getInstance().sendToSignUp(requireActivity());
                requireActivity().finish();
            }

            @Override
            public void onSignInClicked() {
                NavigationManager.getInstance().sendToSignIn(requireActivity(), "null");
                requireActivity().finish();
            }
        });
    }

    @Override
    public void onEventErrorReceived(AdManager adManager, AdData adData, Error error) {
        // An ad error toggles the radio.
        playOrPauseRadio();
    }

    /**
     * Matches event types by their text. On completion it clears the ad flags and listener, resets
     * the ad state and toggles the radio. When an ad is ready it marks the ad as running in the
     * "play" state, enables the button and shows the pause icon.
     */
    @Override
    public void onEventReceived(AdManager adManager, AdEvent adEvent) {
        if (adEvent.getType().toString().contains("AllAdsCompleted")) {
            AdsWizAudioAds.isAdwizzContinue = false;
            AdsWizAudioAds.isAdwizz = false;
            if (AdsWizAudioAds.adManager != null) {
                AdsWizAudioAds.adManager.removeAdManagerListener();
            }
            AdsWizAudioAds.isPlayPauseAdd = "";
            playOrPauseRadio();
        } else if (adEvent.getType().toString().contains("ReadyForPlay")) {
            AdsWizAudioAds.isAdwizzContinue = true;
            AdsWizAudioAds.isPlayPauseAdd = "play";
            enablePlayPauseButton();
            binding.playPauseButton.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.pause));
        }
    }
}
