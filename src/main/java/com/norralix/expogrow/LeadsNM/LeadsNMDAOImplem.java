/*
 * Stores contacts scanned from QR codes in the scanner table as five text columns and reads them
 * back as Attendee objects that carry only those fields. Rows do not refer to the Attendee table.
 * insert adds a row on every call without looking for an existing contact, and delete clears the
 * table.
 */
package com.norralix.expogrow.LeadsNM;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.dao.GenericDAO;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class LeadsNMDAOImplem implements GenericDAO<Attendee> {

    /*
    Selects the scanned contacts
     */
    @Override
    public ArrayList<Attendee> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Attendee> scanned = new ArrayList<>();

        // Every column is fetched but only five are read, so the id and other Attendee fields keep
        // their defaults.
        String selectQuery = "SELECT * FROM scanner";

        // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                Attendee att = new Attendee();
                att.setName(c.getString(c.getColumnIndex("name")));
                att.setLastname(c.getString(c.getColumnIndex("last_name")));
                att.setPosition(c.getString(c.getColumnIndex("position")));
                att.setCompany(c.getString(c.getColumnIndex("company")));
                // The email column maps to the Attendee's contactmail, mirroring insert.
                att.setContactmail(c.getString(c.getColumnIndex("email")));
                scanned.add(att);
            } while (c.moveToNext());
        }
        c.close();
        return scanned;
    }

    @Override
    public boolean insert(Attendee item, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase eventDb = eventDatabase.getWritableDatabase();
            ContentValues content = new ContentValues();
            content.put("name", item.getName());
            content.put("last_name", item.getLastName());
            content.put("position", item.getPosition());
            content.put("company", item.getCompany());
            content.put("email", item.getContactmail());
            // The row-id result is not checked, so true only means a writable database was
            // obtained.
            eventDb.insert("scanner", null, content);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase eventDb = eventDatabase.getWritableDatabase();

            String selectQuery = "DELETE FROM scanner";
            // Removes every scanned contact.
            eventDb.execSQL(selectQuery);
            return true;
        } else {
            return false;
        }
    }
}
