/*
 * Serves as a base for fragments that control playback in RadioService. It starts and binds the
 * service, sends it commands as Messenger messages coded by RadioCommands ordinals, and listens
 * for broadcasts carrying playback state and track metadata, passing each to an abstract callback.
 * Every playback broadcast stores its action in mCurrentStatus, which playOrPauseRadio reads to
 * choose pause, resume or play. Command methods send nothing until onServiceConnected has set
 * mService and isBound. Receivers and the binding are released in onDestroy.
 */
package com.calteto.radiofx_kernel.ui.fragments.tabs;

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
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBinding;

import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.managers.PopupUtils;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.radio_service.RadioCommands;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragment;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;
import com.calteto.radiofx_kernel.utils.AdsWizAudioAds;
import com.calteto.radiofx_kernel.utils.AnalyticsHelper;
import com.calteto.radiofx_kernel.utils.Utils;

public abstract class RadioInteractorFragment<P extends BasePresenter, VB extends ViewBinding> extends BaseFragment<P, VB> {
    public static final String ACTION = "ACTION";
    /**
     * These names are built from LibCore.getCore().getAppId() when the class is first initialized,
     * which gives each host app its own action strings.
     */
    public static final String ACTION_PLAYBACK_PAUSED =  LibCore.getCore().getAppId() + "ACTION_PLAYBACK_PAUSED";
    public static final String ACTION_PLAYBACK_ERROR =  LibCore.getCore().getAppId() + "ACTION_PLAYBACK_ERROR";
    public static final String ACTION_PLAYBACK_RESUME =  LibCore.getCore().getAppId() + "ACTION_PLAYBACK_RESUME";
    public static final String ACTION_PLAYBACK_NONE =  LibCore.getCore().getAppId() + "ACTION_PLAYBACK_NONE";
    public static final String ACTION_PLAYBACK_NO_INTERNET =  LibCore.getCore().getAppId() + "ACTION_PLAYBACK_NO_INTERNET";
    /**
     * Unlike the other actions, this one is an instance field, so its name is built again for each
     * fragment instance.
     */
    public String ACTION_PLAYBACK_STARTED =  LibCore.getCore().getAppId() + "ACTION_PLAYBACK_STARTED";

    /**
     * Station used by startRadio; while it is null, startRadio only registers the receivers.
     */
    private UsersMetadata mStation;
    /**
     * Holds the last playback action received, or ACTION_PLAYBACK_NONE after a stream switch. It
     * is null before either happens, and playOrPauseRadio then does nothing.
     */
    private String mCurrentStatus;
    // 1 = audio stream, 2 = video stream
    private int mActiveStreamType = 1;

    private Messenger mService = null;

    protected boolean isBound = false;
    /**
     * Set as soon as bindService is called, before any connection arrives, so that onDestroy still
     * unbinds a binding that never connected.
     */
    private boolean isBindRequested = false;
    private boolean isPlaybackReceiverRegistered = false;
    private boolean isMetadataReceiverRegistered = false;

    /**
     * When this flag is set, the podcast URL and time below are sent as soon as the service
     * connects.
     */
    private boolean pendingPodcastPlay = false;
    private String pendingPodcastUrl = "";
    private long pendingPodcastTime = 0;
    protected void setStation(UsersMetadata station) {
        mStation = station;
    }

    protected String getCurrentPlaybackStatus() {
        return mCurrentStatus;
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.e("TAG", "onServiceConnected");
            // The messenger must be in place before isBound is set, because every command method
            // uses isBound as its only guard before sending.
            mService = new Messenger(service);
            isBound = true;
            // Asks the service for its state as soon as commands can reach it.
            updateState();

            if (pendingPodcastPlay) {
                // The flag is cleared before sending, so a later reconnection does not replay the
                // podcast.
                pendingPodcastPlay = false;
                Log.e("TAG", "sendPodcastCommand Service");
                sendPodcastCommand(pendingPodcastUrl, pendingPodcastTime);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the live connection is gone; isBindRequested stays true, so onDestroy still
            // calls unbindService.
            mService = null;
            isBound = false;
        }
    };

