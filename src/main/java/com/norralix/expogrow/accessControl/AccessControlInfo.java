/*
 * Plain data holder pairing a name with a date string, each with a getter and setter and no
 * validation.
 */
package com.norralix.expogrow.accessControl;

public class AccessControlInfo {

    private String name;
    private String date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
