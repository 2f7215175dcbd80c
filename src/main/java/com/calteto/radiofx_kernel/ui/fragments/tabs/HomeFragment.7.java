package com.calteto.radiofx_kernel.ui.fragments.tabs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.ContentObserver;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.SeekBar;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import com.ad.core.adManager.AdManagerListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.HomeFragmentBinding;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.radiofx_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.radiofx_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.radiofx_kernel.ui.views.ChatView;
import com.calteto.radiofx_kernel.ui.views.NowPlayingView;
import com.calteto.radiofx_kernel.utils.AnalyticsHelper;

public class HomeFragment extends RadioInteractorFragment<NowPlayingPresenter, HomeFragmentBinding> implements CircleMenuLayout.OnMenuItemClickListener, NowPlayingView, ChatView, InstallStateUpdatedListener, AdManagerListener {

    private Handler mHandler;
    private boolean mMenuExpanded;

    private UsersMetadata mStation;
    private APIResponsePollInfo mPollInfo;
    private APIResponsePollInfo mContestInfo;
    private APIResponseGetMyAnswer myAnswer;
    private boolean mIsProgressAnimStarted;
    private boolean mIsProgressAnimPaused;
    private ObjectAnimator mProgressAnimation;
    private boolean isPinnedMessageVisible;
    private boolean noActiveContest;
    private boolean isUserLoggedIn;
    private boolean checkPollsAnswer;


    private OrientationEventListener orientationListener;

    private int height;


    private AudioManager mAudioManager;
    private final ContentObserver volumeObserver;
    AppUpdateManager appUpdateManager;



    private void startProgressAnimation() {
        // Animates the logo's "progressAngle" property by reflection, so logoView must expose a
        // public setProgressAngle(int). One full turn from 0 to 360 takes 30000 ms at a steady
        // rate, about 12 degrees per second, and restarts from 0 forever.
        mProgressAnimation = ObjectAnimator.ofInt(binding.logoView, "progressAngle", 0, 360);
        mProgressAnimation.setDuration(30000);
        mProgressAnimation.setInterpolator(new LinearInterpolator());
        mProgressAnimation.setRepeatMode(ValueAnimator.RESTART);
        mProgressAnimation.setRepeatCount(ValueAnimator.INFINITE);
        mProgressAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Set once the animator first starts. Nothing here clears it on end or cancel.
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
                // Pause and resume are reported by the animator itself, so this flag follows
                // pause() and resume() calls made from anywhere.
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

    @Override
    public void onDestroyView() {

        // The stream is stopped and the orientation listener is disabled before super tears down
        // the view. Nulling the listener lets a later view creation build a fresh one.
        stopVideoStream();

        if(orientationListener!=null) {
            orientationListener.disable();
            orientationListener = null;
        }

        super.onDestroyView();
    }

    private void collapseMenu() {

        // Shrinks the menu from full size to nothing around its own centre.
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
                // The menu is hidden, and the centre button re-enabled, only once the shrink has
                // finished, so mMenuExpanded changes only after the animation ends.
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

    private void expandMenu() {

        // Expansion has two phases: a 200 ms grow, then a 300 ms swing. The centre button is
        // re-enabled about 500 ms after the start.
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
                // Rotates from minus the menu's angle delay back to 0, so the items swing into
                // their resting places. setFillAfter keeps the final angle.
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
        // Made visible before the animation starts, because an invisible view draws no animation.
        binding.circularMenu.setVisibility(View.VISIBLE);
        binding.circularMenu.startAnimation(anim);
    }

    private void enablePlayPauseButton() {
        binding.playPauseButton.setEnabled(true);
        binding.playPauseButton.setAlpha(1f);
    }

    private void disablePlayPauseButton() {
        binding.playPauseButton.setEnabled(false);
        // A reduced alpha marks the button as disabled.
        binding.playPauseButton.setAlpha(.6f);
    }

    private void setUpVolumeBar() {
        mAudioManager = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
        // Watches the whole system settings tree, descendants included, so volume changes made
        // outside the app reach volumeObserver.
        requireContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, volumeObserver);
        int maxVolume= mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The bar spans 0 to the music stream's maximum, so each position is one volume step. For
        // example, a maximum of 15 gives 16 positions.
        binding.seekBar.setMax(maxVolume);
        binding.seekBar.setProgress(currentVolume);
        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

               // Only user drags write the volume. Programmatic setProgress calls are not written
               // back to the stream. The flag suppresses the change sound and vibration.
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
    protected void sendEmail() {
        try {
            // If no app handles mailto, startActivity throws, and the catch shows a toast instead.
            Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:contact@station.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(emailIntent);
        } catch (Exception e) {
            Toast.makeText(requireContext(), "There are no email client installed on your device.", Toast.LENGTH_SHORT).show();
        }
    }




    @Override
    public void onStateUpdate(@NonNull InstallState state) {
        // Install-state callbacks can arrive while the fragment is detached, and calls such as
        // requireContext would throw then.
        if (isAdded()) {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                flexibleUpdateDownloadCompleted();
            } else if (state.installStatus() == InstallStatus.CANCELED) {
                Log.e("NowPlayingActivity", "onStateUpdate: Canceled");
            }
        }
    }

    private void startUpdate(AppUpdateInfo appUpdateInfo, int updateType) {
        if (isAdded()) {
            try {
                // Request code 500 identifies this update flow's result in the activity. If the
                // flow cannot be launched, the failure is ignored without a message.
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType, requireActivity(), 500);
            } catch (IntentSender.SendIntentException ignore) {
            }
        }
    }

