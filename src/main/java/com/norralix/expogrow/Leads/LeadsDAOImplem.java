/*
 * Keeps the user's leads as attendee ids in the Lead table and reads them back as full Attendee
 * objects. insert writes only the attendee's id, with a replace. select resolves each stored id
 * through a separate AttendeeDAOImplem lookup. delete empties the table but leaves attendees
 * untouched.
 */
package com.norralix.expogrow.Leads;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.GenericDAO;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class LeadsDAOImplem implements GenericDAO<Attendee> {

    /*
    Selects the attendees saved as leads
     */
    @Override
    public ArrayList<Attendee> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        AttendeeDAOImplem attendeeDAOImplem = new AttendeeDAOImplem();
        ArrayList<Attendee> leads = new ArrayList<>();

        // Only ids present in both Lead and Attendee come back, so a lead whose attendee row is
        // missing is skipped.
        String selectQuery = "SELECT id FROM Attendee WHERE id IN (SELECT id FROM Lead)";

        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                // Each lead costs one extra query through selectAttendee, and the list keeps the
                // cursor's order.
                leads.add(attendeeDAOImplem.selectAttendee(eventDatabase, c.getInt(c.getColumnIndex("id"))));
            } while (c.moveToNext());
        }
        c.close();
        return leads;
    }

    @Override
    public boolean insert(Attendee item, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase eventDb = eventDatabase.getWritableDatabase();
            ContentValues content = new ContentValues();
            content.put("id", item.getId());
            // replace is INSERT OR REPLACE, so a repeat id overwrites instead of failing wherever
            // the table makes id unique. Its row-id result is not checked, so true only means a
            // writable database was obtained.
            eventDb.replace("Lead", null, content);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase eventDb = eventDatabase.getWritableDatabase();

            String selectQuery = "DELETE FROM Lead";
            // Removes every lead in one statement.
            eventDb.execSQL(selectQuery);
            return true;
        } else {
            return false;
        }
    }
}
