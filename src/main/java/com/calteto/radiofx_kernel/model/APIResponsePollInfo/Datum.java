package com.calteto.radiofx_kernel.model.APIResponsePollInfo;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One poll, or one contest (type "contest"), with its answers, its question poll and its entrants.
 */
public class Datum extends RealmObject {
    @PrimaryKey
    private int id;
    private String type;
    private AttributesPolls attributes;
    private Relations relations;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public AttributesPolls getAttributes() {
        return attributes;
    }

    public Relations getRelations() {
        return relations;
    }
}
