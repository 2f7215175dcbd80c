package com.calteto.radiofx_kernel.radio_service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import androidx.media.MediaBrowserServiceCompat;
import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.managers.AnalyticsManager;
import com.calteto.radiofx_kernel.managers.PodcastProgressStore;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastEpisode;
import com.calteto.radiofx_kernel.model.apipodcast.TempDataHolder;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;
import com.calteto.radiofx_kernel.ui.activities.RadioInteractorActivity;
import com.calteto.radiofx_kernel.ui.fragments.tabs.RadioInteractorFragment;
import com.calteto.radiofx_kernel.utils.EventReason;
import com.calteto.radiofx_kernel.utils.Utils;
import java.util.List;

import javax.inject.Inject;

public class RadioService extends MediaBrowserServiceCompat implements RadioPlaybackManager.RadioPlayerCallback, AudioManager.OnAudioFocusChangeListener {

    public static boolean checkCompletion = false;
    public static final String METADATA_ACTION = LibCore.getCore().getAppId() + "metadata_action";
    public static final String PLAYER_DURATION = LibCore.getCore().getAppId() + "player_action";
    /**
     * Uses the same action string as PLAYER_DURATION. Receivers tell the two apart by their
     * extras, "podcast_data" vs "player_data".
     */
    public static final String PODCAST_DURATION = LibCore.getCore().getAppId() + "player_action";
    public int drawableLogo;
    private RadioPlaybackManager mRadioManager;
    private RadioNotificationManager mRadioNotificationManager;
    @Inject
    GlobalAppToggle mGlobalAppToggle;
    MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
    private MediaSessionCompat mediaSession;
    private int audioFocusResult = 0;
    private boolean isAudioFocusLost;
    private boolean playing = true;
    private String songTitle;
    private String mStationGroup, mStationId;
    private AnalyticsManager mAnalyticsManager;
    private String albumArt;
    private boolean nameUpdated = false;
    private String mCurrentStationName;
    private String mCurrentStationSchool;
    private String mCurrentStationUrl;
    private String mStationLogoUrl;
    Bitmap bitmapLogo;



    String podcast_url;
    String episodeTitle;
    String episodeSubtitle;
    private String currentPodcastArtUrl;
    private Bitmap currentAlbumArtBitmap;
    private String currentPodcastMediaId;
    private boolean isShuttingDown;
    private boolean isForegroundNotificationStarted;
    private boolean isNotificationReceiverRegistered;

