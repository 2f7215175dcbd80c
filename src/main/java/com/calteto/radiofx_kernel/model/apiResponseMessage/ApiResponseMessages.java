/*
 * Keeps one page of a chat's history as a Realm row. Gson maps the JSON "data" array to messages
 * and the paging block to meta, whose cursor gives the offset of the next page.
 */
package com.calteto.radiofx_kernel.model.apiResponseMessage;

import com.calteto.radiofx_kernel.model.PagingMeta;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A page of a station chat's history, stored under the station's chat id.
 */
public class ApiResponseMessages extends RealmObject {
    /**
     * Realm keeps at most one object per key value, so each chat id holds a single stored page.
     */
    @PrimaryKey
    private String id;
    @SerializedName("data")
    private RealmList<Message> messages;
    private PagingMeta meta;

    public void setId(String id) {
        this.id = id;
    }

    public RealmList<Message> getMessages() {
        return messages;
    }

    public void setMessages(RealmList<Message> messages) {
        this.messages = messages;
    }

    public PagingMeta getMeta() {
        return meta;
    }

    public void setMeta(PagingMeta meta) {
        this.meta = meta;
    }
}
