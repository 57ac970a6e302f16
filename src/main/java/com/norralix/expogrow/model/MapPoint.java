/*
 * Immutable map point: the constructor sets name, address, lat and lng once, and only getters
 * follow, so a point never changes after it is made.
 */
package com.norralix.expogrow.model;

public class MapPoint {

    private String name;
    private String address;
    private double lat;
    private double lng;

    public MapPoint(String name, String address, double lat, double lng) {
        this.name = name;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
