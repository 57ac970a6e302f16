/*
 * Mutable record of an event's id, name and logo, with the logo kept as text; fields start at 0
 * and null.
 */
package com.norralix.expogrow.model;

public class Event {

    private int id;
    private String name;
    private String logo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
