/*
 * Mutable record for one information row: an int icon, title and value as text, and lat and lng as
 * doubles. Because lat and lng are primitives, they read 0.0 until set, which is itself a valid
 * coordinate rather than an "absent" mark.
 */
package com.norralix.expogrow.model;

public class InfoCell {

    private int icon;
    private String title;
    private String value;
    private double lat;
    private double lng;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
