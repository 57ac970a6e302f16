/*
 * Plain serializable data holder for one ticket, with a getter and setter for each field and no
 * validation. Implementing Serializable lets a whole ticket be written out through Java
 * serialization.
 */
package com.norralix.expogrow.Tickets;

import java.io.Serializable;

public class Ticket implements Serializable {

    private int id;
    private String subject;
    private String message;
    /**
     * Kept as an unparsed string, so no date format is checked.
     */
    private String date;
    private int state;
    private int rate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
