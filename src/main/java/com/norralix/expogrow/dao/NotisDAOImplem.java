/*
 * Stores and loads Notification records in the notifications table of a caller-supplied
 * EventDatabase through the GenericDAO operations. select maps each row's id, date, message and
 * user columns onto a new Notification. insert writes those same four values back as one row, and
 * delete empties the table.
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.Notification;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class NotisDAOImplem implements GenericDAO<Notification> {

    @Override
    public ArrayList<Notification> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Notification> temp = new ArrayList();

        String selectQuery = "SELECT * FROM notifications";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // An empty table leaves moveToFirst false, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                Notification notification = new Notification();

                int id_temp = cursor.getInt(cursor.getColumnIndex("id"));
                // Columns are looked up by name rather than by position in the SELECT * result.
                String date_temp = cursor.getString(cursor.getColumnIndex("date"));
                String message_temp = cursor.getString(cursor.getColumnIndex("message"));
                // The user column is read as an int and passed to setUser unchanged.
                int user_temp = cursor.getInt(cursor.getColumnIndex("user"));

                notification.setId(id_temp);
                notification.setDate(date_temp);
                notification.setMessage(message_temp);
                notification.setUser(user_temp);

                temp.add(notification);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return temp;
    }

    @Override
    public boolean insert(Notification notification, EventDatabase eventDatabase) {

        // Returns true once a writable database is obtained. The result of db.insert, -1 on
        // failure, is not checked.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            //Used ContentValues to put multiple data through a single object
            ContentValues insertValues = new ContentValues();
            insertValues.put("id",notification.getId());
            insertValues.put("date",notification.getDate());
            insertValues.put("message",notification.getMessage());
            insertValues.put("user",notification.getUser());
            //Passes the key-value pair to the the notifications table
            db.insert("notifications", null, insertValues);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // With no WHERE clause every notification row is removed, and the table itself
            // remains.
            String deleteTable = "DELETE FROM notifications";
            db.execSQL(deleteTable);
            return true;
        }
        return false;
    }
}
