/*
 * Mutable record of a notification: its id, an int user, the message text and a date string, each
 * behind a plain getter and setter with no checks.
 */
package com.norralix.expogrow.model;

public class Notification {

    private int id;
    private int user;
    private String message;
    private String date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
