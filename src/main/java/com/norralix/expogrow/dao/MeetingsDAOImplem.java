/*
 * Stores meetings in the meetings table: date, start and end times, comment and sender as text,
 * and status plus three user numbers as integers. select rebuilds every row as a Meeting, insert
 * writes one Meeting with its own id, delete clears the table, and updateStatus changes the status
 * of the row whose id matches a given meeting. No state is kept between calls; each method reaches
 * the database only through its EventDatabase argument.
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.Meeting;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class MeetingsDAOImplem implements GenericDAO<Meeting>{
    @Override
    public ArrayList<Meeting> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<Meeting> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM meetings", null);
        if (cursor.moveToFirst()) {
            do {
                Meeting m = new Meeting();

                // Each value is looked up by column name, so the order of columns in the table
                // does not matter here.
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                String time_start = cursor.getString(cursor.getColumnIndex("time_start"));
                String time_end = cursor.getString(cursor.getColumnIndex("time_end"));
                String comment = cursor.getString(cursor.getColumnIndex("comment"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                int user_get = cursor.getInt(cursor.getColumnIndex("user_get"));
                int user_set = cursor.getInt(cursor.getColumnIndex("user_set"));
                int user = cursor.getInt(cursor.getColumnIndex("user"));
                String sender = cursor.getString(cursor.getColumnIndex("sender"));

                // Setter order is free; each field is set from the column of the same name.
                m.setId(id);
                m.setDate(date);
                m.setTime_end(time_end);
                m.setTime_start(time_start);
                m.setComment(comment);
                m.setStatus(status);
                m.setUser_get(user_get);
                m.setUser_set(user_set);
                m.setUser(user);
                m.setSender(sender);

                list.add(m);
            } while (cursor.moveToNext());
        }
        // The cursor is closed once the loop has copied every row into plain Meeting objects.
        cursor.close();
        return list;
    }

    @Override
    public boolean insert(Meeting meeting, EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();

            ContentValues cv = new ContentValues();
            // The id is written explicitly, and updateStatus later uses it to find the row.
            cv.put("id",meeting.getId());
            cv.put("date", meeting.getDate());
            cv.put("time_start", meeting.getTime_start());
            cv.put("time_end", meeting.getTime_end());
            cv.put("comment", meeting.getComment());
            cv.put("status", meeting.getStatus());
            cv.put("user_get", meeting.getUser_get());
            cv.put("user_set", meeting.getUser_set());
            cv.put("user", meeting.getUser());
            cv.put("sender", meeting.getSender());

            db.insert("meetings", null, cv);

            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase database) {
        if(database.getWritableDatabase() !=null){
            SQLiteDatabase db = database.getWritableDatabase();

            // Clears every meeting row; nothing is filtered by user, date or status.
            db.execSQL("DELETE FROM meetings");

            return true;
        }
        return false;
    }

    /**
     * Builds the SQL text directly from the two ints. For example, status 2 and a meeting with id
     * 15 give "update meetings set status = 2 where id = 15". Only the meeting's id is used, and
     * true is returned even if no row has that id.
     */
    public boolean updateStatus(EventDatabase database, final Meeting meeting, final int status) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            String queryString = "update meetings set status = " + status + " where id = " + meeting.getId();
            db.execSQL(queryString);
            return true;
        }
        return false;
    }
}
