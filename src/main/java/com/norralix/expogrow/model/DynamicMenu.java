/*
 * Mutable record of one menu entry: a name, an int icon, a url as text and the int references
 * id_nav and id_page. Nothing in this class ties url and id_page together, so both may be set and
 * neither setter clears the other.
 */
package com.norralix.expogrow.model;

public class DynamicMenu {

    private int id;
    private String name;
    private int icon;
    private String url;
    private int id_nav;
    private int id_page;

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

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
}
