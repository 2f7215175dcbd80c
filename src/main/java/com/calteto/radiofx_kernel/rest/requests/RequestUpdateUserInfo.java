/*
 * A read-only view of a profile update body shaped data.attributes; with no constructors or
 * setters, the fields get values only reflectively (as Gson does) and stay null otherwise.
 */
package com.calteto.radiofx_kernel.rest.requests;

/**
 * Profile update body. A null attribute leaves the stored value as it is.
 */
public class RequestUpdateUserInfo {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private Attributes attributes;

        public Attributes getAttributes() {
            return attributes;
        }
    }

    public static class Attributes {
        private String firstName;
        /**
         * The key is lastname in lower case, unlike firstName; Gson matches field names exactly.
         */
        private String lastname;
        private String birthday;
        private String avatar;

        public String getFirstName() {
            return firstName;
        }

        public String getLastname() {
            return lastname;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
