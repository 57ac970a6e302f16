/*
 * Persists sponsor categories in the catSponsor table, each with an id, name, color and sort.
 * select lists all rows and selectCategory fetches one by id, while insert and delete add a row or
 * clear the table. The sort value is stored and read back, but no query here orders by it, so any
 * ordering is up to callers.
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.CatSponsor;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class CatSponsorDAOImplem implements GenericDAO<CatSponsor>
{

    /**
     * Returns every category in the order SQLite yields rows, not sorted by the sort column; an
     * empty table gives an empty list.
     */
    @Override
    public ArrayList<CatSponsor> select(EventDatabase db) {
        SQLiteDatabase database = db.getReadableDatabase();

        ArrayList<CatSponsor> list = new ArrayList<CatSponsor>();
        String selectQuery = "SELECT * FROM catSponsor";
        Cursor c = database.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                CatSponsor catSponsor = new CatSponsor();

                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("name"));
                String color= c.getString(c.getColumnIndex("color"));
                int sort = c.getInt(c.getColumnIndex("sort"));

                catSponsor.setId(id);
                catSponsor.setName(name);
                catSponsor.setColor(color);
                catSponsor.setSort(sort);

                list.add(catSponsor);
            } while (c.moveToNext());
        }
        c.close();

        return list;
    }

    /**
     * Writes the caller-set id and sort as given. The true result reports only that a writable
     * handle existed, not that the insert succeeded.
     */
    @Override
    public boolean insert(CatSponsor catSponsor, EventDatabase db) {
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            ContentValues data = new ContentValues();
            data.put("id", catSponsor.getId());
            data.put("name", catSponsor.getName());
            data.put("color", catSponsor.getColor());
            data.put("sort", catSponsor.getSort());


            database.insert("catSponsor", null, data);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears every category in catSponsor and touches no other table.
     */
    @Override
    public boolean delete(EventDatabase db) {
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            String categoryDelete = "DELETE FROM catSponsor";
            database.execSQL(categoryDelete);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the category with the given id; for example, selectCategory(db, 3) runs SELECT *
     * FROM catSponsor WHERE id = 3. Duplicate rows overwrite the same object, so the last one
     * wins. A missing id returns a CatSponsor with no setter called rather than null.
     */
    public CatSponsor selectCategory(EventDatabase db, int id) {
        SQLiteDatabase database = db.getReadableDatabase();

        String selectQuery = "SELECT * FROM catSponsor WHERE id = " + id;

        CatSponsor catSponsor = new CatSponsor();

        Cursor c = database.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                catSponsor.setId(c.getInt(c.getColumnIndex("id")));
                catSponsor.setColor(c.getString(c.getColumnIndex("color")));
                catSponsor.setName(c.getString(c.getColumnIndex("name")));
                catSponsor.setSort(c.getInt(c.getColumnIndex("sort")));
            } while (c.moveToNext());
        }
        c.close();

        return catSponsor;
    }
}
