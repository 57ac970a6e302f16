/*
 * Reads and writes document records in the documents table, where the folder, session and my_doc
 * columns decide which lists a row appears in. Every query passes its rows through parseDocument,
 * which copies the cursor's current row into a Document, so adding a column means changing insert
 * and parseDocument together. The select variants differ only in their WHERE clause: none, all
 * three columns zero, my_doc = 1, a folder id, or a session id. A row can match several of these;
 * a row with my_doc 1 and folder 4 comes back from both selectMyDocuments and
 * selectDocumentsWithFolders(db, 4).
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.Document;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class DocumentsDAOImplem implements GenericDAO<Document>
{

    /**
     * Returns every document, whatever its folder, session or my_doc, in no guaranteed order.
     */
    @Override
    public ArrayList<Document> select(EventDatabase db) {
        SQLiteDatabase database = db.getReadableDatabase();

        ArrayList<Document> list = new ArrayList<Document>();
        String selectQuery = "SELECT * FROM documents";
        Cursor c = database.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                // The do/while only runs after moveToFirst has succeeded, so parseDocument is
                // never called on an empty cursor.
                Document doc = parseDocument(c);
                list.add(doc);
            } while (c.moveToNext());
        }
        c.close();

        return list;
    }

    /**
     * The value from getMy is stored in my_doc, the column the filtered queries test. The true
     * result reports only that a writable handle existed.
     */
    @Override
    public boolean insert(Document doc, EventDatabase db) {
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            ContentValues data = new ContentValues();
            data.put("id", doc.getId());
            data.put("name", doc.getName());
            data.put("desc", doc.getDesc());
            data.put("file", doc.getFile());
            data.put("format", doc.getFormat());
            data.put("session", doc.getSession());
            data.put("folder", doc.getFolder());
            data.put("my_doc", doc.getMy());

            database.insert("documents", null, data);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears every document, including rows with my_doc = 1 and those tied to folders or sessions.
     */
    @Override
    public boolean delete(EventDatabase db) {
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();

            String documentsDeleted = "DELETE FROM documents";
            database.execSQL(documentsDeleted);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns only rows where my_doc, folder and session are all 0. A row with folder 3 or session
     * 12 is left out here and is found through selectDocumentsWithFolders or selectAgendaDocuments
     * instead.
     */
    public ArrayList<Document> selectDocumentsNoFolders(EventDatabase db) {
        SQLiteDatabase database = db.getReadableDatabase();

        String selectQuery = "SELECT * FROM documents WHERE " +
                    "my_doc = 0 AND " +
                    "folder = 0 AND " +
                    "session = 0";

        ArrayList<Document> list = new ArrayList<Document>();
        Cursor c = database.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                Document doc = parseDocument(c);
                list.add(doc);
            } while (c.moveToNext());
        }
        c.close();

        return list;
    }

    /**
     * Matches my_doc exactly equal to 1, with no condition on folder or session, so a row holding
     * any other nonzero my_doc is left out.
     */
    public ArrayList<Document> selectMyDocuments(EventDatabase db) {
        SQLiteDatabase database = db.getReadableDatabase();

        String selectQuery = "SELECT * FROM documents WHERE " +
                "my_doc = 1";

        ArrayList<Document> list = new ArrayList<Document>();
        Cursor c = database.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                Document doc = parseDocument(c);
                list.add(doc);
            } while (c.moveToNext());
        }
        c.close();

        return list;
    }

    /**
     * Filters only on folder, so a call with 0 returns every row with folder 0, including rows
     * tied to a session or with my_doc 1.
     */
    public ArrayList<Document> selectDocumentsWithFolders(EventDatabase db, int id_folder) {
        SQLiteDatabase database = db.getReadableDatabase();

        String selectQuery = "SELECT * FROM documents WHERE " +
                    "folder = " + id_folder;

        ArrayList<Document> list = new ArrayList<Document>();
        Cursor c = database.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                Document doc = parseDocument(c);
                list.add(doc);
            } while (c.moveToNext());
        }
        c.close();

        return list;
    }

    /**
     * Filters only on session, whatever the row's folder or my_doc; for id_session 12 the query is
     * SELECT * FROM documents WHERE session = 12.
     */
    public ArrayList<Document> selectAgendaDocuments(EventDatabase db, int id_session) {
        SQLiteDatabase database = db.getReadableDatabase();

        String selectQuery = "SELECT * FROM documents WHERE " +
                "session = " + id_session;

        ArrayList<Document> list = new ArrayList<Document>();
        Cursor c = database.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                Document doc = parseDocument(c);
                list.add(doc);
            } while (c.moveToNext());
        }
        c.close();

        return list;
    }

    /**
     * Copies one row into a new Document without moving or closing the cursor; the caller
     * positions the cursor before the call and closes it afterwards. The column names read here
     * must match those written by insert.
     */
    private Document parseDocument(Cursor c)
    {
        Document doc = new Document();

        int id = c.getInt(c.getColumnIndex("id"));
        String name = c.getString(c.getColumnIndex("name"));
        String desc= c.getString(c.getColumnIndex("desc"));
        String file= c.getString(c.getColumnIndex("file"));
        String format = c.getString(c.getColumnIndex("format"));
        int session = c.getInt(c.getColumnIndex("session"));
        int folder = c.getInt(c.getColumnIndex("folder"));
        int my = c.getInt(c.getColumnIndex("my_doc"));

        doc.setId(id);
        doc.setName(name);
        doc.setDesc(desc);
        doc.setFile(file);
        doc.setFormat(format);
        doc.setSession(session);
        doc.setFolder(folder);
        doc.setMy(my);

        return doc;
    }



}
