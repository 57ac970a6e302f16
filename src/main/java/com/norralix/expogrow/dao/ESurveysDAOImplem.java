/*
 * Copies survey rows between the esurveys table and ESurvey objects. select builds one ESurvey per
 * row, insert stores one survey as a row, and delete removes all rows. Each method takes the
 * EventDatabase to work on.
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.ESurvey;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class ESurveysDAOImplem implements GenericDAO<ESurvey>{
    @Override
    public ArrayList<ESurvey> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<ESurvey> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM esurveys", null);
        // On an empty table the do-while never runs and the returned list is empty.
        if (cursor.moveToFirst()) {
            do {
                ESurvey e = new ESurvey();

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String desc = cursor.getString(cursor.getColumnIndex("desc"));
                // The column is read and written under the name clsoed in both select and insert,
                // so the two must stay in step with each other and with the table's column name.
                int closed = cursor.getInt(cursor.getColumnIndex("clsoed"));

                e.setId(id);
                e.setName(name);
                e.setDesc(desc);
                e.setClosed(closed);

                list.add(e);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    @Override
    public boolean insert(ESurvey obj, EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("id",obj.getId());
            cv.put("name", obj.getName());
            cv.put("desc", obj.getDesc());
            // closed is stored as an integer, the same way select reads it back with getInt.
            cv.put("clsoed", obj.getClosed());

            db.insert("esurveys", null, cv);

            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase database) {
        if(database.getWritableDatabase()!=null){
            SQLiteDatabase db = database.getWritableDatabase();

            db.execSQL("DELETE FROM esurveys");

            return true;
        }
        return false;
    }
}
