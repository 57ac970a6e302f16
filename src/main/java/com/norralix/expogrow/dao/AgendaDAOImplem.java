/*
 * Stores and loads Agenda records in the Agenda table of the local EventDatabase. select reads
 * every row into Agenda objects column by column, insert writes one record with SQLite replace,
 * and delete empties the table. Each call fetches its database handle from the EventDatabase
 * passed in.
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.Agenda;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class AgendaDAOImplem implements GenericDAO<Agenda> {

    @Override
    public ArrayList<Agenda> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Agenda> agendas = new ArrayList<>();

        String selectQuery = "SELECT * FROM Agenda";

        // The query returns every column, and getColumnIndex then finds each one by name.
        Cursor c = db.rawQuery(selectQuery, null);
        // moveToFirst returns false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (c.moveToFirst()) {
            do {
                Agenda agenda = new Agenda();
                agenda.setId(c.getInt(c.getColumnIndex("id")));
                agenda.setName(c.getString(c.getColumnIndex("name")));
                agenda.setDesc(c.getString(c.getColumnIndex("desc")));
                agenda.setList_speakers(c.getString(c.getColumnIndex("list_speakers")));
                agenda.setLocation(c.getString(c.getColumnIndex("location")));
                agenda.setSpeakers(c.getString(c.getColumnIndex("speakers")));
                agenda.setDate(c.getString(c.getColumnIndex("date")));
                agenda.setTime_start(c.getString(c.getColumnIndex("time_start")));
                agenda.setTime_end(c.getString(c.getColumnIndex("time_end")));
                agenda.setMy(c.getInt(c.getColumnIndex("my")));
                agenda.setCategories(c.getString(c.getColumnIndex("categories")));
                agenda.setRated(c.getDouble(c.getColumnIndex("rated")));
                agenda.setTimes_rated(c.getInt(c.getColumnIndex("times_rated")));
                agenda.setLimited(c.getInt(c.getColumnIndex("limited")));
                agenda.setCapacity(c.getInt(c.getColumnIndex("capacity")));
                agenda.setAssistants(c.getInt(c.getColumnIndex("assistants")));
                agenda.setUrl(c.getString(c.getColumnIndex("url")));
                // The column is named my_rated while the model uses setMy_rate, and both names
                // must match the table.
                agenda.setMy_rate(c.getInt(c.getColumnIndex("my_rated")));
                agendas.add(agenda);
            } while (c.moveToNext());
        }
        // Closes the cursor once reading finishes to release its resources.
        c.close();
        return agendas;
    }

    @Override
    public boolean insert(Agenda item, EventDatabase eventDatabase) {
        // The return value reports only whether a writable handle was available; the result of
        // replace is not read.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase eventDb = eventDatabase.getWritableDatabase();
            ContentValues content = new ContentValues();
            content.put("id", item.getId());
            content.put("name", item.getName());
            content.put("desc", item.getDesc());
            content.put("list_speakers", item.getList_speakers());
            content.put("location", item.getLocation());
            content.put("speakers", item.getSpeakers());
            content.put("date", item.getDate());
            content.put("time_start", item.getTime_start());
            content.put("time_end", item.getTime_end());
            content.put("my", item.getMy());
            content.put("categories", item.getCategories());
            content.put("rated", item.getRated());
            content.put("times_rated", item.getTimes_rated());
            content.put("limited", item.getLimited());
            content.put("capacity", item.getCapacity());
            content.put("assistants", item.getAssistants());
            content.put("url", item.getUrl());
            content.put("my_rated", item.getMy_rate());
            // replace acts as SQLite INSERT OR REPLACE. If id is a unique or primary key,
            // inserting an agenda whose id already exists deletes the stored row and writes these
            // values in its place.
            eventDb.replace("Agenda", null, content);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase eventDb = eventDatabase.getWritableDatabase();

            // The statement has no WHERE clause, so every agenda row is removed.
            String selectQuery = "DELETE FROM Agenda";
            eventDb.execSQL(selectQuery);
            return true;
        } else {
            return false;
        }
    }
}
