/*
 * Stores BlankPage objects in the blankPage table through an EventDatabase and reads them back.
 * insert writes one row, select and selectBlankPages map rows back (all of them, or those of one
 * type), and delete empties the table. The model's to value is kept in a column named to2, so both
 * the reading and the writing code must use that name.
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.BlankPage;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class BlankPageDAOImplem implements GenericDAO<BlankPage> {

    /*
    Selects all the blank pages in the sqlite database
     */
    @Override
    public ArrayList<BlankPage> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<BlankPage> blankPagesArray = new ArrayList<>();

        String selectQuery = "SELECT * FROM blankPage";

        // When the table is empty, moveToFirst is false and an empty list is returned.
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                BlankPage item = new BlankPage();
                item.setId(c.getInt(c.getColumnIndex("id")));
                item.setTitle(c.getString(c.getColumnIndex("title")));
                item.setIcon(c.getInt(c.getColumnIndex("icon")));
                item.setType(c.getInt(c.getColumnIndex("type")));
                item.setContent(c.getString(c.getColumnIndex("content")));
                // The to2 column feeds setTo; the insert method writes it back from getTo.
                item.setTo(c.getInt(c.getColumnIndex("to2")));

                blankPagesArray.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return blankPagesArray;
    }

    /*
    Inserts a new blank page to the sqlite db
     */
    @Override
    public boolean insert(BlankPage item, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase eventDb = eventDatabase.getWritableDatabase();
            ContentValues content = new ContentValues();
            content.put("id", item.getId());
            content.put("title", item.getTitle());
            content.put("icon", item.getIcon());
            content.put("type", item.getType());
            content.put("content", item.getContent());
            content.put("to2", item.getTo());
            // SQLiteDatabase.insert returns -1 when the row cannot be written, for example when it
            // breaks a constraint, and that failure becomes false. Unlike the Attendee insert, a
            // conflicting existing row is left in place rather than replaced.
            return eventDb.insert("blankPage", null, content) != -1;
        }
        return false;
    }


    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase eventDb = eventDatabase.getWritableDatabase();
            // Without a WHERE clause, every blank page is removed.
            String selectQuery = "DELETE FROM blankPage";
            eventDb.execSQL(selectQuery);
            return true;
        }
        return false;
    }

    /*
    Getting the list information where type = x
     */
    public ArrayList<BlankPage> selectBlankPages(EventDatabase eventDatabase, int type) {

        SQLiteDatabase db = eventDatabase.getReadableDatabase();

        // The int type is concatenated into the SQL; for example, type 3 gives "SELECT * FROM
        // blankPage WHERE type = 3".
        String selectQuery = "SELECT * FROM blankPage WHERE type = " + type;
        ArrayList<BlankPage> blankPagesArrayList = new ArrayList<>();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                BlankPage item = new BlankPage();
                item.setId(c.getInt(c.getColumnIndex("id")));
                item.setTitle(c.getString(c.getColumnIndex("title")));
                item.setIcon(c.getInt(c.getColumnIndex("icon")));
                item.setType(c.getInt(c.getColumnIndex("type")));
                item.setContent(c.getString(c.getColumnIndex("content")));
                item.setTo(c.getInt(c.getColumnIndex("to2")));
                blankPagesArrayList.add(item);
            } while (c.moveToNext());
        }

        c.close();
        return blankPagesArrayList;
    }

}
