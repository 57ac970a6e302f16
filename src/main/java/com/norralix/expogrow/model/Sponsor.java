/*
 * Holds a sponsor's name, logo, description, sort value, web address and social and contact
 * entries, all as Strings. The class declares no constructor or accessors, so outside code cannot
 * read or set these private fields directly.
 */
package com.norralix.expogrow.model;

public class Sponsor {

    private String name;
    private String logo;
    private String description;
    private String sort;
    private String web;

    private String facebook;
    private String twitter;
    private String youtube;
    private String soundcloud;
    private String behance;
    private String google_plus;
    private String phone;
    private String instagram;
    private String mail;
    private String linkedin;

}
