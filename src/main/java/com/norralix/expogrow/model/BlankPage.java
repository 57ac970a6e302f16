/*
 * Mutable Serializable record of a page's id, title, int icon, int type, content text and int to,
 * each behind a plain getter and setter. No setter checks its value, so the strings start null and
 * the ints start 0 until set.
 */
package com.norralix.expogrow.model;

import java.io.Serializable;

public class BlankPage implements Serializable {

    private int id;
    private String title;
    private int icon;
    private int type;
    private String content;
    private int to;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }
}
