/*
 * Shows a station's podcasts on up to three screens: a list of feeds, the channels parsed from one
 * feed, and the episodes of one channel. onBindViews reads the arguments and then either fetches
 * the only feed or shows the feed list so the user can pick one. Feeds are downloaded and parsed
 * on a shared background pool. The result is posted back to the main thread, rendered, and cached
 * in TempDataHolder through onComplete. currentScreen and previousScreen drive both the system
 * back callback and handleCancelClick. An episode click records the selection, marks playback as
 * playing and starts playback.
 */
package com.calteto.radiofx_kernel.ui.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calteto.radiofx_kernel.databinding.FragmentPodcastListBinding;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.model.PodcastItem;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastChannel;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastEpisode;
import com.calteto.radiofx_kernel.model.apipodcast.TempDataHolder;
import com.calteto.radiofx_kernel.radio_service.PodcastPlaybackHelper;
import com.calteto.radiofx_kernel.rest.OnParsingCompleteListener;
import com.calteto.radiofx_kernel.ui.adapters.podcast.PodcastAdapter;
import com.calteto.radiofx_kernel.ui.adapters.podcast.PodcastEpisodeAdapter;
import com.calteto.radiofx_kernel.ui.adapters.podcast.PodcastListAdapter;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;
import com.calteto.radiofx_kernel.utils.Utils;

import io.realm.RealmList;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;

public class PodcastListFragment extends BaseFragment<BasePresenter, FragmentPodcastListBinding> implements PodcastAdapter.OnPodcastClickListener, PodcastEpisodeAdapter.OnPodcastEpisodeClickListener, PodcastListAdapter.OnPodcastClickListener, OnParsingCompleteListener {

    private static final String TAG = "PodcastListFragment";
    /**
     * Connect and read limits for each feed request in parseFeed, in milliseconds; a stalled
     * server fails the parse after them instead of holding a pool thread forever.
     */
    private static final int CONNECT_TIMEOUT_MS = 10_000;
    private static final int READ_TIMEOUT_MS = 15_000;

