/*
 * Maps rows of the DynamicMenu table to DynamicMenu objects and back. select reads every row into
 * a new list, insert writes one object's id, name, icon and url as a row, and delete empties the
 * table. Each call takes the EventDatabase to use and keeps no state of its own, so the methods
 * can be called in any order.
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.DynamicMenu;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class DynamicMenuDAOImplem implements GenericDAO<DynamicMenu>{
    @Override
    public ArrayList<DynamicMenu> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<DynamicMenu> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM DynamicMenu", null);
        // moveToFirst is false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                DynamicMenu d = new DynamicMenu();

                // Values are looked up by column name, so these names must match the table's
                // columns exactly, while the order of columns in the table does not matter.
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int icon = cursor.getInt(cursor.getColumnIndex("icon"));
                String url = cursor.getString(cursor.getColumnIndex("url"));

                d.setId(id);
                d.setName(name);
                d.setIcon(icon);
                d.setUrl(url);

                list.add(d);
            } while (cursor.moveToNext());
        }
        // The cursor is closed only after every row has been copied into the list.
        cursor.close();
        return list;    }

    @Override
    public boolean insert(DynamicMenu menu, EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("id",menu.getId());
            cv.put("name", menu.getName());
            cv.put("icon", menu.getIcon());
            cv.put("url", menu.getUrl());

            db.insert("DynamicMenu", null, cv);

            // true only means a writable database was obtained; the value returned by db.insert is
            // not examined.
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase database) {
        if(database.getWritableDatabase()!=null){
            SQLiteDatabase db = database.getWritableDatabase();

            // Removes all rows but keeps the table itself.
            db.execSQL("DELETE FROM DynamicMenu");

            return true;
        }
        return false;
    }
}
