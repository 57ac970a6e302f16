/*
 * Mutable Serializable record of a survey with id, name, desc and an int closed. Because closed is
 * a plain int, any value is accepted, not only 0 or 1.
 */
package com.norralix.expogrow.model;

import java.io.Serializable;

public class ESurvey implements Serializable {

    private int id;
    private String name;
    private String desc;
    private int closed;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }
}