    private void flexibleUpdateDownloadCompleted() {
        if (isAdded()) {
            // The snackbar stays until acted on. RESTART calls completeUpdate to install the
            // downloaded flexible update.
            Snackbar snackbar = Snackbar.make(binding.playerView, "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("RESTART", view -> appUpdateManager.completeUpdate());
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }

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

            // A zero result is tracked as expanding to vote. Any other value is tracked as
            // expanding to view results.
            if (userAlreadyVoted(mPollInfo.getMeta().getAnswers()) == 0)
                AnalyticsHelper.trackPollExpandVoting(requireContext(), mStation.getId());
            else
                AnalyticsHelper.trackPollExpandResults(requireContext(), mStation.getId());


            if (checkPollsAnswer)
                setPollCloseButton();
            else
                binding.pollViewLayout.pollExpand.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.poll_arrow_up));



            // The logo height is read at click time. It is compared 500 ms later, after the
            // expanded poll has been laid out. A poll taller than the logo wraps its content,
            // otherwise it is held to the logo's height. This happens only when the poll has an
            // image.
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
            // Collapsing disables the expand arrow's clicks and returns the poll view to
            // wrap-content height.
            binding.pollViewLayout.pollExpand.setClickable(false);
            ViewGroup.LayoutParams params = binding.pollViewLayout.pollView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            binding.pollViewLayout.pollView.setLayoutParams(params);

            binding.pollViewLayout.newPollsView.crossImage.setVisibility(View.GONE);
            binding.pollViewLayout.newPollsView.newPollLayout.setVisibility(View.GONE);
            binding.pollViewLayout.pollsHeading.setVisibility(View.VISIBLE);

            // The contest view is restored only when a contest is active. get(0) requires at least
            // one contest entry.
            if (!noActiveContest) {
                if (isUserLoggedIn) {
                    // Logged-in users see their saved answer only when the contest has questions;
                    // otherwise null is passed.
                    if (((Datum) mContestInfo.getData().get(0)).getAttributes().hasQuestions()) {
                        setUpContestLoggedInUser(myAnswer, mContestInfo, -1);
                    } else
                        setUpContestLoggedInUser(null, mContestInfo, -1);
                } else {
                    // Logged-out users see the contest only when its state is 1.
                    if (((Datum) mContestInfo.getData().get(0)).getAttributes().getState() == 1) {
                        setUpContestInfoLoggedOut(mContestInfo);
                    }
                }
            }
            binding.pollViewLayout.pollView.setVisibility(View.VISIBLE);
            // The pinned message comes back only if it was visible before, matching the expand
            // handler, which hid it.
            if (isPinnedMessageVisible) {
                binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.VISIBLE);
            }
            AnalyticsHelper.trackPollCollapse(requireContext(), mStation.getId());
            binding.pollViewLayout.pollExpand.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.poll_arrow_down));
        });
    }
}
