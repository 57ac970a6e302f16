/*
 * Mutable record of a survey with id, name, desc, uri and sort. Unlike CatSponsor, sort is kept as
 * text here, so ordering by it compares strings, where "10" comes before "9".
 */
package com.norralix.expogrow.model;

public class Survey {

    private int id;
    private String name;
    private String desc;
    private String uri;
    private String sort;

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

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
