/*
 * Reads, inserts and clears rows of the "surveys" table through an EventDatabase helper, mapping
 * each row to and from a Survey. select opens a readable database and copies the id, name, desc,
 * uri and sort columns of every row into new Survey objects. insert and delete open a writable
 * database. No state is kept between calls.
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.Survey;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class SurveysDAOImplem implements GenericDAO<Survey> {

    @Override
    public ArrayList<Survey> select(EventDatabase eventDatabase) {

        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Survey> surveysArray = new ArrayList<>();

        String query = "SELECT * FROM surveys";
        Cursor cursor = db.rawQuery(query, null);

        // moveToFirst returns false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {

                Survey survey = new Survey();
                // Each column index is looked up by name, so the column order in the table does
                // not affect the mapping.
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String desc = cursor.getString(cursor.getColumnIndex("desc"));
                String uri = cursor.getString(cursor.getColumnIndex("uri"));
                String sort = cursor.getString(cursor.getColumnIndex("sort"));

                survey.setId(id);
                survey.setName(name);
                survey.setDesc(desc);
                survey.setUri(uri);
                survey.setSort(sort);

                surveysArray.add(survey);

            }
            while (cursor.moveToNext());
        }

        // The cursor is closed once all rows are copied, and the returned list keeps the built
        // Survey objects.
        cursor.close();
        return surveysArray;
    }

    @Override
    public boolean insert(Survey survey, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {

            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();

            // The keys match the column names read in select, so a survey written here reads back
            // with the same fields.
            values.put("id", survey.getId());
            values.put("name", survey.getName());
            values.put("desc", survey.getDesc());
            values.put("uri", survey.getUri());
            values.put("sort", survey.getSort());

            db.insert("surveys", null, values);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {

            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // This removes every row but leaves the table itself in place.
            db.execSQL("DELETE FROM surveys");

            return true;
        }
        return false;
    }
}
