/*
 * Keeps meeting slots in the meetingsSlot table: date, times, comment, location and sender as
 * text, and status plus three user numbers as integers. select builds a MeetingSlot from every
 * row, insert writes one slot including its id and location, delete empties the table, and
 * updateStatus sets the status of the row matching a slot's id. Each method works only through the
 * EventDatabase it is given.
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.MeetingSlot;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class MeetingsSlotsDAOImplem implements GenericDAO<MeetingSlot>{
    @Override
    public ArrayList<MeetingSlot> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<MeetingSlot> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM meetingsSlot", null);
        // When the table is empty moveToFirst fails, and the method closes the cursor and returns
        // an empty list.
        if (cursor.moveToFirst()) {
            do {
                MeetingSlot m = new MeetingSlot();

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                String time_start = cursor.getString(cursor.getColumnIndex("time_start"));
                String time_end = cursor.getString(cursor.getColumnIndex("time_end"));
                String comment = cursor.getString(cursor.getColumnIndex("comment"));
                // location is read here and written in insert, so both must use the same column
                // name.
                String location = cursor.getString(cursor.getColumnIndex("location"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                int user_get = cursor.getInt(cursor.getColumnIndex("user_get"));
                int user_set = cursor.getInt(cursor.getColumnIndex("user_set"));
                int user = cursor.getInt(cursor.getColumnIndex("user"));
                String sender = cursor.getString(cursor.getColumnIndex("sender"));

                m.setId(id);
                m.setDate(date);
                m.setTime_end(time_end);
                m.setTime_start(time_start);
                m.setComment(comment);
                m.setLocation(location);
                m.setStatus(status);
                m.setUser_get(user_get);
                m.setUser_set(user_set);
                m.setUser(user);
                m.setSender(sender);

                list.add(m);
            } while (cursor.moveToNext());
        }
        // The cursor is closed only after the loop has copied every row, because the slot objects
        // hold plain strings and ints rather than the cursor.
        cursor.close();
        return list;
    }

    @Override
    public boolean insert(MeetingSlot slot, EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("id",slot.getId());
            cv.put("date", slot.getDate());
            cv.put("time_start", slot.getTime_start());
            cv.put("time_end", slot.getTime_end());
            cv.put("comment", slot.getComment());
            cv.put("status", slot.getStatus());
            cv.put("user_get", slot.getUser_get());
            cv.put("user_set", slot.getUser_set());
            cv.put("user", slot.getUser());
            cv.put("sender", slot.getSender());
            // location is put last, but ContentValues is keyed by column name, so its position
            // does not affect the row.
            cv.put("location", slot.getLocation());

            db.insert("meetingsSlot", null, cv);

            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase database) {
        if(database.getWritableDatabase() !=null){
            SQLiteDatabase db = database.getWritableDatabase();

            // Every slot row is removed; there is no filter by user or date.
            db.execSQL("DELETE FROM meetingsSlot");

            return true;
        }
        return false;
    }

    /**
     * The parameter is named meeting but is a MeetingSlot, and only its id is used. For status 1
     * and id 7 the query is "update meetingsSlot set status = 1 where id = 7". true comes back
     * whenever a writable database is available, whether or not a row matched.
     */
    public boolean updateStatus(EventDatabase database, final MeetingSlot meeting, final int status) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            String queryString = "update meetingsSlot set status = " + status + " where id = " + meeting.getId();
            db.execSQL(queryString);
            return true;
        }
        return false;
    }
}
