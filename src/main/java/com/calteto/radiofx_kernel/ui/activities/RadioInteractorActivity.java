/*
 * Base activity that connects screens to RadioService and drives playback. It starts and binds the
 * service, then sends commands as Messenger messages whose what value is a RadioCommands ordinal,
 * with station details in a map or Bundle. Playback state and metadata come back as broadcasts:
 * two receivers store the latest state action in mCurrentStatus and pass each event to abstract
 * callbacks that subclasses implement. isBound and mService are set in the service connection
 * callbacks, and every command helper sends only while bound, so a subclass must bind
 * (bindToRadioService or startRadio) before commands take effect.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBinding;

import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.managers.PopupUtils;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.radio_service.RadioCommands;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;
import com.calteto.radiofx_kernel.utils.AnalyticsHelper;
import com.calteto.radiofx_kernel.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The type parameters pass the presenter and view binding types through to BaseActivity;
 * subclasses supply the playback and metadata callbacks declared abstract below.
 */
public abstract class RadioInteractorActivity<P extends BasePresenter, VB extends ViewBinding> extends BaseActivity<P, VB> {
    /**
     * True from onServiceConnected until onServiceDisconnected or
     * releaseRadioServiceForStreamSwitch; it gates every command send and prevents a second bind.
     */
    public boolean isBound;
    /**
     * Each receiver flag is set once its receiver is registered, so onDestroy unregisters only
     * receivers that were registered.
     */
    private boolean isPlaybackStateReceiver = false;
    private boolean isMetadataReceiver = false;
    /**
     * Each action name is the app id from LibCore followed by a fixed suffix;
     * playbackStateReceiver matches only broadcasts that use these exact strings.
     */
    public static final String ACTION_PLAYBACK_STARTED = LibCore.getCore().getAppId() + "ACTION_PLAYBACK_STARTED";
    public static final String ACTION_PLAYBACK_RESUME = LibCore.getCore().getAppId() + "ACTION_PLAYBACK_RESUME";
    public static final String ACTION_PLAYBACK_PAUSED = LibCore.getCore().getAppId() + "ACTION_PLAYBACK_PAUSED";
    public static final String ACTION_PLAYBACK_NO_INTERNET = LibCore.getCore().getAppId() + "ACTION_PLAYBACK_NO_INTERNET";
    public static final String ACTION_PLAYBACK_ERROR = LibCore.getCore().getAppId() + "ACTION_PLAYBACK_ERROR";
    /**
     * Last action received by playbackStateReceiver, or null before any broadcast;
     * playOrPauseRadio reads it to choose the next command.
     */
    private String mCurrentStatus;
    /**
     * Messenger wrapping the service binder; null while unbound.
     */
    private Messenger mService = null;
    /**
     * Station whose attributes are sent with play commands and used to open the now-playing
     * screen; set by playOrPauseRadio, playOrPauseRadioLive or setStation.
     */
    private UsersMetadata mStation;
    // 1 = audio stream, 2 = video stream
    private int mActiveStreamType = 1;

