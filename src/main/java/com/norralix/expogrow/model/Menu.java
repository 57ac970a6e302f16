/*
 * Holds one menu row as a serializable bean. The string constants give the table name and the
 * column names for each stored value, and every private field has a getter and setter that store
 * and return the value unchanged. Apart from title and content, all values are ints, and nothing
 * here checks ranges or links one field to another, so any meaning given to a number lives in the
 * calling code.
 */
package com.norralix.expogrow.model;

import java.io.Serializable;

/**
 * Serializable works for the whole object because every field is an int or a String.
 */
public class Menu implements Serializable {

    public static final String TABLE_NAME = "menu";


    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_NAV = "id_nav";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_ADMIN = "admin";
    /**
     * The column is spelled "athome" while the field is atHome, so queries must use this constant
     * rather than the field name.
     */
    public static final String COLUMN_AT_HOME ="athome";
    public static final String COLUMN_ID_PAGE ="id_page";
    public static final String COLUMN_SOCIAL ="social";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_PRO = "pro";

    /**
     * Int fields start at 0 and never hold null, so a 0 read back cannot tell an unset value from
     * a stored 0.
     */
    private int id;
    private int id_nav;
    private String title;
    private int icon;
    private int type;
    private int location;
    /**
     * content and title are the only reference fields and stay null until their setters are
     * called.
     */
    private String content;
    private int admin;
    private int atHome;
    private int id_page;
    private int social;
    private int pro;


    public int getAtHome() {
        return atHome;
    }

    public void setAtHome(int atHome) {
        this.atHome = atHome;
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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_nav() {
        return id_nav;
    }

    public void setId_nav(int id_nav) {
        this.id_nav = id_nav;
    }

    public int getId_page() {
        return id_page;
    }

    public void setId_page(int id_page) {
        this.id_page = id_page;
    }

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public int getSocial() {
        return social;
    }

    public void setSocial(int social) {
        this.social = social;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getPro() {
        return pro;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }
}
