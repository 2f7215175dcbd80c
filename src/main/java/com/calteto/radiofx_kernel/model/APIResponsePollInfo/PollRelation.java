package com.calteto.radiofx_kernel.model.APIResponsePollInfo;

import io.realm.RealmObject;

/**
 * The question poll of a contest.
 */
public class PollRelation extends RealmObject {
    private Datum data;

    public Datum getData() {
        return data;
    }
}
