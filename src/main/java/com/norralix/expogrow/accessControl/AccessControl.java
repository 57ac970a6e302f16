/*
 * Plain data holder pairing a user id with a date kept as an unparsed string; it has no logic.
 */
package com.norralix.expogrow.accessControl;

public class AccessControl {

    private int user;
    private String date;

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