    /**
     * Static, so every instance of the fragment shares one pool of at most two threads, named
     * PodcastFeed-1, PodcastFeed-2 and so on. The threads are daemons, so they never keep the
     * process alive. Priority 4 is one below Thread.NORM_PRIORITY (5), so parsing yields to the UI
     * thread.
     */
    private static final ExecutorService FEED_EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger();

        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            Thread thread = new Thread(runnable, "PodcastFeed-" + threadCount.incrementAndGet());
            thread.setDaemon(true);
            thread.setPriority(4);
            return thread;
        }
    });

    /**
     * The screen currently on display; back handling compares it with the screen that came before.
     */
    private enum PodcastScreen {
        PODCAST_LIST,
        CHANNEL_LIST,
        EPISODE_LIST
    }

    /**
     * Feeds passed in through the arguments. Its size decides the flow: one feed is fetched
     * directly, and more than one shows the feed list and makes that list a back target.
     */
    ArrayList<PodcastItem> podcastList;
    PodcastAdapter adapter;
    PodcastEpisodeAdapter adapterEpisode;
    PodcastListAdapter adapterList;
    private PodcastScreen currentScreen;
    private PodcastScreen previousScreen;
    /**
     * Posts parse results from pool threads to the main thread. Its queue is cleared in
     * onDestroyView.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Episodes currently shown. Positions reported by the episode adapter index into this list, so
     * it must be replaced together with the adapter.
     */
    List<PodcastEpisode> episode = new ArrayList<>();
    /**
     * Channels from the last parse. The list is kept, so showChannels can return to it without a
     * refetch.
     */
    List<PodcastChannel> channels = new ArrayList<>();

    private String stationId;

    @Override
    protected void onBindViews() {
        super.onBindViews();

        // Must run before fetchPodcastFeed, which reads podcastList.
        handleArgs();

        binding.recyclerViewPodcast.setHasFixedSize(true);
        // The layout manager is set before any adapter, because adapters are attached later, some
        // of them from a posted callback.
        binding.recyclerViewPodcast.setLayoutManager(new LinearLayoutManager(getContext()));

        onBackPressed();

        fetchPodcastFeed(PodcastListFragment.this);
    }

    /**
     * Registers a back callback bound to the view lifecycle, so it is removed with the view.
     * Example: episodes opened from the channel list go back to channels. Episodes from a
     * three-feed station go back to the feed list. A single-feed, single-channel station finishes
     * the activity. The callback disables itself before finishing so it does not intercept back
     * again.
     */
    private void onBackPressed() {
        requireActivity()
                .getOnBackPressedDispatcher()
                .addCallback(
                        getViewLifecycleOwner(),
                        new OnBackPressedCallback(true) {
                            @Override
                            public void handleOnBackPressed() {

                                if (currentScreen == PodcastScreen.EPISODE_LIST) {

                                    if (previousScreen == PodcastScreen.CHANNEL_LIST) {
                                        showChannels();
                                        return;
                                    }

                                    if (podcastList != null && podcastList.size() > 1) {
                                        showPodcastList();
                                        return;
                                    }

                                } else if (currentScreen == PodcastScreen.CHANNEL_LIST) {

                                    if (podcastList != null && podcastList.size() > 1) {
                                        showPodcastList();
                                        return;
                                    }
                                }
                                setEnabled(false);
                                requireActivity().finish();
                            }
                        }
                );
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");
    }

    /**
     * The RealmList is copied into an ArrayList because the Bundle stores a parcelable ArrayList.
     * The keys must match those read in handleArgs.
     */
    public static Fragment newInstance(String stationId, RealmList<PodcastItem> station) {
        PodcastListFragment fragment = new PodcastListFragment();
        Bundle args = new Bundle();
        args.putString("com.calteto.radiofx_kernel.ARG_STATION_ID", stationId);
        args.putParcelableArrayList("com.calteto.radiofx_kernel.ARG_STATION", new ArrayList<>(station));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getTitle() {
        return 0;
    }

    /**
     * On API 33 and above the typed getParcelableArrayList overload is used; older versions use
     * the untyped one. The station id is stored globally only when it is non-empty, so a missing
     * id leaves any earlier selection in place.
     */
    private void handleArgs() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            stationId = bundle.getString("com.calteto.radiofx_kernel.ARG_STATION_ID");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                podcastList = bundle.getParcelableArrayList("com.calteto.radiofx_kernel.ARG_STATION", PodcastItem.class);
            } else {
                podcastList = bundle.getParcelableArrayList("com.calteto.radiofx_kernel.ARG_STATION");
            }
            if (!TextUtils.isEmpty(stationId)) {
                TempDataHolder.getInstance().setSelectedStationId(stationId);
            }
        }
    }

    @Override
    public FragmentPodcastListBinding createViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentPodcastListBinding.inflate(inflater, container, false);
    }

    /**
     * A click in the channel list. The channel index is recorded for playback, and CHANNEL_LIST is
     * set so that back from the episodes returns here.
     */
    @Override
    public void OnPodcastClick(PodcastChannel channel, int position) {
        TempDataHolder.getInstance().setSelectedChannelIndex(position);
        previousScreen = PodcastScreen.CHANNEL_LIST;
        showEpisodes(channel.getEpisodes());
    }

    /**
     * Ignores out-of-range positions and episodes without an audio URL, so a stale or incomplete
     * row does nothing.
     */
    @Override
    public void onEpisodeClickEpisode(int position) {
        if (episode == null || position < 0 || position >= episode.size()) {
            return;
        }

        PodcastEpisode episodeItem = episode.get(position);
        if (episodeItem == null || TextUtils.isEmpty(episodeItem.realmGet$audioUrl())) {
            return;
        }

        // A negative index means no channel was picked, as when a one-channel feed skipped the
        // channel screen. It then defaults to 0 so the playback side has a valid channel.
        if (TempDataHolder.getInstance().getSelectedChannelIndex() < 0) {
            TempDataHolder.getInstance().setSelectedChannelIndex(0);
        }

        TempDataHolder.getInstance().setSelectedEpisodeIndex(position);

        PreferencesManager.setPodcastPlayPause(requireContext(), true);
        // Missing parts become empty strings, so a title "News" without a subtitle gives the song
        // info "News : ".
        String songTitle = episodeItem.realmGet$title() != null ? episodeItem.realmGet$title() : "";
        String episodeSubTitle = episodeItem.realmGet$subtitle() != null ? episodeItem.realmGet$subtitle() : "";
        Utils.songInfo = songTitle + " : " + episodeSubTitle;

        // The activity is captured now, so the callback finishes the activity that started
        // playback even if the fragment is detached by then.
        Activity activity = getActivity();
        PodcastPlaybackHelper.startPlaybackNonBlocking(requireContext(), episodeItem.realmGet$audioUrl(), () -> {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        });
    }

    /**
     * podcastList must be non-null here. With no feeds, an empty channel list is rendered and no
     * request is made. With one feed, the spinner is shown and the feed is fetched. With more, the
     * feed list is shown and fetching waits for a click.
     */
    private void fetchPodcastFeed(OnParsingCompleteListener onParsingCompleteListener) {
        if (podcastList.isEmpty()) {
            Log.w(TAG, "fetchPodcastFeed: empty url, skipping");
            renderChannels(Collections.emptyList());
            return;
        }

        binding.progressBar.setVisibility(View.VISIBLE);
        binding.recyclerViewPodcast.setVisibility(View.GONE);

        if (podcastList.size() == 1) {
            // List.getFirst is missing from the Java 17 runtime that runs the app here.
            String podcastUrl = podcastList.get(0).getUrl();
            fetchPodcastData(podcastUrl, onParsingCompleteListener);
        } else {
            showPodcastList();
        }
    }

    /**
     * Parses on the pool, then renders and notifies on the main thread. The result is dropped if
     * the fragment was detached or its view destroyed in the meantime. The channels are rendered
     * before the listener is told.
     */
    private void fetchPodcastData(String podcastFeedUrl, OnParsingCompleteListener onParsingCompleteListener) {
        FEED_EXECUTOR.execute(() -> {
            List<PodcastChannel> parsedChannels = parseFeed(podcastFeedUrl);
            mainHandler.post(() -> {
                if (!isAdded() || binding == null) {
                    return;
                }
                renderChannels(parsedChannels);
                onParsingCompleteListener.onComplete(parsedChannels);
            });
        });
    }

    /**
     * Never throws. It returns an empty list for a non-2xx status (for example 304 or 404) or a
     * failure before parsing starts. If parsing fails midway, it returns the channels whose
     * closing tag was already reached. The stream and connection are closed in finally on every
     * path.
     */
    private List<PodcastChannel> parseFeed(String podcastFeedUrl) {
        List<PodcastChannel> parsedChannels = new ArrayList<>();
        InputStream inputStream = null;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(podcastFeedUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("User-Agent", "RadioFx/Android (PodcastClient)");

            int responseCode = connection.getResponseCode();
            if (responseCode < HttpURLConnection.HTTP_OK || responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                Log.w(TAG, "parseFeed: HTTP " + responseCode + " for " + podcastFeedUrl);
                return parsedChannels;
            }

            inputStream = connection.getInputStream();
            // gzip is only requested. The body is unwrapped only when the server says it sent
            // gzip, so a plain response is read as is.
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                inputStream = new GZIPInputStream(inputStream);
            }
            inputStream = new BufferedInputStream(inputStream, 16 * 1024);

            XmlPullParser parser = Xml.newPullParser();
            // With namespaces on, a tag such as itunes:image has the name "image" and the prefix
            // "itunes". The fill methods depend on that split.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(inputStream, null);
            parseXml(parser, parsedChannels);
            return parsedChannels;
        } catch (Exception e) {
            Log.e(TAG, "parseFeed failed", e);
            return parsedChannels;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * A small state machine over pull events. A channel start opens a channel; an item start opens
     * an episode. Other start tags go to the open episode, or otherwise to the open channel. Text
     * events have no name and are skipped. When a fill method reads text, the parser is already at
     * that element's end tag, and next() moves past it.
     */
    private static void parseXml(XmlPullParser parser, List<PodcastChannel> parsedChannels) throws Exception {
        PodcastChannel currentChannel = null;
        PodcastEpisode currentEpisode = null;
        boolean insideItem = false;
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            String prefix = parser.getPrefix();

            if (eventType == XmlPullParser.START_TAG && name != null) {
                if (name.equalsIgnoreCase("channel")) {
                    currentChannel = new PodcastChannel();
                } else if (name.equalsIgnoreCase("item")) {
                    currentEpisode = new PodcastEpisode();
                    insideItem = true;
                } else if (insideItem) {
                    fillEpisodeFromStart(parser, name, prefix, currentEpisode);
                } else if (currentChannel != null) {
                    fillChannelFromStart(parser, name, prefix, currentChannel);
                }
            } else if (eventType == XmlPullParser.END_TAG && name != null) {
                // An episode is kept only when a channel is open. A channel end tag inside an item
                // is ignored, so the channel cannot close early.
                if (insideItem && name.equalsIgnoreCase("item")) {
                    if (currentChannel != null) {
                        currentChannel.getEpisodes().add(currentEpisode);
                    }
                    currentEpisode = null;
                    insideItem = false;
                } else if (!insideItem && name.equalsIgnoreCase("channel")) {
                    if (currentChannel != null) {
                        parsedChannels.add(currentChannel);
                    }
                    currentChannel = null;
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * The enclosure's url and length attributes give the audio. Only itunes:image counts, through
     * its href. For duration, the itunes form first tries a duration attribute and otherwise falls
     * back to the element text, as the plain form does. Because tags are matched by local name,
     * title and itunes:title fill the same field, and the later one wins.
     */
    private static void fillEpisodeFromStart(XmlPullParser parser, String name, String prefix, PodcastEpisode currentEpisode) throws Exception {
        boolean itunesPrefix = "itunes".equalsIgnoreCase(prefix);
        if (name.equalsIgnoreCase("enclosure")) {
            currentEpisode.realmSet$audioUrl(parser.getAttributeValue(null, "url"));
            currentEpisode.realmSet$length(parser.getAttributeValue(null, "length"));
        } else if (name.equalsIgnoreCase("image") && itunesPrefix) {
            currentEpisode.realmSet$image(parser.getAttributeValue(null, "href"));
        } else if (name.equalsIgnoreCase("duration")) {
            if (itunesPrefix) {
                String duration = parser.getAttributeValue(null, "duration");
                if (!TextUtils.isEmpty(duration)) {
                    currentEpisode.realmSet$duration(duration);
                    return;
                }
            }
            currentEpisode.realmSet$duration(safeNextText(parser));
        } else if (name.equalsIgnoreCase("title")) {
            currentEpisode.realmSet$title(safeNextText(parser));
        } else if (name.equalsIgnoreCase("description")) {
            currentEpisode.realmSet$description(safeNextText(parser));
        } else if (name.equalsIgnoreCase("pubDate")) {
            currentEpisode.realmSet$pubDate(safeNextText(parser));
        } else if (name.equalsIgnoreCase("subtitle")) {
            currentEpisode.realmSet$subtitle(safeNextText(parser));
        }
    }

    /**
     * At channel level, duration is read only with the itunes prefix, and only itunes:image is
     * used. Children of other unmatched elements still reach this method, so a later matching
     * title or description overwrites an earlier one.
     */
    private static void fillChannelFromStart(XmlPullParser parser, String name, String prefix, PodcastChannel currentChannel) throws Exception {
        boolean itunesPrefix = "itunes".equalsIgnoreCase(prefix);
        if (name.equalsIgnoreCase("image") && itunesPrefix) {
            currentChannel.realmSet$image(parser.getAttributeValue(null, "href"));
        } else if (name.equalsIgnoreCase("duration") && itunesPrefix) {
            String duration = parser.getAttributeValue(null, "duration");
            if (!TextUtils.isEmpty(duration)) {
                currentChannel.realmSet$duration(duration);
            } else {
                currentChannel.realmSet$duration(safeNextText(parser));
            }
        } else if (name.equalsIgnoreCase("title")) {
            currentChannel.realmSet$title(safeNextText(parser));
        } else if (name.equalsIgnoreCase("description")) {
            currentChannel.realmSet$description(safeNextText(parser));
        } else if (name.equalsIgnoreCase("subtitle")) {
            currentChannel.realmSet$subtitle(safeNextText(parser));
        } else if (name.equalsIgnoreCase("pubDate")) {
            currentChannel.realmSet$pubDate(safeNextText(parser));
        }
    }

    /**
     * Returns "" when the element's content cannot be read as text, for example when it has child
     * elements, so one odd tag does not end the whole parse.
     */
    private static String safeNextText(XmlPullParser parser) {
        try {
            return parser.nextText();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Copies into channels rather than keeping the parsed list. A feed with exactly one channel
     * skips the channel screen and opens its episodes directly. Zero or several channels show the
     * channel adapter, which may be empty.
     */
    private void renderChannels(List<PodcastChannel> parsedChannels) {
        if (!isAdded() || binding == null) {
            return;
        }

        channels.clear();
        if (parsedChannels != null) {
            channels.addAll(parsedChannels);
        }

        binding.progressBar.setVisibility(View.GONE);
        binding.recyclerViewPodcast.setVisibility(View.VISIBLE);

        if (channels.size() == 1 && channels.get(0) != null) {
            showEpisodes(channels.get(0).getEpisodes());
            return;
        }

        currentScreen = PodcastScreen.CHANNEL_LIST;
        adapter = new PodcastAdapter(channels, PodcastListFragment.this);
        binding.recyclerViewPodcast.setAdapter(adapter);
    }

    /**
     * A new adapter is built on every call from the feed list passed in the arguments, so nothing
     * is refetched.
     */
    private void showPodcastList() {
        currentScreen = PodcastScreen.PODCAST_LIST;

        binding.progressBar.setVisibility(View.GONE);
        binding.recyclerViewPodcast.setVisibility(View.VISIBLE);

        adapterList = new PodcastListAdapter(podcastList, PodcastListFragment.this);
        binding.recyclerViewPodcast.setAdapter(adapterList);
    }

    /**
     * Redisplays the channels from the last parse. A back navigation therefore shows what was
     * already loaded without a network call.
     */
    private void showChannels() {
        currentScreen = PodcastScreen.CHANNEL_LIST;

        binding.progressBar.setVisibility(View.GONE);
        binding.recyclerViewPodcast.setVisibility(View.VISIBLE);

        adapter = new PodcastAdapter(channels, PodcastListFragment.this);
        binding.recyclerViewPodcast.setAdapter(adapter);
    }

    /**
     * previousScreen is taken before currentScreen changes, which is what back handling relies on.
     * A null list becomes empty, so the bounds checks in onEpisodeClickEpisode still hold.
     */
    private void showEpisodes(List<PodcastEpisode> list) {
        previousScreen = currentScreen;
        currentScreen = PodcastScreen.EPISODE_LIST;
        episode = list == null ? new ArrayList<>() : list;

        binding.progressBar.setVisibility(View.GONE);
        binding.recyclerViewPodcast.setVisibility(View.VISIBLE);

        adapterEpisode = new PodcastEpisodeAdapter(episode, PodcastListFragment.this);
        binding.recyclerViewPodcast.setAdapter(adapterEpisode);
    }

    /**
     * Caches the parsed channels under the station id, for use outside this fragment.
     */
    @Override
    public void onComplete(List<PodcastChannel> channelList) {
        TempDataHolder.getInstance().setChannels(stationId, channelList);
    }

    @Override
    public void onDestroyView() {
        // Drops posted render callbacks before the binding goes away. A callback already running
        // is still guarded by the isAdded and binding checks.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * A click in the feed list. The channel index is reset to 0 for the new feed, and PODCAST_LIST
     * is recorded. The spinner hides the old list while the chosen feed is fetched.
     */
    @Override
    public void OnPodcastClick(int position) {
        TempDataHolder.getInstance().setSelectedChannelIndex(0);
        previousScreen = PodcastScreen.PODCAST_LIST;
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.recyclerViewPodcast.setVisibility(View.GONE);
        fetchPodcastData(podcastList.get(position).getUrl(), PodcastListFragment.this);
    }

    /**
     * Applies the same rules as the back callback, but returns false instead of finishing the
     * activity. That leaves the caller to decide what to do when there is no earlier screen.
     */
    public boolean handleCancelClick() {
        if (currentScreen == PodcastScreen.EPISODE_LIST) {
            if (previousScreen == PodcastScreen.CHANNEL_LIST) {
                showChannels();
                return true;
            }

            if (podcastList != null && podcastList.size() > 1) {
                showPodcastList();
                return true;
            }
        } else if (currentScreen == PodcastScreen.CHANNEL_LIST) {
            if (podcastList != null && podcastList.size() > 1) {
                showPodcastList();
                return true;
            }
        }
        return false;
    }
}
