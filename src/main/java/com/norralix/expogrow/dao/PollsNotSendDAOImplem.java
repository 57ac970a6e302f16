/*
 * Keeps PollNotSend entries in the pollNotSend table of a caller-supplied EventDatabase. Each
 * entry holds a poll id, the chosen answer and a send flag. Every read goes through the private
 * parsePoll. selectPollsNotSend narrows the rows to those whose send column is 0, and selectPoll
 * narrows them to a single poll. insert calls replace rather than insert, so a new row that
 * conflicts with an existing one on a unique or primary key takes that row's place.
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.PollNotSend;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class PollsNotSendDAOImplem implements GenericDAO<PollNotSend> {

    @Override
    public ArrayList<PollNotSend> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<PollNotSend> temp = new ArrayList();

        String selectQuery = "SELECT * FROM pollNotSend";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // No rows means moveToFirst is false and the list is returned empty.
        if (cursor.moveToFirst()) {
            do {
                PollNotSend pollNotSend = parsePoll(cursor);
                temp.add(pollNotSend);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return temp;
    }

    /**
     * Returns only rows whose send value is 0. A row stored with send 1 is left out, and if
     * nothing matches the list is empty.
     */
    public ArrayList<PollNotSend> selectPollsNotSend(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String selectQuery = "SELECT * FROM pollNotSend WHERE send = 0";
        ArrayList<PollNotSend> temp = new ArrayList();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                PollNotSend poll = parsePoll(cursor);
                temp.add(poll);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return temp;
    }

    /**
     * Matches on the poll column, not an id column. With no match the default-constructed
     * PollNotSend is returned. With several matches, the last row read wins.
     */
    public PollNotSend selectPoll(EventDatabase eventDatabase, int pollId) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String selectQuery = "SELECT * FROM pollNotSend WHERE poll = "+pollId;
        PollNotSend temp = new PollNotSend();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                 temp = parsePoll(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return temp;
    }

    @Override
    public boolean insert(PollNotSend poll, EventDatabase eventDatabase) {

        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            //Used ContentValues to put multiple data through a single object
            ContentValues insertValues = new ContentValues();
            insertValues.put("poll",poll.getPoll());
            insertValues.put("answer",poll.getAnswer());
            insertValues.put("send",poll.getSend());
            //Passes the key-value pair to the the poll table
            db.replace("pollNotSend", null, insertValues);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // Clears every pending or sent entry alike, since no send condition is applied.
            String deleteTable = "DELETE FROM pollNotSend";
            db.execSQL(deleteTable);
            return true;
        }
        return false;
    }

    /**
     * Maps the current row's poll, answer and send columns. The cursor must already be positioned
     * on a row.
     */
    private PollNotSend parsePoll(Cursor cursor){
        PollNotSend temp = new PollNotSend();
        int id_temp = cursor.getInt(cursor.getColumnIndex("poll"));
        int answer_temp = cursor.getInt(cursor.getColumnIndex("answer"));
        int send_temp = cursor.getInt(cursor.getColumnIndex("send"));



        temp.setPoll(id_temp);
        temp.setAnswer(answer_temp);
        temp.setSend(send_temp);
        return temp;
    }

}
