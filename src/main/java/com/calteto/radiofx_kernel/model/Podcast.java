package com.calteto.radiofx_kernel.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A station's podcast feeds and how many of them it offers.
 */
public class Podcast extends RealmObject {
    private int total;
    private RealmList<PodcastItem> list;

    public int getTotal() {
        return total;
    }

    public RealmList<PodcastItem> getList() {
        return list;
    }
}
