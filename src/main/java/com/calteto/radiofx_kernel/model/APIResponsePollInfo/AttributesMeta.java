/*
 * Realm-stored holder reached through AttributesPolls.getMeta; it has a getter but no setter.
 */
package com.calteto.radiofx_kernel.model.APIResponsePollInfo;

import io.realm.RealmObject;

/**
 * A contest's rules text.
 */
public class AttributesMeta extends RealmObject {
    private String rules;

    public String getRules() {
        return rules;
    }
}
