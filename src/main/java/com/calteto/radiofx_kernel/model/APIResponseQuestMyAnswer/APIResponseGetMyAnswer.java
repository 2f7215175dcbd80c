/*
 * Realm-stored reply to the user's vote: Datum_ answers in data and MetaMyAnswer counts in meta.
 */
package com.calteto.radiofx_kernel.model.APIResponseQuestMyAnswer;

import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum_;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The user's answer to a poll ("data") with the poll's new vote counts ("meta").
 */
public class APIResponseGetMyAnswer extends RealmObject {
    /**
     * id has a setter but no getter; as the primary key it is chosen by the caller, and the stored
     * answer is found by that id.
     */
    @PrimaryKey
    private String id;
    private RealmList<Datum_> data;
    private MetaMyAnswer meta;

    public void setId(String id) {
        this.id = id;
    }

    public RealmList<Datum_> getData() {
        return data;
    }

    public void setData(RealmList<Datum_> data) {
        this.data = data;
    }

    public MetaMyAnswer getMeta() {
        return meta;
    }

    public void setMeta(MetaMyAnswer meta) {
        this.meta = meta;
    }
}
