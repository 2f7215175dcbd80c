package com.calteto.radiofx_kernel.model.APIResponsePollInfo;

import io.realm.RealmObject;

/**
 * A poll's or contest's details (image is a URL). A contest's question poll carries the contest's id; state 1 is
 * running and 2 ended.
 */
public class AttributesPolls extends RealmObject {
    private String title;
    private String description;
    private String image;
    private String prize;
    private Integer contestId;
    private int state;
    private boolean hasQuestions;
    private AttributesMeta meta;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getPrize() {
        return prize;
    }

    public Integer getContestId() {
        return contestId;
    }

    public int getState() {
        return state;
    }

    public boolean hasQuestions() {
        return hasQuestions;
    }

    public AttributesMeta getMeta() {
        return meta;
    }
}
