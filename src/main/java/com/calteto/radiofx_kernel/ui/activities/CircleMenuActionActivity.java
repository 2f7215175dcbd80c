/*
 * Shows one station screen picked by the launching intent's action. handleArgs loads the station
 * from Realm, and showFragment puts the matching fragment into the container. A radio bar above
 * the container drives live playback through the base class or, while an audio ad runs, through
 * the ad manager. For the chat action it also renders poll and contest cards: presenter and
 * realtime callbacks fill pollInfo, contestInfo, myAnswer and pollId, and redraws go through the
 * setUp and setup methods below. Dismissed poll and contest ids persist in preference string sets,
 * and the static height sums the space the overlays take.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.ad.core.adBaseManager.AdData;
import com.ad.core.adBaseManager.AdEvent;
import com.ad.core.adManager.AdManager;
import com.ad.core.adManager.AdManagerListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.ActivityCircleMenuActionBinding;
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
import com.calteto.radiofx_kernel.model.PinMessageResponse;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateData;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.model.apiResponseMessage.ApiResponseLastPinMessage;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastEpisode;
import com.calteto.radiofx_kernel.model.apipodcast.TempDataHolder;
import com.calteto.radiofx_kernel.rest.RequestStreamReportMessages;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.adapters.events.EventWrapper;
import com.calteto.radiofx_kernel.ui.callbacks.PlayPause;
import com.calteto.radiofx_kernel.ui.fragments.ChatFragment;
import com.calteto.radiofx_kernel.ui.fragments.LinkFragment;
import com.calteto.radiofx_kernel.ui.fragments.PodcastListFragment;
import com.calteto.radiofx_kernel.ui.fragments.SocialMediaFragment;
import com.calteto.radiofx_kernel.ui.fragments.StationInfoFragment;
import com.calteto.radiofx_kernel.ui.fragments.UserListFragment;
import com.calteto.radiofx_kernel.ui.fragments.WeekFragment;
import com.calteto.radiofx_kernel.ui.fragments.event.EventDetailFragment;
import com.calteto.radiofx_kernel.ui.fragments.event.EventReminder;
import com.calteto.radiofx_kernel.ui.fragments.event.EventsFragment;
import com.calteto.radiofx_kernel.ui.fragments.event.ShowsFollowingFragment;
import com.calteto.radiofx_kernel.ui.fragments.tabs.TabsFragment;
import com.calteto.radiofx_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.radiofx_kernel.ui.views.NowPlayingView;
import com.calteto.radiofx_kernel.utils.AdsWizAudioAds;
import com.calteto.radiofx_kernel.utils.AlarmHelper;
import com.calteto.radiofx_kernel.utils.AnalyticsHelper;
import com.calteto.radiofx_kernel.utils.TextDrawable;
import com.calteto.radiofx_kernel.utils.Utils;

import io.realm.RealmList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.inject.Inject;

public class CircleMenuActionActivity extends RadioInteractorActivity<NowPlayingPresenter, ActivityCircleMenuActionBinding> implements EventsFragment.EventsFragmentInteractionListener, NowPlayingView, ShowsFollowingFragment.FollowingEventsFragmentInteractionListener, EventDetailFragment.OnFragmentInteractionListener, WeekFragment.OnFragmentInteractionListener, ChatFragment.OnFragmentInteractionListener, PlayPause, AdManagerListener {
    /**
     * Intent actions that select the screen; showFragment switches on the exact string, so an
     * action outside this list leaves the container empty.
     */
    public final static String ACTION_COUNTRY = "com.calteto.radiofx_kernel.ACTION_COUNTRY";
    public final static String ACTION_GLOBE = "com.calteto.radiofx_kernel.ACTION_GLOBE";
    public final static String ACTION_SPORT = "com.calteto.radiofx_kernel.ACTION_SPORT";
    public final static String ACTION_HOT102 = "com.calteto.radiofx_kernel.ACTION_HOT102";
    public final static String ACTION_BOB = "com.calteto.radiofx_kernel.ACTION_BOB";
    public final static String ACTION_JET = "com.calteto.radiofx_kernel.ACTION_JET";
    public final static String ACTION_INSTAGRAM = "com.calteto.radiofx_kernel.ACTION_INSTAGRAM";
    public final static String ACTION_FACEBOOK = "com.calteto.radiofx_kernel.ACTION_FACEBOOK";
    public final static String ACTION_LINKDIN = "com.calteto.radiofx_kernel.ACTION_LINKDIN";
    public final static String ACTION_CHAT = "com.calteto.radiofx_kernel.ACTION_CHAT";
    public final static String ACTION_KGWA = "com.calteto.radiofx_kernel.ACTION_KGWA";
    public final static String ACTION_LINK = "com.calteto.radiofx_kernel.ACTION_LINK";
    public final static String ACTION_DONATION = "com.calteto.radiofx_kernel.ACTION_DONATION";
    public static final String ACTION_TWITTER = "com.calteto.radiofx_kernel.ACTION_TWITTER";
    public final static String ACTION_SHOW_INFO = "com.calteto.radiofx_kernel.ACTION_SHOW_INFO";
    public final static String ACTION_SHOW_RULES = "com.calteto.radiofx_kernel.ACTION_SHOW_RULES";
    public final static String ACTION_SHOW_CALENDAR = "com.calteto.radiofx_kernel.ACTION_SHOW_CALENDAR";
    public final static String ACTION_FAV_SCREEN = "com.calteto.radiofx_kernel.ACTION_FAV_SCREEN";
    public final static String ACTION_FOLLOW_SCREEN = "com.calteto.radiofx_kernel.ACTION_FOLLOW_SCREEN";
    public final static String ACTION_PODCAST = "com.calteto.radiofx_kernel.ACTION_PODCAST";
    public final static String ACTION_PODCAST_LINK = "com.calteto.radiofx_kernel.ACTION_PODCAST_LINK";
    public final static String ACTION_STREAM = "com.calteto.radiofx_kernel.ACTION_STREAM";
    /**
     * Shared-preference keys holding string sets of poll and contest ids the user dismissed with
     * the close button; the setUp methods skip any id found in these sets.
     */
    public final static String CLOSED_POLLS = "com.radiofx.CLOSE_POLLS";
    public final static String CLOSED_CONTESTS = "com.radiofx.CLOSED_CONTESTS";
    /**
     * Sentinel returned by userAlreadyVoted when no answer is flagged as the user's; ids are
     * compared against it, so an answer id of 0 reads as not voted.
     */
    private static final int NO_VOTED = 0;
    private static final String TAG = CircleMenuActionActivity.class.getCanonicalName();
    private static final String ARG_STATION = "com.calteto.radiofx_kernel.ARG_STATION";
    private static final String POLL_ID = "POLL_ID";
    private static final String ARG_LINK = "com.calteto.radiofx_kernel.ARG_LINK";
    /**
     * Registered as a field initializer so it exists before the activity starts, which AndroidX
     * requires of registerForActivityResult. Both outcomes end in a stream report; only the
     * granted path includes the mobile network type.
     */
    private final ActivityResultLauncher<String> phoneStatePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    onPhonePermissionGranted();
                } else {
                    onPhonePermissionDenied();
                }
            });
    /**
     * Filled by requestPhonePermission and the permission callbacks, then sent in the stream
     * report. The brand stays empty for cellular reports when the permission is denied.
     */
    String networkType = "";
    String networkBrand = "";
    private UsersMetadata station;
    private String action;
    private RealmManager realmManager;
    private String link;
    /**
     * Latest contest payload; callbacks read and modify its first data item in place, so it also
     * serves as the in-memory copy written back to Realm under the key contestList.
     */
    private APIResponsePollInfo contestInfo;
    /**
     * The user's answers as last delivered to setUpLoggedInUser or setUpContestLoggedInUser.
     * Update callbacks use it to decide whether to draw vote buttons or result bars.
     */
    private APIResponseGetMyAnswer myAnswer;
    /**
     * Latest poll payload; like contestInfo, update callbacks replace or edit its first data item
     * and save it under the key PollList.
     */
    private APIResponsePollInfo pollInfo;
    /**
     * Contest description and image URL cached by showContestView, and poll equivalents cached by
     * the poll builders. Expand handlers read them to decide whether the subtitle and image views
     * become visible.
     */
    private String descContest;
    private String imageUrlContest;
    private String descPolls;
    private String imageUrlPolls;
    /**
     * Set once result bars have been built; expanding a card then shows the close button instead
     * of the up arrow.
     */
    private boolean checkPollsAnswer = false;
    private boolean checkContestsAnswer = false;
    /**
     * True when this instance was opened to show contest rules; handlePolls then skips loading
     * cached contest data.
     */
    private boolean isRules = false;
    private String description;
    @Inject
    GlobalAppToggle mGlobalAppToggle;
    ConnectivityManager cm;
    private Handler handler;
    private String pollId;
    private static final String ARG_FROM_ICON_CLICK = "com.calteto.radiofx_kernel.ARG_FROM_ICON_CLICK";
    /**
     * Counts playback errors for this instance; onPlaybackError retries live playback until it
     * reaches 3, sends one stream report at that point, then resumes retrying.
     */
    private int playerFailerCount = 0;
    /**
     * Pixel heights subtracted from the shared height when the pinned message (height1), poll card
     * (height3) or contest card (height2) is dismissed. height2 is measured in showContestView.
     */
    public int height1;
    public int height3;
    public int height2;
    /**
     * Static, so it outlives any one instance; it starts at 20, grows by the measured contest
     * height and is reset to 0 by cancelClick and onDestroy.
     */
    public static int height = 20;
    /**
     * Set by setUpPinMessage; expand handlers hide the pinned bar only when this is true and
     * restore it on collapse.
     */
    private boolean isPinnedMessageVisible = false;
    /**
     * Set by noActiveContest so collapsing the poll card does not try to rebuild a contest card
     * from a null contestInfo.
     */
    private boolean noActiveContest = false;
    /**
     * The running zoom animation; a new zoom or a zoom-out cancels it first so two animator sets
     * never move the same view.
     */
    private Animator mCurrentAnimator;
    private int mShortAnimationDuration;
    /**
     * Scratch state for onPodcastFinish, reloaded from TempDataHolder on every call.
     */
    List<PodcastEpisode> episodes;
    int podcastPosition;
    PodcastEpisode currentEpisode;

    /**
     * Builds the intent for most screens; handleArgs finishes the activity if the action is empty
     * or the station id does not resolve to a stored station.
     */
    public static Intent getCallingIntent(Context context, String action, String stationId) {
        Intent i = new Intent(context, CircleMenuActionActivity.class);
        i.setAction(action);
        i.putExtra(ARG_STATION, stationId);
        return i;
    }

    /**
     * Adds the link read by handleArgs and passed to LinkFragment for ACTION_LINK.
     */
    public static Intent getCallingIntentForWebView(Context context, String action, String link, String stationId) {
        Intent i = new Intent(context, CircleMenuActionActivity.class);
        i.setAction(action);
        i.putExtra(ARG_LINK, link);
        i.putExtra(ARG_STATION, stationId);
        return i;
    }

    /**
     * Adds a poll id that handleArgs copies into pollId before any poll data arrives.
     */
    public static Intent getCallingIntentWithPoll(Context context, String action, String stationId, String pollId) {
        Intent intent = getCallingIntent(context, action, stationId);
        intent.putExtra(POLL_ID, pollId);
        return intent;
    }

    /**
     * Adds a boolean extra marking a launch from an icon tap.
     */
    public static Intent getCallingIntentWithIconClick(Context context, String action, String stationId) {
        Intent intent = getCallingIntent(context, action, stationId);
        intent.putExtra(ARG_FROM_ICON_CLICK, true);
        return intent;
    }

    public CircleMenuActionActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DaggerCore.getComponent().inject(this);
        handleArgs();
        super.onCreate(savedInstanceState);
        // Created on the main thread, so posts to it run on the main looper; background callbacks
        // below use it to touch views safely.
        handler = new Handler();
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        setUpData();
        // Defers the fragment transaction to a later main-thread message, after onCreate has
        // finished and the click listeners are attached.
        handler.post(this::showFragment);
        onclickMethods();
    }


    private void onclickMethods() {
        // Attaches the radio bar and pinned-message buttons; the binding must already exist, so
        // this runs after super.onCreate.
        binding.layoutRadioInfo.playPausebutton.setOnClickListener(v -> playPauseClick());
        binding.layoutRadioInfo.cancel.setOnClickListener(v -> cancelClick());
        binding.fixedItemLayout.close.setOnClickListener(v -> closeClick());
    }

    @Override
    public ActivityCircleMenuActionBinding getViewBinding() {
        return ActivityCircleMenuActionBinding.inflate(getLayoutInflater());
    }

    private void handleArgs() {
        final Intent args = getIntent();
        if (args.hasExtra(ARG_STATION)) {
            // The RealmManager is only created when a station extra is present; later code such as
            // handlePolls and the reminder dialogs relies on it being set.
            realmManager = RealmManager.realmManager();
            final String stationId = args.getStringExtra(ARG_STATION);
            station = realmManager.getStationById(stationId);
            setStation(station);
        } else {
            Log.e(TAG, "No station provided");
        }

        if (args.hasExtra(POLL_ID)) {
            pollId = args.getStringExtra(POLL_ID);
        }
        if (args.hasExtra(ARG_LINK)) {
            link = args.getStringExtra(ARG_LINK);
        }
        action = args.getAction();
        // Compares against the rules action so a rules screen opened from the contest card does
        // not reload contest data.
        isRules = action != null && action.equals(ACTION_SHOW_RULES);
        // The rules text travels under the same string used as the rules action;
        // handleContestOnClick stores it there.
        description = args.getStringExtra(ACTION_SHOW_RULES);
        // Either an empty action or an unknown station id closes the screen.
        if (TextUtils.isEmpty(action) || station == null) {
            finish();
        }
    }

    private void setUpData() {
        // While an audio ad is still in progress, this activity becomes the ad listener and the
        // icon mirrors the ad state: "play" shows the pause icon because a tap would pause.
        // Otherwise live playback starts.
        if (AdsWizAudioAds.isAdwizzContinue) {
            AdsWizAudioAds.adManager.setListener(this);
            if (AdsWizAudioAds.isPlayPauseAdd.equals("play")) {
                binding.layoutRadioInfo.playPausebutton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause));
            } else if (AdsWizAudioAds.isPlayPauseAdd.equals("pause")) {
                binding.layoutRadioInfo.playPausebutton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play));
            }
        } else {
            /// start radio
            handler.post(() -> {
                // startRadio runs on a fresh single-thread executor so network and service work
                // stays off the main thread; the post delays it until after onCreate.
                Executors.newSingleThreadExecutor().execute(this::startRadio);
            });
        }

        // One specific package hides the play/pause button entirely.
        if (getApplicationContext().getPackageName().equals("com.radiofx.newscasters")) {
            binding.layoutRadioInfo.playPausebutton.setVisibility(View.GONE);
        }

        if (station != null) {
            binding.layoutRadioInfo.stationSchoolName.setText(station.getAttributes().getStationSchool());
            final StringBuilder builder = new StringBuilder();
            builder.append(station.getAttributes().getStationSchool()).append(" : ").append(station.getAttributes().getStationName());
            // Prefers the last known song line, shared statically across instances; otherwise
            // shows "school : station", for example "North High : FX Radio".
            if (Utils.songInfo != null && !Utils.songInfo.isEmpty()) {
                binding.layoutRadioInfo.stationSong.setText(Utils.songInfo);
            } else {
                binding.layoutRadioInfo.stationSong.setText(builder.toString());
            }
            // The station theme must be a colour string that Color.parseColor accepts, or this
            // throws IllegalArgumentException.
            final int stationColor = Color.parseColor(station.getAttributes().getStationTheme());
            binding.layoutRadioInfo.toolbar.setBackgroundColor(stationColor);
            binding.layoutRadioInfo.appBarLayout.setBackgroundColor(stationColor);
            // The status bar uses a darker shade of the same theme colour so it stands apart from
            // the toolbar.
            changeStatusBarColor(getDarkVariant(stationColor));
        }
        // Poll and contest cards exist only on the chat screen; every other action hides the poll
        // view.
        if (action != null && action.equalsIgnoreCase(ACTION_CHAT)) {
            handlePolls();
        } else {
            binding.pollViewLayout.pollView.setVisibility(View.GONE);
        }

    }

    /**
     * Maps the action to a fragment. An unknown action, or a podcast link with no podcast data,
     * leaves fragment null and nothing is shown.
     */
    private void showFragment() {
        if (station == null) {
            return;
        }
        if (action == null) {
            Log.e("ActionError", "Action is null, cannot open fragment");
            return;
        }
        Fragment fragment = null;
        switch (action) {
            case ACTION_CHAT:
                // Most actions pass the station id; the social-media variants also pass the action
                // so one fragment class can serve every link type.
                fragment = ChatFragment.newInstance(station.getId());
                break;

            case ACTION_COUNTRY:
                fragment = SocialMediaFragment.newInstance(station.getId(), ACTION_COUNTRY);
                break;
            case ACTION_KGWA:
                fragment = SocialMediaFragment.newInstance(station.getId(), ACTION_KGWA);
                break;
            case ACTION_GLOBE:
                fragment = SocialMediaFragment.newInstance(station.getId(), ACTION_GLOBE);
                break;
            case ACTION_SPORT:
                fragment = SocialMediaFragment.newInstance(station.getId(), ACTION_SPORT);
                break;
            case ACTION_BOB:
                fragment = SocialMediaFragment.newInstance(station.getId(), ACTION_BOB);
                break;
            case ACTION_JET:
                fragment = SocialMediaFragment.newInstance(station.getId(), ACTION_JET);
                break;
            case ACTION_HOT102:
                fragment = SocialMediaFragment.newInstance(station.getId(), ACTION_HOT102);
                break;
            case ACTION_FACEBOOK:
                fragment = SocialMediaFragment.newInstance(station.getId(), ACTION_FACEBOOK);
                break;
            case ACTION_INSTAGRAM:
                fragment = SocialMediaFragment.newInstance(station.getId(), ACTION_INSTAGRAM);
                break;
            case ACTION_LINKDIN:
                fragment = SocialMediaFragment.newInstance(station.getId(), ACTION_LINKDIN);
                break;
            case ACTION_STREAM:
                fragment = SocialMediaFragment.newInstance(station.getId(), ACTION_STREAM);
                break;
            case ACTION_DONATION:
                fragment = SocialMediaFragment.newInstance(station.getId(), ACTION_DONATION);
                break;
            case ACTION_TWITTER:
                fragment = SocialMediaFragment.newInstance(station.getId(), ACTION_TWITTER);
                break;
            case ACTION_SHOW_INFO:
                fragment = StationInfoFragment.newInstance(station.getId());
                break;
            case ACTION_SHOW_RULES:
                // The rules screen is built from the description text read in handleArgs, not from
                // the station.
                fragment = StationInfoFragment.newRulesInstance(description);
                break;
            case ACTION_SHOW_CALENDAR:
                fragment = EventsFragment.newInstance(station.getId());
                break;
            case ACTION_FAV_SCREEN:
                fragment = UserListFragment.getInstanceTabsFragment(TabsFragment.StationType.FAVORITE_STATIONS);
                break;
            case ACTION_LINK:
                fragment = LinkFragment.newInstance(link);
                break;
            case ACTION_FOLLOW_SCREEN:
                fragment = ShowsFollowingFragment.newInstance();
                break;
            case ACTION_PODCAST:
                fragment = SocialMediaFragment.newInstance(station.getId(), ACTION_PODCAST);
                break;
            case ACTION_PODCAST_LINK:
                // Whether a podcast exists is checked differently by package name. For the three
                // listed names a stream is enough; otherwise the podcast list must be present. The
                // fragment itself is built from the podcast list, which may be absent.
                boolean isPodcastFound = false;
                if (getPackageName().equals("com.radiofx.gotohealth") || getPackageName().equals("com.radiofx.gotohealthdevb") || getPackageName().equals("com.radiofx.inflexionpoint")) {
                    if (station.getAttributes() != null && station.getAttributes().getStream() != null) {
                        isPodcastFound = true;
                    }
                } else {
                    if (station.getAttributes() != null && station.getAttributes().getPodcast() != null && station.getAttributes().getPodcast().getList() != null) {
                        isPodcastFound = true;
                    }
                }
                if (isPodcastFound) {
                    // For the stream-only packages the podcast list may still be absent, so null
                    // is passed rather than dereferencing it.
                    fragment = PodcastListFragment.newInstance(station.getId(), station.getAttributes().getPodcast() != null ? station.getAttributes().getPodcast().getList() : null);
                }
                break;
        }
        if (fragment != null) {
            // Stations with podcasts enabled reset the shared podcast holder before any new
            // screen, so an old episode list does not carry over.
            if (station.getAttributes().isEnablePodcast()) {
                TempDataHolder.getInstance().clearAll();
            }
            // Every fragment is added with the tag "chat"; closeClick looks up that tag and casts
            // it to ChatFragment.
            mFragmentManager.beginTransaction().replace(R.id.container, fragment, "chat").addToBackStack(null).commit();


        }
    }

    /**
     * Ignores the passed poll and asks the presenter for the poll named by the pollId field.
     */
    private void handlePolls(Datum poll) {
        getPresenter().getPollData(this, station, String.valueOf(pollId));
    }

    /**
     * Loads the contest payload cached in Realm under contestList and hands it to the presenter,
     * which calls back into the setUp methods; nothing happens when no cache exists.
     */
    private void handlePolls() {
        if (!isRules) {
            APIResponsePollInfo info = realmManager.getContestData("contestList");
            if (info != null) {
                getPresenter().setContestDataLocal(this, info);
            }
        }
    }

    @Override
    protected NowPlayingPresenter createPresenter() {
        return new NowPlayingPresenter();
    }

    @Override
    protected void onBindRadioService() {
        updateState();

    }

    /**
     * Moves playback one step toward the start of the episode list held by TempDataHolder: with
     * selected index 3, index 2 plays next. At index 0 or below there is nothing earlier, so
     * podcast play/pause is stored as false and nothing more plays. Nothing advances when the
     * selected episode is missing or has no audio URL.
     */
    @Override
    protected void onPodcastFinish(boolean isFinish) {
        episodes = TempDataHolder.getInstance().getCurrentEpisodeList();
        podcastPosition = TempDataHolder.getInstance().getSelectedEpisodeIndex();
        if (podcastPosition <= 0) {
            PreferencesManager.setPodcastPlayPause(CircleMenuActionActivity.this, false);
            return;
        }
        // Looks up the episode that just finished; the index was checked above to be at least 1.
        currentEpisode = episodes.get(podcastPosition);
        if (currentEpisode != null && currentEpisode.realmGet$audioUrl() != null) {
            // Clears the saved position of the finished episode so a later replay starts at the
            // beginning.
            PodcastProgressStore.saveMillis(CircleMenuActionActivity.this, currentEpisode.realmGet$audioUrl(), 0);
            podcastPosition--;
            currentEpisode = episodes.get(podcastPosition);
            if (currentEpisode != null && currentEpisode.realmGet$audioUrl() != null && !currentEpisode.realmGet$audioUrl().isEmpty()) {
                final String url = currentEpisode.realmGet$audioUrl();
                // The next episode resumes from its own saved position, 0 if it was never played.
                final long ms = PodcastProgressStore.getMillis(CircleMenuActionActivity.this, url);
                final String title = currentEpisode.realmGet$title() != null ? currentEpisode.realmGet$title() : "";
                final String subTitle = currentEpisode.realmGet$subtitle() != null ? currentEpisode.realmGet$subtitle() : "";
                // Shared song line, for example "Episode 12 : Interview", so a new instance of
                // this screen shows the episode in the radio bar.
                Utils.songInfo = title + " : " + subTitle;
                goToNextPodcast(url, ms, true);
            }
        }

    }

    @Override
    protected void onPlaybackStarted() {
        enablePlayPauseButton();
        // start playback
        getIcyMetadata();
        binding.layoutRadioInfo.playPausebutton.setImageResource(R.drawable.pause);
    }

    @Override
    protected void onPlaybackResume() {
        enablePlayPauseButton();
        binding.layoutRadioInfo.playPausebutton.setImageResource(R.drawable.pause);
    }

    @Override
    protected void onPlaybackPaused() {
        enablePlayPauseButton();
        binding.layoutRadioInfo.playPausebutton.setImageResource(R.drawable.play);
    }

    @Override
    protected void onPlaybackError() {
        // For three specific packages errors are not retried or reported; the button is left
        // untouched.
        if (getPackageName().equals("com.radiofx.gotohealth") || getPackageName().equals("com.radiofx.gotohealthdevb") || getPackageName().equals("com.radiofx.inflexionpoint"))
            return;

        // retry the live stream; after three failures report the stream problem instead
        try {
            // Trace: errors one to three take the else branch, count 0→1, 1→2, 2→3, each
            // scheduling goToLive in 10 s. The fourth sees 3, becomes 4 and sends the report.
            // Later errors retry again, so one report is sent per instance.
            if (playerFailerCount == 3) {
                playerFailerCount++;
                requestPhonePermission();
            } else {
                playerFailerCount++;
                Log.e("onPlaybackError", "onPlaybackError: " + playerFailerCount);
                // Uses a main-looper handler so goToLive runs on the UI thread ten seconds later,
                // giving the stream time to recover.
                new Handler(Looper.getMainLooper()).postDelayed(this::goToLive, 10 * 1000);
            }
        } catch (Exception ignored) {
        }

        // The button stays disabled and shows play until a playback callback reports that the
        // stream is running again.
        disablePlayPauseButton();
        binding.layoutRadioInfo.playPausebutton.setImageResource(R.drawable.play);
    }

    @Override
    protected void onSlowOrLowInternet() {
        PopupUtils.showNoNetworkError(CircleMenuActionActivity.this);
    }

    /**
     * Collects the network type and quality for the stream report. With no capabilities it reports
     * "N/A" at once. The Wi-Fi and cellular checks are independent, so a network reporting both
     * transports takes both paths.
     */
    private void requestPhonePermission() {
        cm = (ConnectivityManager) CircleMenuActionActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            networkType = "N/A";
        Network network = cm.getActiveNetwork();
        if (network == null)
            networkType = "N/A";
        NetworkCapabilities nwc = cm.getNetworkCapabilities(network);
        if (nwc == null) {
            networkType = "N/A";
            getPresenter().triggerStreamAlertApi(CircleMenuActionActivity.this, station.getAttributes().getAlias(), new RequestStreamReportMessages("Android " + Build.VERSION.RELEASE, Utils.getUserAgent(CircleMenuActionActivity.this), networkType, networkBrand));
            return;
        }
        if (nwc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            networkType = "Wi-Fi";
            networkBrand = Utils.getWifiQuality(cm, CircleMenuActionActivity.this);
            getPresenter().triggerStreamAlertApi(CircleMenuActionActivity.this, station.getAttributes().getAlias(), new RequestStreamReportMessages("Android " + Build.VERSION.RELEASE, Utils.getUserAgent(CircleMenuActionActivity.this), networkType, networkBrand));
        }
        if (nwc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            // Reading the mobile network type needs READ_PHONE_STATE; if it is not yet granted, a
            // dialog explains the stream problem and its button launches the permission request.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                onPhonePermissionGranted();
            } else {
                PopupUtils.showPermissionDialog(CircleMenuActionActivity.this, getString(R.string.stream_is_not_responding), (dialogInterface, i) -> phoneStatePermissionLauncher.launch(Manifest.permission.READ_PHONE_STATE));
            }
        }
    }

    private void onPhonePermissionDenied() {
        // Reports the cellular type without a brand, since the mobile network type cannot be read
        // without the permission.
        networkType = "Cellular";
        getPresenter().triggerStreamAlertApi(CircleMenuActionActivity.this, station.getAttributes().getAlias(), new RequestStreamReportMessages("Android " + Build.VERSION.RELEASE, Utils.getUserAgent(CircleMenuActionActivity.this), networkType, networkBrand));
    }

    private void onPhonePermissionGranted() {
        networkType = "Cellular";
        // With the permission granted, the brand slot carries the mobile network type from Utils.
        networkBrand = Utils.getMobileNetworkType(CircleMenuActionActivity.this);
        getPresenter().triggerStreamAlertApi(CircleMenuActionActivity.this, station.getAttributes().getAlias(), new RequestStreamReportMessages("Android " + Build.VERSION.RELEASE, Utils.getUserAgent(CircleMenuActionActivity.this), networkType, networkBrand));
    }


    private void enablePlayPauseButton() {
        binding.layoutRadioInfo.playPausebutton.setEnabled(true);
        // Alpha 1.0 against 0.6 in disablePlayPauseButton marks whether taps do anything.
        binding.layoutRadioInfo.playPausebutton.setAlpha(1.0f);
    }

    private void disablePlayPauseButton() {
        binding.layoutRadioInfo.playPausebutton.setEnabled(false);
        binding.layoutRadioInfo.playPausebutton.setAlpha(0.6f);
    }

    private void playPauseClick() {
        // While an ad plays, taps only pause or resume the ad and flip the shared state string;
        // the radio is not touched.
        if (AdsWizAudioAds.isAdwizzContinue) {
            if (AdsWizAudioAds.isPlayPauseAdd.equals("play")) {
                AdsWizAudioAds.adManager.pause();
                binding.layoutRadioInfo.playPausebutton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play));
                AdsWizAudioAds.isPlayPauseAdd = "pause";
            } else if (AdsWizAudioAds.isPlayPauseAdd.equals("pause")) {
                AdsWizAudioAds.adManager.resume();
                binding.layoutRadioInfo.playPausebutton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause));
                AdsWizAudioAds.isPlayPauseAdd = "play";
            }
            return;
        }

        // The icon changes immediately, before the service answers; the later playback callbacks
        // set the final icon.
        updatePlayPauseIconOptimistic();
        playOrPauseRadio(station);
    }

    private void updatePlayPauseIconOptimistic() {
        // A started or resumed stream is about to be paused, so the play icon shows; any other
        // state shows pause.
        final String playbackState = getCurrentPlaybackStatus();
        if (ACTION_PLAYBACK_STARTED.equals(playbackState) || ACTION_PLAYBACK_RESUME.equals(playbackState)) {
            binding.layoutRadioInfo.playPausebutton.setImageResource(R.drawable.play);
        } else {
            binding.layoutRadioInfo.playPausebutton.setImageResource(R.drawable.pause);
        }
    }

    public void cancelClick() {
        // A podcast list can consume the cancel tap, for example to leave an inner view; only when
        // it declines does the activity close.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof com.calteto.radiofx_kernel.ui.fragments.PodcastListFragment) {
            if (((com.calteto.radiofx_kernel.ui.fragments.PodcastListFragment) fragment).handleCancelClick()) {
                return;
            }
        }
        finish();
        // Resets the shared overlay height so the next instance starts from 0.
        CircleMenuActionActivity.height = 0;

    }

    private void closeClick() {
        // Hides the pinned message and gives its height back to the chat list by shrinking the
        // shared height and updating the chat margin.
        binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.GONE);
        CircleMenuActionActivity.height -= height1;
        // Expects the fragment tagged "chat" to be a ChatFragment, which holds when the screen was
        // opened with ACTION_CHAT.
        ChatFragment f = (ChatFragment) getSupportFragmentManager().findFragmentByTag("chat");
        f.updateMargin(CircleMenuActionActivity.height);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Static state outlives the instance, so it is cleared here as well as in cancelClick.
        CircleMenuActionActivity.height = 0;

    }

    @Override
    public void onDateSelected(GregorianCalendar date, int index) {
        // Forwards the picked date only when the calendar screen is the one in the container.
        Fragment fragment = mFragmentManager.findFragmentById(R.id.container);
        if (fragment instanceof EventsFragment) {
            ((EventsFragment) fragment).onDateSelected(date, index);
        }
    }

    @Override
    public void showEventDetails(EventWrapper wrapper, UsersMetadata station) {
        // Uses this activity's station, not the argument, to build the detail screen.
        mFragmentManager.beginTransaction().replace(R.id.container, EventDetailFragment.getInstance(wrapper, this.station)).addToBackStack(null).commit();
    }

    @Override
    public void showReminderDialog(EventWrapper wrapper, UsersMetadata station) {
        Event event = wrapper.getEvent();
        String title = event.getAttributes().getTitle();
        SimpleDateFormat f = new SimpleDateFormat("dd.MM hh:mm aa");
        f.setTimeZone(Calendar.getInstance().getTimeZone());
        String strDate = f.format(wrapper.getEventDate().getTime());
        PopupUtils.showReminderDialog(CircleMenuActionActivity.this, title, strDate, (int remindInAdvance, int repeat) -> {
            String stationId = wrapper.getEvent().getAttributes().getOwner();
            UsersMetadata station1 = realmManager.getStationById(stationId);
            // Choosing 0 minutes in advance, or an event whose owning station is not stored,
            // removes both the Realm reminder and the scheduled alarm.
            if (station1 == null || remindInAdvance == 0) {
                String eventId = String.valueOf(event.getId());
                realmManager.deleteEventReminder(eventId);
                AlarmHelper.deleteAlarm(CircleMenuActionActivity.this, eventId);
            } else {
                // Builds the reminder from the event's own calendar in the device time zone; a
                // nonzero repeat choice makes it repeating. The reminder is saved in Realm before
                // the alarm is set.
                GregorianCalendar c = wrapper.getEventDate();
                c.setTimeZone(Calendar.getInstance().getTimeZone());
                boolean shouldRepeat = repeat != 0;
                String stationName = station1.getAttributes().getStationName();
                String stationId2 = station1.getId();
                EventReminder reminder = new EventReminder.Builder().atTime(c) //
                        .inAdvance(remindInAdvance) //
                        .withEvent(event) //
                        .shouldRepeat(shouldRepeat) //
                        .forStation(stationName) //
                        .setStationId(stationId2) //
                        .build();
                realmManager.saveEventReminder(reminder);
                AlarmHelper.setAlarm(CircleMenuActionActivity.this, reminder);
            }
        });
    }

    @Override
    public void showReminderDialog(EventWrapper wrapper, UsersMetadata station, final ImageView imageView) {
        Event event = wrapper.getEvent();
        String title = event.getAttributes().getTitle();
        SimpleDateFormat f = new SimpleDateFormat("dd.MM hh:mm aa");
        f.setTimeZone(Calendar.getInstance().getTimeZone());
        String dateString = f.format(wrapper.getEventDate().getTime());
        boolean isCurrentEvent = false;
        EventReminder current = realmManager.getEventReminder(String.valueOf(event.getId()));
        if (current != null) {
            // A repeating reminder counts when its stored time is before this occurrence. A
            // one-off counts only when its actual time equals the event date;
            // GregorianCalendar.equals also requires the same calendar parameters, such as time
            // zone.
            if (current.isRepeating()) {
                GregorianCalendar c = new GregorianCalendar();
                c.setTimeInMillis(current.getTime());
                isCurrentEvent = c.before(wrapper.getEventDate());
            } else {
                GregorianCalendar c = new GregorianCalendar();
                c.setTimeInMillis(current.getActualTime());
                isCurrentEvent = c.equals(wrapper.getEventDate());
            }
        }
        if (isCurrentEvent) {
            String eventId = String.valueOf(event.getId());
            realmManager.deleteEventReminder(eventId);
            AlarmHelper.deleteAlarm(CircleMenuActionActivity.this, eventId);
            imageView.setImageResource(R.drawable.bell_passive);
            return;
        }

        PopupUtils.showReminderDialog(CircleMenuActionActivity.this, title, dateString, (int remindInAdvance, int repeat) -> {
            String stationId = wrapper.getEvent().getAttributes().getOwner();
            UsersMetadata station1 = realmManager.getStationById(stationId);
            if (station1 == null || remindInAdvance == 0) {
                String eventId = String.valueOf(event.getId());
                imageView.setImageResource(R.drawable.bell_passive);
                realmManager.deleteEventReminder(eventId);
                AlarmHelper.deleteAlarm(CircleMenuActionActivity.this, eventId);
            } else {
                GregorianCalendar c = wrapper.getEventDate();
                c.setTimeZone(Calendar.getInstance().getTimeZone());
                boolean shouldRepeat = repeat != 0;
                String stationName = station1.getAttributes().getStationName();
                String stationId2 = station1.getId();
                EventReminder reminder = new EventReminder.Builder().atTime(c) //
                        .inAdvance(remindInAdvance) //
                        .withEvent(event) //
                        .shouldRepeat(shouldRepeat) //
                        .forStation(stationName) //
                        .setStationId(stationId2) //
                        .build();
                realmManager.saveEventReminder(reminder);
                AlarmHelper.setAlarm(CircleMenuActionActivity.this, reminder);
                imageView.setImageResource(R.drawable.bell_active);
            }
        });
    }

    @Override
    public void showGenericError() {
        PopupUtils.showGenericError(CircleMenuActionActivity.this);
    }

    @Override
    public void showNoNetworkError() {
        PopupUtils.showNoNetworkError(CircleMenuActionActivity.this);
    }

    @Override
    public void showAuthDialog(boolean isFinishActivity, Context context) {
        PopupUtils.showChatAuthDialog(this, new PopupUtils.ChatAuthDialogActionListener() {
            @Override
            public void onSignUpClicked() {
                if (isFinishActivity)
                    PreferencesManager.setChatFragment(context, true);
                NavigationManager.getInstance().sendToSignUp(CircleMenuActionActivity.this);
                if (!isFinishActivity)
                    CircleMenuActionActivity.this.finish();
            }

            @Override
            public void onSignInClicked() {
                if (isFinishActivity)
                    PreferencesManager.setChatFragment(context, true);
                NavigationManager.getInstance().sendToSignIn(CircleMenuActionActivity.this, "null");
                if (!isFinishActivity)
                    CircleMenuActionActivity.this.finish();
            }
        });
    }

    @Override
    public void showToast(String message) {
        showShortMessage(message);
    }

    /**
     * Zooms an image from its thumbnail to full screen by animating the expanded container's
     * position and scale, then reverses when the container is tapped.
     */
    public void zoomImageFromThumb(final ImageView thumbView) {
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        final ImageView expandedImageView = (ImageView) findViewById(R.id.expanded_image);
        expandedImageView.setImageDrawable(thumbView.getDrawable());
        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        // Both rectangles are shifted by the root's offset so they share the root's coordinate
        // space, the space View.X and View.Y animate in.
        thumbView.getGlobalVisibleRect(startBounds);
        findViewById(R.id.activity_circle_menu_action).getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        float startScale;
        // Widens or heightens the start box to the final aspect ratio. Example: root 1080x1920,
        // thumb 200x200; 0.5625 is not above 1, so startScale = 200/1080 ≈ 0.185, startHeight ≈
        // 356 and deltaHeight ≈ 78, growing the box 77 px on top and bottom.
        if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= (int) deltaWidth;
            startBounds.right += (int) deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= (int) deltaHeight;
            startBounds.bottom += (int) deltaHeight;
        }

        // Hides the thumbnail so only the growing copy is seen.
        thumbView.setAlpha(0f);
        expandedImageView.setVisibility(View.VISIBLE);
        binding.expandedImageC.setVisibility(View.VISIBLE);

        // Pivots at the top-left corner, so scaling grows from the same point the X/Y animation
        // moves, and the box lines up with startBounds.
        expandedImageView.setPivotX(0f);
        expandedImageView.setPivotY(0f);
        binding.expandedImageC.setPivotX(0f);
        binding.expandedImageC.setPivotY(0f);

        // Construct and run the parallel animation of the four translation and
        // scale properties (X, Y, SCALE_X, and SCALE_Y).
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(binding.expandedImageC, View.X, startBounds.left, finalBounds.left)).with(ObjectAnimator.ofFloat(binding.expandedImageC, View.Y, startBounds.top, finalBounds.top)).with(ObjectAnimator.ofFloat(binding.expandedImageC, View.SCALE_X, startScale, 1f)).with(ObjectAnimator.ofFloat(binding.expandedImageC, View.SCALE_Y, startScale, 1f));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        // Clearing the field on end or cancel lets the next zoom know nothing is running.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set.start();
        mCurrentAnimator = set;

        // Upon clicking the zoomed-in image, it should zoom back down
        // to the original bounds and show the thumbnail instead of
        // the expanded image.
        final float startScaleFinal = startScale;
        // Tapping the expanded image animates back to the captured start bounds; on end or cancel
        // the thumbnail reappears and both expanded views are hidden.
        binding.expandedImageC.setOnClickListener(view -> {
            if (mCurrentAnimator != null) {
                mCurrentAnimator.cancel();
            }

            // Animate the four positioning/sizing properties in parallel,
            // back to their original values.
            AnimatorSet set1 = new AnimatorSet();
            set1.play(ObjectAnimator.ofFloat(binding.expandedImageC, View.X, startBounds.left)).with(ObjectAnimator.ofFloat(binding.expandedImageC, View.Y, startBounds.top)).with(ObjectAnimator.ofFloat(binding.expandedImageC, View.SCALE_X, startScaleFinal)).with(ObjectAnimator.ofFloat(binding.expandedImageC, View.SCALE_Y, startScaleFinal));
            set1.setDuration(mShortAnimationDuration);
            set1.setInterpolator(new DecelerateInterpolator());
            set1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    thumbView.setAlpha(1f);
                    expandedImageView.setVisibility(View.GONE);
                    binding.expandedImageC.setVisibility(View.GONE);
                    mCurrentAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    thumbView.setAlpha(1f);
                    expandedImageView.setVisibility(View.GONE);
                    binding.expandedImageC.setVisibility(View.GONE);
                    mCurrentAnimator = null;
                }
            });
            set1.start();
            mCurrentAnimator = set1;
        });
    }

    private void handlePollOnClick() {
        // Expanding the poll hides the pinned message and the contest card, and analytics records
        // whether the user sees vote buttons or results.
        binding.pollViewLayout.pollsHeading.setOnClickListener(v -> {
            binding.pollViewLayout.pollsHeading.setVisibility(View.GONE);
            binding.pollViewLayout.newPollsView.newPollLayout.setVisibility(View.VISIBLE);
            if (isPinnedMessageVisible)
                binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.GONE);
            binding.contestViewLayout.contestView.setVisibility(View.GONE);
            binding.pollViewLayout.newPollsView.answersContainer.setVisibility(View.VISIBLE);
            binding.pollViewLayout.newPollsView.crossImage.setVisibility(View.VISIBLE);
            // Reads the vote flag from pollInfo's meta answers, so pollInfo must have been set by
            // one of the setUp methods first.
            if (userAlreadyVoted(pollInfo.getMeta().getAnswers()) == NO_VOTED) {
                AnalyticsHelper.trackPollExpandVoting(CircleMenuActionActivity.this, station.getId());
            } else {
                AnalyticsHelper.trackPollExpandResults(CircleMenuActionActivity.this, station.getId());
            }
            // A poll already showing results gets the close button; otherwise the arrow flips up.
            if (checkPollsAnswer) {
                setPollCloseButton();
            } else {
                binding.pollViewLayout.pollExpand.setImageDrawable(ContextCompat.getDrawable(CircleMenuActionActivity.this, R.drawable.poll_arrow_up));
            }
            // Caps the poll description at 80 dp and lets it scroll when longer.
            setTextWithMaxHeightAndScroll(binding.pollViewLayout.newPollsView.pollSubTitleView, 80);

            // Resets the expanded layout to wrap its content half a second later, after the
            // visibility changes above have been laid out.
            handler.postDelayed(() -> {
                ViewGroup.LayoutParams params = binding.pollViewLayout.newPollsView.newPollLayout.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                binding.pollViewLayout.newPollsView.newPollLayout.setLayoutParams(params);
            }, 500);

        });
        // Collapsing the poll restores the contest card and pinned message that expansion hid, and
        // turns the arrow back down.
        binding.pollViewLayout.newPollsView.crossImage.setOnClickListener(v -> {
            binding.pollViewLayout.pollExpand.setClickable(false);
            ViewGroup.LayoutParams params = binding.pollViewLayout.pollView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            binding.pollViewLayout.pollView.setLayoutParams(params);
            binding.pollViewLayout.newPollsView.crossImage.setVisibility(View.GONE);
            binding.pollViewLayout.newPollsView.newPollLayout.setVisibility(View.GONE);
            binding.pollViewLayout.pollsHeading.setVisibility(View.VISIBLE);
            // The contest card is rebuilt only when a contest exists: logged-in users with a
            // question contest get their stored answers, other logged-in users get none, and
            // logged-out users only for a contest in state 1.
            if (!noActiveContest) {
                if (realmManager.isUserLoggedIn()) {
                    if (contestInfo.getData().get(0).getAttributes().hasQuestions()) {
                        setUpContestLoggedInUser(myAnswer, contestInfo, -1);
                    } else {
                        setUpContestLoggedInUser(null, contestInfo, -1);
                    }
                } else {
                    if (contestInfo.getData().get(0).getAttributes().getState() == 1)
                        setUpContestInfoLoggedOut(contestInfo);
                }
            }
            binding.pollViewLayout.pollView.setVisibility(View.VISIBLE);
            if (isPinnedMessageVisible)
                binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.VISIBLE);
            AnalyticsHelper.trackPollCollapse(CircleMenuActionActivity.this, station.getId());
            binding.pollViewLayout.pollExpand.setImageDrawable(ContextCompat.getDrawable(CircleMenuActionActivity.this, R.drawable.poll_arrow_down));
        });
    }

    private void handleContestOnClick() {
        // Both rules buttons open a new instance of this activity on the rules action, carrying
        // the station and the rules text from the first contest item.
        binding.contestViewLayout.rulesButton.setOnClickListener(v -> {
            Intent intent = new Intent(CircleMenuActionActivity.this, CircleMenuActionActivity.class);
            intent.setAction(ACTION_SHOW_RULES);
            intent.putExtra(ARG_STATION, station.getId());
            intent.setFlags(PendingIntent.FLAG_UPDATE_CURRENT);
            intent.putExtra(ACTION_SHOW_RULES, contestInfo.getData().get(0).getAttributes().getMeta().getRules());
            startActivity(intent);
        });
        binding.contestViewLayout.contestViewLayout.rulesButton.setOnClickListener(v -> {
            Intent intent = new Intent(CircleMenuActionActivity.this, CircleMenuActionActivity.class);
            intent.setAction(ACTION_SHOW_RULES);
            intent.putExtra(ARG_STATION, station.getId());
            intent.setFlags(PendingIntent.FLAG_UPDATE_CURRENT);
            intent.putExtra(ACTION_SHOW_RULES, contestInfo.getData().get(0).getAttributes().getMeta().getRules());
            startActivity(intent);
        });

        // Contests with questions expand and collapse on any tap of the card, using its tag. The
        // tag must be set before the first tap or toString throws; the close button's "close" tag
        // makes the next tap collapse.
        if (contestInfo.getData().get(0).getAttributes().hasQuestions()) {
            binding.contestViewLayout.contestView.setOnClickListener(v -> {
                if (v.getTag().toString().equalsIgnoreCase("arrow_up")) {
                    ViewGroup.LayoutParams params = binding.contestViewLayout.contestView.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    binding.contestViewLayout.contestView.setLayoutParams(params);
                    binding.pollViewLayout.pollView.setVisibility(View.GONE);
                    binding.contestViewLayout.headingContestLayout.setVisibility(View.GONE);
                    if (isPinnedMessageVisible)
                        binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.GONE);
                    // The image and title appear only when showContestView found a nonblank image
                    // URL or description.
                    if (imageUrlContest != null && !imageUrlContest.trim().isEmpty()) {
                        binding.contestViewLayout.contestViewLayout.contestImage.setVisibility(View.VISIBLE);
                    }
                    if (descContest != null && !descContest.trim().isEmpty()) {
                        binding.contestViewLayout.contestViewLayout.contestTitleView.setVisibility(View.VISIBLE);
                    }
                    v.setTag("arrow_down");
                    // After a vote the expanded card shows result bars and the close button;
                    // before a vote it shows the answer buttons.
                    if (checkContestsAnswer) {
                        setTextWithMaxHeightAndScroll(binding.contestViewLayout.contestSubTitleViewWithoutQuestion, 80);
                        binding.contestViewLayout.contestViewLayout.contestItemsAfterVote.setVisibility(View.VISIBLE);
                        binding.contestViewLayout.contestViewLayout.newContestLayout.setVisibility(View.VISIBLE);
                        binding.contestViewLayout.contestViewLayout.contestAnswersContainer.setVisibility(View.VISIBLE);
                        setContestCloseButton();
                        AnalyticsHelper.trackContestExpandVoting(CircleMenuActionActivity.this, station.getId());
                    } else {
                        binding.contestViewLayout.contestViewLayout.newContestLayout.setVisibility(View.VISIBLE);
                        setTextWithMaxHeightAndScroll(binding.contestViewLayout.contestViewLayout.contestSubTitleView, 80);
                        binding.contestViewLayout.contestViewLayout.contestAnswersContainer.setVisibility(View.VISIBLE);
                        binding.contestViewLayout.contestExpand.setImageDrawable(ContextCompat.getDrawable(CircleMenuActionActivity.this, R.drawable.poll_arrow_up));
                        AnalyticsHelper.trackContestExpandResults(CircleMenuActionActivity.this, station.getId());
                    }
                } else {
                    ViewGroup.LayoutParams params = binding.contestViewLayout.contestView.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    binding.contestViewLayout.contestView.setLayoutParams(params);
                    binding.pollViewLayout.pollView.setVisibility(View.VISIBLE);
                    if (isPinnedMessageVisible)
                        binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.VISIBLE);
                    binding.contestViewLayout.headingContestLayout.setVisibility(View.VISIBLE);
                    AnalyticsHelper.trackContestCollapse(CircleMenuActionActivity.this, station.getId());
                    binding.contestViewLayout.contestViewLayout.newContestLayout.setVisibility(View.GONE);
                    binding.contestViewLayout.contestViewLayout.contestAnswersContainer.setVisibility(View.GONE);
                    // The expand icon stops taking clicks once collapsed, so taps fall through to
                    // the card listener again.
                    binding.contestViewLayout.contestExpand.setClickable(false);
                    binding.contestViewLayout.contestExpand.setImageDrawable(ContextCompat.getDrawable(CircleMenuActionActivity.this, R.drawable.poll_arrow_down));
                    v.setTag("arrow_up");
                }
            });
        } else {
            // Entry-only contests collapse through the cross icon, returning to the compact prize
            // line and restoring the poll and pinned views.
            binding.contestViewLayout.crossImage.setOnClickListener(v -> {
                ViewGroup.LayoutParams params = binding.contestViewLayout.contestView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                binding.contestViewLayout.contestView.setLayoutParams(params);
                AnalyticsHelper.trackContestCollapse(CircleMenuActionActivity.this, station.getId());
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
                if (isPinnedMessageVisible)
                    binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.VISIBLE);
                binding.contestViewLayout.contestExpand.setImageDrawable(ContextCompat.getDrawable(CircleMenuActionActivity.this, R.drawable.poll_arrow_down));
                binding.contestViewLayout.contestView.setTag("arrow_up");
            });
            // In entry-only mode a tap toggles between the compact prize line and the full card
            // with the enter button. A "close" tag matches neither branch, so the tap does
            // nothing.
            binding.contestViewLayout.contestView.setOnClickListener(v -> {
                if (v.getTag().toString().equalsIgnoreCase("arrow_up")) {
                    // The layout is only reset to wrap its content when an image will show, since
                    // the image changes the card height.
                    if (imageUrlContest != null && !imageUrlContest.trim().isEmpty()) {
                        ViewGroup.LayoutParams params = binding.contestViewLayout.contestView.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        binding.contestViewLayout.contestView.setLayoutParams(params);
                    }
                    v.setTag("arrow_down");
                    binding.contestViewLayout.enterContestButton.setVisibility(View.VISIBLE);
                    if (imageUrlContest != null && !imageUrlContest.trim().isEmpty()) {
                        binding.contestViewLayout.contestImageWithoutQuestion.setVisibility(View.VISIBLE);
                    } else {
                        binding.contestViewLayout.contestImageWithoutQuestion.setVisibility(View.GONE);
                    }
                    setTextWithMaxHeightAndScroll(binding.contestViewLayout.contestSubTitleViewWithoutQuestion, 80);
                    binding.contestViewLayout.contestSubTitleViewWithoutQuestion.setVisibility(View.VISIBLE);
                    binding.contestViewLayout.contestTitleViewWithoutQuestion.setVisibility(View.VISIBLE);
                    binding.contestViewLayout.enterToWinLlTwo.setVisibility(View.VISIBLE);
                    binding.contestViewLayout.crossImage.setVisibility(View.VISIBLE);
                    binding.contestViewLayout.contestPrize.setVisibility(View.GONE);
                    binding.contestViewLayout.contestIcon.setVisibility(View.GONE);
                    binding.contestViewLayout.enterToWinLl.setVisibility(View.GONE);
                    binding.contestViewLayout.contestExpand.setVisibility(View.GONE);
                    binding.pollViewLayout.pollView.setVisibility(View.GONE);
                    if (isPinnedMessageVisible)
                        binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.GONE);
                    binding.contestViewLayout.contestExpand.setImageDrawable(ContextCompat.getDrawable(CircleMenuActionActivity.this, R.drawable.poll_arrow_up));
                    AnalyticsHelper.trackContestExpandResults(CircleMenuActionActivity.this, station.getId());

                } else if (v.getTag().toString().equalsIgnoreCase("arrow_down")) {
                    ViewGroup.LayoutParams params = binding.contestViewLayout.contestView.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    binding.contestViewLayout.contestView.setLayoutParams(params);
                    AnalyticsHelper.trackContestCollapse(CircleMenuActionActivity.this, station.getId());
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
                    if (isPinnedMessageVisible)
                        binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.VISIBLE);
                    binding.contestViewLayout.contestExpand.setImageDrawable(ContextCompat.getDrawable(CircleMenuActionActivity.this, R.drawable.poll_arrow_down));
                    v.setTag("arrow_up");
                }
            });
        }
    }

    private void setPollCloseButton() {
        // Switches the poll card into a dismissable state: the expand icon becomes a close button
        // wired to closePoll.
        binding.pollViewLayout.pollView.setTag("close");
        binding.pollViewLayout.newPollsView.answersContainer.setVisibility(View.VISIBLE);
        binding.pollViewLayout.pollExpand.setImageResource(R.drawable.ic_close_blue);
        binding.pollViewLayout.pollExpand.setVisibility(View.VISIBLE);
        binding.pollViewLayout.pollExpand.setClickable(true);
        binding.pollViewLayout.pollExpand.setOnClickListener(v -> closePoll());
    }

    private void closePoll() {
        SharedPreferences preferences = PreferencesManager.getSharedPreferences(this);
        // Copies the stored set before adding to it, since SharedPreferences forbids modifying the
        // set that getStringSet returns.
        Set<String> closedPolls = new HashSet<>(preferences.getStringSet(CLOSED_POLLS, new HashSet<>()));
        closedPolls.add(String.valueOf(pollInfo.getData().get(0).getId()));
        PreferencesManager.getSharedPreferences(this).edit().putStringSet(CLOSED_POLLS, closedPolls).apply();
        binding.pollViewLayout.pollView.setVisibility(View.GONE);
        // Frees the poll card's space from the shared overlay height.
        CircleMenuActionActivity.height -= height3;
    }

    /**
     * Builds one result row whose dark and light bars split the width by layout weight; 37% gives
     * weights 37 and 63.
     */
    private View createPollAnsweredView(int percentage, String answer) {
        View item = LayoutInflater.from(this).inflate(R.layout.poll_already_voted_layout, null, false);
        ((TextView) item.findViewById(R.id.item_title)).setText(answer);
        ((TextView) item.findViewById(R.id.percentage)).setText(percentage + "%");
        LinearLayout.LayoutParams darkParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, percentage);
        LinearLayout.LayoutParams lightParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 100 - percentage);
        item.findViewById(R.id.percentage_dark).setLayoutParams(darkParams);
        item.findViewById(R.id.percentage_light).setLayoutParams(lightParams);
        return item;
    }

    /**
     * Rounds the answer's share of all votes, for example 3 of 8 gives 37.5 and rounds to 38. Zero
     * total votes, or an answer absent from the list, gives 0; three equal answers round to 33
     * each, summing to 99.
     */
    private int calcPercentage(Datum_ answer, List<Answer> answers, double totalVotes) {
        if (totalVotes == 0)
            return 0;
        for (Answer currAnswer : answers) {
            if (currAnswer.getId() == answer.getId()) {
                return (int) Math.round((currAnswer.getVotesCount() / totalVotes) * 100);
            }
        }
        return 0;
    }

    /**
     * Returns the id of the first answer flagged as the user's, or NO_VOTED when none is.
     */
    private int userAlreadyVoted(List<Answer> answers) {
        for (Answer answer : answers) {
            if (answer.isUserAnswered()) {
                return answer.getId();
            }
        }
        return NO_VOTED;
    }

    public View.OnClickListener pollItemClick() {
        return (View view) -> {
            // The tag is the answer item set by setupPollInfoNotVoted; the presenter sends it with
            // the current poll and pollId.
            Datum_ datum = (Datum_) view.getTag();
            AnalyticsHelper.trackPollVote(CircleMenuActionActivity.this, station.getId());
            getPresenter().sendPollResponse(this, datum, pollInfo, pollId);
        };
    }

    public View.OnClickListener contestItemClick(boolean hasQuestion) {
        return (View view) -> {
            // Answer buttons carry an answer item, while the entry-only enter button carries the
            // whole contest item, which becomes an entry request. An answer item on a contest
            // without questions sends nothing, yet the vote is still tracked.
            if (view.getTag() instanceof Datum_) {
                Datum_ datum = (Datum_) view.getTag();
                if (hasQuestion)
                    getPresenter().sendPollResponse(this, datum, contestInfo, pollId);
            } else {
                Datum datum = (Datum) view.getTag();
                getPresenter().sendEnterPollContestResponse(this, datum, contestInfo, station, pollId);
            }
            AnalyticsHelper.trackContestVote(CircleMenuActionActivity.this, station.getId());
        };
    }

    private View.OnClickListener pollItemLoggedOutClick() {
        return (View view) -> {
            // Logged-out taps open the sign-in dialog with false, so the screen closes after the
            // user picks sign-up or sign-in.
            showAuthDialog(false, CircleMenuActionActivity.this);
        };
    }

    private void showPollView(APIResponsePollInfo pollInfo) {
        binding.pollViewLayout.pollView.setVisibility(View.VISIBLE);
        for (Datum data : pollInfo.getData()) {
            // Once any item has no contest id, the question text comes from the first item in the
            // list, whichever item matched.
            if (data.getAttributes().getContestId() == null) {
                binding.pollViewLayout.pollQuestion.setText(pollInfo.getData().get(0).getAttributes().getTitle());
                break;
            }
        }
        binding.pollViewLayout.pollExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_down));
    }

    private void showContestView(APIResponsePollInfo contestInfo) {
        // A contest without rules hides both rules buttons, collapsed and expanded.
        if (contestInfo.getData().get(0).getAttributes().getMeta().getRules() == null) {
            binding.contestViewLayout.rulesButton.setVisibility(View.GONE);
            binding.contestViewLayout.contestViewLayout.rulesButton.setVisibility(View.GONE);
        }

        binding.contestViewLayout.contestView.setVisibility(View.VISIBLE);
        // Measures the card after layout and keeps the shared height in step. Example: first
        // height 180 gives 20 + 180 = 200; a later call measuring 240 gives 200 − 180 + 240 = 260.
        // The listener removes itself, so each call counts one measurement.
        binding.contestViewLayout.contestView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (height2 == 0) {
                    height2 = binding.contestViewLayout.contestView.getHeight();
                    height += height2;
                } else {
                    height -= height2;
                    height2 = binding.contestViewLayout.contestView.getHeight();
                    height += height2;
                }
                Log.d("contestht", "two" + height2);

                // Clean up the listener to avoid memory leaks and multiple calls
                binding.contestViewLayout.contestView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }
        });

        // Null-safe read of the first item's description; a null payload or empty data list yields
        // null instead of throwing.
        descContest = Optional.ofNullable(contestInfo)
                .map(APIResponsePollInfo::getData)
                .filter(data -> !data.isEmpty())
                .map(data -> data.get(0))
                .map(Datum::getAttributes)
                .map(AttributesPolls::getDescription)
                .orElse(null);


        imageUrlContest = Optional.ofNullable(contestInfo)
                .map(APIResponsePollInfo::getData)
                .filter(data -> !data.isEmpty())
                .map(data -> data.get(0))
                .map(Datum::getAttributes)
                .map(AttributesPolls::getImage)
                .orElse(null);

        // An empty or null description hides the entry-only subtitle rather than showing blank
        // space.
        if (descContest != null && !descContest.isEmpty()) {
            setHtmlText(binding.contestViewLayout.contestSubTitleViewWithoutQuestion, descContest);
        } else {
            binding.contestViewLayout.contestSubTitleViewWithoutQuestion.setVisibility(View.GONE);
        }
        if (imageUrlContest != null && !imageUrlContest.trim().isEmpty()) {
            setImageSize(binding.contestViewLayout.contestImageWithoutQuestion, imageUrlContest.trim());
        } else {
            binding.contestViewLayout.contestImageWithoutQuestion.setVisibility(View.GONE);
        }
        // The prize text doubles as the compact line and the expanded title of entry-only
        // contests.
        binding.contestViewLayout.contestPrize.setText(contestInfo.getData().get(0).getAttributes().getPrize());
        binding.contestViewLayout.contestTitleViewWithoutQuestion.setText(contestInfo.getData().get(0).getAttributes().getPrize());
        binding.contestViewLayout.contestExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_down));
    }

    @Override
    public void setUpPollInfoLoggedOut(APIResponsePollInfo pollInfo) {
        SharedPreferences preferences = PreferencesManager.getSharedPreferences(this);
        Set<String> closedPolls = preferences.getStringSet(CLOSED_POLLS, new HashSet<>());
        if (!closedPolls.contains(String.valueOf(pollInfo.getData().get(0).getId()))) {
            this.pollInfo = pollInfo;
            Datum poll = null;
            // No break, so the last item without a contest id wins.
            for (Datum datum : pollInfo.getData()) {
                if (datum.getAttributes().getContestId() == null) {
                    poll = datum;
                }
            }
            if (poll != null) {
                showPollView(pollInfo);
                setupPollInfoNotVoted(poll, false);
                handlePollOnClick();
                // pollId is updated only after the poll is drawn, so later vote requests target
                // it.
                pollId = String.valueOf(poll.getId());
            }
        }
    }

    @Override
    public void setUpContestInfoLoggedOut(APIResponsePollInfo contestInfo) {
        SharedPreferences preferences = PreferencesManager.getSharedPreferences(this);
        Set<String> closedContests = preferences.getStringSet(CLOSED_CONTESTS, new HashSet<>());
        // contestInfo is stored even for a dismissed contest, so later callbacks and the poll
        // collapse handler can still read it.
        this.contestInfo = contestInfo;
        if (!closedContests.contains(String.valueOf(contestInfo.getData().get(0).getId()))) {
            showContestView(contestInfo);
            if (contestInfo.getData().get(0).getAttributes().hasQuestions()) {
                pollId = String.valueOf(this.contestInfo.getData().get(0).getId());
            } else {
                pollId = String.valueOf(this.contestInfo.getData().get(0).getId());
            }
            // Utils.isPollListImplemented chooses between fetching poll data from the server and
            // having the presenter use its local list. In the open branch this request runs both
            // before and after the contest rows are built.
            if (!Utils.isPollListImplemented) {
                getPresenter().getPollData(this, station, String.valueOf(pollId));
            } else {
                getPresenter().setPollData(this);
            }
            setupContestInfoNotVoted(contestInfo.getData().get(0), false);
            handleContestOnClick();
            if (!Utils.isPollListImplemented) {
                getPresenter().getPollData(this, station, String.valueOf(pollId));
            } else
                getPresenter().setPollData(this);
        } else {
            pollId = String.valueOf(contestInfo.getData().get(0).getId());
            if (!Utils.isPollListImplemented) {
                getPresenter().getPollData(this, station, String.valueOf(pollId));
            } else
                getPresenter().setPollData(this);
        }
    }

    @Override
    public void setUpLoggedInUser(APIResponseGetMyAnswer myAnswer, APIResponsePollInfo pollInfo) {
        SharedPreferences preferences = PreferencesManager.getSharedPreferences(this);
        Set<String> closedPolls = preferences.getStringSet(CLOSED_POLLS, new HashSet<>());
        if (!closedPolls.contains(String.valueOf(pollInfo.getData().get(0).getId()))) {
            this.pollInfo = pollInfo;
            this.myAnswer = myAnswer;
            Datum poll = null;
            for (Datum datum : pollInfo.getData()) {
                if (datum.getAttributes().getContestId() == null) {
                    poll = datum;
                }
            }
            if (poll != null) {
                showPollView(pollInfo);
                handlePollOnClick();
                // Total votes over the user's answer list, for example 3 + 5 + 0 = 8.0, the
                // denominator for every bar.
                double votesCount = calTotalVotes(myAnswer.getMeta().getAnswers());
                int userVotedId = userAlreadyVoted(myAnswer.getMeta().getAnswers());
                if (userVotedId == NO_VOTED) {
                    setupPollInfoNotVoted(poll, true);
                } else {
                    setUpPollInfoYesVotedNew(userVotedId, pollInfo, myAnswer.getMeta().getAnswers(), votesCount);
                }
            }
        }
    }

    @Override
    public void setUpLoggedInUser(APIResponsePollInfo pollInfo) {
        this.pollInfo = pollInfo;
        Datum datum = null;
        for (Datum data : pollInfo.getData()) {
            if (data.getAttributes().getState() == 2 && data.getAttributes().getContestId() == null) {
                datum = data;
                break;
            }
        }
        if (datum != null) {
            binding.pollViewLayout.pollView.setVisibility(View.VISIBLE);
            binding.pollViewLayout.pollExpand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.poll_arrow_down));
            handlePollOnClick();
            double votesCount = calTotalVotes(pollInfo.getMeta().getAnswers());
            int i = userAlreadyVoted(pollInfo.getMeta().getAnswers());
            // setUpPollInfoYesVoted fills the header and texts; the rows are then cleared and
            // rebuilt below from the state-2 item found here.
            setUpPollInfoYesVoted(i, pollInfo, votesCount);
            binding.pollViewLayout.newPollsView.pollItemsPreVote.setVisibility(View.GONE);

            binding.pollViewLayout.newPollsView.pollItemsAfterVote.removeAllViews();
            View header = LayoutInflater.from(this).inflate(R.layout.poll_already_voted_headers, null, false);
            binding.pollViewLayout.newPollsView.pollItemsAfterVote.addView(header);
            AttributesPolls polls = Optional.of(datum)
                    .map(Datum::getAttributes)
                    .orElse(null);

            imageUrlPolls = Optional.ofNullable(polls)
                    .map(AttributesPolls::getImage)
                    .map(String::trim)
                    .orElse(null);

            if (imageUrlPolls != null && !imageUrlPolls.isEmpty()) {
                setImageSize(binding.pollViewLayout.newPollsView.pollImage, imageUrlPolls);
            } else {
                binding.pollViewLayout.newPollsView.pollImage.setVisibility(View.GONE);
            }

            descPolls = Optional.ofNullable(polls)
                    .map(AttributesPolls::getDescription)
                    .orElse(null);

