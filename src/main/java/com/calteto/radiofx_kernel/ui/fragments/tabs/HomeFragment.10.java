package com.calteto.radiofx_kernel.ui.fragments.tabs;

import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import androidx.core.content.ContextCompat;
import com.ad.core.adManager.AdManagerListener;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.HomeFragmentBinding;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Answer;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.AttributesPolls;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum_;
import com.calteto.radiofx_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.radiofx_kernel.model.PinMessageResponse;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.radiofx_kernel.ui.fragments.ChatFragment;
import com.calteto.radiofx_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.radiofx_kernel.ui.views.ChatView;
import com.calteto.radiofx_kernel.ui.views.NowPlayingView;
import com.calteto.radiofx_kernel.utils.TextDrawable;
import com.calteto.radiofx_kernel.utils.Utils;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Home screen fragment. Handles the poll and contest panels, refreshing them for logged-in
 * and logged-out users, and shows the pinned chat message.
 */
public class HomeFragment extends RadioInteractorFragment<NowPlayingPresenter, HomeFragmentBinding> implements CircleMenuLayout.OnMenuItemClickListener, NowPlayingView, ChatView, InstallStateUpdatedListener, AdManagerListener {

    private int height;
    private int height3;
    private String pollId;
    private String imageUrlPolls;
    private String descPolls;
    private String imageUrlContest;
    private String descContest;
    private boolean checkPollsAnswer;
    private boolean checkContestsAnswer;
    private boolean noActiveContest;
    private RealmManager realmManager;
    private APIResponsePollInfo mPollInfo;
    private APIResponsePollInfo mContestInfo;
    private APIResponseGetMyAnswer myAnswer;
    private UsersMetadata mStation;
    private boolean isUserLoggedIn;
    private Handler mHandler;
    @Override
    public void onPollUpdated(Datum datum) {
        // Posted to mHandler so the panel is redrawn on the handler's thread. isAdded() guards the
        // binding and requireContext() calls, which need an attached fragment.
        mHandler.post(() -> {
            if (isAdded()) {
                // A contest is matched only when the type is "contest" and its id equals the first
                // stored contest entry. Otherwise the update is tried against the first poll
                // entry, and an update that matches neither is dropped.
                if (mContestInfo != null && datum.getType().equals("contest") && mContestInfo.getData()
                        .get(0).getId() == datum.getId()) {
                    // Replaces the cached entry in place and persists the whole response under
                    // "contestList", so a later local reload sees the update.
                    mContestInfo.getData().set(0, datum);
                    realmManager.savePollData(mContestInfo, "contestList");
                    if (isUserLoggedIn) {
                        // Without the user's own answers there is nothing to mark as chosen, so
                        // the not-voted layout is shown and the method stops.
                        if (myAnswer == null) {
                            setupContestInfoNotVoted(datum, true);
                            return;
                        }
                        int answerId = userAlreadyVoted(myAnswer.getMeta().getAnswers());
                        double totalVotes = calTotalVotes(myAnswer.getMeta().getAnswers());
                        // An answer id of 0 is treated as "has not voted" here and in the other
                        // handlers.
                        if (answerId == 0) {
                            setupContestInfoNotVoted(datum, true);
                        } else {
                            setUpContestInfoYesVoted(answerId, mContestInfo, totalVotes);
                        }
                    } else {
                        setUpContestInfoLoggedOut(mContestInfo);
                    }
                } else if (mPollInfo != null && mPollInfo.getData().get(0).getId() == datum.getId()) {
                    // The same flow as the contest branch, except the response is persisted under
                    // "PollList".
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

    @Override
    public void onPollAnswered(APIResponseGetMyAnswer answer) {
        mHandler.post(() -> {
            // The contest is matched through its linked poll's id rather than the contest id,
            // because answers carry the poll id.
            if (mContestInfo != null && answer != null && (answer.getData().get(0).getAttributes().getPollId()
                    == mContestInfo.getData().get(0).getRelations().getPoll().getData().getId())) {
                mContestInfo.getMeta().setAnswers(answer.getMeta().getAnswers());
                if (!isUserLoggedIn) {
                    setUpPollInfoLoggedOut(mContestInfo);
                } else {
                    if (myAnswer == null) {
                        setupContestInfoNotVoted(mContestInfo.getData().get(0), true);
                        return;
                    }
                    // Which answer is marked comes from the stored myAnswer. The vote totals come
                    // from the incoming answer, so counts refresh even when the user's own choice
                    // does not change.
                    int answerId = userAlreadyVoted(myAnswer.getMeta().getAnswers());
                    double totalVotes = calTotalVotes(answer.getMeta().getAnswers());
                    // With no vote recorded (0), the panel is left as it is.
                    if (answerId != 0) {
                        setUpContestInfoYesVoted(answerId, mContestInfo, totalVotes);
                    }
                }
            } else if (answer.getData().get(0).getAttributes().getPollId() == mPollInfo.getData().get(0).getId()) {
                // Any failure while copying the counts is ignored. The panel is still redrawn from
                // mPollInfo.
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

    @Override
    public void onPollAnswerUpdated(Datum_ datum) {
        mHandler.post(() -> {
            if (mContestInfo.getData().get(0).getRelations().getPoll().getData().getId() == datum.getAttributes().getPollId()) {
                // Only the title of the matching answer is copied. The loop stops at the first
                // answer with the same id.
                for (Datum_ answerDatum : mContestInfo.getData().get(0).getRelations().getPoll().getData().getRelations().getAnswers().getData()) {
                    if (answerDatum.getId() == datum.getId()) {
                        answerDatum.getAttributes().setTitle(datum.getAttributes().getTitle());
                        break;
                    }
                }
                if (isUserLoggedIn) {
                    // -1 is passed as the third argument when a redraw comes from an answer
                    // change.
                    setUpContestLoggedInUser(myAnswer, mContestInfo, -1);
                } else {
                    setUpContestInfoLoggedOut(mContestInfo);
                }
            } else if (mPollInfo.getData().get(0).getId() == datum.getAttributes().getPollId()) {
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

    @Override
    public void onPollAnswerDeleted(Datum_ datum) {
        mHandler.post(() -> {
            if (mContestInfo.getData().get(0).getRelations().getPoll().getData().getId() == datum.getAttributes().getPollId()) {
                Datum_ temp = null;
                // The match is found first and removed after the loop. Removing inside the
                // for-each would throw ConcurrentModificationException.
                for (Datum_ answerDatum : mContestInfo.getData().get(0).getRelations().getPoll().getData().getRelations().getAnswers().getData()) {
                    if (answerDatum.getId() == datum.getId()) {
                        temp = answerDatum;
                        break;
                    }
                }
                // An unknown answer id removes nothing, but the panel is still redrawn.
                if (temp != null) {
                    mContestInfo.getData().get(0).getRelations().getPoll().getData().getRelations().getAnswers()
                            .getData().remove(temp);
                }
                if (isUserLoggedIn) {
                    setUpContestLoggedInUser(myAnswer, mContestInfo, -1);
                } else {
                    setUpContestInfoLoggedOut(mContestInfo);
                }
            } else if (mPollInfo.getData().get(0).getId() == datum.getAttributes().getPollId()) {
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

    @Override
    public void onPollAnswerCreated(Datum_ datum) {
        mHandler.post(() -> {
            if (mContestInfo != null && mContestInfo.getData() != null && mContestInfo.getData()
                    .get(0).getRelations().getPoll().getData().getId() == datum.getAttributes().getPollId()) {
                // The new answer is appended, so it is shown last.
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

    private boolean isPinnedMessageVisible;

    @Override
    public void onPinnedMessage(PinMessageResponse response) {
        if (response.getData() != null && response.getData().getAttributes() != null
                && response.getData().getAttributes().getMessage() != null) {
            // Initials come from the upper-cased sender name. When no initials are returned, the
            // avatar is left unchanged.
            String messageSender = Utils.getInitialsText(response.getData().getAttributes().getMessage().getUser().getName().toUpperCase());

            if (messageSender != null) {
                TextDrawable textDrawable = TextDrawable.builder().buildRound(messageSender, Color.parseColor("#AAAAAA"));
                binding.fixedItemLayout.fixedChatImage.setImageDrawable(textDrawable);
            }
            isPinnedMessageVisible = true;
            binding.fixedItemLayout.fixedChatName.setText(response.getData().getAttributes().getMessage().getUser().getName());

            // With the profanity filter preference on, the sanitized text is shown. Otherwise the
            // raw text is shown. Both are passed through ChatFragment.decode.
            binding.fixedItemLayout.fixedChatMessage.setText(PreferencesManager.isProfanityFilterSet(requireContext()) ? ChatFragment.decode(response.getData().getAttributes().getMessage().getSanitizedText())
                    : ChatFragment.decode(response.getData().getAttributes().getMessage().getText()));

            binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.VISIBLE);
            // Measured with UNSPECIFIED specs so the row's natural size is available right after
            // it becomes visible.
            binding.fixedItemLayout.fixedItemLayoutTwo.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
    }

    @Override
    public void noActivePolls() {
        binding.pollViewLayout.pollView.setVisibility(View.GONE);
    }

    @Override
    public void noActiveContest() {
        // Recorded so later code can tell a missing contest apart from one that has not loaded
        // yet.
        noActiveContest = true;
        binding.contestViewLayout.contestView.setVisibility(View.GONE);
    }

    @Override
    public void onPollStarted(Datum pollData) {
        // The received pollData is not used. The poll is fetched again by the stored pollId.
        mHandler.post(() -> handlePolls(pollData));
    }

    private void handlePolls() {
        if (mStation != null) {
            // When contests are not implemented, cached poll data is cleared and contest data is
            // requested from the network. Otherwise the cached "contestList" entry is used, if one
            // exists.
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

    private void handlePolls(Datum datum) {
        getPresenter().getPollData(requireContext(), mStation, String.valueOf(pollId));
    }

    private void handleContest() {
        getPresenter().getContestData(requireContext(), mStation, null);
    }

    /**
     * A double total keeps percentage division from truncating. For example, counts 3, 5 and 2
     * give 10.0, so 3 votes is 30%. An empty list gives 0.
     */
    private double calTotalVotes(List<Answer> answers) {
        double totalVotes = 0;
        for (Answer answer : answers) {
            totalVotes += answer.getVotesCount();
        }
        return totalVotes;
    }

    private void setUpPollInfoYesVoted(int myAnswerId, APIResponsePollInfo response, double totalVotes) {
        binding.pollViewLayout.newPollsView.pollItemsPreVote.setVisibility(View.GONE);
        // The container is cleared first so repeated redraws do not stack rows. The header row is
        // always added before the answers.
        binding.pollViewLayout.newPollsView.pollItemsAfterVote.removeAllViews();
        View rowView = LayoutInflater.from(requireContext()).inflate(R.layout.poll_already_voted_headers, null, false);
        binding.pollViewLayout.newPollsView.pollItemsAfterVote.addView(rowView);

        Datum mDatum = null;
        // The loop does not break, so the last entry without a contestId is used.
        for (Datum datum : response.getData()) {
            if (datum.getAttributes().getContestId() == null) {
                mDatum = datum;
            }
        }
        // When every entry belongs to a contest, only the header is left and the pre-vote list
        // stays hidden.
        if (mDatum == null) {
            return;
        }
        binding.pollViewLayout.pollQuestion.setText(mDatum.getAttributes().getTitle());

        // Optional.of is used because mDatum is known to be non-null at this point.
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

        // A missing or empty title hides the title view instead of showing blank text.
        Optional.ofNullable(attrib)
                .map(AttributesPolls::getTitle)
                .filter(s -> !s.isEmpty())
                .ifPresentOrElse(s -> binding.pollViewLayout.newPollsView.pollTitleView.setText(s),
                        () -> binding.pollViewLayout.newPollsView.pollTitleView.setVisibility(View.GONE));


        for (Datum_ datum : mDatum.getRelations().getAnswers().getData()) {

            int a = calcPercentage(datum, response.getMeta().getAnswers(), totalVotes);

            View showPeopleView = createPollAnsweredView(a, datum.getAttributes().getTitle());
            // The user's own answer is highlighted by comparing its id with myAnswerId.
            if (myAnswerId == datum.getId()) {
                showPeopleView.findViewById(R.id.percentage_dark).setBackgroundColor(ContextCompat.getColor(showPeopleView.getContext(), R.color.poll_already_answered_mine));
            }
            binding.pollViewLayout.newPollsView.pollItemsAfterVote.addView(showPeopleView);
        }
        // Marks that the poll now shows results.
        checkPollsAnswer = true;
        binding.pollViewLayout.newPollsView.pollItemsAfterVote.setVisibility(View.VISIBLE);
    }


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
        // Only the first poll entry's id is recorded as closed.
        closedPolls.add(String.valueOf(mPollInfo.getData().get(0).getId()));
        // Save the updated set back to SharedPreferences
        PreferencesManager.getSharedPreferences(requireContext())
                .edit()
                .putStringSet("com.radiofx.CLOSE_POLLS",
                        closedPolls).apply();
        binding.pollViewLayout.pollView.setVisibility(View.GONE);
        // The closed poll's height is taken out of the tracked total so the total matches what is
        // shown.
        height -= height3;
    }

    private void setUpContestInfoYesVoted(int myAnswerId, APIResponsePollInfo response, double totalVotes) {
        binding.contestViewLayout.contestViewLayout.contestItemsPreVote.setVisibility(View.GONE);
        binding.contestViewLayout.contestViewLayout.contestItemsAfterVote.removeAllViews();
        View rowViews = LayoutInflater.from(requireContext()).inflate(R.layout.poll_already_voted_headers, null, false);
        binding.contestViewLayout.contestViewLayout.contestItemsAfterVote.addView(rowViews);

        // Results are drawn only for contests that have questions. A contest without questions is
        // treated as already entered and shows the good-luck panel instead.
        if (response.getData().get(0).getAttributes().hasQuestions()) {
            binding.contestViewLayout.enterToWin.setText(R.string.vote_to_win);
            binding.contestViewLayout.contestViewLayout.contestPrizeNew.setText(response.getData().get(0).getAttributes().getPrize());
            binding.contestViewLayout.contestViewLayout.contestTitleView.setText(response.getData().get(0).getRelations().getPoll().getData().getAttributes().getTitle());
            // The subtitle and image are only re-shown when an earlier load stored non-empty
            // values. This method does not set their content.
            if (descContest != null && !descContest.isEmpty()) {
                binding.contestViewLayout.contestViewLayout.contestSubTitleView.setVisibility(View.VISIBLE);
            }

            if (imageUrlContest != null && !imageUrlContest.isEmpty()) {
                binding.contestViewLayout.contestViewLayout.contestImage.setVisibility(View.VISIBLE);
            }

            for (Datum_ datum : response.getData().get(0).getRelations().getPoll().getData().getRelations().getAnswers().getData()) {
                // Each answer's percentage is computed against the vote total passed in.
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
    private boolean contestEntered;

}
