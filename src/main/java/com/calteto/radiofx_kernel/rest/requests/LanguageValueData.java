package com.calteto.radiofx_kernel.rest.requests;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stored string setting, one row per id (the app language is kept under "language").
 */
public class LanguageValueData extends RealmObject {
    @PrimaryKey
    private String id;
    private String stringValue;

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }
}