    protected void registerReceiver() {
        // The flags keep each receiver registered at most once, because startRadio,
        // goToPlayPodcast and bindToRadioService all call this method on every use.
        if (!isPlaybackReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_PLAYBACK_STARTED);
            intentFilter.addAction(ACTION_PLAYBACK_PAUSED);
            intentFilter.addAction(ACTION_PLAYBACK_ERROR);
            intentFilter.addAction(ACTION_PLAYBACK_NO_INTERNET);
            intentFilter.addAction(ACTION_PLAYBACK_RESUME);
            intentFilter.addAction(ACTION_PLAYBACK_NONE);
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
            ContextCompat.registerReceiver(
                    requireContext(),
                    playbackStateReceiver,
                    intentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED
            );
            isPlaybackReceiverRegistered = true;
        }

        if (!isMetadataReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(RadioService.METADATA_ACTION);
            intentFilter.addAction(RadioService.PLAYER_DURATION);
            ContextCompat.registerReceiver(
                    requireContext(),
                    metadataReceiver,
                    intentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED
            );
            Log.e("TAG", "onBindViews: registerReceiver");
            isMetadataReceiverRegistered = true;
        }
    }

    /**
     * A streamType of 2 selects the video stream; any other value selects the station's audio
     * stream.
     */
    protected void startRadio(boolean isFirstTime , int streamType) {
        registerReceiver();

        if (mStation != null && isAdded()) {
            String streamUrl;
            if (streamType == 2) {
                // The host app must define a string resource named video_stream_link, which is
                // looked up by name in the package given by the app id.
                streamUrl = getString(getResources().getIdentifier("video_stream_link", "string", LibCore.getCore().getAppId()));
            } else {
                streamUrl = mStation.getAttributes().getStream();
            }

            // A URL passes only if it is non-empty and begins with "http", which also admits
            // https.
            if (!TextUtils.isEmpty(streamUrl) && streamUrl.startsWith("http")) {
                // Example: if the service is bound and audio is active (1), a request for type 1
                // only sends PLAY. A request for type 2, or a switch from 2 back to 1, falls
                // through and restarts the service with a new intent.
                if (isBound && streamType == 1 && mActiveStreamType == 1) {
                    play();
                    return;
                }

                // The type is recorded before the service starts, so the next call can compare
                // against it.
                mActiveStreamType = streamType;
                Intent intent = new Intent(requireContext().getApplicationContext(), RadioService.class);

                // On the first start, and only if the station has at least one audio ad, the first
                // ad's URL is passed as STATION_AD_URL and an analytics event is logged for that
                // ad. Later starts pass only the stream URL.
                if (isFirstTime) {
                    if (mStation.getAttributes().getAudioAds() != null && !mStation.getAttributes().getAudioAds().getAudios().isEmpty()) {
                        AnalyticsHelper.formEventIdWithForAudioAds(requireContext(), mStation.getId(), "Played_Audio_Ad",mStation.getAttributes().getAudioAds().getAudios().get(0).getAudioIdentifier());
                        intent.putExtra(RadioService.STATION_URL, streamUrl);
                        intent.putExtra(RadioService.STATION_AD_URL, mStation.getAttributes().getAudioAds().getAudios().get(0).getAudio());
                    }else {
                        intent.putExtra(RadioService.STATION_URL, streamUrl);
                    }
                } else {
                    intent.putExtra(RadioService.STATION_URL, streamUrl);
                }

                intent.putExtra(RadioService.STATION_NAME, mStation.getAttributes().getStationName());
                intent.putExtra(RadioService.STATION_SCHOOL, mStation.getAttributes().getStationSchool());
                intent.putExtra(RadioService.STATION_LOGO, mStation.getAttributes().getStationLogo());
                intent.putExtra("STREAM_TYPE", streamType);
                intent.putExtra(RadioService.STATION_ID, mStation.getId());
                intent.putExtra(RadioService.STATION_GROUP, LibCore.getCore().getStationGroup());

                Log.e("TAG", "startRadio: Start Radio");
                connectService(intent);
            } else {
                Log.e("RadioService", "Invalid Stream URL");
            }
        }
    }

    /**
     * Unbinds from the service and stops it so that the next start builds a fresh service. Setting
     * the status to NONE makes playOrPauseRadio send PLAY.
     */
    protected void releaseRadioServiceForStreamSwitch() {
        // Returns early when the fragment is detached, because requireContext would otherwise
        // throw.
        if (getContext() == null) {
            return;
        }

        Context context = requireContext().getApplicationContext();
        if (isBound) {
            try {
                // Exceptions from unbindService are ignored so the service is still stopped below.
                requireContext().unbindService(serviceConnection);
            } catch (Exception ignored) {
            }
            isBound = false;
            mService = null;
        }

        try {
            context.stopService(new Intent(context, RadioService.class));
        } catch (Exception e) {
            Log.e("RadioService", "Failed to stop service for stream switch", e);
        }
        mCurrentStatus = ACTION_PLAYBACK_NONE;
    }

    /**
     * If the service is bound, PLAY_PODCAST is sent at once. Otherwise the URL and time travel as
     * extras on the start intent.
     */
    protected void goToPlayPodcast(String url, long time) {
        registerReceiver();  // Make sure receivers are registered

        if (isBound) {
            Log.e("TAG", "onBindViews: goToPlayPodcast" + url);
            sendPodcastCommand(url, time);
        } else {

            Intent intent = new Intent(requireContext().getApplicationContext(), RadioService.class);
            intent.putExtra("play_podcast", true);
            intent.putExtra("podcast_url", url);
            intent.putExtra("podcast_time", time);

            Log.e("TAG", "startRadio: Start Radio Podcast");
            connectService(intent);
        }
    }


    /**
     * Registers the receivers and binds to the service without a station or stream URL. It does
     * nothing more if the service is already bound.
     */
    protected void bindToRadioService() {
        registerReceiver();
        if (isBound) {
            return;
        }
        Intent intent = new Intent(requireContext().getApplicationContext(), RadioService.class);
        connectService(intent);
    }

    /**
     * startService runs even when the service is already bound, so every request delivers its
     * intent extras to the service. bindService is called only while isBound is false. A service
     * that is both started and bound keeps running after it is unbound.
     */
    private void connectService(Intent intent) {
        requireContext().startService(intent);
        if (isBound) {
            return;
        }
        requireContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        isBindRequested = true;
    }

    private void sendPodcastCommand(String url, long time) {
        if (isBound) {
            // The command code is an enum ordinal, so the service must decode it with the same
            // RadioCommands order; reordering the constants changes the values sent.
            Message msg = Message.obtain(null, RadioCommands.PLAY_PODCAST.ordinal(), 0, 0);
            Bundle bundle = new Bundle();
            bundle.putString("PODCAST_URL", url);
            bundle.putLong("PODCAST_TIME", time);
            msg.setData(bundle);
            try {
                // A failed send is dropped, with no retry or callback.
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    protected abstract void onPodcastFinish(boolean isMediaEnd);

    protected abstract void onResumeRadio();

    protected abstract void onPlaybackPaused();

    protected abstract void onPodcastDataUpdate(String data, String time);

    protected abstract void onSongInfoUpdated(String data);

    protected abstract void onSongAlbumArtUpdated(String data);

    protected abstract void onPlaybackStarted();

    protected abstract void onSlowOrLowInternet();

    protected abstract void onAddStarted();

    protected abstract void onPlaybackError();

    /**
     * Maps the current status to an action: STARTED or RESUME send pause, PAUSED sends resume,
     * ERROR or NONE sends play, and NO_INTERNET shows a popup. Nothing happens while the service
     * is unbound or the status is empty.
     */
    protected void playOrPauseRadio() {
        if (isBound && !TextUtils.isEmpty(mCurrentStatus)) {
            if (ACTION_PLAYBACK_STARTED.equals(mCurrentStatus) || ACTION_PLAYBACK_RESUME.equals(mCurrentStatus)) {
                pause();
            } else if (ACTION_PLAYBACK_PAUSED.equals(mCurrentStatus)) {
                resume();
            } else if (ACTION_PLAYBACK_ERROR.equals(mCurrentStatus)
                    || ACTION_PLAYBACK_NONE.equals(mCurrentStatus)) {
                play();
            } else if (ACTION_PLAYBACK_NO_INTERNET.equals(mCurrentStatus)) {
                PopupUtils.showNoNetworkError(requireActivity());
            }
        }
    }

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
     * The amount is sent under FORWARD_TIME, whereas seekReverse sends no amount.
     */
    protected void seekForward(int timeFL) {
        if (isBound) {
            Message msg = Message.obtain(null, RadioCommands.FORWARD.ordinal(), 0, 0);
            Bundle bundle = new Bundle();
            bundle.putInt("FORWARD_TIME", timeFL);
            msg.setData(bundle);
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

    /**
     * Sends the URL, and sends startRadioAt as PODCAST_TIME; finished travels under the key
     * updateTime.
     */
    protected void goToNextPodcast(String url, long startRadioAt , boolean finished) {
        if (isBound) {
            Message msg = Message.obtain(null, RadioCommands.NEXT.ordinal(), 0, 0);
            Bundle bundle = new Bundle();
            bundle.putString("PODCAST_URL", url);
            bundle.putLong("PODCAST_TIME", startRadioAt);
            bundle.putBoolean("updateTime" , finished);
            msg.setData(bundle);
            try {
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }
    }


    /**
     * Sends GO_LIVE with no payload.
     */
    protected void goToLive() {
        if (isBound) {
            Message msg = Message.obtain(null, RadioCommands.GO_LIVE.ordinal(), 0, 0);
            try {
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Private; callers reach it through startRadio or playOrPauseRadio.
     */
    private void play() {
        if (isBound) {
            Log.e("TAG", "onBindViews: RadioCommands.PLAY");
            Message msg = Message.obtain(null, RadioCommands.PLAY.ordinal(), 0, 0);
            try {
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    private void pause() {
        // While an ObleNo ad is active, no PAUSE is sent; the subclass is told through
        // onAddStarted instead.
        if (AdsWizAudioAds.isAdwizz){
            onAddStarted();
            return;
        }
        if (isBound) {
            Message msg = Message.obtain(null, RadioCommands.PAUSE.ordinal(), 0, 0);
            try {
                mService.send(msg);
            } catch (RemoteException e) {
                Log.d("TAG", "pause: ");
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

    /**
     * Stores every non-empty action as the status before dispatching it, so NONE is recorded even
     * though it has no callback. Broadcasts that arrive while the fragment is not added are
     * ignored entirely.
     */
    private final BroadcastReceiver playbackStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded() && getContext() != null){
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    mCurrentStatus = action;
                    if (ACTION_PLAYBACK_STARTED.equals(action)) {
                        onPlaybackStarted();
                    } else if (ACTION_PLAYBACK_PAUSED.equals(action)) {
                        onPlaybackPaused();
                    } else if (ACTION_PLAYBACK_RESUME.equals(action)) {
                        onResumeRadio();
                    } else if (ACTION_PLAYBACK_ERROR.equals(action)) {
                        onPlaybackError();
                    } else if (ACTION_PLAYBACK_NO_INTERNET.equals(action)) {
                        onSlowOrLowInternet();
                    } else if (ACTION_PLAYBACK_NONE.equals(action)) {
                    }
                }
            }
        }
    };

    /**
     * One intent may carry several extras, and each one present fires its own callback in the
     * order below. The metadata text is converted from HTML to plain text.
     */
    private final BroadcastReceiver metadataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded() && getContext() != null){
                String metadata = intent.getStringExtra("metadata");
                if (!TextUtils.isEmpty(metadata)) {
                    onSongInfoUpdated(Html.fromHtml(metadata).toString());
                }

                String albumArt = intent.getStringExtra("metadata_album_art");
                if (!TextUtils.isEmpty(albumArt)) {
                    // The album art URL is also stored in the static Utils.songAlbumArt, where it
                    // outlives this fragment.
                    Utils.songAlbumArt = albumArt;
                    onSongAlbumArtUpdated(albumArt);
                }

                String playerData = intent.getStringExtra("player_data");
                // player_data only needs to be non-null, so an empty string still triggers the
                // callback, and player_length may be null.
                if (playerData != null) {
                    String timePlayer = intent.getStringExtra("player_length");
                    onPodcastDataUpdate(playerData, timePlayer);
                }

                // A true podcast_data flag is reported as the end of the media.
                if (intent.getBooleanExtra("podcast_data", false)) {
                    onPodcastFinish(true);
                }
            }
        }
    };

    /**
     * Receivers are unregistered here rather than when the view is destroyed, so they keep
     * listening across view recreation. Each step is guarded by its flag and catches its own
     * exceptions, so one failure does not skip the steps after it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isPlaybackReceiverRegistered) {
            try {
                requireContext().unregisterReceiver(playbackStateReceiver);
            } catch (Exception ignored) {
            }
            isPlaybackReceiverRegistered = false;
        }
        if (isMetadataReceiverRegistered) {
            try {
                requireContext().unregisterReceiver(metadataReceiver);
            } catch (Exception ignored) {
            }
            isMetadataReceiverRegistered = false;
        }
        // A bind that was requested but never connected is unbound too, which releases the pending
        // connection.
        if (isBound || isBindRequested) {
            try {
                requireContext().unbindService(serviceConnection);
            } catch (Exception ignored) {
            }
            isBound = false;
            isBindRequested = false;
        }
    }
}
