package com.calteto.radiofx_kernel.ui.fragments.tabs;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.ad.core.adBaseManager.AdData;
import com.ad.core.adBaseManager.AdEvent;
import com.ad.core.adManager.AdManager;
import com.ad.core.adManager.AdManagerListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.HomeFragmentBinding;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.PopupUtils;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.AttributesPolls;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum_;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateData;
import com.calteto.radiofx_kernel.model.apiResponseMessage.ApiResponseLastPinMessage;
import com.calteto.radiofx_kernel.model.apiResponseMessage.ApiResponseMessages;
import com.calteto.radiofx_kernel.model.apiResponseMessage.Message;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.radiofx_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.radiofx_kernel.ui.views.ChatView;
import com.calteto.radiofx_kernel.ui.views.NowPlayingView;
import com.calteto.radiofx_kernel.utils.AdsWizAudioAds;
import com.calteto.radiofx_kernel.utils.AnalyticsHelper;
import com.calteto.radiofx_kernel.utils.Utils;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class HomeFragment extends RadioInteractorFragment<NowPlayingPresenter, HomeFragmentBinding> implements
        CircleMenuLayout.OnMenuItemClickListener,
        NowPlayingView, ChatView, InstallStateUpdatedListener, AdManagerListener {

    private UsersMetadata mStation;
    private APIResponsePollInfo mContestInfo;
    private boolean isUserLoggedIn;
    private RealmManager realmManager;
    private String mJWTToken;
    private ApiResponseActivateData mUserData;
    private Handler mHandler;
    private String imageUrlPolls, imageUrlContest, descPolls, descContest;

    private void setGoodLuckContest() {

        // Switches the contest card to its post-entry state: entry controls are hidden, and the
        // good-luck and contact texts are shown.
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
        // The stored set is copied before adding because the set returned by getStringSet must not
        // be modified in place; writing a new instance also makes the change persist. Repeated
        // closes of the same id collapse into one entry.
        Set<String> closedContests = new HashSet<>(PreferencesManager.getSharedPreferences(requireContext()).getStringSet("com.radiofx.CLOSED_CONTESTS", new HashSet<>()));
        // Only the first contest entry is recorded, so mContestInfo must hold at least one data
        // item or get(0) throws.
        closedContests.add(String.valueOf(mContestInfo.getData().get(0).getId()));
        PreferencesManager.getSharedPreferences(requireContext()).edit().putStringSet("com.radiofx.CLOSED_CONTESTS", closedContests).apply();

        binding.contestViewLayout.contestView.setVisibility(View.GONE);
    }

    private void setupPollInfoNotVoted(Datum pollInfo, boolean isUserLoggedIn) {
        binding.pollViewLayout.newPollsView.pollItemsAfterVote.setVisibility(View.GONE);
        // Clearing first keeps answer views from piling up when this method runs again for the
        // same layout.
        binding.pollViewLayout.newPollsView.pollItemsPreVote.removeAllViews();
        binding.pollViewLayout.pollQuestion.setText(pollInfo.getAttributes().getTitle());
        binding.pollViewLayout.newPollsView.pollTitleView.setText(pollInfo.getAttributes().getTitle());

        // A null attributes object becomes an empty Optional, so the image, description and title
        // lookups below all fall into their hide branches instead of throwing.
        AttributesPolls attributesPolls = Optional.of(pollInfo)
                .map(Datum::getAttributes)
                .orElse(null);

        // The URL is trimmed before the empty check, so a whitespace-only URL hides the image
        // rather than starting a load.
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

        // This sets the title a second time, after the one above, and hides the title view when it
        // is empty.
        Optional.ofNullable(attributesPolls)
                .map(AttributesPolls::getTitle)
                .filter(title -> !title.isEmpty())
                .ifPresentOrElse(
                        title -> binding.pollViewLayout.newPollsView.pollTitleView.setText(title),
                        () -> binding.pollViewLayout.newPollsView.pollTitleView.setVisibility(View.GONE)
                );

        // Without an answers relation no buttons are built, but the pre-vote container is still
        // shown, empty.
        if (pollInfo.getRelations().getAnswers() != null) {
            List<Datum_> pollInfoData = pollInfo.getRelations().getAnswers().getData();
            for (Datum_ answer : pollInfoData) {
                TextView answerView = new TextView(requireContext());
                answerView.setBackground(ContextCompat.getDrawable(answerView.getContext(), R.drawable.poll_item_background));
                answerView.setText(answer.getAttributes().getTitle());
                answerView.setTextColor(ContextCompat.getColor(answerView.getContext(), R.color.fx_blue));
                answerView.setAllCaps(false);
                answerView.setGravity(Gravity.CENTER);
                // The answer object travels with its view as the tag, so it can be read back from
                // the clicked view alone.
                answerView.setTag(answer);
                // Logged-out users get a separate handler on every answer.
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

    private void setupContestInfoNotVoted(Datum contestInfo, boolean isUserLoggedIn) {
        binding.contestViewLayout.contestViewLayout.contestItemsAfterVote.setVisibility(View.GONE);
        binding.contestViewLayout.contestViewLayout.contestItemsPreVote.removeAllViews();
        binding.contestViewLayout.contestPrize.setText(contestInfo.getAttributes().getPrize());
        binding.contestViewLayout.contestViewLayout.contestPrizeNew.setText(contestInfo.getAttributes().getPrize());

        // Contests with questions build answer buttons from the poll relation; this chain needs
        // the poll, its data, relations and answers all to be non-null.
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
            // Contests without questions carry the whole contest datum on the enter button instead
            // of per-answer tags.
            binding.contestViewLayout.enterContestButton.setTag(contestInfo);
            binding.contestViewLayout.enterContestButton.setOnClickListener(isUserLoggedIn ? contestItemClick(contestInfo.getAttributes().hasQuestions()) : pollItemLoggedOutClick());
            binding.contestViewLayout.enterContestButton.setVisibility(View.GONE);
        }

        binding.contestViewLayout.contestViewLayout.contestItemsPreVote.setVisibility(View.VISIBLE);
    }

    // Loads the image and caps its height at 100dp
    private void setImageSize(final AppCompatImageView contestImage, String url) {
        // The cap is 100dp converted to pixels, for example 200px at density 2.0 and 300px at
        // density 3.0.
        final int maxHeightPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 100, requireContext().getResources().getDisplayMetrics());

        Glide.with(requireContext())
                .load(url.trim())
                .placeholder(R.drawable.demo_image)
                .error(R.drawable.demo_image)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide go on to show the error drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Intrinsic height is in pixels; a drawable with no intrinsic size reports
                        // -1 and falls to wrap_content.
                        int imageHeight = resource.getIntrinsicHeight();
                        ViewGroup.LayoutParams layoutParams = contestImage.getLayoutParams();

                        if (imageHeight > maxHeightPx) {
                            layoutParams.height = maxHeightPx;
                        } else {
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }

                        contestImage.setLayoutParams(layoutParams);
                        // Returning false lets Glide still set the drawable into the view after
                        // the height is adjusted.
                        return false;
                    }

                })
                .into(contestImage);
    }

    /**
     * Caps a text view at maxHeightDp and makes it scroll when the text is taller, for example
     * 120dp at density 2.0 gives 240px.
     */
    public void setTextWithMaxHeightAndScroll(TextView textView, int maxHeightDp) {
        int maxHeightPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, maxHeightDp, textView.getResources().getDisplayMetrics());

        // Height is read inside post so the view has been laid out; before layout getHeight
        // returns 0.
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
                // Short text goes back to wrap_content with no scrolling movement method.
                textView.setMovementMethod(null);
            }
            textView.requestLayout();
        });
    }

    private void setHtmlText(TextView textView, String htmlText) {
        // Legacy mode separates block-level HTML elements with blank lines.
        textView.setText(HtmlCompat.fromHtml(htmlText, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    @Override
    public void onSocketError(Object[] args) {
        // The work runs on mHandler, and isAdded is checked inside the posted task because the
        // fragment can detach before the task runs.
        mHandler.post(() -> {
            if (isUserLoggedIn && isAdded()) {
                realmManager.logout();
                AnalyticsHelper.trackUserLogOut(requireContext());

                ((NowPlayingPresenter) getPresenter()).logout(requireContext(), mJWTToken);

                // The activity is finished and then relaunched with its own intent, so the screen
                // rebuilds in the logged-out state.
                Utils.setSocketAndOtherApiCallNull();
                Intent intent = requireActivity().getIntent();
                requireActivity().finish();
                startActivity(intent);
            }
        });
    }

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

    @Override
    public void onNewMessageReceived(Message message, boolean showNotification) {
        // Incoming chat messages are ignored entirely unless the chat API flag is set.
        if (!Utils.isChatApiImplemented) return;
        if (message.getType().equals("message") && isAdded()) {

            // Messages on this branch are saved only when they were sent by the current user; all
            // others go through the else branch.
            if (message.getAttributes().getMedia() == null && !message.getAttributes().getMedia().isEmpty()) {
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
        // The app link is tied to the TikTok package, so only that app can open it. When it is not
        // installed, startActivity throws and the catch opens the web URL instead.
        String tiktokAppUrl = "tiktok://@" + profileHandle;
        String tiktokWebUrl = "https://www.tiktok.com/@" + profileHandle;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tiktokAppUrl));
            intent.setPackage("com.zhiliaoapp.musically");
            requireContext().startActivity(intent);
        } catch (Exception e) {
            NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", tiktokWebUrl, mStation);
        }
    }

    /**
     * Formats a duration as minutes and seconds, for example 125000 ms gives "02:05". Minutes are
     * not wrapped into hours, so 3600000 ms gives "60:00", and sub-second remainders are dropped.
     */
    private String formatTime(int milliseconds) {
        int seconds = milliseconds / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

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
        // Any ad error hands control back to the radio.
        playOrPauseRadio();
    }

    @Override
    public void onEventReceived(AdManager adManager, AdEvent adEvent) {
        // Ad events are matched on their type name. On completion the ad flags are cleared and the
        // listener removed before the radio resumes.
        if (adEvent.getType().toString().contains("AllAdsCompleted")) {
            AdsWizAudioAds.isAdwizzContinue = false;
            AdsWizAudioAds.isAdwizz = false;
            if (AdsWizAudioAds.adManager != null) {
                AdsWizAudioAds.adManager.removeAdManagerListener();
            }
            AdsWizAudioAds.isPlayPauseAdd = "";
            playOrPauseRadio();
        } else if (adEvent.getType().toString().contains("ReadyForPlay")) {
            // While an ad is ready to play, the play/pause button is enabled and shows the pause
            // icon.
            AdsWizAudioAds.isAdwizzContinue = true;
            AdsWizAudioAds.isPlayPauseAdd = "play";
            enablePlayPauseButton();
            binding.playPauseButton.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.pause));
        }
    }
}
