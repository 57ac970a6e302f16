/*
 * A plain pair of an id and a text value, used as one selectable option in a Join's option list;
 * the value starts null.
 */
package com.norralix.expogrow.DynamicJoin;

public class JoinOption {

    private int id;
    private String value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
