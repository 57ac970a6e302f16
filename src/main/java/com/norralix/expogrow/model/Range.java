/*
 * Holds one range row, an id, a size and a maximum attendee count, set together by the constructor
 * and changeable one at a time by setters.
 */
package com.norralix.expogrow.model;

public class Range {
    public static final String TABLE_NAME = "range";

    public static final String COLUMN_ID = "id";
    /**
     * This column name contains a non-ASCII character, so SQL text built from it depends on the
     * character encoding in use.
     */
    public static final String COLUMN_SIZE = "tamaño";
    public static final String COLUMN_MAX = "max_attendees";

    private int id;
    private int size;
    private int maxAttendees;

    /**
     * This is the only constructor, so every Range must be built with all three values.
     */
    public Range(int id, int size, int maxAttendees) {
        this.id = id;
        this.size = size;
        this.maxAttendees = maxAttendees;
    }

    public int getId() {
        return id;
    }

    public int getSize() {
        return size;
    }

    public int getMaxAttendees() {
        return maxAttendees;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setMaxAttendees(int maxAttendees) {
        this.maxAttendees = maxAttendees;
    }
}
