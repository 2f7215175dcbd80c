package com.calteto.radiofx_kernel.model.APIResponseQuestMyAnswer;

import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Answer;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The vote counts of a poll's answers after the user's vote.
 */
public class MetaMyAnswer extends RealmObject {
    private RealmList<Answer> answers;

    public RealmList<Answer> getAnswers() {
        return answers;
    }
}
