/*
 * Mutable Serializable record of a meeting: a date, start and end times as text, a comment, an int
 * status, the ints user_get, user_set and user, and the sender as text. MeetingSlot extends this
 * class, so every field and accessor here is also part of each slot. Times are stored exactly as
 * given, and nothing here checks that time_end comes after time_start.
 */
package com.norralix.expogrow.model;

import java.io.Serializable;

public class Meeting implements Serializable {

    private int id;
    private String date;
    private String time_start;
    private String time_end;
    private String comment;
    /**
     * status is a plain int with no allowed values defined in this class, so any number is stored
     * as is.
     */
    private int status;
    private int user_get;
    private int user_set;
    private int user;
    /**
     * sender is text, while user_get, user_set and user are ints, and no method here relates the
     * two.
     */
    private String sender;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUser_get() {
        return user_get;
    }

    public void setUser_get(int user_get) {
        this.user_get = user_get;
    }

    public int getUser_set() {
        return user_set;
    }

    public void setUser_set(int user_set) {
        this.user_set = user_set;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
