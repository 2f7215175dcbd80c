/*
 * Realm-stored wrapper whose data list holds a poll's Datum_ answers, each with an id and text.
 */
package com.calteto.radiofx_kernel.model.APIResponsePollInfo;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The answers of a poll.
 */
public class AnswersRelation extends RealmObject {
    private RealmList<Datum_> data;

    public RealmList<Datum_> getData() {
        return data;
    }
}
