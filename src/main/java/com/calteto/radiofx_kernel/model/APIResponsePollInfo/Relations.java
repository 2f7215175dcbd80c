package com.calteto.radiofx_kernel.model.APIResponsePollInfo;

import io.realm.RealmObject;

/**
 * What a poll or contest links to: its answers, a contest's question poll, and the usernames of a
 * contest's entrants.
 */
public class Relations extends RealmObject {
    private AnswersRelation answers;
    private PollRelation poll;
    private UsersRelation users;

    public AnswersRelation getAnswers() {
        return answers;
    }

    public PollRelation getPoll() {
        return poll;
    }

    public UsersRelation getUsers() {
        return users;
    }
}