    /**
     * Class for interacting with the main interface of the service.
     */
    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The binder is wrapped so commands can be sent as Message objects; the subclass hook
            // runs after isBound is set, so it may send commands directly.
            mService = new Messenger(service);
            isBound = true;
            onBindRadioService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Runs when the service connection drops; clearing the flags turns later command
            // helpers into no-ops until a new bind.
            mService = null;
            isBound = false;
        }
    };

    protected void bindToRadioService() {
        // Receivers are registered even when already bound, so state broadcasts reach this
        // activity in either case.
        registerReceiver();
        if (isBound)
            return;
        Intent intent = new Intent(getApplicationContext(), RadioService.class);
        connectService(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void connectService(Intent intent) {
        if (isBound)
            return;
        // Starting the service before binding lets it keep running after this activity unbinds,
        // until it is stopped explicitly.
        startService(intent);
        this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * This methods starts the audio player with the station data.<br>
     * <b>Note: Player won't start playing only by calling this.
     * You will have to toggle play/ pause of the player to start it.</b>
     *
     * @see #playOrPauseRadio(UsersMetadata)
     */
    protected void startRadio() {
        // Binds with a bare intent that carries no station extras; playback still needs a later
        // play or toggle command.
        registerReceiver();
        Intent intent = new Intent(getApplicationContext(), RadioService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    protected void startRadio(int streamType) {
        //Register Broadcast Receiver
        registerReceiver();
        if (mStation == null)
            return;

        String url;
        // Example: streamType 2 looks up the string resource named video_stream_link in the app's
        // package; any other value uses the station's own stream URL.
        if (streamType == 2)
            url = getString(getResources().getIdentifier("video_stream_link", "string", LibCore.getCore().getAppId()));
        else
            url = mStation.getAttributes().getStream();

        // Only URLs beginning with "http", which includes "https", are passed on; otherwise
        // nothing is started.
        if (url == null || !url.startsWith("http")) {
            android.util.Log.e("RadioService", "Invalid Stream URL");
            return;
        }

        // Moving from audio to audio on a bound service needs no restart, because the play command
        // carries the station details itself.
        if (isBound && streamType == 1 && mActiveStreamType == 1) {
            // Audio service is already bound and active; just send the play command.
            play();
            return;
        }

        // Recorded before the service starts, so a later audio request can tell whether the
        // running service was started for audio.
        mActiveStreamType = streamType;

        //Create intent to start radio service
        Intent intent = new Intent(getApplicationContext(), RadioService.class);
        //Pass stream URL as intent extras
        intent.putExtra(RadioService.STATION_URL, url);
        //Pass audio stream name, used show in notification as audio title
        intent.putExtra(RadioService.STATION_NAME, mStation.getAttributes().getStationName());
        intent.putExtra(RadioService.STATION_SCHOOL, mStation.getAttributes().getStationSchool());
        //Pass audio stream logo, used show in notification as audio logo/ image
        intent.putExtra(RadioService.STATION_LOGO, mStation.getAttributes().getStationLogo());
        //Pass stream type, used to distinguish audio vs video
        intent.putExtra("STREAM_TYPE", streamType);
        //Pass audio stream id
        intent.putExtra(RadioService.STATION_ID, mStation.getId());
        //Pass audio stream group
        intent.putExtra(RadioService.STATION_GROUP, LibCore.getCore().getStationGroup());

        // startService hands the new extras to the service even when it is already running;
        // binding happens only if not yet bound.
        startService(intent);
        if (!isBound) {
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    //Unbinds and stops the radio service so a different stream type can be started
    protected void releaseRadioServiceForStreamSwitch() {
        Context context = getApplicationContext();

        // A failed unbind is ignored and the flags are cleared by hand, because an explicit unbind
        // does not trigger onServiceDisconnected.
        if (isBound) {
            try {
                unbindService(serviceConnection);
            } catch (Exception ex) {
            }
            isBound = false;
            mService = null;
        }

        try {
            // Stopping after unbinding lets the service shut down, so the next startRadio call
            // creates it fresh for the new stream type.
            context.stopService(new Intent(context, RadioService.class));
        } catch (Exception e) {
            android.util.Log.e("RadioService", "Failed to stop service for stream switch", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding and unregistering are skipped when the matching flag is false, since either
        // call throws IllegalArgumentException for something not registered.
        if (isBound) {
            unbindService(serviceConnection);
        }
        if (isPlaybackStateReceiver)
            unregisterReceiver(playbackStateReceiver);
        if (isMetadataReceiver)
            unregisterReceiver(metadataReceiver);

        // Clear completion flag when activity is destroyed
        RadioService.checkCompletion = false;
    }

    /**
     * Called once the service connection is established and isBound is true.
     */
    protected abstract void onBindRadioService();

    /**
     * Toggles playback from the last reported state: STARTED, RESUME and ERROR send pause, PAUSED
     * sends resume, NO_INTERNET shows the no-network popup, and null or any other action sends
     * play. The station is stored even when unbound, but then no command is sent.
     */
    protected void playOrPauseRadio(UsersMetadata station) {
        mStation = station;
        if (isBound) {
            if (mCurrentStatus != null) {
                if (mCurrentStatus.equals(ACTION_PLAYBACK_STARTED)) {
                    pause();
                } else if (mCurrentStatus.equals(ACTION_PLAYBACK_RESUME)) {
                    pause();
                } else if (mCurrentStatus.equals(ACTION_PLAYBACK_PAUSED)) {
                    resume();
                } else if (mCurrentStatus.equals(ACTION_PLAYBACK_ERROR)) {
                    pause();
                } else if (mCurrentStatus.equals(ACTION_PLAYBACK_NO_INTERNET)) {
                    PopupUtils.showNoNetworkError(RadioInteractorActivity.this);
                } else {
                    play();
                }
            } else {
                play();
            }
        }
    }

    protected void goToLive() {

        if (isBound) {
            // The command is encoded as the ordinal of RadioCommands, so the service must decode
            // it with the same enum order; both int arguments are zero.
            Message msg = Message.obtain(null, RadioCommands.GO_LIVE.ordinal(), 0, 0);
            try {
                // A failed send is dropped silently here, unlike play, which reports
                // onPlaybackError.
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    protected void seekForward(int forwardValue) {

        if (isBound) {
            Message msg = Message.obtain(null, RadioCommands.FORWARD.ordinal(), 0, 0);
            Bundle data = new Bundle();
            // The seek amount travels in the message Bundle under the FORWARD_TIME key.
            data.putInt("FORWARD_TIME", forwardValue);
            msg.setData(data);
            try {
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    protected void seekReverse() {

        if (isBound) {
            Message msg = Message.obtain(null, RadioCommands.REVERSE.ordinal(), 0, 0);
            try {
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    protected void goToPlayPodcast(String podcastUrl, long position) {

        if (isBound) {
            Message msg = Message.obtain(null, RadioCommands.PLAY_PODCAST.ordinal(), 0, 0);
            Bundle data = new Bundle();
            // The podcast URL and start position go in the Bundle under PODCAST_URL and
            // PODCAST_TIME, the same keys goToNextPodcast uses.
            data.putString("PODCAST_URL", podcastUrl);
            data.putLong("PODCAST_TIME", position);
            msg.setData(data);
            try {
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    protected void goToNextPodcast(String podcastURL, long podcastPosition, boolean updateTime) {

        if (isBound) {
            Message msg = Message.obtain(null, RadioCommands.NEXT.ordinal(), 0, 0);
            Bundle data = new Bundle();
            data.putString("PODCAST_URL", podcastURL);
            data.putLong("PODCAST_TIME", podcastPosition);
            // updateTime is passed on for the service to read; this class does not use it.
            data.putBoolean("updateTime", updateTime);
            msg.setData(data);
            try {
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    protected void playOrPauseRadioLive(UsersMetadata station) {
        // Sends play every time, without consulting mCurrentStatus as playOrPauseRadio does.
        mStation = station;
        play();
    }

    protected void pauseAudio() {
        pause();
    }

    protected void playAudio() {
        play();
    }

    protected void playPodcast(String podcastURL) {
        play();
    }

    protected void setStation(UsersMetadata station) {
        mStation = station;
    }

    /**
     * Returns the last playback action broadcast, or null if none has arrived.
     */
    protected String getCurrentPlaybackStatus() {
        return mCurrentStatus;
    }

    /**
     * Receives the podcast_data flag from metadata broadcasts; see metadataReceiver for when it
     * fires.
     */
    protected abstract void onPodcastFinish(boolean isFinish);

    protected void startPlayingActivity() {
        // Does nothing until a station has been set.
        if (mStation != null) {
            Intent intent = NowPlayingActivity.getCallingIntent(RadioInteractorActivity.this, mStation.getId(), true);
            startActivity(intent);
        }
    }


    /**
     * Both receivers are registered as exported so broadcasts sent by the service reach them; the
     * flags record registration for onDestroy.
     */
    private void registerReceiver() {
        // Register the BroadcastReceiver for playback state
        IntentFilter filterPlaybackState = new IntentFilter();
        filterPlaybackState.addAction(ACTION_PLAYBACK_STARTED);
        filterPlaybackState.addAction(ACTION_PLAYBACK_RESUME);
        filterPlaybackState.addAction(ACTION_PLAYBACK_PAUSED);
        filterPlaybackState.addAction(ACTION_PLAYBACK_NO_INTERNET);
        filterPlaybackState.addAction(ACTION_PLAYBACK_ERROR);

        ContextCompat.registerReceiver(this, playbackStateReceiver, filterPlaybackState, ContextCompat.RECEIVER_EXPORTED);
        isPlaybackStateReceiver = true;

        //for metadata
        IntentFilter filterMetadata = new IntentFilter();
        filterMetadata.addAction(RadioService.METADATA_ACTION);
        filterMetadata.addAction(RadioService.PLAYER_DURATION);
        filterMetadata.addAction(RadioService.PODCAST_DURATION);
        ContextCompat.registerReceiver(this, metadataReceiver, filterMetadata, ContextCompat.RECEIVER_EXPORTED);
        isMetadataReceiver = true;
    }

    /**
     * Every state action, including unknown ones, is stored in mCurrentStatus before dispatch.
     */
    private final BroadcastReceiver playbackStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            mCurrentStatus = action;
            if (action != null) {
                // STARTED is tested on its own, but because it matches none of the later branches,
                // only onPlaybackStarted runs for it.
                if (action.equals(ACTION_PLAYBACK_STARTED)) {
                    onPlaybackStarted();
                }
                if (action.equals(ACTION_PLAYBACK_RESUME)) {
                    onPlaybackResume();
                } else if (action.equals(ACTION_PLAYBACK_PAUSED)) {
                    onPlaybackPaused();
                } else if (action.equals(ACTION_PLAYBACK_ERROR)) {
                    onPlaybackError();
                } else if (action.equals(ACTION_PLAYBACK_NO_INTERNET)) {
                    onSlowOrLowInternet();
                }
            }
        }
    };

    private final BroadcastReceiver metadataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Metadata arrives as HTML; Html.fromHtml strips the markup and the plain text goes to
            // onSongInfoUpdated.
            if (intent.getStringExtra("metadata") != null) {
                @SuppressWarnings("deprecation")
                Spanned text = Html.fromHtml(intent.getStringExtra("metadata"));
                onSongInfoUpdated(text.toString());
            }

            if (intent.getStringExtra("metadata_album_art") != null) {
                // The album-art URL is also kept in the shared static Utils.songAlbumArt before
                // the subclass is told.
                String url = Utils.songAlbumArt = intent.getStringExtra("metadata_album_art");
                onSongAlbumArtUpdated(url);
            }

            if (intent.getStringExtra("player_data") != null) {
                String playerData = intent.getStringExtra("player_data");
                // player_length may be null; it is forwarded as is.
                String playerLength = intent.getStringExtra("player_length");
                onPodcastDataUpdate(playerData, playerLength);
            }

            // Entered only when podcast_data is true, so the second read, with a default of true,
            // also yields true and isFinish is always true here.
            if (intent.getBooleanExtra("podcast_data", false)) {
                boolean isFinish = intent.getBooleanExtra("podcast_data", true);
                onPodcastFinish(isFinish);
            }
        }
    };

    protected abstract void onPlaybackStarted();

    protected abstract void onPlaybackPaused();

    protected abstract void onPlaybackError();

    protected abstract void onPlaybackResume();

    protected abstract void onPodcastDataUpdate(String currentPosition, String duration);

    protected abstract void onSlowOrLowInternet();

    protected abstract void onSongInfoUpdated(String data);

    protected abstract void onSongAlbumArtUpdated(String albumArtURL);

    /**
     * Sends UPDATE_STATE to the service; does nothing while unbound.
     */
    protected void updateState() {

        if (isBound) {
            Message msg = Message.obtain(null, RadioCommands.UPDATE_STATE.ordinal(), 0, 0);
            try {
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Builds a map of station details and sends it as the obj of a PLAY message; a failed send is
     * logged and reported through onPlaybackError.
     */
    private void play() {
        if (isBound) {
            Message msg;

            try {
                Map<String, Object> map = new HashMap<>();

                // An ad URL is added only when the station enables audio ads,
                // RadioService.checkCompletion is false and the ad list is non-empty, and only the
                // first ad is used. Example: ads enabled, checkCompletion false, two ads listed:
                // the first ad's URL goes under STATION_AD_URL and its identifier is logged to
                // analytics. Every branch sends the stream URL under STATION_URL.
                if (mStation.getAttributes().isEnableAudioAds() && !RadioService.checkCompletion) {
                    if (mStation.getAttributes().getAudioAds() != null && !mStation.getAttributes().getAudioAds().getAudios().isEmpty()) {
                        AnalyticsHelper.formEventIdWithForAudioAds(this, mStation.getId(), "Played_Audio_Ad", mStation.getAttributes().getAudioAds().getAudios().get(0).getAudioIdentifier());
                        map.put(RadioService.STATION_URL, mStation.getAttributes().getStream());
                        map.put(RadioService.STATION_AD_URL, mStation.getAttributes().getAudioAds().getAudios().get(0).getAudio());
                    } else {
                        map.put(RadioService.STATION_URL, mStation.getAttributes().getStream());
                    }
                } else {
                    map.put(RadioService.STATION_URL, mStation.getAttributes().getStream());
                }

                map.put(RadioService.STATION_NAME, mStation.getAttributes().getStationName());
                map.put(RadioService.STATION_SCHOOL, mStation.getAttributes().getStationSchool());
                map.put(RadioService.STATION_LOGO, mStation.getAttributes().getStationLogo());
                //Pass station id
                map.put(RadioService.STATION_ID, mStation.getId());
                //Pass audio stream group
                map.put(RadioService.STATION_GROUP, LibCore.getCore().getStationGroup());

                // The start of playback is tracked before the send, so it is logged even if the
                // send then fails.
                AnalyticsHelper.trackStationStartPlayback(this, mStation.getId());
                msg = Message.obtain(null, RadioCommands.PLAY.ordinal(), 0, 0, map);
                mService.send(msg);
            } catch (RemoteException e) {
                Log.e("RadioService", "Failed to send play command", e);
                onPlaybackError();
            }
        }
    }

    /**
     * pause and resume, like the other command helpers, send a bare command with no payload and
     * drop a failed send silently.
     */
    private void pause() {

        if (isBound) {
            Message msg = Message.obtain(null, RadioCommands.PAUSE.ordinal(), 0, 0);
            try {
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    private void resume() {

        if (isBound) {
            Message msg = Message.obtain(null, RadioCommands.RESUME.ordinal(), 0, 0);
            try {
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }
    }
}
