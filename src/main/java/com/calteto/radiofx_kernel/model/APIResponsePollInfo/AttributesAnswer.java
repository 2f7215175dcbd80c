package com.calteto.radiofx_kernel.model.APIResponsePollInfo;

import io.realm.RealmObject;

/**
 * An answer's text and the poll it belongs to.
 */
public class AttributesAnswer extends RealmObject {
    private String title;
    private int pollId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPollId() {
        return pollId;
    }
}