// Set description with HTML formatting
            if (descPolls != null && !descPolls.isEmpty()) {
                setHtmlText(binding.pollViewLayout.newPollsView.pollSubTitleView, descPolls);
            } else {
                binding.pollViewLayout.newPollsView.pollSubTitleView.setVisibility(View.GONE);
            }

            Optional.ofNullable(polls)
                    .map(AttributesPolls::getTitle)
                    .filter(title -> !title.isEmpty())
                    .ifPresentOrElse(
                            title -> binding.pollViewLayout.newPollsView.pollTitleView.setText(title),
                            () -> binding.pollViewLayout.newPollsView.pollTitleView.setVisibility(View.GONE)
                    );


            for (Datum_ answer : datum.getRelations().getAnswers().getData()) {
                View answerItem = createPollAnsweredView(calcPercentage(answer, pollInfo.getMeta().getAnswers(), votesCount), answer.getAttributes().getTitle());
                // The user's own answer gets a distinct bar colour.
                if (i == answer.getId())
                    answerItem.findViewById(R.id.percentage_dark).setBackgroundColor(ContextCompat.getColor(this, R.color.poll_already_answered_mine));
                binding.pollViewLayout.newPollsView.pollItemsAfterVote.addView(answerItem);
            }
            checkPollsAnswer = true;

            binding.pollViewLayout.newPollsView.pollItemsAfterVote.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void setUpContestLoggedInUser(APIResponseGetMyAnswer myAnswer, APIResponsePollInfo contestInfo, int questionId) {
        SharedPreferences preferences = PreferencesManager.getSharedPreferences(this);
        Set<String> closedContests = preferences.getStringSet(CLOSED_CONTESTS, new HashSet<>());
        if (!closedContests.contains(String.valueOf(contestInfo.getData().get(0).getId()))) {
            this.contestInfo = contestInfo;
            this.myAnswer = myAnswer;
            showContestView(contestInfo);
            if (myAnswer != null && userAlreadyVoted(myAnswer.getMeta().getAnswers()) != NO_VOTED || hasUserEnteredContest(contestInfo) || questionId != -1) {
                // Entry-only contests count entrants as the vote total; question contests replace
                // it with the summed answer votes.
                double votesCount = contestInfo.getData().get(0).getRelations().getUsers().getData().size();
                if (contestInfo.getData().get(0).getAttributes().hasQuestions()) {
                    votesCount = calTotalVotes(myAnswer.getMeta().getAnswers());
                    // Copies the user's answers into the contest meta. If that throws, the
                    // Realm-cached contest is updated with the answers and reloaded instead.
                    try {
                        contestInfo.getMeta().setAnswers(myAnswer.getMeta().getAnswers());
                    } catch (Exception e) {
                        realmManager.updateContestData(myAnswer.getMeta(), "contestList");
                        contestInfo = realmManager.getContestData("contestList");
                    }
                }
                // A null myAnswer becomes an empty list, which yields NO_VOTED.
                int i = userAlreadyVoted(myAnswer == null ? new ArrayList<>() : myAnswer.getMeta().getAnswers());
                setUpContestInfoYesVoted(i, contestInfo, votesCount);
            } else {
                setupContestInfoNotVoted(contestInfo.getData().get(0), true);
            }
            // The contest id becomes pollId so later answer requests target this contest.
            pollId = String.valueOf(contestInfo.getData().get(0).getId());
            handleContestOnClick();
            if (!Utils.isPollListImplemented) {
                getPresenter().getPollData(this, station, String.valueOf(pollId));
            } else {
                getPresenter().setPollData(this);
            }
        } else {
            this.contestInfo = contestInfo;
            pollId = String.valueOf(contestInfo.getData().get(0).getId());
            if (!Utils.isPollListImplemented) {
                getPresenter().getPollData(this, station, String.valueOf(pollId));
            } else
                getPresenter().setPollData(this);
        }
    }

    /**
     * True when the signed-in user's username is among the contest's entrants; the stored user
     * must be present.
     */
    private boolean hasUserEnteredContest(APIResponsePollInfo contestInfo) {
        ApiResponseActivateData userMe = realmManager.getUser();
        return contestInfo.getData().get(0).getRelations().getUsers() != null && contestInfo.getData().get(0).getRelations().getUsers().getData().contains(userMe.getAttributes().getUsername());
    }

    @Override
    public void onPollStopped(Datum poll) {
        handler.post(() -> handlePolls(poll));
    }

    @Override
    public void onContestEndedListener(Datum contest) {
        // Both start and end events reload the contest from the presenter.
        handler.post(this::handleContest);
    }

    @Override
    public void onContestStartedListener(Datum contest) {
        handler.post(this::handleContest);
    }

    @Override
    public void onContestUpdateListener(Datum data) {
        handler.post(() -> {

            if (contestInfo != null && data.getType().equals("contest") && contestInfo.getData().get(0).getId() == data.getId()) {
                contestInfo.getData().set(0, data);
                realmManager.savePollData(contestInfo, "contestList");
                if (realmManager.isUserLoggedIn()) {
                    // Without stored answers the card shows answer buttons; with them, results
                    // appear only when the user's vote is flagged.
                    if (myAnswer == null) {
                        setupContestInfoNotVoted(data, true);

                    } else {
                        int userVotedId = userAlreadyVoted(myAnswer.getMeta().getAnswers());
                        double votesCount = calTotalVotes(myAnswer.getMeta().getAnswers());
                        if (userVotedId == NO_VOTED) {
                            setupContestInfoNotVoted(data, true);
                        } else {
                            setUpContestInfoYesVoted(userVotedId, contestInfo, votesCount);
                        }
                    }
                } else {
                    setUpContestInfoLoggedOut(contestInfo);
                }
            } else if (pollInfo != null && pollInfo.getData().get(0).getId() == data.getId()) {
                pollInfo.getData().set(0, data);
                realmManager.savePollData(pollInfo, "PollList");
                if (realmManager.isUserLoggedIn()) {
                    if (myAnswer == null) {
                        setupPollInfoNotVoted(data, true);

                    } else {
                        int userVotedId = userAlreadyVoted(myAnswer.getMeta().getAnswers());
                        double votesCount = calTotalVotes(myAnswer.getMeta().getAnswers());
                        if (userVotedId == NO_VOTED) {
                            setupPollInfoNotVoted(data, true);
                        } else {
                            setUpPollInfoYesVoted(userVotedId, pollInfo, votesCount);
                        }
                    }
                } else {
                    setUpPollInfoLoggedOut(pollInfo);
                }
            }
        });
    }

    @Override
    public void onPollUpdated(Datum data) {
        handler.post(() -> {
            if (contestInfo != null && data.getType().equals("contest") && contestInfo.getData().get(0).getId() == data.getId()) {
                contestInfo.getData().set(0, data);
                realmManager.savePollData(contestInfo, "contestList");
                if (realmManager.isUserLoggedIn()) {
                    if (myAnswer == null) {
                        setupContestInfoNotVoted(data, true);

                    } else {
                        int userVotedId = userAlreadyVoted(myAnswer.getMeta().getAnswers());
                        double votesCount = calTotalVotes(myAnswer.getMeta().getAnswers());
                        if (userVotedId == NO_VOTED) {
                            setupContestInfoNotVoted(data, true);
                        } else {
                            setUpContestInfoYesVoted(userVotedId, contestInfo, votesCount);
                        }
                    }
                } else {
                    setUpContestInfoLoggedOut(contestInfo);
                }
            } else if (pollInfo != null && pollInfo.getData().get(0).getId() == data.getId()) {
                pollInfo.getData().set(0, data);
                realmManager.savePollData(pollInfo, "PollList");
                if (realmManager.isUserLoggedIn()) {
                    if (myAnswer == null) {
                        setupPollInfoNotVoted(data, true);

                    } else {
                        int userVotedId = userAlreadyVoted(myAnswer.getMeta().getAnswers());
                        double votesCount = calTotalVotes(myAnswer.getMeta().getAnswers());
                        if (userVotedId == NO_VOTED) {
                            setupPollInfoNotVoted(data, true);
                        } else {
                            setUpPollInfoYesVoted(userVotedId, pollInfo, votesCount);
                        }
                    }
                } else {
                    setUpPollInfoLoggedOut(pollInfo);
                }
            }
        });
    }

    @Override
    public void onPollAnswered(APIResponseGetMyAnswer myAnswer) {
        handler.post(() -> {
            if (contestInfo != null && myAnswer != null && myAnswer.getData().get(0).getAttributes().getPollId() == contestInfo.getData().get(0).getRelations().getPoll().getData().getId()) {
                contestInfo.getMeta().setAnswers(myAnswer.getMeta().getAnswers());

                if (!realmManager.isUserLoggedIn()) {
                    setUpContestInfoLoggedOut(contestInfo);
                } else {
                    if (this.myAnswer == null) {
                        setupContestInfoNotVoted(contestInfo.getData().get(0), true);
                    } else {
                        int userVotedId = userAlreadyVoted(this.myAnswer.getMeta().getAnswers());
                        double votesCount = calTotalVotes(myAnswer.getMeta().getAnswers());
                        // If the stored answers show no vote yet, nothing is redrawn here.
                        if (userVotedId != NO_VOTED) {
                            setUpContestInfoYesVoted(userVotedId, contestInfo, votesCount);
                        }
                    }
                }

            } else if (myAnswer.getData().get(0).getAttributes().getPollId() == pollInfo.getData().get(0).getId()) {
                try {
                    // Failures while copying answers into the poll meta are ignored; the redraw
                    // below still runs.
                    pollInfo.getMeta().setAnswers(myAnswer.getMeta().getAnswers());
                } catch (Exception ignored) {

                }
                if (realmManager.isUserLoggedIn()) {
                    if (this.myAnswer == null) {
                        setupPollInfoNotVoted(pollInfo.getData().get(0), true);
                    } else {
                        int userVotedId = userAlreadyVoted(this.myAnswer.getMeta().getAnswers());
                        double votesCount = calTotalVotes(myAnswer.getMeta().getAnswers());
                        if (userVotedId != NO_VOTED) {
                            setUpPollInfoYesVoted(userVotedId, pollInfo, votesCount);
                        }
                    }
                } else {
                    setUpPollInfoLoggedOut(pollInfo);
                }
            }
        });
    }

    @Override
    public void onPollAnswerUpdated(Datum_ data) {
        handler.post(() -> {
            if (contestInfo != null && contestInfo.getData().get(0).getRelations().getPoll().getData().getId() == data.getAttributes().getPollId()) {
                List<Datum_> list = contestInfo.getData().get(0).getRelations().getPoll().getData().getRelations().getAnswers().getData();
                for (Datum_ item : list) {
                    if (item.getId() == data.getId()) {
                        item.getAttributes().setTitle(data.getAttributes().getTitle());
                        break;
                    }
                }
                if (realmManager.isUserLoggedIn()) {
                    setUpContestLoggedInUser(myAnswer, contestInfo, -1);
                } else {
                    setUpContestInfoLoggedOut(contestInfo);
                }
            } else if (pollInfo.getData().get(0).getId() == data.getAttributes().getPollId()) {
                List<Datum_> list = pollInfo.getData().get(0).getRelations().getAnswers().getData();
                for (Datum_ item : list) {
                    if (item.getId() == data.getId()) {
                        item.getAttributes().setTitle(data.getAttributes().getTitle());
                        break;
                    }
                }
                if (realmManager.isUserLoggedIn()) {
                    setUpLoggedInUser(myAnswer, pollInfo);
                } else {
                    setUpPollInfoLoggedOut(pollInfo);
                }
            }
        });
    }

    @Override
    public void onPollAnswerDeleted(Datum_ data) {

        handler.post(() -> {
            if (contestInfo != null && contestInfo.getData().get(0).getRelations().getPoll().getData().getId() == data.getAttributes().getPollId()) {
                Datum_ itemToRemove = null;
                List<Datum_> list = contestInfo.getData().get(0).getRelations().getPoll().getData().getRelations().getAnswers().getData();
                for (Datum_ item : list) {
                    if (item.getId() == data.getId()) {
                        itemToRemove = item;
                        break;
                    }
                }
                if (itemToRemove != null)
                    contestInfo.getData().get(0).getRelations().getPoll().getData().getRelations().getAnswers().getData().remove(itemToRemove);
                if (realmManager.isUserLoggedIn()) {
                    setUpContestLoggedInUser(myAnswer, contestInfo, -1);
                } else {
                    setUpContestInfoLoggedOut(contestInfo);
                }
            } else if (pollInfo.getData().get(0).getId() == data.getAttributes().getPollId()) {
                Datum_ itemToRemove = null;
                List<Datum_> list = pollInfo.getData().get(0).getRelations().getAnswers().getData();
                for (Datum_ item : list) {
                    if (item.getId() == data.getId()) {
                        itemToRemove = item;
                        break;
                    }
                }
                if (itemToRemove != null)
                    pollInfo.getData().get(0).getRelations().getAnswers().getData().remove(itemToRemove);
                if (realmManager.isUserLoggedIn()) {
                    setUpLoggedInUser(myAnswer, pollInfo);
                } else {
                    setUpPollInfoLoggedOut(pollInfo);
                }
            }
        });
    }

    @Override
    public void onPollAnswerCreated(Datum_ data) {
        handler.post(() -> {
            if (contestInfo != null && contestInfo.getData() != null && contestInfo.getData().get(0).getRelations().getPoll().getData().getId() == data.getAttributes().getPollId()) {
                contestInfo.getData().get(0).getRelations().getPoll().getData().getRelations().getAnswers().getData().add(data);
                if (realmManager.isUserLoggedIn()) {
                    setUpContestLoggedInUser(myAnswer, contestInfo, -1);
                } else {
                    setUpContestInfoLoggedOut(contestInfo);
                }
            } else if (pollInfo != null && pollInfo.getData().get(0).getId() == data.getAttributes().getPollId()) {
                pollInfo.getData().get(0).getRelations().getAnswers().getData().add(data);
                if (realmManager.isUserLoggedIn()) {
                    setUpLoggedInUser(myAnswer, pollInfo);
                } else {
                    setUpPollInfoLoggedOut(pollInfo);
                }
            }
        });
    }

    @Override
    public void noActivePolls() {
        // The presenter calls these when nothing is running; the contest variant also sets the
        // flag that stops the poll collapse from rebuilding it.
        binding.pollViewLayout.pollView.setVisibility(View.GONE);
    }

    @Override
    public void noActiveContest() {
        noActiveContest = true;
        binding.contestViewLayout.contestView.setVisibility(View.GONE);
    }

    @Override
    public void onPollStarted(Datum poll) {
        handler.post(() -> handlePolls(poll));
    }


    /**
     * Sums the vote counts into a double so calcPercentage divides in floating point.
     */
    private double calTotalVotes(List<Answer> answers) {
        double totalVotes = 0;
        for (Answer answ : answers) {
            totalVotes += answ.getVotesCount();
        }
        return totalVotes;
    }

    /**
     * Draws results for the last poll item without a contest id, with percentages from pollInfo's
     * own meta answers. If there is no such item, only the header row remains.
     */
    private void setUpPollInfoYesVoted(int i, APIResponsePollInfo pollInfo, double votesCount) {
        binding.pollViewLayout.newPollsView.pollItemsPreVote.setVisibility(View.GONE);

        binding.pollViewLayout.newPollsView.pollItemsAfterVote.removeAllViews();
        View header = LayoutInflater.from(this).inflate(R.layout.poll_already_voted_headers, null, false);
        binding.pollViewLayout.newPollsView.pollItemsAfterVote.addView(header);

        Datum poll = null;
        for (Datum datum : pollInfo.getData()) {
            if (datum.getAttributes().getContestId() == null) {
                poll = datum;
            }
        }
        if (poll == null) return;
        binding.pollViewLayout.pollQuestion.setText(poll.getAttributes().getTitle());


        AttributesPolls polls = Optional.of(poll)
                .map(Datum::getAttributes)
                .orElse(null);

        imageUrlPolls = Optional.ofNullable(polls)
                .map(AttributesPolls::getImage)
                .map(String::trim)
                .orElse(null);

        if (imageUrlPolls != null && !imageUrlPolls.isEmpty()) {
            setImageSize(binding.pollViewLayout.newPollsView.pollImage, imageUrlPolls);
        } else {
            binding.pollViewLayout.newPollsView.pollImage.setVisibility(View.GONE);
        }

        descPolls = Optional.ofNullable(polls)
                .map(AttributesPolls::getDescription)
                .orElse(null);

// Set description with HTML formatting
        if (descPolls != null && !descPolls.isEmpty()) {
            setHtmlText(binding.pollViewLayout.newPollsView.pollSubTitleView, descPolls);
        } else {
            binding.pollViewLayout.newPollsView.pollSubTitleView.setVisibility(View.GONE);
        }

        Optional.ofNullable(polls)
                .map(AttributesPolls::getTitle)
                .filter(title -> !title.isEmpty())
                .ifPresentOrElse(
                        title -> binding.pollViewLayout.newPollsView.pollTitleView.setText(title),
                        () -> binding.pollViewLayout.newPollsView.pollTitleView.setVisibility(View.GONE)
                );

        for (Datum_ answer : poll.getRelations().getAnswers().getData()) {
            View answerItem = createPollAnsweredView(calcPercentage(answer, pollInfo.getMeta().getAnswers(), votesCount), answer.getAttributes().getTitle());
            if (i == answer.getId())
                answerItem.findViewById(R.id.percentage_dark).setBackgroundColor(ContextCompat.getColor(this, R.color.poll_already_answered_mine));
            binding.pollViewLayout.newPollsView.pollItemsAfterVote.addView(answerItem);
        }
        checkPollsAnswer = true;
        binding.pollViewLayout.newPollsView.pollItemsAfterVote.setVisibility(View.VISIBLE);
    }

    /**
     * Same as setUpPollInfoYesVoted, but percentages come from the passed answer list, the user's
     * answer payload, rather than pollInfo's meta.
     */
    private void setUpPollInfoYesVotedNew(int i, APIResponsePollInfo pollInfo, RealmList<Answer> answers, double votesCount) {
        binding.pollViewLayout.newPollsView.pollItemsPreVote.setVisibility(View.GONE);

        binding.pollViewLayout.newPollsView.pollItemsAfterVote.removeAllViews();
        View header = LayoutInflater.from(this).inflate(R.layout.poll_already_voted_headers, null, false);
        binding.pollViewLayout.newPollsView.pollItemsAfterVote.addView(header);

        Datum poll = null;
        for (Datum datum : pollInfo.getData()) {
            if (datum.getAttributes().getContestId() == null) {
                poll = datum;
            }
        }
        if (poll == null) return;

        binding.pollViewLayout.pollQuestion.setText(poll.getAttributes().getTitle());

        AttributesPolls polls = Optional.of(poll)
                .map(Datum::getAttributes)
                .orElse(null);

        imageUrlPolls = Optional.ofNullable(polls)
                .map(AttributesPolls::getImage)
                .map(String::trim)
                .orElse(null);

        if (imageUrlPolls != null && !imageUrlPolls.isEmpty()) {
            setImageSize(binding.pollViewLayout.newPollsView.pollImage, imageUrlPolls);
        } else {
            binding.pollViewLayout.newPollsView.pollImage.setVisibility(View.GONE);
        }

        descPolls = Optional.ofNullable(polls)
                .map(AttributesPolls::getDescription)
                .orElse(null);

        if (descPolls != null && !descPolls.isEmpty()) {
            setHtmlText(binding.pollViewLayout.newPollsView.pollSubTitleView, descPolls);
        } else {
            binding.pollViewLayout.newPollsView.pollSubTitleView.setVisibility(View.GONE);
        }

        Optional.ofNullable(polls)
                .map(AttributesPolls::getTitle)
                .filter(title -> !title.isEmpty())
                .ifPresentOrElse(
                        title -> binding.pollViewLayout.newPollsView.pollTitleView.setText(title),
                        () -> binding.pollViewLayout.newPollsView.pollTitleView.setVisibility(View.GONE)
                );

        for (Datum_ answer : poll.getRelations().getAnswers().getData()) {
            View answerItem = createPollAnsweredView(calcPercentage(answer, answers, votesCount), answer.getAttributes().getTitle());
            if (i == answer.getId())
                answerItem.findViewById(R.id.percentage_dark).setBackgroundColor(ContextCompat.getColor(this, R.color.poll_already_answered_mine));
            binding.pollViewLayout.newPollsView.pollItemsAfterVote.addView(answerItem);
        }
        checkPollsAnswer = true;
        binding.pollViewLayout.newPollsView.pollItemsAfterVote.setVisibility(View.VISIBLE);
    }

    /**
     * Question contests get result bars in the contest colour and keep the expand arrow.
     * Entry-only contests hide every entry control, show the good-luck and contact texts and
     * switch to the close button.
     */
    private void setUpContestInfoYesVoted(int i, APIResponsePollInfo contestInfo, double votesCount) {
        binding.contestViewLayout.contestViewLayout.contestItemsPreVote.setVisibility(View.GONE);
        binding.contestViewLayout.contestViewLayout.contestItemsAfterVote.removeAllViews();
        View header = LayoutInflater.from(this).inflate(R.layout.poll_already_voted_headers, null, false);
        binding.contestViewLayout.contestViewLayout.contestItemsAfterVote.addView(header);

        if (contestInfo.getData().get(0).getAttributes().hasQuestions()) {
            binding.contestViewLayout.enterToWin.setText(R.string.vote_to_win);

            binding.contestViewLayout.contestViewLayout.contestPrizeNew.setText(contestInfo.getData().get(0).getAttributes().getPrize());

            binding.contestViewLayout.contestViewLayout.contestTitleView.setText(contestInfo.getData().get(0).getRelations().getPoll().getData().getAttributes().getTitle());

            if (descContest != null && !descContest.isEmpty()) {
                binding.contestViewLayout.contestViewLayout.contestSubTitleView.setVisibility(View.VISIBLE);
            }

            if (imageUrlContest != null && !imageUrlContest.isEmpty()) {
                binding.contestViewLayout.contestViewLayout.contestImage.setVisibility(View.VISIBLE);
            }

            for (Datum_ answer : contestInfo.getData().get(0).getRelations().getPoll().getData().getRelations().getAnswers().getData()) {
                View answerItem = createPollAnsweredView(calcPercentage(answer, contestInfo.getMeta().getAnswers(), votesCount), answer.getAttributes().getTitle());
                if (i == answer.getId())
                    answerItem.findViewById(R.id.percentage_dark).setBackgroundColor(ContextCompat.getColor(this, R.color.contest_already_answered_mine));
                binding.contestViewLayout.contestViewLayout.contestItemsAfterVote.addView(answerItem);
            }
            checkContestsAnswer = true;
            binding.contestViewLayout.contestViewLayout.contestItemsAfterVote.setVisibility(View.VISIBLE);
        } else {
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
    }

    private void setContestCloseButton() {
        // The "close" tag sends the next card tap of a question contest into its collapse branch
        // and makes entry-only taps do nothing.
        binding.contestViewLayout.contestView.setTag("close");
        binding.contestViewLayout.contestExpand.setImageResource(R.drawable.ic_close_blue);
        binding.contestViewLayout.contestExpand.setVisibility(View.VISIBLE);
        binding.contestViewLayout.contestExpand.setClickable(true);
        binding.contestViewLayout.contestExpand.setOnClickListener((v) -> closeContest());
    }

    private void closeContest() {
        SharedPreferences preferences = PreferencesManager.getSharedPreferences(this);
        // Copies the set before adding, as in closePoll, then hides the card and returns its
        // measured height2 to the shared height.
        Set<String> closedPolls = new HashSet<>(preferences.getStringSet(CLOSED_CONTESTS, new HashSet<>()));
        closedPolls.add(String.valueOf(contestInfo.getData().get(0).getId()));
        PreferencesManager.getSharedPreferences(this).edit().putStringSet(CLOSED_CONTESTS, closedPolls).apply();
        binding.contestViewLayout.contestView.setVisibility(View.GONE);

        CircleMenuActionActivity.height -= height2;
    }


    /**
     * Builds one tappable button per answer; logged-in taps vote and logged-out taps open sign-in.
     * With no answers relation the container is shown empty.
     */
    private void setupPollInfoNotVoted(Datum poll, boolean isLoggedIn) {
        binding.pollViewLayout.newPollsView.pollItemsAfterVote.setVisibility(View.GONE);
        binding.pollViewLayout.newPollsView.pollItemsPreVote.removeAllViews();

        binding.pollViewLayout.pollQuestion.setText(poll.getAttributes().getTitle());

        // The title set here is overwritten below, or the view hidden when the title is empty.
        binding.pollViewLayout.newPollsView.pollTitleView.setText(poll.getAttributes().getTitle());

        AttributesPolls polls = Optional.of(poll)
                .map(Datum::getAttributes)
                .orElse(null);

        imageUrlPolls = Optional.ofNullable(polls)
                .map(AttributesPolls::getImage)
                .map(String::trim)
                .orElse(null);

        if (imageUrlPolls != null && !imageUrlPolls.isEmpty()) {
            setImageSize(binding.pollViewLayout.newPollsView.pollImage, imageUrlPolls);
        } else {
            binding.pollViewLayout.newPollsView.pollImage.setVisibility(View.GONE);
        }

        descPolls = Optional.ofNullable(polls)
                .map(AttributesPolls::getDescription)
                .orElse(null);

// Set description with HTML formatting
        if (descPolls != null && !descPolls.isEmpty()) {
            setHtmlText(binding.pollViewLayout.newPollsView.pollSubTitleView, descPolls);
        } else {
            binding.pollViewLayout.newPollsView.pollSubTitleView.setVisibility(View.GONE);
        }

        Optional.ofNullable(polls)
                .map(AttributesPolls::getTitle)
                .filter(title -> !title.isEmpty())
                .ifPresentOrElse(
                        title -> binding.pollViewLayout.newPollsView.pollTitleView.setText(title),
                        () -> binding.pollViewLayout.newPollsView.pollTitleView.setVisibility(View.GONE)
                );
        if (poll.getRelations().getAnswers() != null) {
            for (Datum_ answer : poll.getRelations().getAnswers().getData()) {
                TextView textView = new TextView(this);
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.poll_item_background);
                textView.setBackground(drawable);
                textView.setText(answer.getAttributes().getTitle());
                textView.setTextColor(ContextCompat.getColor(this, R.color.fx_blue));
                textView.setAllCaps(false);
                textView.setGravity(Gravity.CENTER);
                // The answer item rides on the view's tag so pollItemClick knows what was chosen.
                textView.setTag(answer);
                textView.setOnClickListener(isLoggedIn ? pollItemClick() : pollItemLoggedOutClick());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.poll_info_bottom_margin);
                textView.setLayoutParams(layoutParams);
                binding.pollViewLayout.newPollsView.pollItemsPreVote.addView(textView);
            }
        }
        binding.pollViewLayout.newPollsView.pollItemsPreVote.setVisibility(View.VISIBLE);


    }

    /**
     * Question contests get answer buttons built like the poll's. Entry-only contests put the
     * whole contest item on the enter button, which stays hidden until the card is expanded.
     */
    private void setupContestInfoNotVoted(Datum contest, boolean isLoggedIn) {
        binding.contestViewLayout.contestViewLayout.contestItemsAfterVote.setVisibility(View.GONE);
        binding.contestViewLayout.contestViewLayout.contestItemsPreVote.removeAllViews();
        binding.contestViewLayout.contestPrize.setText(contest.getAttributes().getPrize());
        binding.contestViewLayout.contestViewLayout.contestPrizeNew.setText(contest.getAttributes().getPrize());
        if (contest.getAttributes().hasQuestions()) {
            binding.contestViewLayout.enterToWin.setText(R.string.vote_to_win);
            binding.contestViewLayout.contestViewLayout.contestTitleView.setText(contest.getRelations().getPoll().getData().getAttributes().getTitle());
            if (descContest != null && !descContest.isEmpty()) {
                binding.contestViewLayout.contestViewLayout.contestSubTitleView.setVisibility(View.VISIBLE);
            }

            if (imageUrlContest != null && !imageUrlContest.isEmpty()) {
                binding.contestViewLayout.contestViewLayout.contestImage.setVisibility(View.VISIBLE);
            }


            for (Datum_ answer : contest.getRelations().getPoll().getData().getRelations().getAnswers().getData()) {
                TextView textView = new TextView(this);
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.contest_item_background);
                textView.setBackground(drawable);
                textView.setText(answer.getAttributes().getTitle());
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(ContextCompat.getColor(this, R.color.contest));
                textView.setAllCaps(false);
                textView.setTag(answer);
                textView.setOnClickListener(isLoggedIn ? contestItemClick(contest.getAttributes().hasQuestions()) : pollItemLoggedOutClick());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.poll_info_bottom_margin);
                textView.setLayoutParams(layoutParams);
                binding.contestViewLayout.contestViewLayout.contestItemsPreVote.addView(textView);
            }
        } else {
            binding.contestViewLayout.enterContestButton.setTag(contest);
            binding.contestViewLayout.enterContestButton.setOnClickListener(isLoggedIn ? contestItemClick(contest.getAttributes().hasQuestions()) : pollItemLoggedOutClick());
            binding.contestViewLayout.enterContestButton.setVisibility(View.GONE);
        }
        binding.contestViewLayout.contestViewLayout.contestItemsPreVote.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_circle_menu_action;
    }

    @Override
    protected void onSongInfoUpdated(String songInfo) {
        // Stored statically so the next instance can show the song line at once in setUpData.
        Utils.songInfo = songInfo;
        binding.layoutRadioInfo.stationSong.setText(songInfo);
    }

    @Override
    protected void onSongAlbumArtUpdated(String url) {
        // Only stored statically here; this screen does not show album art.
        Utils.songAlbumArt = url;
    }

    public void setUpPinMessage(PinMessageResponse pinMessage) {
        // Only a response carrying a message is shown; the avatar is a grey circle with the
        // sender's initials.
        if (pinMessage.getData() != null && pinMessage.getData().getAttributes().getMessage() != null) {
            String name = Utils.getInitialsText(pinMessage.getData().getAttributes().getMessage().getUser().getName().toUpperCase());
            if (name != null) {
                TextDrawable drawable = TextDrawable.builder().buildRound(name, Color.parseColor("#AAAAAA"));
                binding.fixedItemLayout.fixedChatImage.setImageDrawable(drawable);
            }
            isPinnedMessageVisible = true;
            binding.fixedItemLayout.fixedChatName.setText(pinMessage.getData().getAttributes().getMessage().getUser().getName());
            // With the profanity filter on, the sanitised text is shown; otherwise the raw text.
            // Both are decoded by ChatFragment.
            binding.fixedItemLayout.fixedChatMessage.setText(PreferencesManager.isProfanityFilterSet(this) ?
                    ChatFragment.decode(pinMessage.getData().getAttributes().getMessage().getSanitizedText()) :
                    ChatFragment.decode(pinMessage.getData().getAttributes().getMessage().getText()));
            binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.VISIBLE);

            // Measures with two zero specs, UNSPECIFIED in MeasureSpec terms, so the bar's natural
            // height is known before its next layout.
            binding.fixedItemLayout.fixedItemLayoutTwo.measure(0, 0);
        }
    }

    @Override
    public void onDJPostLoaded(ApiResponseLastPinMessage lastPinMessage) {

    }

    @Override
    public void onPinnedMessage(PinMessageResponse pinMessage) {

    }

    @Override
    protected void onPodcastDataUpdate(String title, String subtitle) {
    }

    @Override
    public void onSocketError(String error) {
    }

    @Override
    public void play() {
        // PlayPause callbacks delegate to the base class audio controls.
        playAudio();
    }

    @Override
    public void pause() {
        pauseAudio();
    }

    @Override
    public void onEventErrorReceived(AdManager adManager, AdData data, Error error) {
        startRadio();
        AdsWizAudioAds.isAdwizzContinue = false;
    }

    @Override
    public void onEventReceived(AdManager adManager, AdEvent event) {
        // Event types are matched by substring of their names. When all ads finish the flags are
        // cleared, the listener detached and live radio started; "ReadyForPlay" marks an ad as in
        // progress.
        if (event.getType().toString().contains("AllAdsCompleted")) {
            AdsWizAudioAds.isAdwizzContinue = false;
            AdsWizAudioAds.isAdwizz = false;
            if (AdsWizAudioAds.adManager != null) {
                AdsWizAudioAds.adManager.removeAdManagerListener();
            }

            startRadio();
        } else if (event.getType().toString().contains("ReadyForPlay")) {
            AdsWizAudioAds.isAdwizzContinue = true;
        }
    }

    private void handleContest() {
        // Reloads contest data through the presenter, which calls back into the contest setUp
        // methods.
        getPresenter().getContestData(this, station, null);
    }

    /**
     * Loads an image with Glide and caps its height at 100 dp. At density 2.75 the cap is 275 px,
     * so a 400 px tall image is shown at 275 px and a 200 px one wraps. Returning false lets Glide
     * place the drawable itself.
     */
    private void setImageSize(final AppCompatImageView imageView, String link) {

        final int maxHeightPx = 100;
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxHeightPx, getResources().getDisplayMetrics());
        Glide.with(this).load(link.trim())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        int height = resource.getIntrinsicHeight();
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        if (height > px) {
                            layoutParams.height = (int) px;
                        } else {
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                        imageView.setLayoutParams(layoutParams);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).into(imageView);
    }

    public void setTextWithMaxHeightAndScroll(TextView textView, int maxHeight) {
        final int maxHeightPx = maxHeight;
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, maxHeightPx, textView.getResources().getDisplayMetrics()
        );

        // Posting waits until the text view has been laid out, so getHeight returns the real
        // height. At density 3, 80 dp is 240 px; taller text is clipped to 240 px and scrolls.
        textView.post(() -> {
            int textHeight = textView.getHeight();
            ViewGroup.LayoutParams params = textView.getLayoutParams();

            if (textHeight > px) {
                params.height = (int) px;
                textView.setLayoutParams(params);
                textView.setMovementMethod(new ScrollingMovementMethod());
            } else {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                textView.setLayoutParams(params);
                textView.setMovementMethod(null);
            }

            textView.requestLayout();
        });
    }

    private void setHtmlText(TextView textView, String descPolls) {
        // Legacy mode renders block elements such as paragraphs with blank lines between them.
        textView.setText(HtmlCompat.fromHtml(descPolls, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    public void getIcyMetadata() {
    }
}
