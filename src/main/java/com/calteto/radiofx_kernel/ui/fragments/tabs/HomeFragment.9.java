package com.calteto.radiofx_kernel.ui.fragments.tabs;

import android.os.Handler;
import android.util.Log;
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
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateData;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.radiofx_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.radiofx_kernel.ui.views.ChatView;
import com.calteto.radiofx_kernel.ui.views.NowPlayingView;
import com.calteto.radiofx_kernel.utils.Utils;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/**
 * Home tab fragment that shows the now-playing view plus poll and contest cards. It updates those
 * cards from presenter results and listener callbacks.
 */
public class HomeFragment extends RadioInteractorFragment<NowPlayingPresenter, HomeFragmentBinding> implements CircleMenuLayout.OnMenuItemClickListener, NowPlayingView, ChatView, InstallStateUpdatedListener, AdManagerListener {
    private Handler mHandler;

    private String imageUrlPolls;
    private String descPolls;
    private String imageUrlContest;
    private String descContest;

    private String pollId;
    private UsersMetadata mStation;
    private APIResponsePollInfo mPollInfo;
    private APIResponsePollInfo mContestInfo;
    private APIResponseGetMyAnswer myAnswer;
    private RealmManager realmManager;
    private boolean isUserLoggedIn;
    private boolean checkPollsAnswer;
    private ApiResponseActivateData mUserData;

    /**
     * height2 is the last measured contest view height, and height is the running total adjusted
     * by it.
     */
    private int height2;
    private int height;

