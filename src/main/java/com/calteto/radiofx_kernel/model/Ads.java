/*
 * Realm-stored list of a station's Banner records, reached through Attributes.getAds; it has no
 * setter.
 */
package com.calteto.radiofx_kernel.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A station's banner ads.
 */
public class Ads extends RealmObject {
    private RealmList<Banner> banners;

    public RealmList<Banner> getBanners() {
        return banners;
    }
}
