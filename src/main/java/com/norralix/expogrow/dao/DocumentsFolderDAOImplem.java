/*
 * Reads, adds and clears document folder rows in the docFolders table of the given EventDatabase,
 * mapping each row's id and name to and from a DocumentFolder. Callers pass the database on every
 * call, and no state is kept between calls.
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.DocumentFolder;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class DocumentsFolderDAOImplem implements GenericDAO<DocumentFolder>{
    @Override
    public ArrayList<DocumentFolder> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<DocumentFolder> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM docFolders", null);
        // An empty table leaves moveToFirst false, so an empty list is returned rather than null.
        if (cursor.moveToFirst()) {
            do {
                DocumentFolder d = new DocumentFolder();

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));

                d.setId(id);
                d.setName(name);

                list.add(d);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    @Override
    public boolean insert(DocumentFolder folder, EventDatabase database) {
        if(database.getWritableDatabase()!=null){
            SQLiteDatabase db = database.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("id",folder.getId());
            cv.put("name", folder.getName());

            // SQLiteDatabase.insert returns -1 on failure, so a duplicate or rejected row yields
            // false instead of throwing.
            return db.insert("docFolders",null,cv) != -1;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase database) {
        if(database.getWritableDatabase()!=null){
            SQLiteDatabase db = database.getWritableDatabase();

            // Removes every folder row at once; true only means the statement ran without
            // throwing.
            db.execSQL("DELETE FROM docFolders");

            return true;
        }
        return false;
    }
}
