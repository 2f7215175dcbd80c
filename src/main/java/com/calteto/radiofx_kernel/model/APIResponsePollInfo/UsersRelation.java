package com.calteto.radiofx_kernel.model.APIResponsePollInfo;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The usernames of a contest's entrants.
 */
public class UsersRelation extends RealmObject {
    private RealmList<String> data;

    public RealmList<String> getData() {
        return data;
    }
}
