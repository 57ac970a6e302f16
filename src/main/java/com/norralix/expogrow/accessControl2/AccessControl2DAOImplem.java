/*
 * Reads and writes the access2 table of the event database, mapping its id, token, name and email
 * columns to AccessControl2 objects. It offers a full select, a single-row insert, a delete of all
 * rows and a lookup by token. Each call gets its database from the given EventDatabase and closes
 * any cursor it opens.
 */
package com.norralix.expogrow.accessControl2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.dao.GenericDAO;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class AccessControl2DAOImplem implements GenericDAO<AccessControl2> {
    @Override
    public ArrayList<AccessControl2> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<AccessControl2> accessControl2ArrayList = new ArrayList<>();
        String query = "SELECT * FROM access2";
        Cursor cursor = db.rawQuery(query, null);
        // An empty table yields an empty list, not null.
        if(cursor.moveToFirst()){
            do{
                AccessControl2 accessControl2 = new AccessControl2();
                accessControl2.setId(cursor.getInt(cursor.getColumnIndex("id")));
                accessControl2.setToken(cursor.getString(cursor.getColumnIndex("token")));
                accessControl2.setName(cursor.getString(cursor.getColumnIndex("name")));
                accessControl2.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                accessControl2ArrayList.add(accessControl2);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return accessControl2ArrayList;
    }

    @Override
    public boolean insert(AccessControl2 accessControl2, EventDatabase eventDatabase) {
        // The return value reflects only whether a writable database was obtained; the result of
        // db.insert is not passed on.
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", accessControl2.getId());
            values.put("token", accessControl2.getToken());
            values.put("name", accessControl2.getName());
            values.put("email", accessControl2.getEmail());
            db.insert("access2", null, values);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase()!=null){
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // Empties the table without dropping it, so the schema stays for later inserts.
            db.execSQL("DELETE FROM access2");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the last row whose token matches. With no match it returns a freshly constructed
     * AccessControl2 holding that class's defaults.
     */
    public AccessControl2 selectSingle(EventDatabase eventDatabase, String token){
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String query = "SELECT * FROM access2 WHERE token = ?;";
        AccessControl2 accessControl2 = new AccessControl2();
        // The token is bound as a query argument rather than concatenated into the SQL text.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(token)});
        if(cursor.moveToFirst()){
            do{
                accessControl2 = parseSqlite(cursor);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return accessControl2;
    }

      /**
       * Maps the cursor's current row without moving the cursor, so the caller must position it
       * first; the column mapping matches the loop in select.
       */
      private AccessControl2 parseSqlite(Cursor cursor){
        AccessControl2 accessControl2 = new AccessControl2();
        accessControl2.setId(cursor.getInt(cursor.getColumnIndex("id")));
        accessControl2.setToken(cursor.getString(cursor.getColumnIndex("token")));
        accessControl2.setName(cursor.getString(cursor.getColumnIndex("name")));
        accessControl2.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        return accessControl2;
    }

}
