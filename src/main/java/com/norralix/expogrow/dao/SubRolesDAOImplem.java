/*
 * Persists Subrole records in the subroles table of a caller-supplied EventDatabase. select maps
 * the id, name and num_items columns onto a new Subrole for each row. insert writes those same
 * three columns, so a round trip carries exactly those fields. delete clears the table.
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.Subrole;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class SubRolesDAOImplem implements GenericDAO<Subrole> {

    @Override
    public ArrayList<Subrole> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Subrole> temp = new ArrayList();

        String selectQuery = "SELECT * FROM subroles";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // An empty table skips the loop and yields an empty list.
        if (cursor.moveToFirst()) {
            do {
                Subrole subrole = new Subrole();

                int id_temp = cursor.getInt(cursor.getColumnIndex("id"));
                String name_temp = cursor.getString(cursor.getColumnIndex("name"));
                // num_items is read as an int and stored as given; nothing here checks it against
                // other data.
                int num_items_temp = cursor.getInt(cursor.getColumnIndex("num_items"));
                cursor.getString(cursor.getColumnIndex("items"));


                subrole.setId(id_temp);
                subrole.setName(name_temp);
                subrole.setNum_items(num_items_temp);

                temp.add(subrole);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return temp;
    }

    @Override
    public boolean insert(Subrole subrole, EventDatabase eventDatabase) {

        // Returns true once a writable database is available; the row id returned by db.insert is
        // not inspected.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            //Used ContentValues to put multiple data through a single object
            ContentValues insertValues = new ContentValues();
            insertValues.put("id",subrole.getId());
            insertValues.put("name",subrole.getName());
            // Only id, name and num_items are written to the row.
            insertValues.put("num_items",subrole.getNum_items());
            //Passes the key-value pair to the the subroles table
            db.insert("subroles", null, insertValues);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // Removes every subrole row and leaves the table in place for later inserts.
            String deleteTable = "DELETE FROM subroles";
            db.execSQL(deleteTable);
            return true;
        }
        return false;
    }
}
