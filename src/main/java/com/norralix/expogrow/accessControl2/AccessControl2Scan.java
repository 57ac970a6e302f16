/*
 * Extends AccessControl2 with room and send integers, each read and written through plain
 * accessors with no checks.
 */
package com.norralix.expogrow.accessControl2;

public class AccessControl2Scan extends AccessControl2 {

    private int room;
    private int send;

    public int getRoom() {
        return room;
    }

    public void setRoom(int room) {
        this.room = room;
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
    }
}
