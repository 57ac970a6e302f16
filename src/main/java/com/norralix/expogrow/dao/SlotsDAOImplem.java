/*
 * Stores Slot records in the slot table of a caller-supplied EventDatabase and reads them back
 * into a list. Each row carries an id plus date, time_start, time_end and location, all as
 * strings. These strings pass through unchanged in both directions. insert adds one row, and
 * delete clears the table.
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.Slot;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class SlotsDAOImplem implements GenericDAO<Slot> {

    @Override
    public ArrayList<Slot> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Slot> temp = new ArrayList();

        String selectQuery = "SELECT * FROM slot";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst fails on an empty table, so an empty list comes back.
        if (cursor.moveToFirst()) {
            do {
                Slot slot = new Slot();

                int id_temp = cursor.getInt(cursor.getColumnIndex("id"));
                // Date and times are read as raw strings. Nothing parses or sorts them, so the
                // list follows SQLite's row order.
                String date_temp = cursor.getString(cursor.getColumnIndex("date"));
                String time_start_temp = cursor.getString(cursor.getColumnIndex("time_start"));
                String time_end_temp = cursor.getString(cursor.getColumnIndex("time_end"));
                String location_temp = cursor.getString(cursor.getColumnIndex("location"));


                slot.setId(id_temp);
                slot.setDate(date_temp);
                slot.setTime_end(time_end_temp);
                slot.setTime_start(time_start_temp);
                slot.setLocation(location_temp);

                temp.add(slot);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return temp;
    }

    @Override
    public boolean insert(Slot slot, EventDatabase eventDatabase) {

        // The true result reflects only that a writable database was obtained; db.insert's return
        // value is not used.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            //Used ContentValues to put multiple data through a single object
            ContentValues insertValues = new ContentValues();
            insertValues.put("id",slot.getId());
            insertValues.put("date",slot.getDate());
            insertValues.put("time_start",slot.getTime_start());
            insertValues.put("time_end",slot.getTime_end());
            insertValues.put("location",slot.getLocation());
            //Passes the key-value pair to the the slot table
            db.insert("slot", null, insertValues);
            return true;
        }

        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // Deletes every slot row while keeping the table.
            String deleteTable = "DELETE FROM slot";
            db.execSQL(deleteTable);
            return true;
        }
        return false;
    }
}
