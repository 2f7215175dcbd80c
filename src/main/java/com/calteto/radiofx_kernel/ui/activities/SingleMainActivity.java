/*
 * Main screen of a single-station radio app: it may show a one-time video ad before the home tabs,
 * and it runs the side drawer, a sleep timer, a wake-up alarm, event reminders and the language
 * choice. onCreate binds click handlers and posts setUpData, which reads the user metadata and
 * station attributes loaded in onStart, fills the toolbar, then either starts the ExoPlayer ad or
 * calls sendToHomeScreen directly. The ad path ends in releaseAdsView, which also calls
 * sendToHomeScreen, so the home screen is built from only one of the two paths. The player,
 * countdown timer, audio focus result and remaining time are fields shared across the lifecycle
 * callbacks (onPause, onRestart, onDestroy) and the ad methods.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.LocaleListCompat;
import androidx.core.view.GravityCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;

import com.bumptech.glide.Glide;
import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.ActivityMainBinding;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.PopupUtils;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.Attributes;
import com.calteto.radiofx_kernel.model.Video;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateAttributes;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.adapters.events.EventWrapper;
import com.calteto.radiofx_kernel.ui.fragments.event.EventDetailFragment;
import com.calteto.radiofx_kernel.ui.fragments.event.EventReminder;
import com.calteto.radiofx_kernel.ui.fragments.event.ShowsFollowingFragment;
import com.calteto.radiofx_kernel.ui.fragments.tabs.TabsFragment;
import com.calteto.radiofx_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.radiofx_kernel.ui.views.MainActivityView;
import com.calteto.radiofx_kernel.utils.AlarmHelper;
import com.calteto.radiofx_kernel.utils.AnalyticsHelper;
import com.calteto.radiofx_kernel.utils.Utils;
import com.calteto.radiofx_kernel.wake_up_alarm.AlarmReceiver;
import com.calteto.radiofx_kernel.wake_up_alarm.RadioServiceAlarmManager;
import com.calteto.radiofx_kernel.wake_up_alarm.RadioServiceAtopStream;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;

import javax.inject.Inject;

/**
 * Lifecycle, fragment and audio-focus callbacks all arrive here; the presenter handles logout and
 * the binding inflates the main layout.
 */
