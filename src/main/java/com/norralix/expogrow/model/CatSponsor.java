/*
 * Mutable record of a sponsor category. Unlike most records here, name and color start as empty
 * strings rather than null, and the class is not Serializable.
 */
package com.norralix.expogrow.model;

public class CatSponsor {

    private int id;
    private String name = "";
    private String color = "";
    private int sort;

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

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
