/*
 * Holds the profile part of the sign-up body as a Realm object inside RequestData, so the
 * registration screens can fill it step by step; the fields are only written here and are read
 * when Gson serializes the request.
 */
package com.calteto.radiofx_kernel.rest.requests;

import io.realm.RealmObject;

/**
 * Profile fields collected during sign-up. The birthday is "yyyy-MM-dd".
 */
public class RequestAttributes extends RealmObject {
    private String firstName;
    private String lastName;
    private String birthday;
    private String gender;
    private String zipcode;
    private String email;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
