/*
 * Saves and loads Roles records, each holding an id, a name and a color, in the roles table of a
 * caller-supplied EventDatabase. select and selectRole both read the three columns by name. select
 * builds a list with one Roles per row, while selectRole fills a single object. insert writes one
 * row, and delete empties the table.
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.Roles;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class RolesDAOImplem implements GenericDAO<Roles> {

    @Override
    public ArrayList<Roles> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Roles> temp = new ArrayList();

        String selectQuery = "SELECT * FROM roles";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // An empty table leaves moveToFirst false, so an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                Roles role = new Roles();
                int id_temp = cursor.getInt(cursor.getColumnIndex("id"));
                String name_temp = cursor.getString(cursor.getColumnIndex("name"));
                // color is kept as the stored string; nothing here parses it.
                String color_temp = cursor.getString(cursor.getColumnIndex("color"));
                role.setId(id_temp);
                role.setName(name_temp);
                role.setColor(color_temp);
                temp.add(role);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return temp;
    }

    @Override
    public boolean insert(Roles roles, EventDatabase eventDatabase) {

        // The returned true means only that a writable database was available. The outcome of
        // db.insert is not checked.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            //Used ContentValues to put multiple data through a single object
            ContentValues insertValues = new ContentValues();
            insertValues.put("id",roles.getId());
            insertValues.put("name",roles.getName());
            insertValues.put("color",roles.getColor());
            //Passes the key-value pair to the the roles table
            db.insert("roles", null, insertValues);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // Removes every role row and leaves the table in place.
            String deleteTable = "DELETE FROM roles";
            db.execSQL(deleteTable);
            return true;
        }
        return false;
    }

    /**
     * Returns a Roles object even when no row has role_id; in that case it is the
     * default-constructed instance. If several rows share the id, the same object is overwritten
     * on each pass and ends up holding the last row's values.
     */
    public Roles selectRole(EventDatabase eventDatabase, int role_id) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String selectQuery = "SELECT * FROM roles where id = "+role_id;
        Roles roles = new Roles();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // Columns are found by name, so the column order of SELECT * does not matter.
                int id_temp = cursor.getInt(cursor.getColumnIndex("id"));
                String name_temp = cursor.getString(cursor.getColumnIndex("name"));
                String color_temp = cursor.getString(cursor.getColumnIndex("color"));

                roles.setId(id_temp);
                roles.setName(name_temp);
                roles.setColor(color_temp);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return roles;
    }
}