public class SingleMainActivity extends BaseActivity<NowPlayingPresenter, ActivityMainBinding>
        implements MainActivityView, ShowsFollowingFragment.FollowingEventsFragmentInteractionListener,
        EventDetailFragment.OnFragmentInteractionListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Assigned in onStart; every menu action, the language dialog and handleUser read it, so they
     * depend on onStart having run first.
     */
    private RealmManager realmManager;
    private UsersMetadata mUsersMetadata;
    /**
     * Set by handleUser; sendAnalytics reads it to decide whether the user's birthday and gender
     * can be sent.
     */
    private boolean isUserLogin;
    private AudioManager audioManager;
    /**
     * Whole seconds left on the ad countdown, rewritten on each timer tick and used for the mm:ss
     * label.
     */
    private int seconds;
    private CountDownTimer countDownTimer;
    private TabsFragment mTabsFragment;
    /**
     * Index of the checked row in the language dialog; it is a field because the single-choice
     * listener and the Save button are separate lambdas that must share it.
     */
    private int selectedItems = 0;
    public static Bitmap bitMapLogo;
    private ExoPlayer player = null;
    /**
     * Attributes of the logged-in user, filled by handleUser only when someone is logged in;
     * sendAnalytics reads it under the same condition.
     */
    ApiResponseActivateAttributes user;
    Attributes attributes = null;
    /**
     * Last audio focus request result; initializePlayer compares it with the granted constant
     * right after requestAudioFocus sets it.
     */
    private int result;
    @Inject
    GlobalAppToggle mGlobalAppToggle;

    /**
     * Drives the ad overlay from player state: READY starts the on-screen countdown, and ENDED
     * tears the ad down and moves on to the home screen.
     */
    Player.Listener playbackStateListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            Log.d("onPlaybackStateChanged", "onPlaybackStateChanged: "+playbackState);
            switch (playbackState) {
                case Player.STATE_READY:
                    // READY can be reported more than once (for example after rebuffering);
                    // playLocalAds guards against starting a second timer.
                    playLocalAds();
                    break;
                case Player.STATE_ENDED:
                    releaseAdsView();
                    break;
            }
        }

        // On a playback error the close button is shown so the ad can still be dismissed by hand.
        @Override
        public void onPlayerError(PlaybackException error) {
            Player.Listener.super.onPlayerError(error);
            if(binding != null && binding.videoLayout.closeVideoAd.getVisibility() == View.GONE) {
                binding.videoLayout.closeVideoAd.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Counterpart of onPause: resumes the ad and rebuilds the countdown from the time saved before
     * the pause, because the old CountDownTimer was cancelled and cannot be restarted.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (player != null) {
            player.play();
            restartCountdownTimer();
        }
    }

    /**
     * Holds milliseconds, not seconds: playLocalAds seeds it with the player duration and each
     * tick stores millisUntilFinished.
     */
    long remainingSeconds;

    /**
     * Same tick logic as playLocalAds, but starting from remainingSeconds instead of the full
     * duration, so the label continues from where the pause left it.
     */
    private void restartCountdownTimer() {
        // Start the countdown timer from where it left off
        countDownTimer = new CountDownTimer(remainingSeconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Update the remaining time
                remainingSeconds = millisUntilFinished;
                seconds = (int) millisUntilFinished / 1000;
                // For ads longer than 21 s the close button appears once ten seconds have elapsed;
                // with a 30000 ms ad it shows when seconds reaches 30 - 10 = 20.
                if(player.getDuration() > 21000 && seconds == (player.getDuration() / 1000)-10) {
                    binding.videoLayout.closeVideoAd.setVisibility(View.VISIBLE);
                }
                // Formats the remaining time as mm:ss, e.g. 95 s gives 95/60 = 1 and 95%60 = 35,
                // shown as "01:35".
                binding.videoLayout.timerText.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection must happen before anything reads mGlobalAppToggle, which the click handlers
        // and setUpData use.
        super.onCreate(savedInstanceState);
        DaggerCore.getComponent().inject(this);
        onclickLisner();
        // Posting defers setUpData to a later main-thread message, after onStart has filled
        // mUsersMetadata and attributes.
        binding.getRoot().post(this::setUpData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The follow-up navigation runs only when the launched screen returns RESULT_OK and the
        // app is not in single-station mode.
        if (requestCode == 717 && resultCode == RESULT_OK) {

            // Send them to the shows following screen
            if (!mGlobalAppToggle.isSingleStation()) {
                NavigationManager.getInstance().sendToShowsFollowing(this);
            }
        }

        if (requestCode == 718 && resultCode == RESULT_OK) {
            // Send them to the tabs fragment with the third tab selected
            if (!mGlobalAppToggle.isSingleStation()) {
                NavigationManager.getInstance().showTabsFragment(mFragmentManager, 2);
            }
        }
    }

    @Override protected NowPlayingPresenter createPresenter() {
        return new NowPlayingPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Stops and releases any ad player still alive so its decoder and audio output are freed with
     * the activity.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if(player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Builds a new ExoPlayer for the first video in the station's list and shows it full-screen;
     * any previous player is released first so two never play at once.
     */
    private void initializePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }

        // Must run before the check on result below, since this call is what sets it.
        requestAudioFocus();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
        player = new ExoPlayer.Builder(this,renderersFactory).build();
        // A value of 1 is AudioManager.AUDIOFOCUS_REQUEST_GRANTED. The ad is loaded only when
        // focus is granted at once. A delayed or failed grant skips the ad and opens the home screen.
        if(result == 1) {
            binding.videoLayout.videoPlayingScreen.setPlayer(player);
            // Only the first entry of the video list is played; setUpData already checked that the
            // list is not empty.
            MediaItem mediaItem = MediaItem.fromUri(Objects.requireNonNull(attributes.getVideo().getVideoList().get(0)).getVideo());
            player.addListener(playbackStateListener);
            player.setMediaItem(mediaItem);
            player.prepare();
            player.setPlayWhenReady(true);
            player.play();
            // A second listener so any playback error also dismisses the ad and continues to the
            // home screen.
            player.addListener(new Player.Listener() {
                @Override
                public void onPlayerError(PlaybackException error) {
                    releaseAdsView();
                }
            });
            binding.videoLayout.adsView.setVisibility(View.VISIBLE);
            // Hides the transport controls so the ad cannot be skipped or seeked through the
            // player UI.
            binding.videoLayout.videoPlayingScreen.setUseController(false);
            String videoIdentifier = getString();
            AnalyticsHelper.videoDisplay(this, mUsersMetadata != null ? mUsersMetadata.getId() : "", videoIdentifier);
            // Tapping the ad opens its link in an external viewer and logs a click; returning
            // false leaves the touch event unconsumed.
            binding.videoLayout.videoPlayingScreen.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mUsersMetadata != null && attributes != null && attributes.getVideo() != null && attributes.getVideo().getVideoList() != null && !attributes.getVideo().getVideoList().isEmpty()) {
                        Video clickedVideo = attributes.getVideo().getVideoList().get(0);
                        if (clickedVideo != null && clickedVideo.getLink() != null) {
                            String url = clickedVideo.getLink();
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                url = "https://" + url;
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                    }
                    AnalyticsHelper.videoClick(SingleMainActivity.this, mUsersMetadata != null ? mUsersMetadata.getId() : "", videoIdentifier);
                    return false;
                }
            });

        } else {
            sendToHomeScreen();
        }
    }

    /**
     * Returns the first video's identifier for analytics, or an empty string when metadata,
     * attributes, the video, its list or the identifier is missing.
     */
    private String getString() {
        if (mUsersMetadata != null && attributes != null && attributes.getVideo() != null && attributes.getVideo().getVideoList() != null && !attributes.getVideo().getVideoList().isEmpty()) {
            Video clickedVideo = attributes.getVideo().getVideoList().get(0);
            if (clickedVideo != null && clickedVideo.getVideoIdentifier() != null) {
                return clickedVideo.getVideoIdentifier();
            }
        }
        return "";
    }

    @Override
    public void handleSuccessfulLogout() {
        Utils.setSocketAndOtherApiCallNull();
        Intent intent = getIntent();
        finish();
        startActivity(intent);
        handleUser();
    }

    @Override
    public void showEventDetails(EventWrapper event, UsersMetadata metaData) {
        mFragmentManager.beginTransaction().replace(R.id.fragment_container,
                EventDetailFragment.getInstance(event, metaData)).addToBackStack(null).commit();
    }

    @Override
    public void showReminderDialog(EventWrapper eventWrapper, UsersMetadata metaData) {
        Event event = eventWrapper.getEvent();
        String name = event.getAttributes().getTitle();
        // Shows the event time in the device time zone, e.g. "14.03 07:30 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM hh:mm aa", Locale.ENGLISH);
        sdf.setTimeZone(Calendar.getInstance().getTimeZone());

        String date = sdf.format(eventWrapper.getEventDate().getTime());
        // The dialog returns a lead time and a repeat flag; a lead time of 0 means "no reminder"
        // and removes any stored reminder and alarm for the event.
        PopupUtils.showReminderDialog(this, name, date, (leadTime, repeat) -> {
            // Reminders saved without station metadata are tagged with the literal station name
            // "NONE".
            String stationName = metaData != null ? metaData.getAttributes().getStationName() : "NONE";
            if (leadTime != 0) {
                GregorianCalendar gregorianCalendar = eventWrapper.getEventDate();
                gregorianCalendar.setTimeZone(Calendar.getInstance().getTimeZone());
                // The reminder is both stored and scheduled, so saveEventReminder and setAlarm
                // must stay paired, as deleteEventReminder and deleteAlarm are in the other
                // branch.
                EventReminder eventReminder = new EventReminder.Builder()
                        .atTime(gregorianCalendar)
                        .inAdvance(leadTime)
                        .withEvent(event)
                        .shouldRepeat(repeat != 0)
                        .forStation(stationName)
                        .build();
                realmManager.saveEventReminder(eventReminder);
                AlarmHelper.setAlarm(this, eventReminder);
            } else {
                String eventId = String.valueOf(event.getId());
                realmManager.deleteEventReminder(eventId);
                AlarmHelper.deleteAlarm(this, eventId);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; only a second back press leaves the screen.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private void onclickLisner() {
        binding.navHeader.signIn.setOnClickListener(v -> signInClick());
        binding.appBarLayoutHome.clearSearch.setOnClickListener(v -> clearSearch());
        binding.videoLayout.closeVideoAd.setOnClickListener(v -> mCloseVideoAd());
        binding.navHeader.logoutMenuItem.setOnClickListener(v -> logoutClick());
        binding.navHeader.accessibilityToggleLayout.setOnClickListener(v -> accessibilityToggleClicked());
        binding.navHeader.signUp.setOnClickListener(v -> signUpClick());
        binding.appBarLayoutHome.nowPlayingAnimIcon.setOnClickListener(v -> nowPlayingAnimOnClick());
        binding.navHeader.helpMenuItem.setOnClickListener(v -> helpClick());
        binding.navHeader.accountSettingsMenuItem.setOnClickListener(v -> settingsClick());
        binding.navHeader.smartTonesWalletMenuItem.setOnClickListener(v -> walletClick());
        binding.navHeader.followMenuItem.setOnClickListener(v -> followClick());
        binding.navHeader.favoritesMenuItem.setOnClickListener(v -> favoritesClick());
        binding.navHeader.languageMenuItem.setOnClickListener(v -> languageMenuClicked());
        // The wake-up item toggles: if an alarm is already enabled it asks to cancel it, otherwise
        // it checks notification permission before offering the time picker.
        binding.navHeader.wakeMenuItem.setOnClickListener(v -> {
            if (PreferencesManager.isAlarmEnabled(SingleMainActivity.this)){
                showConfirmationDialog();
            }else {
                request_notification_permission_Alarm();
            }
        });

        binding.navHeader.sleepMenuItem.setOnClickListener(v -> showTimePickerDialog(this));
    }

    /**
     * Sleep timer dialog built in code: one picker for 0 to 6 hours and one for 0 to 59 minutes,
     * with the confirmed duration sent to a foreground service that stops the stream.
     */
    public void showTimePickerDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog_date_picker);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(40, 40, 40, 40);
        layout.setGravity(Gravity.CENTER);

        // Create NumberPicker for Hours
        NumberPicker hourPicker = new NumberPicker(context);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(6);
        String[] hours = new String[7];
        for (int i = 0; i <= 6; i++) {
            hours[i] = String.format("%02d", i);
        }
        // Displayed values replace the raw numbers so the pickers show zero-padded labels such as
        // "05".
        hourPicker.setDisplayedValues(hours);
        hourPicker.setValue(0); // default

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hourPicker.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        TextView hrLabel = new TextView(context);
        hrLabel.setText("hr");
        hrLabel.setTextSize(18);
        hrLabel.setPadding(10, 0, 40, 0);
        hrLabel.setGravity(Gravity.CENTER_VERTICAL);

        // Create NumberPicker for Minutes
        NumberPicker minutePicker = new NumberPicker(context);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        String[] minutes = new String[60];
        for (int i = 0; i < 60; i++) {
            minutes[i] = String.format("%02d", i);
        }
        minutePicker.setDisplayedValues(minutes);
        // Starts on 0 h 1 min so the default choice is a valid, non-zero duration.
        minutePicker.setValue(1); // default 1 min

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            minutePicker.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        TextView minLabel = new TextView(context);
        minLabel.setText("min");
        minLabel.setTextSize(18);
        minLabel.setPadding(10, 0, 0, 0);  // space after
        minLabel.setGravity(Gravity.CENTER_VERTICAL);

        // Keeps the unit labels in step with the values; choosing 6 hours also resets minutes to
        // 0, since 6 h is the upper limit.
        hourPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (newVal <= 1) {
                hrLabel.setText("hr");
            } else if (newVal == 6) {
                minutePicker.setValue(0);
                hrLabel.setText("hrs");
            } else {
                hrLabel.setText("hrs");
            }
        });

        minutePicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (newVal <= 1) {
                minLabel.setText("min");
            } else {
                minLabel.setText("mins");
            }
        });


        layout.addView(hourPicker);
        layout.addView(hrLabel);
        layout.addView(minutePicker);
        layout.addView(minLabel);

        builder.setView(layout);
        builder.setPositiveButton("OK", (dialog, which) -> {
            int hour = hourPicker.getValue();
            int minute = minutePicker.getValue();

            // A zero duration is rejected with a toast; the dialog still closes, so the user must
            // reopen it.
            if (hour == 0 && minute == 0) {
                Toast.makeText(context, "Choose between 1 to 6 hrs", Toast.LENGTH_LONG).show();
                return;
            }

            // Use 00 mins if 6 hrs is selected
            if (hour == 6 && minute > 0) {
                minute = 0;
            }

            // For example 1 h 30 min gives 3,600,000 + 1,800,000 = 5,400,000 ms; the long literals
            // keep the products out of int range.
            long duration = getMillisFromSelection(hour, minute);
            String selectedTime = PopupUtils.formatDuration(hour, minute);
            AnalyticsHelper.setSleepTimeSelected(SingleMainActivity.this,selectedTime,mUsersMetadata.getId());
            // The service receives the duration in milliseconds under the "STOP_AFTER" extra.
            Intent intent = new Intent(context, RadioServiceAtopStream.class);
            intent.putExtra("STOP_AFTER", duration);
            ContextCompat.startForegroundService(context, intent);
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void signInClick() {
        NavigationManager.getInstance().sendToSignIn(this, "null");
    }

    /**
     * Cancellation requires an explicit Yes; on Yes the preference, the drawer switch and the
     * scheduled alarm are all turned off together.
     */
    private void showConfirmationDialog() {
        new AlertDialog.Builder(this,R.style.AlertDialogTheme)
                .setTitle("Confirm")
                .setMessage("Are you sure you want to turn off this Alarm?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    PreferencesManager.setAlarmEnable(this,false);
                    binding.navHeader.wakeUpIconSwitch.setChecked(false);
                    cancelAlarm(this);
                })
                .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                .setCancelable(false) // force user to choose
                .show();
    }

    /**
     * Undoes scheduleAlarm: builds an equivalent PendingIntent (same receiver, request code 0) so
     * AlarmManager can match and cancel it, stops the alarm service and clears the alarm flag.
     */
    public void cancelAlarm(Context context) {
        // PendingIntent matching ignores extras, so the station bundle inside getAlarmIntent does
        // not have to equal the one used when scheduling.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, getAlarmIntent(),  PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        // also stop the alarm service directly
        Intent serviceIntent = new Intent(context, RadioServiceAlarmManager.class);
        context.stopService(serviceIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Removes the notification whose id is 1.
            notificationManager.cancel(1);
        }

        PreferencesManager.setAlarmEnable(context,false);
    }

    /**
     * Intent for AlarmReceiver carrying the current station's stream, name, school, logo, id and
     * group in a nested bundle; it reads attributes and mUsersMetadata, so both must be loaded.
     */
    private Intent getAlarmIntent(){
        Intent intent = new Intent(this, AlarmReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putString(RadioService.STATION_URL, attributes.getStream());
        bundle.putString(RadioService.STATION_NAME, attributes.getStationName());
        bundle.putString(RadioService.STATION_SCHOOL, attributes.getStationSchool());
        bundle.putString(RadioService.STATION_LOGO, attributes.getStationLogo());
        // The STATION_ID slot is filled with the user metadata id.
        bundle.putString(RadioService.STATION_ID, mUsersMetadata.getId());
        bundle.putString(RadioService.STATION_GROUP, LibCore.getCore().getStationGroup());
        intent.putExtra(RadioService.STATION_BUNDLE_ID, bundle);
        return intent;
    }

    public void clearSearch() {
        binding.appBarLayoutHome.searchSrcText.setText("");
    }

    @Override protected void onStart() {
        super.onStart();
        // Loaded on every start so the metadata reflects changes made on other screens, such as
        // login or logout.
        realmManager = RealmManager.realmManager();
        mUsersMetadata = realmManager.getUserMetaData();
        attributes = mUsersMetadata.getAttributes();
    }

    /**
     * Runs once from onCreate's post: themes the toolbar, schedules the deep link, refreshes the
     * drawer, then chooses between the video ad and the home screen.
     */
    private void setUpData() {
        if(mUsersMetadata != null && attributes != null) {
            if(binding != null) {
                // The station theme must be a color string Color.parseColor accepts, otherwise it
                // throws IllegalArgumentException.
                binding.appBarLayoutHome.toolbar.setBackgroundColor(Color.parseColor(attributes.getStationTheme()));
                binding.appBarLayoutHome.toolbarContainerOuter.setBackgroundColor(Color.parseColor(attributes.getStationTheme()));
                binding.appBarLayoutHome.textTitle.setText(attributes.getStationSchool());
                binding.appBarLayoutHome.textName.setText(attributes.getStationName());
            }
        }
        // A "DeepLink" extra is opened in an external viewer half a second later, leaving the
        // screen time to settle first.
        binding.getRoot().postDelayed(() -> {
            Intent intent = getIntent();
            if (intent.hasExtra("DeepLink")) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                Uri webPage = Uri.parse(intent.getStringExtra("DeepLink"));
                webIntent.setData(webPage);
                startActivity(webIntent);
            }
        }, 500);
        // handleUser must run before sendToHomeScreen, because sendAnalytics reads the isUserLogin
        // and user it sets.
        handleUser();
        if(mUsersMetadata != null && attributes != null){
            // The ad plays only when ads are enabled, the video list has entries and the
            // preference says no ad has played yet; every other case goes straight to the home
            // screen.
            if(attributes.isEnableVideoAds()){
                if (attributes.getVideo() != null && !attributes.getVideo().getVideoList().isEmpty()) {
                    if(!PreferencesManager.isVideoPlay(this)) {
                        binding.getRoot().post(this::initializePlayer);
                    } else {
                        sendToHomeScreen();
                    }
                } else {
                    sendToHomeScreen();
                }
            } else {
                sendToHomeScreen();
            }
        } else {
            sendToHomeScreen();
        }

    }

    /**
     * Ends the ad: hides the overlay and cancels the timer, and when a player exists releases it,
     * gives up audio focus, marks the ad as played and builds the home screen.
     */
    private void releaseAdsView() {
        binding.videoLayout.adsView.setVisibility(View.GONE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Because player is nulled here, a second call (for example ENDED followed by an error)
        // only hides the overlay and does not build the home screen twice.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            audioManager.abandonAudioFocus(this);
            if(mGlobalAppToggle.ismIsNimbusVideoAdsEnable()) {
                mGlobalAppToggle.setmIsNimbusVideoAdsEnable(false);
            }
            // Recording completion is what lets setUpData skip the ad on later launches.
            PreferencesManager.setVideoPlayCompleted(this,true);
            sendToHomeScreen();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing cancels the countdown too, so the label stops while the video is paused;
        // onRestart resumes both.
        if (player != null) {
            player.pause();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    @Override
    public ActivityMainBinding getViewBinding() {
        return ActivityMainBinding.inflate(getLayoutInflater());
    }

    /**
     * Builds the normal home UI: permission prompt, analytics, toolbar, drawer and the tabs
     * fragment on the first tab.
     */
    private void sendToHomeScreen() {
        toggleAdView();
        request_notification_permission();

        sendAnalytics();
        configureViews();
        setupMenuDrawer();
        // configureViews must come first, since it installs the toolbar as the action bar; without
        // it getSupportActionBar is null and requireNonNull throws.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white);
        // The returned fragment is kept so walletClick can switch tabs without rebuilding it.
        mTabsFragment = NavigationManager.getInstance().showTabsFragment(mFragmentManager, 0);
    }
    public void mCloseVideoAd() {
        releaseAdsView();
    }

    /**
     * Starts the mm:ss countdown the first time the player is ready; the visibility of timerText
     * marks that it has already started.
     */
    private void playLocalAds() {
        if(binding.videoLayout.timerText.getVisibility() != View.VISIBLE ) {
            binding.videoLayout.timerText.setVisibility(View.VISIBLE);
            remainingSeconds = player.getDuration();
            // Media3 reports an unknown duration as a large negative constant; in that case the
            // close button is shown at once and the label is left blank.
            if(remainingSeconds < -1) {
                binding.videoLayout.closeVideoAd.setVisibility(View.VISIBLE);
                binding.videoLayout.timerText.setText("");
            }
            countDownTimer = new CountDownTimer(remainingSeconds,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The null check covers ticks that arrive after releaseAdsView has released
                    // and nulled the player.
                    if(player != null) {
                        remainingSeconds = millisUntilFinished;
                        seconds = (int) millisUntilFinished/ 1000;
                        if(player.getDuration() > 21000 && seconds == (player.getDuration() / 1000)-10) {
                            binding.videoLayout.closeVideoAd.setVisibility(View.VISIBLE);
                        }
                        binding.videoLayout.timerText.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
                    }
                }

                @Override
                public void onFinish() {
                }
            }.start();
        }
    }

    public void logoutClick() {
        PopupUtils.showLogoutOption(this, getString(R.string.logout_message), (dialog, which) -> {
            // The token is read before realmManager.logout(), since the presenter needs it to log
            // out on the server after the local session is cleared.
            String jwt = realmManager.getUserMeta().getJwt();
            realmManager.logout();
            AnalyticsHelper.trackUserLogOut(this);
            getPresenter().logout(this, jwt);
            handleSuccessfulLogout();
        });
    }

    public void accessibilityToggleClicked() {
        // The toggle state is saved under "accessibility preference" and the tabs are rebuilt on
        // the first tab; setupMenuDrawer reads the same key to restore the switch.
        binding.navHeader.accessibilityToggle.toggle();
        PreferencesManager.getSharedPreferences(this)
                .edit()
                .putBoolean("accessibility preference",
                        binding.navHeader.accessibilityToggle.isChecked()).apply();
        mTabsFragment = NavigationManager.getInstance().showTabsFragment(mFragmentManager, 0);
    }

    public void signUpClick() {
        NavigationManager.getInstance().sendToSignUp(this);
    }

    public void nowPlayingAnimOnClick() {
        NavigationManager.getInstance().showTabsFragment(mFragmentManager, 0);
        binding.drawerLayout.closeDrawer(GravityCompat.START);
    }

    private boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void helpClick() {
        NavigationManager.getInstance().sendToHelp(this);
    }

    public void settingsClick() {
        NavigationManager.getInstance().sendToSettings(this);
    }

    public void walletClick() {
        // Switch to smart tones tab
        if (mTabsFragment == null) {
            mTabsFragment = NavigationManager.getInstance().showTabsFragment(mFragmentManager, 2);
        } else {
            mTabsFragment.selectTab(2);
        }

        // Close drawer
        binding.drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void followClick() {
        // Clearing the held fragment makes the next walletClick rebuild the tabs instead of
        // selecting on a fragment that may no longer be shown.
        mTabsFragment = null;
        NavigationManager.getInstance().sendToShowsFollowing(this);
        binding.drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void favoritesClick() {
        NavigationManager.getInstance().sendToCalendarScreen(this, CircleMenuActionActivity.ACTION_FAV_SCREEN, mUsersMetadata);
        binding.drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void languageMenuClicked() {
        mTabsFragment = null;
        showLanguageDialog();
        binding.drawerLayout.closeDrawer(GravityCompat.START);
    }


    /**
     * Shows the supported languages as a single choice, saves the pick and applies it as the app
     * locale; the label and value arrays are parallel and trimmed the same way.
     */
    private void showLanguageDialog() {
        String[] categoryListDialog = getResources().getStringArray(R.array.language_array);
        String[] languageDialogValue = getResources().getStringArray(R.array.language_value);
        ArrayList<String> arrayListDialog = new ArrayList<>(Arrays.asList(categoryListDialog));
        ArrayList<String> arrayListValue= new ArrayList<>(Arrays.asList(languageDialogValue));

        // Two entries are removed per build, higher index first, so removing the first does not
        // shift the second; e.g. [0,1,2,3] minus 3 then 1 leaves [0,2].
        if (getApplicationContext().getPackageName().equals("com.radiofx.cfak")) {
            arrayListDialog.remove(3);
            arrayListDialog.remove(2);
            arrayListValue.remove(3);
            arrayListValue.remove(2);
            languageDialogValue=arrayListValue.toArray(new String[0]);
            categoryListDialog=arrayListDialog.toArray(new String[0]);
        } else if (getApplicationContext().getPackageName().equals("com.radiofx.am1660kradio")) {
            arrayListDialog.remove(2);
            arrayListDialog.remove(1);
            arrayListValue.remove(2);
            arrayListValue.remove(1);
            languageDialogValue=arrayListValue.toArray(new String[0]);
            categoryListDialog=arrayListDialog.toArray(new String[0]);
        } else {
            arrayListDialog.remove(3);
            arrayListDialog.remove(1);
            arrayListValue.remove(3);
            arrayListValue.remove(1);
            languageDialogValue=arrayListValue.toArray(new String[0]);
            categoryListDialog=arrayListDialog.toArray(new String[0]);
        }

        String languageValue = realmManager.getStringValue();

        // Preselects the row whose value equals the saved language; if none matches, selectedItems
        // keeps its previous value, which is 0 at first.
        for (int i = 0; i < languageDialogValue.length; i++) {
            if (languageDialogValue[i].equals(languageValue)) {
                selectedItems = i;
                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] finalLanguageValue = languageDialogValue;
        builder
                .setTitle(R.string.language)
                .setPositiveButton(getString(R.string.save), (dialogInterface, i) -> {
                    // The saved value and the applied locale tag come from the same array slot, so
                    // storage and display stay in agreement.
                    realmManager.saveLanguage(finalLanguageValue[selectedItems]);
                    LocaleListCompat appLocale = LocaleListCompat.forLanguageTags(finalLanguageValue[selectedItems]);
                    runOnUiThread(() -> AppCompatDelegate.setApplicationLocales(appLocale));
                    dialogInterface.dismiss();
                })
                .setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.dismiss())
                .setSingleChoiceItems(categoryListDialog, selectedItems, (dialog, which) -> selectedItems = which);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    // Helper utility method to get user's age by calculating difference between
    // current date and birthdate
    private Integer getAge (Calendar dateOfBirth) {
        Calendar today = Calendar.getInstance();

        int age = today.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);

        if (today.get(Calendar.DAY_OF_YEAR) < dateOfBirth.get(Calendar.DAY_OF_YEAR)){
            age--;
        }

        Integer ageInt = Integer.valueOf(age);
        return ageInt;
    }

    /**
     * Installs the toolbar as the support action bar and shows the station title and name, hiding
     * the auto-play item and search bar.
     */
    private void configureViews() {
        setSupportActionBar(binding.appBarLayoutHome.toolbar);
        binding.appBarLayoutHome.textTitle.setVisibility(View.VISIBLE);
        binding.appBarLayoutHome.textName.setVisibility(View.VISIBLE);
        binding.navHeader.autoPlayMenuItem.setVisibility(View.GONE);
        findViewById(R.id.search_bar_container).setVisibility(View.GONE);
    }

    /**
     * Sends the open-station event; birthday and gender are included only for a logged-in user,
     * otherwise null values are sent.
     */
    private void sendAnalytics() {
        String age = null;
        String gender = null;
        if (isUserLogin) {
            age = user.getBirthday();
            gender = user.getGender();
            AnalyticsHelper.trackUserActivate(this);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            Calendar calendar = Calendar.getInstance();

            try {
                // The birthday is expected as yyyyMMdd, e.g. "20000315"; the raw string, not the
                // parsed date, is what gets passed on as age.
                calendar.setTime(Objects.requireNonNull(simpleDateFormat.parse(age)));
            } catch (Exception e) {
                // unparsable birthday is ignored
            }
        }
        AnalyticsHelper.trackMainOpenStation(this, "", gender, age);
    }

    /**
     * Sets up the drawer: restores the accessibility switch, hides items turned off by the app
     * toggles or for two package names, and links the drawer to the toolbar's menu button.
     */
    private void setupMenuDrawer() {
        binding.navHeader.accessibilityToggleLayout.setVisibility(View.VISIBLE);
        binding.navHeader.accessibilityToggle.setChecked(PreferencesManager.getSharedPreferences(SingleMainActivity.this)
                .getBoolean("accessibility preference", false));
        if (getPackageName().equals("com.radiofx.gotohealth") ||
                getPackageName().equals("com.radiofx.gotohealthdevb")) {
            binding.navHeader.accessibilityToggleLayout.setVisibility(View.GONE);
        }
        if (!mGlobalAppToggle.isFavTabEnabled()) {
            findViewById(R.id.favorites_menu_item).setVisibility(View.GONE);
        }
        if (!mGlobalAppToggle.isInternationallyTabEnabled()) {
            findViewById(R.id.international_menu_item).setVisibility(View.GONE);
        }
        if (!mGlobalAppToggle.isAutoPlayMenuItemEnabled()) {
            findViewById(R.id.auto_play_menu_item).setVisibility(View.GONE);
        }
        if (!mGlobalAppToggle.isFollowMenuItemEnabled()) {
            findViewById(R.id.follow_menu_item).setVisibility(View.GONE);
        }
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, binding.drawerLayout, binding.appBarLayoutHome.toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // Hides keyboard when drawer opens.
                Utils.hideKeyboard(drawerView);
            }

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // The narrow 0.5 to 0.6 band hides the keyboard midway through a drag, before the
                // drawer fully opens.
                if (slideOffset > 0.5 && slideOffset < 0.6) {
                    Utils.hideKeyboard(drawerView);
                }
            }
        };

        binding.drawerLayout.setDrawerListener(toggle);

        // Returning false and unchecking keeps menu items from staying highlighted; each pick just
        // closes the drawer.
        binding.navView.setNavigationItemSelectedListener(menuItem -> {
            menuItem.setChecked(false);
            binding.drawerLayout.closeDrawer(GravityCompat.START);
            return false;
        });
        // Syncs the hamburger icon with the drawer's current open or closed state.
        toggle.syncState();
    }

    /**
     * Switches the drawer header between the logged-in view (name, avatar, account and logout
     * items) and the sign-in/sign-up item, based on the stored login state.
     */
    public void handleUser() {
        isUserLogin = realmManager.isUserLoggedIn();
        if(isUserLogin) {
            binding.navHeader.accountSettingsMenuItem.setVisibility(View.VISIBLE);
            binding.navHeader.userName.setVisibility(View.VISIBLE);
            binding.navHeader.userImage.setVisibility(View.VISIBLE);
            binding.navHeader.logoutMenuItem.setVisibility(View.VISIBLE);
            binding.navHeader.signInSignupMenuItem.setVisibility(View.GONE);
            // Fills the user field that sendAnalytics later reads for birthday and gender.
            user = realmManager.getUser().getAttributes();
            Glide.with(this).load(user.getAvatar()).into(binding.navHeader.userImage);
            String firstName = Utils.capitalizeFirstLetter(user.getFirstName());
            String lastName = Utils.capitalizeFirstLetter(user.getLastName());
            String user_name =  firstName + " " + lastName;
            binding.navHeader.userName.setText(user_name);
        } else {
            binding.navHeader.accountSettingsMenuItem.setVisibility(View.GONE);
            binding.navHeader.logoutMenuItem.setVisibility(View.GONE);
            binding.navHeader.userName.setVisibility(View.GONE);
            binding.navHeader.userImage.setVisibility(View.GONE);
            binding.navHeader.signInSignupMenuItem.setVisibility(View.VISIBLE);

        }
    }
    /**
     * Asks for POST_NOTIFICATIONS with request code 22 on API 33 and above when it is not yet
     * granted; older versions need no runtime request.
     */
    private void request_notification_permission(){
        // Apps targeting Android 13 (API level 33)  or higher) must request
        // The POST_NOTIFICATIONS runtime permission. By default, the permission
        // is denied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.POST_NOTIFICATIONS
                }, 22);   // A constant value we define to identify this request.
            }
        }
    }

    /**
     * Same permission check, but when it is already granted (or not needed) it goes on to the
     * wake-up time picker; after a request the picker is not opened here.
     */
    private void request_notification_permission_Alarm() {
        // Check if permission is required
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Request permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 22);
            } else {
                // Permission already granted, schedule alarm
                showWakeUpTimePicker(this);
            }
        } else {
            showWakeUpTimePicker(this);
        }
    }

    /**
     * Lets the user pick a wake-up time, then logs it, schedules the exact alarm and starts the
     * alarm service with the time left until it fires.
     */
    public void showWakeUpTimePicker(Context context) {
        Calendar currentTime = Calendar.getInstance();
        int initialHour = currentTime.get(Calendar.HOUR_OF_DAY);
        int initialMinute = currentTime.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(
                this,
                (view, hourOfDay, minuteSelected) -> {
                    // Format the time string in 12-hour format with AM/PM
                    int hour = hourOfDay % 12;
                    String amPm = hourOfDay >= 12 ? "PM" : "AM";
                    hour = (hour == 0) ? 12 : hour; // Convert 00 to 12
                    String formattedTime = hour + ":" +
                            String.format("%02d", minuteSelected) + " " + amPm;

                    // Get current time
                    Calendar nowCal = Calendar.getInstance();

                    // Get selected wake-up time for today
                    Calendar selectedWakeTime = (Calendar) nowCal.clone();
                    selectedWakeTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    selectedWakeTime.set(Calendar.MINUTE, minuteSelected);
                    selectedWakeTime.set(Calendar.SECOND, 0);
                    selectedWakeTime.set(Calendar.MILLISECOND, 0);

                    // If selected time already passed today, schedule for tomorrow
                    if (selectedWakeTime.before(nowCal)) {
                        selectedWakeTime.add(Calendar.DAY_OF_MONTH, 1);
                    }

                    // Calculate time until alarm
                    long millisUntilWakeUp = selectedWakeTime.getTimeInMillis() - nowCal.getTimeInMillis();


                    // Analytics & scheduling
                    AnalyticsHelper.setWakeUpAlarm(this, formattedTime, mUsersMetadata.getId());
                    // scheduleAlarm computes its own trigger time from hour and minute, separate
                    // from the millisUntilWakeUp passed to the service.
                    scheduleAlarm(this, hourOfDay, minuteSelected);

                    // Start the alarm service with the time left until wake-up
                    showNotification(millisUntilWakeUp);
                },
                initialHour,
                initialMinute,
                false // 12-hour format
        );

        timePickerDialog.setTitle("Select Wake Up Time");
        timePickerDialog.show();
    }

    private void showNotification(long millisUntilWakeUp) {
        Intent serviceIntent = new Intent(this, RadioServiceAlarmManager.class);
        serviceIntent.putExtra("duration", millisUntilWakeUp);
        ContextCompat.startForegroundService(context, serviceIntent);
    }


    /**
     * Schedules an exact RTC_WAKEUP broadcast to AlarmReceiver at the next occurrence of
     * hour:minute, then marks the alarm enabled and checks the drawer switch.
     */
    public void scheduleAlarm(Context context, int hour, int minute) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel =
                new NotificationChannel("radio_fx_12", "Alarm Set at " + hour + ":" + minute, NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(notificationChannel);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        // If alarm time is before current time, set for next day
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        // Request code 0 and the same receiver make this the PendingIntent that cancelAlarm later
        // rebuilds and cancels.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, getAlarmIntent(), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(),
                    pendingIntent);
            PreferencesManager.setAlarmEnable(this, true);
            binding.navHeader.wakeUpIconSwitch.setChecked(true);
        }
    }

    /**
     * Requests full audio focus for the ad; on API 26 and above a second request using
     * AudioFocusRequest replaces the first result.
     */
    public void requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            AudioFocusRequest focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)

                            .setAudioAttributes(playbackAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(this)
                            .build();
            result = audioManager.requestAudioFocus(focusRequest);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only permanent gain and loss are handled; transient losses and ducking leave the player
        // as it is.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (player != null) player.play();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: pause playback
                if (player != null) player.pause();
                break;
        }
    }

    /**
     * Converts the sleep timer selection to milliseconds, e.g. 2 h 15 min gives 7,200,000 +
     * 900,000 = 8,100,000.
     */
    private long getMillisFromSelection(int hours, int minutes) {
        return (hours * 3600 * 1000L) + (minutes * 60 * 1000L);
    }

}
