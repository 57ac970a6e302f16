/*
 * Mutable record of one chat message: an int chat_to, the sender and message text, a date string,
 * the ints readed, utc and type, and a file kept as text.
 */
package com.norralix.expogrow.model;

public class Message {

    private int id;
    private int chat_to;
    private String sender;
    private String message;
    /**
     * date is text and utc is a separate int; this class derives neither from the other, so
     * whoever fills the record must set both.
     */
    private String date;
    private int readed;
    private int utc;
    private int type;
    /**
     * file is independent of type here, and setting one does not change or check the other.
     */
    private String file;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChat_to() {
        return chat_to;
    }

    public void setChat_to(int chat_to) {
        this.chat_to = chat_to;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public int getUtc() {
        return utc;
    }

    public void setUtc(int utc) {
        this.utc = utc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
