/*
 * A Meeting with one extra location text field; all other state and accessors come from Meeting.
 */
package com.norralix.expogrow.model;

public class MeetingSlot extends Meeting {

    private String location;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
