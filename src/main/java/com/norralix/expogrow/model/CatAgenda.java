/*
 * Mutable Serializable record of an agenda category: its id, the id_event it belongs to, a name
 * and a color kept as text, with no check in any setter.
 */
package com.norralix.expogrow.model;

import java.io.Serializable;

public class CatAgenda implements Serializable {

    private int id;
    private int id_event;
    private String name;
    private String color;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_event() {
        return id_event;
    }

    public void setId_event(int id_event) {
        this.id_event = id_event;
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