    RadioStatus status;

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Ignores focus callbacks that arrive during or after teardown, so a late GAIN cannot
        // restart playback.
        if (isShuttingDown) return;
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                audioFocusResult = 1;
                if (isAudioFocusLost) {
                    resume(false);
                    isAudioFocusLost = false;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                audioFocusResult = 0;
                pause(EventReason.MAIN_PAUSE_BUTTON);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                audioFocusResult = 0;
                pause(EventReason.AUDIO_SOURCE_WAS_CHANGED);
                // The flag is set only on transient losses and only while playing is true. A GAIN
                // after a permanent loss, or after a pause the user made, therefore does not
                // auto-resume.
                if (playing) {
                    isAudioFocusLost = true;
                }
                break;
            // Ducking is handled like a transient loss: playback pauses instead of lowering the
            // volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                audioFocusResult = 0;
                pause(EventReason.AUDIO_SOURCE_WAS_CHANGED);
                if (playing) {
                    isAudioFocusLost = true;
                }
                break;
        }
    }


    @Override
    public void onPlaybackStatusChanged(RadioStatus status) {
        if (isShuttingDown) return;
        String action;
        // getIdentifier returns 0 when no drawable named small_logo exists. The lookup repeats on
        // every status change.
        drawableLogo = getResources().getIdentifier("small_logo", "drawable", getPackageName());
        switch (status) {
            case PLAYING:
                action = RadioInteractorActivity.ACTION_PLAYBACK_STARTED;
                break;
            case PAUSED:
                action = RadioInteractorActivity.ACTION_PLAYBACK_PAUSED;
                break;
            case RESUME:
                action = RadioInteractorActivity.ACTION_PLAYBACK_RESUME;
                break;
            case ERROR:
                action = RadioInteractorActivity.ACTION_PLAYBACK_ERROR;
                break;
            case NO_INTERNET:
                action = RadioInteractorFragment.ACTION_PLAYBACK_NO_INTERNET;
                break;
            case NONE:
                action = RadioInteractorFragment.ACTION_PLAYBACK_NONE;
                break;
            // Statuses with no mapping send no broadcast, but the notification is still updated.
            default:
                action = null;
        }

        if (action != null) {
            Intent intent = new Intent(action);
            sendBroadcast(intent);
        }
        updateNotification(status, mCurrentStationName, mCurrentStationSchool, mStationLogoUrl, drawableLogo);
    }


    @Override
    public void onError(String error) {

        Toast.makeText(this, "Stop Because :  " + error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCompletion() {
        checkCompletion = true;
        // On stream end, the same station URL is played again. When an ad id is present, it is
        // appended as "?lsid=gaid:<id>".
        if (LoadingActivity.getAdId.isEmpty()) {

            play(mCurrentStationUrl, false);

        } else {
            play(mCurrentStationUrl + "?lsid=gaid:" + LoadingActivity.getAdId, false);
        }

    }

    @Override
    public void onCompletionPodcast() {
        Intent intent = new Intent(PODCAST_DURATION);

        intent.putExtra("podcast_data", true);
        sendBroadcast(intent);

    }

    @Override
    public void onMetadataUpdated(String metadata) {
        Intent intent = new Intent(METADATA_ACTION);
        // Metadata of five characters or fewer, e.g. "Live" (4), is not shown as a song title. The
        // title falls back to "school : station name".
        if (metadata != null && metadata.length() > 5) {

            this.songTitle = metadata;

            Log.e("RadioService","onMetadataUpdated: "+songTitle);
            Log.e("RadioService","onMetadataUpdated: "+ mCurrentStationName);

            Log.e("RadioService","onMetadataUpdated: "+mCurrentStationSchool);
            updateMediaSessionMetadata();

            updateNotification(status, Utils.getFormattedSongTitle(songTitle), Utils.getFormattedSongArtist(songTitle), mStationLogoUrl, drawableLogo);

        } else {
            this.songTitle = mCurrentStationSchool + " : " + mCurrentStationName;
            updateMediaSessionMetadata();
            updateNotification(status, mCurrentStationName, mCurrentStationSchool, mStationLogoUrl, drawableLogo);
        }

        // The meta toggle decides whether listeners get the raw stream title or the
        // Utils-formatted details.
        if (!mGlobalAppToggle.ismIsMetaToggle()) {
            intent.putExtra("metadata", Utils.getFormattedSongDetails(songTitle));

            sendBroadcast(intent);

        } else {
            intent.putExtra("metadata", songTitle);

            sendBroadcast(intent);
        }
    }

    @Override
    public void onPodcastTimer(String duration, String totalLength) {
        Intent intent = new Intent(PLAYER_DURATION);
        intent.putExtra("player_data", duration);
        intent.putExtra("player_length", totalLength);
        sendBroadcast(intent);
        // The timer broadcast goes out even when no podcast is active. Only the session position
        // and duration are limited to podcast playback.
        if (!isPodcastPlaybackActive()) {
            return;
        }
        long pos = parseDurationMillis(duration);
        long dur = parseDurationMillis(totalLength);
        // A duration that parses to 0 or less leaves the -1 "unknown" duration in place.
        if (dur > 0) {
            metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, dur);
            if (mediaSession != null) {
                mediaSession.setMetadata(metadataBuilder.build());
            }
        }
        updatePodcastPlaybackPosition(pos);
    }

    @Override
    public void onMetadataAlbumArtUpdate(String albumArtUrl) {
        Log.e("RadioService","onMetadataAlbumArtUpdate:21 "+albumArtUrl);

        if (mGlobalAppToggle.ismIsAlbumArtToggle()) {
            Intent intent = new Intent(METADATA_ACTION);
            if (albumArtUrl != null) {
                this.albumArt = albumArtUrl;
                intent.putExtra("metadata_album_art", albumArtUrl);
                Log.e("updateMediaSessionMetadata", "RadioCommands.PLAY" + mCurrentStationUrl);

                if (!mGlobalAppToggle.ismIsMetaToggle()) {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, Utils.getFormattedSongDetails(songTitle));
                } else {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, songTitle);
                }

                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, Uri.parse(albumArtUrl).toString());
            } else {
                if (!mGlobalAppToggle.ismIsMetaToggle()) {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, Utils.getFormattedSongDetails(songTitle));
                } else {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, songTitle);
                }
                intent.putExtra("metadata_album_art", mStationLogoUrl);
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, Uri.parse(mStationLogoUrl).toString());
            }

            // nameUpdated becomes true only after updateMediaSessionMetadata has published once.
            // Before that, these puts go into the builder but nothing is published or broadcast.
            if (nameUpdated) {
                mediaSession.setMetadata(metadataBuilder.build());
                // Falls back to the station logo when no album art URL came in. With both null,
                // the notification and broadcast steps are skipped.
                String logoUrlToUse = albumArtUrl != null ? albumArtUrl : mStationLogoUrl;
                if (logoUrlToUse != null) {
                    intent.putExtra("metadata_album_art", logoUrlToUse);
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, Uri.parse(logoUrlToUse).toString());
                    if (nameUpdated) {
                        mediaSession.setMetadata(metadataBuilder.build());
                    }
                    if (mRadioNotificationManager != null) {
                        RadioStatus statusToUse = status != null ? status : RadioStatus.PLAYING;
                        updateNotification(statusToUse, mCurrentStationName, mCurrentStationSchool, logoUrlToUse, drawableLogo);
                    }
                }
                sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlaybackAndClearNotification(true);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopPlaybackAndClearNotification(true);
        stopSelf();
    }

    /**
     * Runs the full teardown once, guarded by isShuttingDown. The clearMediaSession block below
     * runs on every call, so an onDestroy that follows an onUnbind still releases the player and
     * the media session.
     */
    private void stopPlaybackAndClearNotification(boolean clearMediaSession) {
        if (!isShuttingDown) {
            isShuttingDown = true;
            try {
                // Progress is saved first, while the player still holds the current position. Each
                // later step sits in its own try so that one failing step does not skip the rest.
                if (PreferencesManager.isPodcastPlayPause(this) && podcast_url != null) {
                    PodcastProgressStore.saveMillis(getApplicationContext(), podcast_url, getPodcastTime());
                }
            } catch (Exception e) {
                Log.e("RadioService", "stopPlaybackAndClearNotification podcast save", e);
            }
            try {
                abandonAudioFocus();
            } catch (Exception ignored) {
            }
            try {
                if (mediaSession != null) {
                    setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);
                    mediaSession.setActive(false);
                }
            } catch (Exception ignored) {
            }
            try {
                if (mRadioManager != null) {
                    // onUnbind passes false, which only stops the player. onDestroy and
                    // onTaskRemoved pass true, which also releases the player and the session.
                    if (clearMediaSession) {
                        mRadioManager.release();
                    } else {
                        mRadioManager.stop();
                    }
                }
            } catch (Exception e) {
                Log.e("RadioService", "stopPlaybackAndClearNotification player", e);
            }
            try {
                if (isNotificationReceiverRegistered) {
                    unregisterReceiver(mRadioNotificationManager);
                    isNotificationReceiverRegistered = false;
                }
            } catch (Exception ignored) {
            }
            try {
                stopForeground(true);
                isForegroundNotificationStarted = false;
                if (mRadioNotificationManager != null) {
                    mRadioNotificationManager.hideNotification();
                }
            } catch (Exception ignored) {
            }
            try {
                if (mAnalyticsManager != null) {
                    mAnalyticsManager.recordListeningTime(mStationId, mStationGroup, EventReason.APP_WAS_CLOSED);
                }
            } catch (Exception ignored) {
            }
        }
        if (clearMediaSession) {
            try {
                if (mRadioManager != null) {
                    mRadioManager.release();
                }
            } catch (Exception e) {
                Log.e("RadioService", "stopPlaybackAndClearNotification release", e);
            }
            try {
                if (mediaSession != null) {
                    mediaSession.setActive(false);
                    mediaSession.release();
                    mediaSession = null;
                }
            } catch (Exception ignored) {
            }
            try {
                stopForeground(true);
                isForegroundNotificationStarted = false;
                if (mRadioNotificationManager != null) {
                    mRadioNotificationManager.hideNotification();
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopPlaybackAndClearNotification(false);
        return super.onUnbind(intent);
    }

    private void updateMediaSessionMetadata() {

        if (mediaSession != null) {
            // A new builder each time, so art and duration keys from the previous station or
            // episode do not carry over.
            MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
            boolean isPodcast = PreferencesManager.isPodcastPlayPause(this);
            if (isPodcast && !TextUtils.isEmpty(episodeTitle)) {
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, episodeTitle);
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, episodeTitle);
                if (!TextUtils.isEmpty(episodeSubtitle)) {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, episodeSubtitle);
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, episodeSubtitle);
                } else {
                    // With no subtitle, the episode title also fills the artist and subtitle
                    // slots, so those lines are never empty.
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, episodeTitle);
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, episodeTitle);
                }
            } else {
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, mCurrentStationName);
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mCurrentStationSchool);
                if (!mGlobalAppToggle.ismIsMetaToggle()) {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, Utils.getFormattedSongDetails(songTitle));
                } else {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, songTitle);
                }
            }

            // Set album art
            Log.e("RadioService","updateMediaSessionMetadata: "+mStationLogoUrl);

            if (isPodcast) {
                String artUrl = !TextUtils.isEmpty(currentPodcastArtUrl)
                        ? currentPodcastArtUrl
                        : mStationLogoUrl;
                applyPodcastArtToMetadata(metadataBuilder, artUrl);
            } else if (mStationLogoUrl != null) {
                // For mtttot app, use bitmap instead of URI
                if (getPackageName().equals("com.pivotradio.mtttot")) {
                    int resourceId = getResources().getIdentifier("small_logo", "drawable", getPackageName());
                    Bitmap logoBitmap = android.graphics.BitmapFactory.decodeResource(getResources(), resourceId);
                    metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, logoBitmap);
                } else {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, mStationLogoUrl);
                }
            } else {
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapLogo);
            }

            if (!isPodcast && currentAlbumArtBitmap != null) {
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, currentAlbumArtBitmap);
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, currentAlbumArtBitmap);
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, currentAlbumArtBitmap);
            }
            // -1 marks an unknown length for live radio. For podcasts, onPodcastTimer overwrites
            // it once it parses a positive duration.
            metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1);
            metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1);
            mediaSession.setMetadata(metadataBuilder.build());
            // Keeps the freshly built builder so that onPodcastTimer and onMetadataAlbumArtUpdate
            // add their keys on top of the latest title and art.
            this.metadataBuilder = metadataBuilder;
            nameUpdated = true;

            if (status != null) {
                if (isPodcast) {
                    updateNotification(status, episodeTitle, episodeSubtitle, currentPodcastArtUrl, drawableLogo);
                } else {
                    // The radio notification gets a null logo URL here. Art URLs reach it through
                    // onMetadataAlbumArtUpdate.
                    updateNotification(status, mCurrentStationName, mCurrentStationSchool, null, drawableLogo);
                }
            }
        }
    }

    /**
     * Order is episode image, then station logo, then null. Only trimmed http/https URLs are
     * accepted.
     */
    private String resolvePodcastEpisodeArtUrl(PodcastEpisode episode) {
        if (episode != null) {
            String episodeImage = episode.getImage();
            if (isValidPodcastArtUrl(episodeImage)) {
                return episodeImage.trim();
            }
        }
        if (isValidPodcastArtUrl(mStationLogoUrl)) {
            return mStationLogoUrl.trim();
        }
        return null;
    }

    private static boolean isValidPodcastArtUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        url = url.trim();
        return url.startsWith("http://") || url.startsWith("https://");
    }

    private void applyPodcastArtToMetadata(MediaMetadataCompat.Builder metadataBuilder, String artUrl) {
        // Clear all art keys before setting new ones.
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, null);
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null);
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, null);
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, null);

        if (isValidPodcastArtUrl(artUrl)) {
            String trimmedUrl = artUrl.trim();
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, trimmedUrl);
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, trimmedUrl);
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ART_URI, trimmedUrl);
            return;
        }

        // Without a usable URL, the display icon falls back to bitmapLogo. The drawable is decoded
        // only when bitmapLogo is null.
        if (getPackageName().equals("com.pivotradio.mtttot") || bitmapLogo != null) {
            int resourceId = getResources().getIdentifier("small_logo", "drawable", getPackageName());
            Bitmap logoBitmap = bitmapLogo != null
                    ? bitmapLogo
                    : android.graphics.BitmapFactory.decodeResource(getResources(), resourceId);
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, logoBitmap);
        }
    }

    public void playNextPodcastEpisode() {
        if (!PreferencesManager.isPodcastPlayPause(this)) {
            return;
        }
        ensurePodcastEpisodeListForSkip();
        List<PodcastEpisode> eps = TempDataHolder.getInstance().getCurrentEpisodeList();
        if (eps == null || eps.isEmpty()) {
            return;
        }
        int cur = TempDataHolder.getInstance().getSelectedEpisodeIndex();
        // "Next" moves toward index 0 and "previous" toward the end of the list. At index 0 there
        // is no next episode and nothing happens.
        int nextIdx = cur - 1;
        if (nextIdx >= 0) {
            playEpisodeAtIndex(nextIdx);
        }
    }

    private void playEpisodeAtIndex(int idx) {
        List<PodcastEpisode> eps = TempDataHolder.getInstance().getCurrentEpisodeList();
        // Out-of-range indexes and episodes without an audio URL are ignored, leaving the current
        // playback untouched.
        if (eps == null || idx < 0 || idx >= eps.size()) {
            return;
        }
        PodcastEpisode ep = eps.get(idx);
        String url = resolveEpisodeAudioUrl(ep);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Stores the outgoing episode's position before podcast_url is replaced.
        if (!TextUtils.isEmpty(podcast_url)) {
            PodcastProgressStore.saveMillis(getApplicationContext(), podcast_url, getPodcastTime());
        }
        TempDataHolder holder = TempDataHolder.getInstance();
        holder.setSelectedEpisodeIndex(idx);
        // The media id is rebuilt only when a station id and a channel index of 0 or more are
        // known. Otherwise the previous id stays.
        if (!TextUtils.isEmpty(holder.getSelectedStationId()) && holder.getSelectedChannelIndex() >= 0) {
            currentPodcastMediaId = buildEpisodeMediaId(holder.getSelectedStationId(),
                    holder.getSelectedChannelIndex(), idx);
        }
        podcast_url = url.trim();
        PreferencesManager.setPodcastPlayPause(getApplicationContext(), true);
        episodeTitle = resolveEpisodeAudioTitle(ep);
        episodeSubtitle = resolveEpisodeAudioSubTitle(ep);
        if (!TextUtils.isEmpty(episodeTitle)) {
            // Titles and subtitles are capped at 80 characters before they reach the session and
            // the notification.
            episodeTitle = truncateAaText(episodeTitle, 80);
        }
        if (!TextUtils.isEmpty(episodeSubtitle)) {
            episodeSubtitle = truncateAaText(episodeSubtitle, 80);
        }
        currentPodcastArtUrl = resolvePodcastEpisodeArtUrl(ep);
        songTitle = episodeTitle + " : " + episodeSubtitle;
        // Metadata is published before play starts, so the session shows the new episode right
        // away.
        updateMediaSessionMetadata();
        long seekMs = PodcastProgressStore.getMillis(getApplicationContext(), podcast_url);
        // A stored position of 0 or less starts from the beginning. Anything else resumes at the
        // saved millisecond offset.
        if (seekMs <= 0) {
            play(podcast_url, false);
        } else {
            seekToPodcastTime(podcast_url, seekMs);
        }
    }

    public void playPreviousPodcastEpisode() {
        if (!PreferencesManager.isPodcastPlayPause(this)) {
            return;
        }
        ensurePodcastEpisodeListForSkip();
        List<PodcastEpisode> eps = TempDataHolder.getInstance().getCurrentEpisodeList();
        if (eps == null || eps.isEmpty()) {
            return;
        }
        int cur = TempDataHolder.getInstance().getSelectedEpisodeIndex();
        int nextIdx = cur + 1;
        // Stops at the last index, so "previous" on the final episode does nothing.
        if (nextIdx < eps.size()) {
            playEpisodeAtIndex(nextIdx);
        }
    }

}
