/*
 * Reads and writes the Event table, where each row holds an id, a name and a logo string. select
 * turns the rows into a list of Event objects, insert adds one, and delete clears the table, all
 * on the EventDatabase passed in.
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.Event;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class EventsDAOImplem implements GenericDAO<Event>{
    @Override
    public ArrayList<Event> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<Event> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM Event", null);
        // A cursor starts before its first row, so moveToFirst must succeed before any column is
        // read; an empty table yields an empty list.
        if (cursor.moveToFirst()) {
            do {
                Event e = new Event();

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String logo = cursor.getString(cursor.getColumnIndex("logo"));

                e.setId(id);
                e.setName(name);
                e.setLogo(logo);

                list.add(e);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    @Override
    public boolean insert(Event event, EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();

            ContentValues cv = new ContentValues();
            // The id comes from the object rather than being generated here, so the stored row
            // keeps the caller's id.
            cv.put("id",event.getId());
            cv.put("name", event.getName());
            cv.put("logo", event.getLogo());

            db.insert("Event", null, cv);

            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase database) {
        if(database.getWritableDatabase() !=null){
            SQLiteDatabase db = database.getWritableDatabase();

            // Every row is removed with no filter, leaving the table empty but in place.
            db.execSQL("DELETE FROM Event");

            return true;
        }
        return false;
    }
}
