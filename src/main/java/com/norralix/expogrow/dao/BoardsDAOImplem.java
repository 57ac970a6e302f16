/*
 * Maps Board objects to and from the board table of the EventDatabase SQLite store. select and
 * selectBoard walk a cursor and copy each column into a Board through its setters. insert does the
 * reverse with ContentValues, delete empties the table, and setReaded rewrites one column of one
 * row. Nothing is kept between calls: every method takes the EventDatabase to use and gets its own
 * SQLiteDatabase handle from it.
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.Board;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Holds no fields, so any instance behaves like any other and can be reused across calls.
 */
public class BoardsDAOImplem implements GenericDAO<Board>
{

    /**
     * Returns every board row in whatever order SQLite yields, since the query has no ORDER BY. An
     * empty table gives an empty list, not null, because moveToFirst returns false and the loop
     * body never runs.
     */
    @Override
    public ArrayList<Board> select(EventDatabase db) {
        SQLiteDatabase database = db.getReadableDatabase();

        ArrayList<Board> list = new ArrayList<Board>();
        String selectQuery = "SELECT * FROM board";
        Cursor c = database.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                Board board = new Board();

                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("name"));
                String color= c.getString(c.getColumnIndex("color"));
                // The private column goes into a local named privat because private is a reserved
                // word in Java.
                int privat= c.getInt(c.getColumnIndex("private"));
                int readed = c.getInt(c.getColumnIndex("readed"));
                String desc = c.getString(c.getColumnIndex("desc"));
                // The disabled column is stored through setUnableChat, and insert writes it back
                // from getUnableChat, so both names carry the same value.
                int unableChart = c.getInt(c.getColumnIndex("disabled"));

                board.setId(id);
                board.setName(name);
                board.setColor(color);
                board.setPrivate(privat);
                board.setReaded(readed);
                board.setDesc(desc);
                board.setUnableChat(unableChart);

                list.add(board);
            } while (c.moveToNext());
        }
        // The cursor is closed only after the loop, once every row's values are already held in
        // the list.
        c.close();

        return list;
    }

    /**
     * Writes one Board as a new row, including the id the caller set on it. The true result
     * reports only that a writable handle was obtained; the row id returned by
     * SQLiteDatabase.insert is not examined.
     */
    @Override
    public boolean insert(Board board, EventDatabase db) {
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            ContentValues data = new ContentValues();
            data.put("id", board.getId());
            data.put("name", board.getName());
            data.put("color", board.getColor());
            data.put("private", board.getPrivate());
            data.put("readed", board.getReaded());
            data.put("desc", board.getDesc());
            data.put("disabled", board.getUnableChat());

            database.insert("board", null, data);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes every row of the board table because there is no WHERE clause. Returns true once the
     * statement has run.
     */
    @Override
    public boolean delete(EventDatabase db) {
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            String boardDelete = "DELETE FROM board";
            database.execSQL(boardDelete);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up one board by id; for example, selectBoard(db, 7) runs SELECT * FROM board WHERE id
     * = 7. Every matching row is copied into the same Board, so with duplicate ids the last row
     * read wins. With no match the method returns a Board on which no setter was called, never
     * null.
     */
    public Board selectBoard(EventDatabase db, int idBoard) {
        SQLiteDatabase database = db.getReadableDatabase();

        String selectQuery = "SELECT * FROM board WHERE id = " + idBoard;
        Board board = new Board();
        Cursor c = database.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("name"));
                String color= c.getString(c.getColumnIndex("color"));
                int privat= c.getInt(c.getColumnIndex("private"));
                int readed = c.getInt(c.getColumnIndex("readed"));
                String desc = c.getString(c.getColumnIndex("desc"));
                int unableChart = c.getInt(c.getColumnIndex("disabled"));

                board.setId(id);
                board.setName(name);
                board.setColor(color);
                board.setPrivate(privat);
                board.setReaded(readed);
                board.setDesc(desc);
                board.setUnableChat(unableChart);

            } while (c.moveToNext());
        }
        c.close();

        return board;
    }

    /**
     * Sets the readed column of the board with the given id to 0. An id with no row changes
     * nothing, and the method still returns true.
     */
    public boolean setReaded(EventDatabase db, int idBoard) {
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            String update = "update board set readed = 0 where id = " + idBoard;

            database.execSQL(update);

            return true;
        } else {
            return false;
        }
    }
}
