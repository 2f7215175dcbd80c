package com.calteto.radiofx_kernel.model.APIResponsePollInfo;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A station's active polls or contests ("data") with the vote counts of their answers ("meta").
 * Stored under a local id ("PollList" or "contestList").
 */
public class APIResponsePollInfo extends RealmObject {
    @PrimaryKey
    private String id;
    private RealmList<Datum> data;
    private MetaPollInfo meta;

    public RealmList<Datum> getData() {
        return data;
    }

    public void setData(RealmList<Datum> data) {
        this.data = data;
    }

    public MetaPollInfo getMeta() {
        return meta;
    }

    public void setMeta(MetaPollInfo meta) {
        this.meta = meta;
    }
}
