/*
 * Stores and reads board messages in the messageBoard table, where each row is tied to a board
 * through id_board. select and selectMessagesBoard copy cursor rows into MessageBoard objects,
 * insert and delete work on the whole table, and deleteMessagesBoard clears a single board's
 * messages. likeMessage, totalMessagesLiked and updateBoard rewrite the liked and times_liked
 * columns of one message. Those update methods only persist values the caller already computed;
 * nothing here counts or increments likes.
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.MessageBoard;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class BoardsMessagesDAOImplem implements GenericDAO<MessageBoard>{


    /**
     * Returns the messages of all boards in no guaranteed order; an empty table gives an empty
     * list.
     */
    @Override
    public ArrayList<MessageBoard> select(EventDatabase db) {
        SQLiteDatabase database = db.getReadableDatabase();

        ArrayList<MessageBoard> list = new ArrayList<MessageBoard>();
        String selectQuery = "SELECT * FROM messageBoard";
        Cursor c = database.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                // The local is named board but holds one message row: id is the message's own id
                // and board_id is its parent board.
                MessageBoard board = new MessageBoard();

                int id = c.getInt(c.getColumnIndex("id"));
                int board_id = c.getInt(c.getColumnIndex("id_board"));
                int user = c.getInt(c.getColumnIndex("user"));
                String message = c.getString(c.getColumnIndex("message"));
                String date= c.getString(c.getColumnIndex("date"));
                int read = c.getInt(c.getColumnIndex("readed"));
                int reply = c.getInt(c.getColumnIndex("reply_of"));
                int times = c.getInt(c.getColumnIndex("times_liked"));
                int liked = c.getInt(c.getColumnIndex("liked"));

                board.setId(id);
                board.setId_board(board_id);
                board.setUser(user);
                board.setMessage(message);
                board.setDate(date);
                board.setReaded(read);
                board.setReply_of(reply);
                board.setTimes_liked(times);
                board.setLiked(liked);

                list.add(board);
            } while (c.moveToNext());
        }
        c.close();

        return list;
    }

    /**
     * Inserts one message under the id it already carries. The true result means only that a
     * writable handle existed, because the row id from insert is not checked.
     */
    @Override
    public boolean insert(MessageBoard board, EventDatabase db) {
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            ContentValues data = new ContentValues();

            data.put("id", board.getId());
            data.put("id_board", board.getId_board());
            data.put("user", board.getUser());
            data.put("message", board.getMessage());
            data.put("date", board.getDate());
            data.put("readed", board.getReaded());
            data.put("reply_of", board.getReply_of());
            data.put("times_liked", board.getTimes_liked());
            data.put("liked", board.getLiked());

            database.insert("messageBoard", null, data);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes the messages of every board at once; deleteMessagesBoard clears just one board.
     */
    @Override
    public boolean delete(EventDatabase db) {
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            String boardDelete = "DELETE FROM messageBoard";
            database.execSQL(boardDelete);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the messages whose id_board equals the argument, in no guaranteed order. For
     * id_board 5 the query is SELECT * FROM messageBoard WHERE id_board = 5, and a board with no
     * messages yields an empty list.
     */
    public ArrayList<MessageBoard> selectMessagesBoard(EventDatabase db, int id_board) {
        SQLiteDatabase database = db.getReadableDatabase();

        String selectQuery = "SELECT * FROM messageBoard WHERE id_board = " + id_board;
        ArrayList<MessageBoard> list = new ArrayList<MessageBoard>();
        Cursor c = database.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                MessageBoard board = new MessageBoard();

                int id = c.getInt(c.getColumnIndex("id"));
                int board_id = c.getInt(c.getColumnIndex("id_board"));
                int user = c.getInt(c.getColumnIndex("user"));
                String message = c.getString(c.getColumnIndex("message"));
                String date= c.getString(c.getColumnIndex("date"));
                int read = c.getInt(c.getColumnIndex("readed"));
                int reply = c.getInt(c.getColumnIndex("reply_of"));
                int times_liked = c.getInt(c.getColumnIndex("times_liked"));
                int liked = c.getInt(c.getColumnIndex("liked"));

                board.setId(id);
                board.setId_board(board_id);
                board.setUser(user);
                board.setMessage(message);
                board.setDate(date);
                board.setReaded(read);
                board.setReply_of(reply);
                board.setTimes_liked(times_liked);
                board.setLiked(liked);

                list.add(board);
            } while (c.moveToNext());
        }
        c.close();

        return list;
    }


    /**
     * Deletes only the rows of one board and leaves other boards' messages in place. Returns true
     * even when no row matched.
     */
    public boolean deleteMessagesBoard(EventDatabase db, int id_board) {
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            String update = "DELETE FROM messageBoard WHERE id_board = " + id_board;

            database.execSQL(update);

            return true;
        } else {
            return false;
        }
    }



    /**
     * Writes the caller's liked value as given; for example, likeMessage(db, 42, 1) runs update
     * messageBoard set liked = 1 where id = 42. times_liked is left untouched, so a change to the
     * count also needs totalMessagesLiked or updateBoard.
     */
    public boolean likeMessage(EventDatabase db, int idMessage, int liked) {
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            String update = "update messageBoard set liked = " + liked + " where id = " + idMessage;

            database.execSQL(update);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies the times_liked value already held by the MessageBoard into the row with the same id.
     * The SQL sets the value rather than adding to it, so the count must be adjusted on the object
     * before this call.
     */
    public boolean totalMessagesLiked(EventDatabase db, MessageBoard messageBoard) {
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            String update = "update messageBoard set times_liked = " + messageBoard.getTimes_liked() + " where id = " + messageBoard.getId();

            database.execSQL(update);

            return true;
        } else {
            return false;
        }
    }


    /**
     * Writes both times_liked and liked from the object in one statement, so the two columns
     * change together. Other columns, such as message and readed, keep their stored values.
     */
    public boolean updateBoard(EventDatabase db, MessageBoard board) {
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            String update = "update messageBoard set times_liked = " + board.getTimes_liked() + ", liked = " + board.getLiked() +  " where id = " + board.getId();

            database.execSQL(update);

            return true;
        } else {
            return false;
        }
    }

}
