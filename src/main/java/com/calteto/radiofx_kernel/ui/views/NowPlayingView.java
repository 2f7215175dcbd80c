/*
 * Callbacks through which a station screen learns about polls, contests and DJ messages. They
 * cover the first setup for signed-out and signed-in users, live start, stop and update events,
 * answer changes, empty states and socket errors.
 */
package com.calteto.radiofx_kernel.ui.views;

import com.calteto.radiofx_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum_;
import com.calteto.radiofx_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.radiofx_kernel.model.PinMessageResponse;
import com.calteto.radiofx_kernel.model.apiResponseMessage.ApiResponseLastPinMessage;

/**
 * A station screen that shows the station's polls, contest and pinned DJ message.
 */
public interface NowPlayingView extends BaseView {

    void setUpPollInfoLoggedOut(APIResponsePollInfo pollInfo);

    void setUpContestInfoLoggedOut(APIResponsePollInfo contestInfo);

    /**
     * Of the two overloads, this one also carries the user's own answer; the next carries only the
     * poll info.
     */
    void setUpLoggedInUser(APIResponseGetMyAnswer myAnswer, APIResponsePollInfo pollInfo);

    void setUpLoggedInUser(APIResponsePollInfo pollInfo);

    /**
     * For contests, the question id comes alongside the user's answer and the contest info.
     */
    void setUpContestLoggedInUser(APIResponseGetMyAnswer myAnswer, APIResponsePollInfo contestInfo, int questionId);

    void onPollStarted(Datum poll);

    void onPollStopped(Datum poll);

    void onPollUpdated(Datum poll);

    void onContestStartedListener(Datum contest);

    void onContestEndedListener(Datum contest);

    void onContestUpdateListener(Datum contest);

    void onPollAnswered(APIResponseGetMyAnswer answer);

    /**
     * Answer events carry Datum_, while poll and contest events carry Datum.
     */
    void onPollAnswerCreated(Datum_ answer);

    void onPollAnswerUpdated(Datum_ answer);

    void onPollAnswerDeleted(Datum_ answer);

    void noActivePolls();

    void noActiveContest();

    void onPinnedMessage(PinMessageResponse pinMessage);

    void onDJPostLoaded(ApiResponseLastPinMessage lastPinMessage);

    void onSocketError(String error);
}
