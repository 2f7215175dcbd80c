/*
 * A poll answer's id with its AttributesAnswer text and poll id; it is also the record type of
 * APIResponseGetMyAnswer.data.
 */
package com.calteto.radiofx_kernel.model.APIResponsePollInfo;

import io.realm.RealmObject;

/**
 * One answer of a poll.
 */
public class Datum_ extends RealmObject {
    private int id;
    private AttributesAnswer attributes;

    public int getId() {
        return id;
    }

    public AttributesAnswer getAttributes() {
        return attributes;
    }
}
