/*
 * Holds one board's fields and declares the table and column names for a "board" table. The
 * description, id, name and color come with getters and setters. Privacy, chat-disabled and read
 * state are kept as ints rather than booleans.
 */
package com.norralix.expogrow.model;

public class Board {

    private String desc;
    private int id;
    private int id_event;
    private String name;
    private String color;
    private int is_private;
    private int chat_disabled;
    private int readed;

    /**
     * The getter and setter here read and write chat_disabled, whose column constant is
     * COLUMN_DISABLE ("disabled").
     */
    public int getUnableChat() {
        return chat_disabled;
    }

    public void setUnableChat(int chat_disabled) {
        this.chat_disabled = chat_disabled;
    }


    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Maps to is_private, stored under COLUMN_PRIVATE ("private").
     */
    public int getPrivate() {
        return is_private;
    }

    public void setPrivate(int is_private) {
        this.is_private = is_private;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }


    /**
     * The constants are static, so queries can name the table and columns without a Board
     * instance.
     */
    public static final String TABLE_NAME = "board";

    // Table Columns
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_EVENT = "id_event";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESC = "desc";
    public static final String COLUMN_COLOR = "color";
    public static final String COLUMN_PRIVATE = "private";
    public static final String COLUMN_DISABLE = "disabled";
    public static final String COLUMN_READED = "readed";

}
