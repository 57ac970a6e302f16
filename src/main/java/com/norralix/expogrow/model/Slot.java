/*
 * Mutable record of a time slot: date, time_start, time_end and location, all as text. It repeats
 * Meeting's time fields without extending Meeting, so unlike MeetingSlot a Slot cannot be passed
 * where a Meeting is expected.
 */
package com.norralix.expogrow.model;

public class Slot {

    private int id;
    private String date;
    private String time_start;
    private String time_end;
    private String location;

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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
