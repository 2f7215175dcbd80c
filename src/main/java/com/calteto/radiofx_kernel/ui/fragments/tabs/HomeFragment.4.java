package com.calteto.radiofx_kernel.ui.fragments.tabs;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.ad.core.adManager.AdManagerListener;
import com.bumptech.glide.Glide;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.HomeFragmentBinding;
import com.calteto.radiofx_kernel.managers.PopupUtils;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastEpisode;
import com.calteto.radiofx_kernel.rest.RequestStreamReportMessages;
import com.calteto.radiofx_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.radiofx_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.radiofx_kernel.ui.views.ChatView;
import com.calteto.radiofx_kernel.ui.views.NowPlayingView;
import com.calteto.radiofx_kernel.utils.AdsWizAudioAds;
import com.calteto.radiofx_kernel.utils.IcyMetadataParser;
import com.calteto.radiofx_kernel.utils.Utils;
import java.util.Objects;

public class HomeFragment extends RadioInteractorFragment<NowPlayingPresenter, HomeFragmentBinding>
        implements CircleMenuLayout.OnMenuItemClickListener, NowPlayingView, ChatView,
        InstallStateUpdatedListener, AdManagerListener {
    /**
     * This flag is static, so the fullscreen state is shared by all instances and outlives a
     * recreated fragment.
     */
    public static boolean isFullscreen;
    private boolean isVideoPlayer;
    PodcastEpisode currentEpisode;
    private UsersMetadata mStation;
    private ObjectAnimator mProgressAnimation;
    private boolean mIsProgressAnimStarted;
    private boolean mIsProgressAnimPaused;
    /**
     * The launcher is final, so it is assigned at construction. The Activity Result API requires
     * registration before the fragment is created.
     */
    private final ActivityResultLauncher<String> phoneStatePermissionLauncher;
    private int playerFailerCount = 0;

    private OrientationEventListener orientationListener;
    private TelephonyManager telephonyManager;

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

                // While AdsWizAudioAds.isAdwizz is set, the play/pause button is left in its
                // current enabled state.
                if(!AdsWizAudioAds.isAdwizz){
                    enablePlayPauseButton();
                }
                binding.playPauseButton.setImageResource(R.drawable.pause);
                // While isAdwizzContinue is set, the track name is not overwritten.
                if(!AdsWizAudioAds.isAdwizzContinue){
                    binding.trackName.setVisibility(View.VISIBLE);
                    // The "school : name" fallback is built only when Utils.songInfo is null.
                    binding.trackName.setText(Objects.requireNonNullElseGet(Utils.songInfo, () ->
                            mStation.getAttributes().getStationSchool() + " : " + mStation.getAttributes().getStationName()));
                }

            } else {
                binding.btnPlayPause.setImageResource(R.drawable.pause);
            }


            // The progress animation is started once and afterwards only resumed, so a restart
            // never resets it to the beginning.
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

    private void initOrientation(Activity context) {
        // The previous listener is disabled before a new one is created, so repeated playback
        // starts never leave several sensor listeners switching fullscreen at once.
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
        // A new ad helper is created on each ad start.
        new AdsWizAudioAds().playAds(this);
    }

    @Override
    protected void onPlaybackPaused() {
        if (isVideoPlayer) {
            binding.btnPlayPauseLive.setImageResource(R.drawable.play);
            // The go-live prompt is scheduled only if it is hidden. The delayed task checks
            // isAdded() because the fragment may be detached within the 4 seconds.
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

                if(!AdsWizAudioAds.isAdwizzContinue){
                    binding.playPauseButton.setImageResource(R.drawable.play);
                }
                // This is the same delayed go-live prompt as for video, but after 2 seconds.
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
        // Metadata polling stops while paused. It is not restarted here.
        IcyMetadataParser.stopRetrieving();

        // The progress animation is paused only if it was started and is still running.
        if (mIsProgressAnimStarted && !mIsProgressAnimPaused) {
            mProgressAnimation.pause();
        }
    }

    private void requestPhonePermission() {
        // If there is no connectivity service, no active network or no capabilities, networkType
        // becomes "N/A". A report is only sent for a Wi-Fi or cellular transport, so in those
        // cases nothing is reported.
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

        // A cellular report needs READ_PHONE_STATE for the generation. Without the permission, a
        // dialog first asks the user, and its button launches the system request.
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
     * A denied permission still produces a report, with the type known as "Cellular" but the brand
     * as "N/A".
     */
    private void onPhonePermissionDenied() {
        networkType = "Cellular";
        networkBrand = "N/A";
        sendNetworkReport();
    }


    private String getLegacyNetworkBrand(TelephonyManager telephonyManager) {
        if (telephonyManager == null) return "N/A";

        // getNetworkType() requires READ_PHONE_STATE, so a revoked permission yields "N/A" instead
        // of a SecurityException.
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



    private void onPhonePermissionGranted() {
        telephonyManager = (TelephonyManager) requireContext().getSystemService(Context.TELEPHONY_SERVICE);
        networkType = "Cellular";

        // From API 30, the display info is used so that operator override types (LTE-CA, NR NSA)
        // can be reported. Older versions read the raw network type once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            telephonyManager.listen(new PhoneStateListener() {
                @Override
                public void onDisplayInfoChanged(@NonNull TelephonyDisplayInfo telephonyDisplayInfo) {
                    // The listener unregisters itself on the first display-info callback, so each
                    // permission grant produces exactly one report.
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

    private String getNetworkBrandFromDisplayInfo(@NonNull TelephonyDisplayInfo telephonyDisplayInfo) {
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "N/A";
        }
        // This relies on the telephonyManager field assigned in onPhonePermissionGranted before
        // the listener was registered.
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
     * This needs mStation to be set. The OS field is built from the release string, for example
     * "Android 13".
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
     * These hold the most recent values, overwritten before each report is sent.
     */
    private String networkType;
    private String networkBrand;
    private ConnectivityManager cm;

    @Override
    protected void onPlaybackError() {
        try {
            // For the three package names listed here, only the retry and report logic runs inside
            // this block. Every other package also has its button disabled and metadata stopped
            // here. The code after the try block does that for both paths anyway.
            if (!requireContext().getPackageName().equals("com.radiofx.gotohealth") && !requireContext().getPackageName().equals("com.radiofx.gotohealthdevb") && !requireContext().getPackageName().equals("com.radiofx.inflexionpoint")) {
                // Only the fourth consecutive error (count 3 before the increment) checks the
                // network and sends a report. Errors 1–3 and 5 onward schedule goToLive 10 seconds
                // later. This class never resets the counter, so the report goes out at most once
                // per instance.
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
                // This mirrors the branch above: the fourth error checks the network, and every
                // other error retries live after 10 seconds.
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
     * The live button is dimmed to 0.6 alpha and made unclickable until enablePlayPauseButtonLive
     * restores it.
     */
    private void disablePlayPauseButtonLive() {
        binding.btnPlayPauseLive.setEnabled(false);
        binding.btnPlayPauseLive.setAlpha(0.6f);
    }

    @Override
    protected void onSlowOrLowInternet() {
        PopupUtils.showNoNetworkError(requireActivity());
    }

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

    /**
     * Request code 2 is the call permission. Any other code is passed to super.
     */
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
                Toast.makeText(requireContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
            }

        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setContestCloseButton() {
        // The "close" tag marks the contest view as expanded. The button switches to a close icon
        // that calls closeContest.
        binding.contestViewLayout.contestView.setTag("close");
        binding.contestViewLayout.contestExpand.setImageResource(R.drawable.ic_close_blue);
        binding.contestViewLayout.contestExpand.setVisibility(View.VISIBLE);
        binding.contestViewLayout.contestExpand.setClickable(true);
        binding.contestViewLayout.contestExpand.setOnClickListener(v -> {
            closeContest();
        });
    }

    @Override
    protected void onSongInfoUpdated(String songInfo) {
        // The value is stored in the static Utils.songInfo even when the fragment is detached, so
        // playback start and resume can restore it later.
        Utils.songInfo = songInfo;

        if (isAdded())
            if (binding != null)
                binding.trackName.setText(songInfo);
    }

    @Override
    protected void onSongAlbumArtUpdated(String songAlbumArt) {
        // A null album art falls back to the station logo. Utils.songAlbumArt keeps the last
        // non-null art.
        if (songAlbumArt != null) {
            Utils.songAlbumArt = songAlbumArt;
            binding.stationLogoImageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(songAlbumArt).into(binding.stationLogoImageView);

        } else {
            binding.stationLogoImageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(mStation.getAttributes().getStationLogo()).into(binding.stationLogoImageView);

        }

    }

    @Override
    protected void onPodcastDataUpdate(String curretnTime, String totalTime) {
        Log.d("NowPlayingActivity", "onPodcastDataUpdate: time");
        if (curretnTime != null) {
            binding.tvCurrentTime.setText(formatTime(Integer.parseInt(curretnTime)));
        } else {
            // A null current time counts as 0 for the duration-based fallback below.
            curretnTime = "0";
        }
        if (totalTime != null) {
            final long totalTimePlayer = Long.parseLong(totalTime);
            // A total of 0 or less leaves the total time and the progress bar unchanged.
            if (totalTimePlayer > 0) {
                final long position = Long.parseLong(curretnTime);
                binding.tvCurrentTime.setText(formatTime((int) position));
                binding.tvTotalTime.setText(formatTime((int) totalTimePlayer));

                binding.playerProgress.setMax((int) (totalTimePlayer / 1000));
                binding.playerProgress.setProgress((int) (position / 1000));
            }

        } else {
            if (currentEpisode != null) {
                // The total comes from duration, then from length, then defaults to 0. An empty
                // duration string also falls through to length.
                String duration = currentEpisode.realmGet$duration() != null ?
                        currentEpisode.realmGet$duration()
                        : "";
                final long position = Long.parseLong(curretnTime);
                long totalDuration = duration.isEmpty() ? currentEpisode.realmGet$length() != null ?
                        Long.parseLong(currentEpisode.realmGet$length())
                        : 0 : Long.parseLong(duration);

                binding.tvCurrentTime.setText(formatTime((int) position));
                binding.tvTotalTime.setText(formatTime((int) totalDuration));

                binding.playerProgress.setMax((int) (totalDuration / 1000));
                binding.playerProgress.setProgress((int) (position / 1000));
            }

        }

        // The seek bar is set up again on every update.
        setupPlayerSeekBar(binding.tvCurrentTime);
    }

}
