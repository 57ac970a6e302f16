/*
 * Reads and writes the local "access" table, which stores one row per admitted entry as an integer
 * user id and a date string. Each method takes the EventDatabase helper and gets a readable or
 * writable connection from it. select and selectAccessControl walk a cursor and close it before
 * returning. insert adds one row and delete empties the table. Both of those report only whether a
 * writable database was obtained.
 */
package com.norralix.expogrow.accessControl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.dao.GenericDAO;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class AccessControlDAOImplem implements GenericDAO<AccessControl> {
    @Override
    public ArrayList<AccessControl> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<AccessControl> accessControlArrayList = new ArrayList<AccessControl>();
        Cursor cursor = db.rawQuery("SELECT * FROM access", null);
        // moveToFirst is false for an empty table, so the method then returns an empty list.
        if (cursor.moveToFirst()){
            do {
                AccessControl accessControl = new AccessControl();
                // Columns are looked up by name, so the order of columns in the table does not
                // matter.
                accessControl.setUser(cursor.getInt(cursor.getColumnIndex("user")));
                accessControl.setDate(cursor.getString(cursor.getColumnIndex("date")));
                accessControlArrayList.add(accessControl);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return accessControlArrayList;

    }

    @Override
    public boolean insert(AccessControl accessControl, EventDatabase eventDatabase) {
        // true means a writable database was available; the row id or -1 returned by db.insert is
        // not checked.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("user", accessControl.getUser());
            values.put("date", accessControl.getDate());
            db.insert("access", null, values);
            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // Removes every row but keeps the table.
            db.execSQL("DELETE FROM access");
            return true;
        }else {
            return false;
        }
    }

    /**
     * Each matching row overwrites item, so the last row the cursor returns wins. With no match,
     * the caller gets an AccessControl as built by its no-argument constructor.
     */
    public AccessControl selectAccessControl(EventDatabase eventDatabase, AccessControl accessControl){
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String query = "SELECT * FROM access where user = "+accessControl.getUser();
        AccessControl item = new AccessControl();
        Cursor cursor = db.rawQuery(query,null);
        if (cursor.moveToFirst()){
            do {
               item.setUser(cursor.getInt(cursor.getColumnIndex("user")));
               item.setDate(cursor.getString(cursor.getColumnIndex("date")));
            }while (cursor.moveToNext());
        }

        cursor.close();
        return item;
    }
}
