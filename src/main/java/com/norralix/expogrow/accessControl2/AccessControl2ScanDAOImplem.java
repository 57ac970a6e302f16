/*
 * Stores and reads scan records in the SQLite table access2scan of the EventDatabase passed to
 * each call, turning every row into an AccessControl2Scan through one shared parser. The send
 * column marks a row as unsent (0) or sent (1). Queries filter on send = 0 to find the unsent
 * rows, and updateSend sets it to 1 by id. delete clears the whole table. No state is kept between
 * calls; each method opens the database from the helper it receives.
 */
package com.norralix.expogrow.accessControl2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.dao.GenericDAO;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class AccessControl2ScanDAOImplem implements GenericDAO<AccessControl2Scan> {
    @Override
    public ArrayList<AccessControl2Scan> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<AccessControl2Scan> accessControl2ScanArrayList = new ArrayList<>();
        String query = "SELECT * FROM access2scan";
        Cursor cursor = db.rawQuery(query, null);
        // moveToFirst is false on an empty result, so the loop is skipped and an empty list is
        // returned, not null.
        if(cursor.moveToFirst()){
            do{
                AccessControl2Scan accessControl2Scan = parseSqlite(cursor);
                accessControl2ScanArrayList.add(accessControl2Scan);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return accessControl2ScanArrayList;
    }

    @Override
    public boolean insert(AccessControl2Scan accessControl2Scan, EventDatabase eventDatabase) {
        // A true result means only that a writable database was obtained; the outcome of the
        // insert itself plays no part in it.
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", accessControl2Scan.getId());
            values.put("token", accessControl2Scan.getToken());
            values.put("send", accessControl2Scan.getSend());
            values.put("room", accessControl2Scan.getRoom());
            values.put("name", accessControl2Scan.getName());
            values.put("email", accessControl2Scan.getEmail());
            db.insert("access2scan", null, values);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase()!=null){
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // Removes every row but keeps the table.
            db.execSQL("DELETE FROM access2scan");
            return true;
        } else {
            return false;
        }
    }

    public ArrayList<AccessControl2Scan> selectByToken(EventDatabase eventDatabase, String token){
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        // Returns only the unsent rows for this token, with the token bound as an argument. A null
        // token becomes the text "null" through String.valueOf and is matched as that text.
        String query = "SELECT * FROM access2scan WHERE token = ? AND send = 0";
        ArrayList<AccessControl2Scan> accessControl2ScanArrayList = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(token)});
        if(cursor.moveToFirst()){
            do{
                AccessControl2Scan accessControl2Scan = parseSqlite(cursor);
                accessControl2ScanArrayList.add(accessControl2Scan);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return accessControl2ScanArrayList;
    }

    public AccessControl2Scan selectSingle(EventDatabase eventDatabase, String token){
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String query = "SELECT * FROM access2scan WHERE token = ?";
        // If no row matches, this new, empty object is returned instead of null.
        AccessControl2Scan scan = new AccessControl2Scan();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(token)});
        if(cursor.moveToFirst()){
            // Each matching row replaces the previous one, so with several rows for a token the
            // last one the cursor yields wins; without ORDER BY that order is left to SQLite.
            do{
                scan = parseSqlite(cursor);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return scan;
    }

    public ArrayList<AccessControl2Scan> selectNoSend(EventDatabase eventDatabase){
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<AccessControl2Scan> accessControl2ScanArrayList = new ArrayList<>();
        // Unsent rows for all tokens, in the order SQLite returns them.
        String query = "SELECT * FROM access2scan WHERE send = 0";
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()){
            do{
                accessControl2ScanArrayList.add(parseSqlite(cursor));
            } while(cursor.moveToNext());
        }
        cursor.close();
        return accessControl2ScanArrayList;
    }

    public boolean updateSend(EventDatabase eventDatabase, int id){
        boolean updated = false;
        if (eventDatabase.getWritableDatabase()!=null) {
            // execSQL reports no row count, so true is returned even when no row has this id and
            // nothing changes.
            String sql = "update access2scan set send = 1  where id = "+id;
            eventDatabase.getWritableDatabase().execSQL(sql);
            updated = true;
        }
        return updated;
    }

    /**
     * Reads the row the cursor is already on, so callers must position it first. Columns are
     * looked up by name, so their order in the table does not matter, but every named column must
     * exist.
     */
    private AccessControl2Scan parseSqlite(Cursor cursor){
        AccessControl2Scan accessControl2Scan = new AccessControl2Scan();
        accessControl2Scan.setId(cursor.getInt(cursor.getColumnIndex("id")));
        accessControl2Scan.setToken(cursor.getString(cursor.getColumnIndex("token")));
        accessControl2Scan.setSend(cursor.getInt(cursor.getColumnIndex("send")));
        accessControl2Scan.setRoom(cursor.getInt(cursor.getColumnIndex("room")));
        accessControl2Scan.setName(cursor.getString(cursor.getColumnIndex("name")));
        accessControl2Scan.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        return accessControl2Scan;
    }
}
