/*
 * Each fetch answers on the main thread and is held in disposables until terminate. Each one saves
 * to Realm before the view hears of it, so setPollData and setContestDataLocal can show kept data
 * without a new request. getContestData falls back to getPollData when there is no contest, and
 * entering a contest reloads it through getContestData. A signed-in user's answers are keyed by
 * the poll's id, the same key that loadMyAnswer, setPollData and the vote methods use.
 */
package com.calteto.radiofx_kernel.ui.presenters;

import android.content.Context;
import android.util.Log;

import com.calteto.radiofx_kernel.managers.PopupUtils;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum_;
import com.calteto.radiofx_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.radiofx_kernel.model.PinMessageResponse;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.rest.RequestStreamReportMessages;
import com.calteto.radiofx_kernel.ui.views.NowPlayingView;
import com.calteto.radiofx_kernel.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads a station's polls, contest and pinned DJ message for the station screens, sends the
 * signed-in user's votes and contest entries, and reports stream trouble and log-outs to the
 * backend. Polls and contests are kept in Realm under "PollList" and "contestList", the user's
 * answers under the poll's id.
 */
public class NowPlayingPresenter extends BasePresenter<NowPlayingView> {

    private static final String TAG = "NowPlayingPresenter";
    /**
     * Realm key of the saved polls; getPollData writes it and setPollData reads it.
     */
    private static final String POLL_LIST = "PollList";
    /**
     * Realm key of the saved contests, written by getContestData.
     */
    private static final String CONTEST_LIST = "contestList";
    /**
     * Type of a contest item; sendPollResponse compares the first item's type with it to choose
     * the contest view or the poll view.
     */
    private static final String CONTEST = "contest";

