/*
 * Holds the signed-in user's profile as a Realm object. Names, birthday and avatar have setters so
 * the stored profile can be changed, while username and gender can only be read.
 */
package com.calteto.radiofx_kernel.model.apiResponseActivate;

import io.realm.RealmObject;

/**
 * The signed-in user's profile: username, names, birthday (yyyyMMdd), gender and avatar URL.
 */
public class ApiResponseActivateAttributes extends RealmObject {
    private String username;
    private String firstName;
    private String lastName;
    private String birthday;
    private String gender;
    private String avatar;

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * On an object already stored in Realm, this setter and the other setters must run inside a
     * write transaction, or Realm throws.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
