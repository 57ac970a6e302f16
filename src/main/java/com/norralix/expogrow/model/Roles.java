/*
 * Mutable Serializable record of a role's id, name and color text; Subrole keeps a list of these
 * as its items.
 */
package com.norralix.expogrow.model;

import java.io.Serializable;

public class Roles implements Serializable {

    private int id;
    private String name;
    private String color;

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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