    private void showContestView(APIResponsePollInfo contestData) {
        // Reads the first datum without a size check, so contestData needs at least one datum
        // before the Optional chains below run.
        if (contestData.getData().get(0).getAttributes().getMeta().getRules() == null) {
            ((HomeFragmentBinding) binding).contestViewLayout.rulesButton.setVisibility(View.GONE);
            ((HomeFragmentBinding) binding).contestViewLayout.contestViewLayout.rulesButton.setVisibility(View.GONE);
        }

        ((HomeFragmentBinding) binding).contestViewLayout.contestView.setVisibility(View.VISIBLE);
        ((HomeFragmentBinding) binding).contestViewLayout.contestView.post(() -> {
            // Runs after layout so the measured height is known. The local height shadows the
            // field, so this.height is the field.
            int height = ((HomeFragmentBinding) binding).contestViewLayout.contestView.getHeight();
            // Removes the previously added contest height before adding the new one, so repeated
            // calls keep only the latest contest height in this.height. For example, 300 then 320
            // leaves a net 320 rather than 620.
            if (height2 != 0) {
                this.height = this.height - height2;
            }
            height2 = height;
            this.height = this.height + height;
            Log.d("contestht", "two " + this.height2);
        });

        descContest = Optional.ofNullable(contestData)
                .map(APIResponsePollInfo::getData)
                .filter(list -> !list.isEmpty())
                .map(list -> list.get(0))
                .map(Datum::getAttributes)
                .map(AttributesPolls::getDescription)
                .orElse(null);

        imageUrlContest = Optional.ofNullable(contestData)
                .map(APIResponsePollInfo::getData)
                .filter(list -> !list.isEmpty())
                .map(list -> list.get(0))
                .map(Datum::getAttributes)
                .map(AttributesPolls::getImage)
                .orElse(null);

        // A null or empty description hides the subtitle instead of showing blank space.
        if (descContest != null && !descContest.isEmpty()) {
            setHtmlText(((HomeFragmentBinding) binding).contestViewLayout.contestSubTitleViewWithoutQuestion, descContest);
        } else {
            ((HomeFragmentBinding) binding).contestViewLayout.contestSubTitleViewWithoutQuestion.setVisibility(View.GONE);
        }
        // A whitespace-only URL counts as missing. The trimmed URL goes to both contest image
        // views, and both are hidden when it is missing.
        if (imageUrlContest != null && !imageUrlContest.trim().isEmpty()) {
            setImageSize(((HomeFragmentBinding) binding).contestViewLayout.contestImageWithoutQuestion, imageUrlContest.trim());
            setImageSize(((HomeFragmentBinding) binding).contestViewLayout.contestViewLayout.contestImage, imageUrlContest.trim());
        } else {
            ((HomeFragmentBinding) binding).contestViewLayout.contestImageWithoutQuestion.setVisibility(View.GONE);
            ((HomeFragmentBinding) binding).contestViewLayout.contestViewLayout.contestImage.setVisibility(View.GONE);
        }
        //set Prize
        ((HomeFragmentBinding) binding).contestViewLayout.contestPrize.setText(contestData.getData().get(0).getAttributes().getPrize());
        ((HomeFragmentBinding) binding).contestViewLayout.contestTitleViewWithoutQuestion.setText(contestData.getData().get(0).getAttributes().getPrize());

        ((HomeFragmentBinding) binding).contestViewLayout.contestExpand.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.poll_arrow_down));
    }

    /**
     * Logged-out poll setup. It is skipped if the first poll id was closed; otherwise it shows the
     * voting view for the poll without a contest id.
     */
    @Override
    public void setUpPollInfoLoggedOut(APIResponsePollInfo pollData) {

        // Closed poll ids are stored as strings. Only the first datum's id is checked, and
        // returning here leaves mPollInfo unchanged.
        Set<String> pollClosed = PreferencesManager.getSharedPreferences(requireContext()).getStringSet("com.radiofx.CLOSE_POLLS", new HashSet<>());

        if (pollClosed.contains(String.valueOf(pollData.getData().get(0).getId()))) {
            return;
        }

        mPollInfo = pollData;
        Datum currentPoll = null;
        // There is no break, so the last datum without a contest id wins.
        for (Datum data : pollData.getData()) {
            if (data.getAttributes().getContestId() == null) {
                currentPoll = data;
            }
        }

        if (currentPoll != null) {
            showPollView(pollData);
            setupPollInfoNotVoted(currentPoll, false);
            handlePollOnClick();
            pollId = String.valueOf(currentPoll.getId());
        }
    }

    /**
     * Logged-out contest setup. It always loads poll data for the contest id and shows the contest
     * card only when that contest is not closed.
     */
    @Override
    public void setUpContestInfoLoggedOut(APIResponsePollInfo contestData) {

        Set<String> contestClosed = PreferencesManager.getSharedPreferences(requireContext()).getStringSet("com.radiofx.CLOSED_CONTESTS", new HashSet<>());

        // Stored before the closed check, so contest updates can still match a closed contest.
        mContestInfo = contestData;

        // A closed contest skips the contest card but still loads poll data for its id.
        if (contestClosed.contains(String.valueOf(contestData.getData().get(0).getId()))) {
            pollId = String.valueOf(contestData.getData().get(0).getId());
            if (!Utils.isPollListImplemented) {
                getPresenter().getPollData(requireContext(), mStation, String.valueOf(pollId));
            } else {
                getPresenter().setPollData(requireContext());
            }
        } else {
            showContestView(contestData);
            contestData.getData().get(0).getAttributes().hasQuestions();
            pollId = String.valueOf(mContestInfo.getData().get(0).getId());
            if (!Utils.isPollListImplemented) {
                getPresenter().getPollData(requireContext(), mStation, String.valueOf(pollId));
            } else {
                getPresenter().setPollData(requireContext());
            }
            setupContestInfoNotVoted(contestData.getData().get(0), false);
            handleContestOnClick();
            if (!Utils.isPollListImplemented) {
                getPresenter().getPollData(requireContext(), mStation, String.valueOf(pollId));
            } else {
                getPresenter().setPollData(requireContext());
            }
        }
    }

    @Override
    public void setUpLoggedInUser(APIResponseGetMyAnswer pollAnswers, APIResponsePollInfo allPolls) {

        Set<String> pollClosed = PreferencesManager.getSharedPreferences(requireContext()).getStringSet("com.radiofx.CLOSE_POLLS", new HashSet<>());

        // Returns before mPollInfo and myAnswer are updated, so a closed poll keeps the previous
        // state.
        if (pollClosed.contains(String.valueOf(allPolls.getData().get(0).getId()))) {
            return;
        }

        mPollInfo = allPolls;
        myAnswer = pollAnswers;

        Datum currentPoll = null;
        for (Datum data : allPolls.getData()) {
            if (data.getAttributes().getContestId() == null) {
                currentPoll = data;
            }
        }

        if (currentPoll != null) {
            showPollView(allPolls);
            handlePollOnClick();
            double total = calTotalVotes(pollAnswers.getMeta().getAnswers());
            int id = userAlreadyVoted(pollAnswers.getMeta().getAnswers());
            // A result of 0 is treated as not having voted.
            if (id == 0) {
                setupPollInfoNotVoted(currentPoll, true);
            } else {
                setUpPollInfoYesVotedNew(id, allPolls, pollAnswers.getMeta().getAnswers(), total);
            }
        }
    }

    /**
     * Rebuilds the after-vote list by clearing it and adding the header first, then one row per
     * answer. The row matching votedId gets the "mine" colour.
     */
    private void setUpPollInfoYesVotedNew(int votedId, APIResponsePollInfo pollData, RealmList<Answer> pollAnswers, double total) {
        ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollItemsPreVote.setVisibility(View.GONE);
        ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollItemsAfterVote.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        View header = inflater.inflate(R.layout.poll_already_voted_headers, null, false);
        ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollItemsAfterVote.addView(header);
        Datum activePoll = null;
        for (Datum data : pollData.getData()) {
            if (data.getAttributes().getContestId() == null) {
                activePoll = data;
            }
        }

        // Without a standalone poll, this returns with the pre-vote list hidden and only the
        // header in the after-vote list.
        if (activePoll == null) {
            return;
        }
        ((HomeFragmentBinding) binding).pollViewLayout.pollQuestion.setText(activePoll.getAttributes().getTitle());
        Datum finalActivePoll = activePoll;
        // Optional.of needs a non-null value, and activePoll was checked just above.
        AttributesPolls attributePolls = (AttributesPolls) Optional.of(activePoll)
                .map(Datum::getAttributes)
                .orElse(null);

        imageUrlPolls = Optional.ofNullable(attributePolls)
                .map(AttributesPolls::getImage)
                .map(img -> img.trim())
                .orElse(null);


        if (imageUrlPolls != null && !imageUrlPolls.isEmpty()) {
            setImageSize(((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollImage, imageUrlPolls);
        } else {
            ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollImage.setVisibility(View.GONE);
        }

        descPolls = Optional.ofNullable(attributePolls)
                .map(AttributesPolls::getDescription)
                .orElse(null);

        if (descPolls != null && !descPolls.isEmpty()) {
            setHtmlText(((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollSubTitleView, descPolls);
        } else {
            ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollSubTitleView.setVisibility(View.GONE);
        }

        Optional.ofNullable(attributePolls)
                .map(AttributesPolls::getTitle)
                .filter(title -> !title.isEmpty())
                .ifPresentOrElse(
                        ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollTitleView::setText,
                        () -> ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollTitleView.setVisibility(View.GONE)
                );

        for (Datum_ pollAnswer : finalActivePoll.getRelations().getAnswers().getData()) {
            View view = createPollAnsweredView(calcPercentage(pollAnswer, pollAnswers, total), pollAnswer.getAttributes().getTitle());
            if (votedId == pollAnswer.getId()) {
                view.findViewById(R.id.percentage_dark).setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.poll_already_answered_mine));
            }
            ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollItemsAfterVote.addView(view);
        }
        // Marks that results, rather than voting choices, are now displayed.
        checkPollsAnswer = true;
        ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollItemsAfterVote.setVisibility(View.VISIBLE);
    }

    /**
     * Logged-in poll setup drawn straight from poll data, whose meta answers supply both the vote
     * totals and the user's choice.
     */
    @Override
    public void setUpLoggedInUser(APIResponsePollInfo pollData) {
        mPollInfo = pollData;
        Datum activePoll = null;
        for (Datum data : pollData.getData()) {
            // This takes the first datum with state 2 and no contest id. That differs from the
            // other poll setups, which take the last datum without a contest id.
            if (data.getAttributes().getState() == 2 && data.getAttributes().getContestId() == null) {
                activePoll = data;
                break;
            }
        }

        if (activePoll != null) {
            ((HomeFragmentBinding) binding).pollViewLayout.pollView.setVisibility(View.VISIBLE);
            ((HomeFragmentBinding) binding).pollViewLayout.pollExpand.setImageDrawable(ContextCompat.getDrawable(((HomeFragmentBinding) binding).pollViewLayout.pollExpand.getContext(), R.drawable.poll_arrow_down));
            handlePollOnClick();
            double total = calTotalVotes(pollData.getMeta().getAnswers());
            int id = userAlreadyVoted(pollData.getMeta().getAnswers());
            setUpPollInfoYesVoted(id, pollData, total);

            ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollItemsPreVote.setVisibility(View.GONE);
            ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollItemsAfterVote.removeAllViews();
            // Repeats the after-vote rebuild after setUpPollInfoYesVoted, using the answers from
            // pollData.getMeta().
            LayoutInflater inflater = LayoutInflater.from(requireContext());
            View header = inflater.inflate(R.layout.poll_already_voted_headers, null, false);
            ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollItemsAfterVote.addView(header);

            Datum finalActivePoll = activePoll;
            AttributesPolls attributePolls = (AttributesPolls) Optional.of(activePoll)
                    .map(Datum::getAttributes)
                    .orElse(null);

            imageUrlPolls = Optional.ofNullable(attributePolls)
                    .map(AttributesPolls::getImage)
                    .map(img -> img.trim())
                    .orElse(null);


            if (imageUrlPolls != null && !imageUrlPolls.isEmpty()) {
                setImageSize(((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollImage, imageUrlPolls);
            } else {
                ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollImage.setVisibility(View.GONE);
            }

            descPolls = Optional.ofNullable(attributePolls)
                    .map(AttributesPolls::getDescription)
                    .orElse(null);

            if (descPolls != null && !descPolls.isEmpty()) {
                setHtmlText(((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollSubTitleView, descPolls);
            } else {
                ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollSubTitleView.setVisibility(View.GONE);
            }

            Optional.ofNullable(attributePolls)
                    .map(AttributesPolls::getTitle)
                    .filter(title -> !title.isEmpty())
                    .ifPresentOrElse(
                            ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollTitleView::setText,
                            () -> ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollTitleView.setVisibility(View.GONE)
                    );

            for (Datum_ pollAnswer : finalActivePoll.getRelations().getAnswers().getData()) {
                View view = createPollAnsweredView(calcPercentage(pollAnswer, pollData.getMeta().getAnswers(), total), pollAnswer.getAttributes().getTitle());
                if (id == pollAnswer.getId()) {
                    view.findViewById(R.id.percentage_dark).setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.poll_already_answered_mine));
                }
                ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollItemsAfterVote.addView(view);
            }
            checkPollsAnswer = true;
            ((HomeFragmentBinding) binding).pollViewLayout.newPollsView.pollItemsAfterVote.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Logged-in contest setup. A closed contest only triggers the poll data load; otherwise the
     * card shows results or the voting view.
     */
    @Override
    public void setUpContestLoggedInUser(APIResponseGetMyAnswer pollData, APIResponsePollInfo data, int flag) {

        Set<String> closedContest = PreferencesManager.getSharedPreferences(requireContext()).getStringSet("com.radiofx.CLOSED_CONTESTS", new HashSet<>());

        if (closedContest.contains(String.valueOf(data.getData().get(0).getId()))) {
            pollId = String.valueOf(data.getData().get(0).getId());
            if (!Utils.isPollListImplemented) {
                getPresenter().getPollData(requireContext(), mStation, String.valueOf(pollId));
            } else {
                getPresenter().setPollData(requireContext());
            }
            return;
        }

        mContestInfo = data;
        myAnswer = pollData;
        showContestView(data);
        // The contest counts as entered if the answer response holds a vote, the user's name is
        // among the entrants, or flag is anything other than -1.
        if ((pollData != null && (userAlreadyVoted(pollData.getMeta().getAnswers()) != 0)) || hasUserEnteredContest(data) || flag != -1) {
            // The total defaults to the number of entrants. For contests with questions it is
            // replaced by the summed answer votes.
            double total = data.getData().get(0).getRelations().getUsers().getData().size();
            if (data.getData().get(0).getAttributes().hasQuestions()) {
                total = calTotalVotes(pollData.getMeta().getAnswers());
                // If copying the answers onto the response throws, they are written through
                // realmManager under "contestList" and data is reloaded from there. Later steps
                // then use the stored copy.
                try {
                    data.getMeta().setAnswers(pollData.getMeta().getAnswers());
                } catch (Exception e) {
                    realmManager.updateContestData(pollData.getMeta(), "contestList");
                    data = realmManager.getContestData("contestList");
                }
            }

            // With no answer response, an empty list is passed instead.
            int id = userAlreadyVoted(pollData == null ? new ArrayList<>() : pollData.getMeta().getAnswers());
            setUpContestInfoYesVoted(id, data, total);
        } else {
            setupContestInfoNotVoted(data.getData().get(0), true);
        }

        pollId = String.valueOf(data.getData().get(0).getId());
        handleContestOnClick();
        if (!Utils.isPollListImplemented) {
            getPresenter().getPollData(requireContext(), mStation, String.valueOf(pollId));
        } else {
            getPresenter().setPollData(requireContext());
        }
    }

    private boolean hasUserEnteredContest(APIResponsePollInfo data) {
        // Needs mUserData to be set. The user's name is matched against the entrant list, and a
        // null users relation counts as not entered.
        return data.getData().get(0).getRelations().getUsers() != null && data.getData().get(0).getRelations().getUsers().getData().contains(mUserData.getAttributes().getUsername());
    }

    @Override
    public void onPollStopped(Datum data) {
        // Listener callbacks are posted through mHandler so view changes run on that handler's
        // thread. mHandler must be set before any callback arrives.
        mHandler.post(() -> handlePolls(data));
    }

    @Override
    public void onContestEndedListener(Datum data) {
        mHandler.post(() -> handleContest());
    }

    @Override
    public void onContestStartedListener(Datum data) {
        mHandler.post(() -> handleContest());
    }


    @Override
    public void onContestUpdateListener(Datum data) {
        mHandler.post(() -> {
            // A contest match needs type "contest" and the id of the first cached datum. Anything
            // else falls through to the poll check, which compares ids only.
            if (mContestInfo != null && data.getType().equals("contest") && mContestInfo.getData().get(0).getId() == data.getId()) {
                // Replaces the first cached datum and persists it before redrawing, under the same
                // key that getContestData reads.
                mContestInfo.getData().set(0, data);
                realmManager.savePollData(mContestInfo, "contestList");
                if (isUserLoggedIn) {
                    // A logged-in user with no answer response is always shown the not-voted view.
                    if (myAnswer == null) {
                        setupContestInfoNotVoted(data, true);
                        return;
                    }
                    int id = userAlreadyVoted(myAnswer.getMeta().getAnswers());
                    double total = calTotalVotes(myAnswer.getMeta().getAnswers());
                    if (id != 0) {
                        setUpContestInfoYesVoted(id, mContestInfo, total);
                    } else {
                        setupContestInfoNotVoted(data, true);
                    }
                } else {
                    // Re-runs the whole logged-out setup, including the closed-contest check and
                    // the poll data reload.
                    setUpContestInfoLoggedOut(mContestInfo);
                }
            } else if (mPollInfo != null && mPollInfo.getData().get(0).getId() == data.getId()) {
                mPollInfo.getData().set(0, data);
                realmManager.savePollData(mPollInfo, "PollList");
                if (isUserLoggedIn) {
                    if (myAnswer == null) {
                        setupPollInfoNotVoted(data, true);
                        return;
                    }
                    int id = userAlreadyVoted(myAnswer.getMeta().getAnswers());
                    double total = calTotalVotes(myAnswer.getMeta().getAnswers());
                    if (id != 0) {
                        setUpPollInfoYesVoted(id, mPollInfo, total);
                    } else {
                        setupPollInfoNotVoted(data, true);
                    }
                } else {
                    // This returns without redrawing if the poll id is in the closed set.
                    setUpPollInfoLoggedOut(mPollInfo);
                }
            }
        });
    }

}
