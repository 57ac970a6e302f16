/*
 * Maps Room objects to the rooms table of a caller-supplied EventDatabase, one row per room
 * holding only an id and a name. select builds a list in the order SQLite returns the rows. insert
 * adds one row, and delete removes all rows.
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.Room;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class RoomsDAOImplem implements GenericDAO<Room> {

    @Override
    public ArrayList<Room> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Room> temp = new ArrayList();

        String selectQuery = "SELECT * FROM rooms";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // With no rows the loop is skipped and the empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                Room room = new Room();
                // Values go straight from the cursor into the setters, with each column looked up
                // by name.
                room.setId(cursor.getInt(cursor.getColumnIndex("id")));
                room.setName(cursor.getString(cursor.getColumnIndex("name")));
                temp.add(room);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return temp;
    }

    @Override
    public boolean insert(Room room, EventDatabase eventDatabase) {

        // Returns true whenever a writable database exists. The row id from db.insert, -1 on
        // failure, is not examined.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            //Used ContentValues to put multiple data through a single object
            ContentValues insertValues = new ContentValues();
            insertValues.put("id",room.getId());
            insertValues.put("name",room.getName());
            //Passes the key-value pair to the the rooms table
            db.insert("rooms", null, insertValues);
            return true;
        }

        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {

        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // DELETE FROM with no condition clears the table but keeps its definition.
            String deleteTable = "DELETE FROM rooms";
            db.execSQL(deleteTable);
            return true;
        }
        return false;
    }
}
