/*
 * Mutable Serializable group with an id, a name, a num_items count and an items list of Roles.
 * num_items is stored apart from items, so setItems does not update it. items is null until
 * setItems is called.
 */
package com.norralix.expogrow.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Subrole implements Serializable {

    private int id;
    private String name;
    private int num_items;
    private ArrayList<Roles> items;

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

    public int getNum_items() {
        return num_items;
    }

    public void setNum_items(int num_items) {
        this.num_items = num_items;
    }

    public ArrayList<Roles> getItems() {
        return items;
    }

    public void setItems(ArrayList<Roles> items) {
        this.items = items;
    }
}
