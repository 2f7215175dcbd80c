package com.calteto.radiofx_kernel.model;

import io.realm.RealmObject;

/**
 * A station's banner ad. The app only checks whether a station has any.
 */
public class Banner extends RealmObject {
}
