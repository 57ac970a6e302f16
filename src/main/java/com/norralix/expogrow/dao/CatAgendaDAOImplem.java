/*
 * Keeps agenda categories in the catAgenda table, each with an id, id_event, name and color.
 * select copies every row into a CatAgenda, insert adds one row and delete empties the table. Each
 * call gets its handle from the EventDatabase it is given.
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.CatAgenda;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class CatAgendaDAOImplem implements GenericDAO<CatAgenda> {


    /**
     * Returns the categories of every event, since nothing filters on id_event. An empty table
     * gives an empty list.
     */
    @Override
    public ArrayList<CatAgenda> select(EventDatabase db) {
        SQLiteDatabase database = db.getReadableDatabase();

        ArrayList<CatAgenda> list = new ArrayList<CatAgenda>();
        String selectQuery = "SELECT * FROM catAgenda";
        Cursor c = database.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                CatAgenda catAgenda = new CatAgenda();

                int id = c.getInt(c.getColumnIndex("id"));
                int event = c.getInt(c.getColumnIndex("id_event"));
                String name = c.getString(c.getColumnIndex("name"));
                String color = c.getString(c.getColumnIndex("color"));

                catAgenda.setId(id);
                catAgenda.setId_event(event);
                catAgenda.setName(name);
                catAgenda.setColor(color);

                list.add(catAgenda);
            } while (c.moveToNext());
        }
        c.close();

        return list;
    }

    /**
     * The stored id comes from the object, so the caller assigns ids. The true result reports only
     * that a writable handle was obtained.
     */
    @Override
    public boolean insert(CatAgenda catAgenda, EventDatabase db) {
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            ContentValues data = new ContentValues();
            data.put("id", catAgenda.getId());
            data.put("id_event", catAgenda.getId_event());
            data.put("name", catAgenda.getName());
            data.put("color", catAgenda.getColor());

            database.insert("catAgenda", null, data);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the categories of all events in one statement.
     */
    @Override
    public boolean delete(EventDatabase db) {
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            String categoryDelete = "DELETE FROM catAgenda";
            database.execSQL(categoryDelete);
            return true;
        } else {
            return false;
        }
    }


}