    /**
     * Requests whose answers go to the view; dropped when the view goes.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    void terminate() {
        // clear cancels pending requests but keeps the composite usable after a later attach.
        disposables.clear();
    }

    public void getPinnedMessages(Context context, String stationChatId) {
        disposables.add(ApiManager.getPinnedMessage(context, stationChatId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    PinMessageResponse pinMessage = response.body();
                    // A pinned message is saved and the flag set even when no view is attached;
                    // only the view call needs one.
                    if (isResponseSuccessful(response) && pinMessage != null && pinMessage.getData() != null) {
                        RealmManager.realmManager().savePinMessage(pinMessage, stationChatId);
                        Utils.isPinnedMessageImplemented = true;
                        if (hasView()) getView().onPinnedMessage(pinMessage);
                    }
                }, error -> Log.w(TAG, "getPinnedMessages failed: " + error)));
    }

    public void triggerStreamAlertApi(Context context, String stationAlias, RequestStreamReportMessages report) {
        // The result of this call is not observed or tracked here, so terminate does not cancel
        // it.
        ApiManager.sendStreamReport(context, stationAlias, report);
    }

    public void logout(Context context, String jwt) {
        ApiManager.logout(context, jwt);
    }

    /**
     * Fetches the station's polls. The view gets them with the signed-in user's answers, or
     * noActivePolls when the station has none.
     */
    public void getPollData(Context context, UsersMetadata station, String pollId) {
        disposables.add(ApiManager.getPolls(context, station.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    APIResponsePollInfo polls = response.body();
                    // A failed answer, a missing body or an empty list all end in noActivePolls,
                    // and nothing is saved then.
                    if (!isResponseSuccessful(response) || polls == null || polls.getData().isEmpty()) {
                        if (hasView()) getView().noActivePolls();
                        return;
                    }
                    RealmManager.realmManager().savePollData(polls, POLL_LIST);
                    Utils.isPollListImplemented = true;
                    // Signed-in users also need their own answer, which loadMyAnswer fetches
                    // before the view is set up; signed-out users see the polls at once.
                    if (RealmManager.realmManager().isUserLoggedIn()) {
                        loadMyAnswer(context, polls);
                    } else if (hasView()) {
                        getView().setUpPollInfoLoggedOut(polls);
                    }
                }, error -> Log.w(TAG, "getPollData failed: " + error)));
    }

    /**
     * Shows the polls kept by the last getPollData, with the answers kept for the current poll;
     * answers not kept yet are fetched.
     */
    public void setPollData(Context context) {
        if (!hasView()) return;
        APIResponsePollInfo polls = RealmManager.realmManager().getPollData(POLL_LIST);
        // Nothing saved yet, or an empty saved list, counts as no active polls.
        if (polls == null || polls.getData().isEmpty()) {
            getView().noActivePolls();
            return;
        }
        if (!RealmManager.realmManager().isUserLoggedIn()) {
            getView().setUpPollInfoLoggedOut(polls);
            return;
        }
        Datum poll = currentPoll(polls);
        // With no current poll the answer is null, and loadMyAnswer then reports noActivePolls.
        APIResponseGetMyAnswer myAnswer = poll == null ? null
                : RealmManager.realmManager().getPollsAnswer(String.valueOf(poll.getId()));
        // A kept answer shows without a request; otherwise it is fetched and saved for next time.
        if (myAnswer != null) {
            getView().setUpLoggedInUser(myAnswer, polls);
        } else {
            loadMyAnswer(context, polls);
        }
    }

    /**
     * Fetches the station's contest. Without one the view gets noActiveContest and the polls are
     * loaded instead.
     */
    public void getContestData(Context context, UsersMetadata station, String pollId) {
        disposables.add(ApiManager.getContests(context, station.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    APIResponsePollInfo contests = response.body();
                    if (!isResponseSuccessful(response) || contests == null || contests.getData().isEmpty()) {
                        // Without a contest the screen falls back to polls; getPollData runs even
                        // when no view is attached, since it checks the view itself.
                        if (hasView()) getView().noActiveContest();
                        getPollData(context, station, pollId);
                        return;
                    }
                    RealmManager.realmManager().savePollData(contests, CONTEST_LIST);
                    Utils.isContestImplemented = true;
                    // Shown straight from the response that was just saved.
                    setContestDataLocal(context, contests);
                }, error -> Log.w(TAG, "getContestData failed: " + error)));
    }

    /**
     * Shows the contest. For a signed-in user the answers to the contest's question come along
     * when it has one.
     */
    public void setContestDataLocal(Context context, APIResponsePollInfo contests) {
        if (!hasView()) return;
        if (!RealmManager.realmManager().isUserLoggedIn()) {
            getView().setUpContestInfoLoggedOut(contests);
            return;
        }
        // Only the first contest in the list is shown.
        Datum contest = contests.getData().get(0);
        if (!contest.getAttributes().hasQuestions()) {
            // A contest without questions needs no answer; -1 goes where sendPollResponse passes
            // the chosen answer's id.
            getView().setUpContestLoggedInUser(null, contests, -1);
            return;
        }
        // The contest's question is a poll linked through its relations, and the user's answer is
        // fetched and saved under that poll's id.
        String questionId = String.valueOf(contest.getRelations().getPoll().getData().getId());
        disposables.add(ApiManager.getMyAnswer(context, questionId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    APIResponseGetMyAnswer myAnswer = response.body();
                    if (isResponseSuccessful(response) && myAnswer != null) {
                        RealmManager.realmManager().savePollUserAnswer(myAnswer, questionId);
                        if (hasView()) getView().setUpContestLoggedInUser(myAnswer, contests, -1);
                    }
                }, error -> Log.w(TAG, "getMyAnswer failed: " + error)));
    }

    /**
     * Votes for an answer of a poll or of a contest's question, then shows the results.
     */
    public void sendPollResponse(Context context, Datum_ answer, APIResponsePollInfo pollInfo, String pollId) {
        // The poll id is taken from the answer itself, so an answer to a contest question is saved
        // under that question's id, the key setContestDataLocal uses.
        String answeredPollId = String.valueOf(answer.getAttributes().getPollId());
        disposables.add(ApiManager.sendPollAnswer(context, answeredPollId, answer.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    APIResponseGetMyAnswer myAnswer = response.body();
                    if (!isResponseSuccessful(response) || myAnswer == null) {
                        // Errors are shown through the context even when no view is attached.
                        PopupUtils.showErrors(response, context);
                        return;
                    }
                    RealmManager.realmManager().savePollUserAnswer(myAnswer, answeredPollId);
                    if (!hasView()) return;
                    // The first item's type picks the view: contest items get the contest view
                    // with the chosen answer id, others the poll view.
                    if (CONTEST.equals(pollInfo.getData().get(0).getType())) {
                        getView().setUpContestLoggedInUser(myAnswer, pollInfo, answer.getId());
                    } else {
                        getView().setUpLoggedInUser(myAnswer, pollInfo);
                    }
                }, error -> PopupUtils.showGenericError(context)));
    }

    /**
     * Enters the signed-in user in the contest, then shows the contest again as the backend now
     * has it.
     */
    public void sendEnterPollContestResponse(Context context, Datum contest, APIResponsePollInfo contestInfo,
                                             UsersMetadata station, String pollId) {
        disposables.add(ApiManager.enterContest(context, String.valueOf(contest.getId()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (isResponseSuccessful(response)) {
                        // On success the contest is fetched again, so the view shows the entry as
                        // the backend recorded it.
                        getContestData(context, station, pollId);
                    } else {
                        PopupUtils.showErrors(response, context);
                    }
                }, error -> PopupUtils.showGenericError(context)));
    }

    private void loadMyAnswer(Context context, APIResponsePollInfo polls) {
        Datum poll = currentPoll(polls);
        // When every poll belongs to a contest there is nothing to show, so the view hears
        // noActivePolls.
        if (poll == null) {
            if (hasView()) getView().noActivePolls();
            return;
        }
        String id = String.valueOf(poll.getId());
        disposables.add(ApiManager.getMyAnswer(context, id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    APIResponseGetMyAnswer myAnswer = response.body();
                    if (isResponseSuccessful(response) && myAnswer != null) {
                        // Saved under the same id that setPollData looks up, so the next
                        // setPollData shows it without a request.
                        RealmManager.realmManager().savePollUserAnswer(myAnswer, id);
                        if (hasView()) getView().setUpLoggedInUser(myAnswer, polls);
                    }
                }, error -> Log.w(TAG, "getMyAnswer failed: " + error)));
    }

    /**
     * The poll the screens show: the last one that belongs to no contest.
     */
    private static Datum currentPoll(APIResponsePollInfo polls) {
        Datum current = null;
        // Each match overwrites the previous one, so the last qualifying item wins: for items A
        // with contest 5, then B and C with none, C is returned; if all items have contests the
        // result is null.
        for (Datum datum : polls.getData()) {
            if (datum.getAttributes().getContestId() == null) {
                current = datum;
            }
        }
        return current;
    }
}
