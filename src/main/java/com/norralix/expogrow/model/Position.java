/*
 * Immutable triple of an id and integer x and y, fixed by the constructor and only read back.
 */
package com.norralix.expogrow.model;

public class Position {

    private int id;
    private int x;
    private int y;

    public Position(int id, int x, int y) {
        this.id = id;
        this.x = x;
        this.y = y;
    }

    public int getId() {
        return id;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
