/*
 * Holds one message row of a board, with column-name constants for its table and plain accessors.
 * Replies can be kept in boardsReply as a list of further MessageBoard objects, while reply_of
 * holds an int. Nothing here fills that list from reply_of or keeps the two in step, so callers
 * build any reply tree themselves. The date is kept as a String and is never parsed.
 */
package com.norralix.expogrow.model;

import java.util.ArrayList;

/**
 * Unlike Menu and Poll, this class does not implement Serializable.
 */
public class MessageBoard {

    public static final String TABLE_NAME = "messageBoard";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_BOARD = "id_board";
    public static final String COLUMN_USER = "user";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_READED = "readed";
    public static final String COLUMN_LIKED = "liked";
    public static final String COLUMN_TIMES_LIKED = "times_liked";
    public static final String COLUMN_REPLY_OF = "reply_of";

    private int id;
    private int id_board;
    private int user;
    private String message;
    private String date;
    private int readed;
    private int liked;
    private int times_liked;
    private int reply_of;

    /**
     * The list starts empty, so the getter returns null only after setBoardsReply(null).
     */
    private ArrayList<MessageBoard> boardsReply = new ArrayList<>();

    /**
     * This returns the live list, so adding to it changes this object's replies.
     */
    public ArrayList<MessageBoard> getBoardsReply() {
        return boardsReply;
    }

    /**
     * This keeps the caller's list reference without copying it.
     */
    public void setBoardsReply(ArrayList<MessageBoard> boardsReply) {
        this.boardsReply = boardsReply;
    }

    public int getReply_of() {
        return reply_of;
    }

    public void setReply_of(int reply_of) {
        this.reply_of = reply_of;
    }

    public int getTimes_liked() {
        return times_liked;
    }

    public void setTimes_liked(int times_liked) {
        this.times_liked = times_liked;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public int getId_board() {
        return id_board;
    }

    public void setId_board(int id_board) {
        this.id_board = id_board;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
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
}
