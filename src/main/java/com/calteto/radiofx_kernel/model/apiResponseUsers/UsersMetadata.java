package com.calteto.radiofx_kernel.model.apiResponseUsers;

import com.calteto.radiofx_kernel.model.Attributes;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One station of the station list ("data" item of GET api/users), stored by its id.
 */
public class UsersMetadata extends RealmObject {
    @PrimaryKey
    private String id;
    private String type;
    private Attributes attributes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }
}
