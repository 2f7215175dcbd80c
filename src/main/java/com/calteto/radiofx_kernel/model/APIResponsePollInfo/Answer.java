package com.calteto.radiofx_kernel.model.APIResponsePollInfo;

import io.realm.RealmObject;

/**
 * The votes one answer of a poll got, and whether the user gave it.
 */
public class Answer extends RealmObject {
    private int id;
    private int votesCount;
    private boolean userAnswered;

    public int getId() {
        return id;
    }

    public int getVotesCount() {
        return votesCount;
    }

    public boolean isUserAnswered() {
        return userAnswered;
    }
}
