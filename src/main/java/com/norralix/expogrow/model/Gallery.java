/*
 * Mutable record of one gallery item: a name, image and thumb held as text, a date string and an
 * int total. Nothing here checks total against anything, so it holds whatever a caller sets,
 * starting at 0.
 */
package com.norralix.expogrow.model;

public class Gallery {

    private int id;
    private String name;
    private String image;
    private String thumb;
    private String date;
    private int total;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
