package com.calteto.radiofx_kernel.model.APIResponsePollInfo;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The vote counts of a poll's answers, and which one the user picked.
 */
public class MetaPollInfo extends RealmObject {
    private RealmList<Answer> answers;

    public RealmList<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(RealmList<Answer> answers) {
        this.answers = answers;
    }
}
