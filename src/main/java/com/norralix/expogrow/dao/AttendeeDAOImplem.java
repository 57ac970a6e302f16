/*
 * Maps rows of the SQLite Attendee table to and from Attendee objects through an EventDatabase
 * helper. Reads open a readable database, run a query, walk the cursor from moveToFirst and copy
 * each named column into a setter, then close the cursor before returning. Writes first check that
 * the writable database is non-null, and they return true whenever it was available. Whole-table
 * operations (select, delete, removeFavorites, removeNotes) sit beside per-id operations keyed on
 * the id column, and two filtered lists pick rows by the is_sponsor, is_speaker and is_exhibitor
 * flags. No state is kept between calls, and every method takes the EventDatabase it should use.
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Holds no fields, so one instance can serve any EventDatabase passed to its methods.
 */
public class AttendeeDAOImplem implements GenericDAO<Attendee> {

    /*
    Selects all the attendees
     */
    @Override
    public ArrayList<Attendee> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Attendee> attendeesArray = new ArrayList<>();

        String selectQuery = "SELECT * FROM Attendee";

        // A null selection-args array is passed because the query has no placeholders.
        Cursor c = db.rawQuery(selectQuery, null);
        // moveToFirst returns false on an empty table, so the loop is skipped and an empty list is
        // returned rather than null.
        if (c.moveToFirst()) {
            do {
                Attendee att = new Attendee();
                // Each getColumnIndex name must match a column of the Attendee table; a missing
                // name gives -1, and reading index -1 makes the cursor throw.
                att.setId(c.getInt(c.getColumnIndex("id")));
                att.setEvent(c.getInt(c.getColumnIndex("event")));
                att.setName(c.getString(c.getColumnIndex("name")));
                att.setLastname(c.getString(c.getColumnIndex("lastname")));
                att.setPosition(c.getString(c.getColumnIndex("position")));
                att.setCompany(c.getString(c.getColumnIndex("company")));
                att.setImg(c.getString(c.getColumnIndex("img")));
                att.setRole(c.getInt(c.getColumnIndex("role")));
                att.setDescription(c.getString(c.getColumnIndex("description")));
                att.setWeb(c.getString(c.getColumnIndex("web")));
                att.setLinkedin(c.getString(c.getColumnIndex("linkedin")));
                att.setTwitter(c.getString(c.getColumnIndex("twitter")));
                att.setFacebook(c.getString(c.getColumnIndex("facebook")));
                att.setBehance(c.getString(c.getColumnIndex("behance")));
                att.setYoutube(c.getString(c.getColumnIndex("youtube")));
                att.setContactmail(c.getString(c.getColumnIndex("contactmail")));
                att.setInstagram(c.getString(c.getColumnIndex("instagram")));

                // The is_* flags are read as ints and stored as ints; setFavorite documents
                // is_favorite as 1 for favorite and 0 for not.
                att.setVip(c.getInt(c.getColumnIndex("is_vip")));
                att.setSponsor(c.getInt(c.getColumnIndex("is_sponsor")));
                att.setSpeaker(c.getInt(c.getColumnIndex("is_speaker")));
                att.setExhibitor(c.getInt(c.getColumnIndex("is_exhibitor")));
                att.setQr_public(c.getString(c.getColumnIndex("qr_public")));
                att.setIsOrganizer(c.getInt(c.getColumnIndex("is_organizer")));
                att.setPerms_leads(c.getInt(c.getColumnIndex("perms_leads")));
                att.setFavorite(c.getInt(c.getColumnIndex("is_favorite")));
                att.setNote(c.getString(c.getColumnIndex("note")));
                att.setScore(c.getInt(c.getColumnIndex("score")));
                att.setOrder(c.getInt(c.getColumnIndex("orderTime")));
                att.setSubroles(c.getString(c.getColumnIndex("subroles")));
                att.setSoundCloud(c.getString(c.getColumnIndex("soundcloud")));
                att.setSponsor_category(c.getInt(c.getColumnIndex("sponsor_category")));
                attendeesArray.add(att);
            } while (c.moveToNext());
        }
        // The cursor is closed only after the loop has finished; an exception inside the mapping
        // would leave it open.
        c.close();
        return attendeesArray;
    }

    /*
    Inserts or replaces an attendee in the sqlite db
     */
    @Override
    public boolean insert(Attendee item, EventDatabase eventDatabase) {
        // getWritableDatabase is called once for the check and again for use; SQLiteOpenHelper
        // returns the same open database while it stays open.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase eventDb = eventDatabase.getWritableDatabase();
            ContentValues content = new ContentValues();
            // The columns written here are the same as in updateAttendee, so a column added to one
            // should normally be added to the other.
            content.put("id", item.getId());
            content.put("event", item.getEvent());
            content.put("name", item.getName());
            content.put("deactivated", item.getDeactivated());
            content.put("lastname", item.getLastName());
            content.put("position", item.getPosition());
            content.put("company", item.getCompany());
            content.put("img", item.getImg());
            content.put("role", item.getRole());
            content.put("description", item.getDescription());
            content.put("web", item.getWeb());
            content.put("linkedin", item.getLinkedin());
            content.put("twitter", item.getTwitter());
            content.put("facebook", item.getFacebook());
            content.put("behance", item.getBehance());
            content.put("youtube", item.getYoutube());
            content.put("contactmail", item.getContactmail());
            content.put("instagram", item.getInstagram());
            content.put("is_vip", item.getVip());
            content.put("is_sponsor", item.getSponsor());
            content.put("is_speaker", item.getSpeaker());
            content.put("is_exhibitor", item.getExhibitor());
            content.put("is_favorite", item.getFavorite());
            content.put("note", item.getNote());
            content.put("soundcloud", item.getSoundCloud());
            content.put("orderTime", item.getOrder());
            content.put("score", item.getScore());
            content.put("subroles", item.getSubroles());
            content.put("sponsor_category", item.getSponsor_category());
            content.put("is_organizer", item.getIsOrganizer());
            content.put("perms_leads", item.getPerms_leads());
            content.put("qr_public", item.getQr_public());
            // replace issues INSERT OR REPLACE, so a row that conflicts with a unique constraint
            // of the table is deleted before the new row is written. Its row-id result, which is
            // -1 on failure, is not checked, so true here means only that a writable database was
            // available.
            eventDb.replace("Attendee", null, content);
            return true;
        } else {
            return false;
        }
    }

    /*
    Deletes all attendees from the sqlite db
     */
    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase eventDb = eventDatabase.getWritableDatabase();

            // With no WHERE clause, every attendee row is removed, whatever its event.
            String selectQuery = "DELETE FROM Attendee";
            eventDb.execSQL(selectQuery);
            return true;
        } else {
            return false;
        }
    }

    /*
    Selects only a specific attendee
     */
    public Attendee selectAttendee(EventDatabase eventDatabase, int id) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        // The int id is concatenated into the SQL text; for example, id 42 gives "SELECT * FROM
        // Attendee WHERE id = 42".
        String selectQuery = "SELECT * FROM Attendee WHERE id = " + id;
        // The Attendee is created before the query, so when no row matches the caller gets this
        // default object rather than null.
        Attendee att = new Attendee();
        Cursor c = db.rawQuery(selectQuery, null);
        // If several rows shared the id, each pass would overwrite the same object, and the last
        // row read would win.
        if (c.moveToFirst()) {
            do {
                att.setId(c.getInt(c.getColumnIndex("id")));
                att.setEvent(c.getInt(c.getColumnIndex("event")));
                att.setName(c.getString(c.getColumnIndex("name")));
                // Among the readers, only this one copies the deactivated column; the list methods
                // leave that field at the Attendee's default.
                att.setDeactivated(c.getInt(c.getColumnIndex("deactivated")));
                att.setLastname(c.getString(c.getColumnIndex("lastname")));
                att.setPosition(c.getString(c.getColumnIndex("position")));
                att.setCompany(c.getString(c.getColumnIndex("company")));
                att.setImg(c.getString(c.getColumnIndex("img")));
                att.setRole(c.getInt(c.getColumnIndex("role")));
                att.setDescription(c.getString(c.getColumnIndex("description")));
                att.setWeb(c.getString(c.getColumnIndex("web")));
                att.setLinkedin(c.getString(c.getColumnIndex("linkedin")));
                att.setTwitter(c.getString(c.getColumnIndex("twitter")));
                att.setFacebook(c.getString(c.getColumnIndex("facebook")));
                att.setBehance(c.getString(c.getColumnIndex("behance")));
                att.setYoutube(c.getString(c.getColumnIndex("youtube")));
                att.setContactmail(c.getString(c.getColumnIndex("contactmail")));
                att.setInstagram(c.getString(c.getColumnIndex("instagram")));

                att.setVip(c.getInt(c.getColumnIndex("is_vip")));
                att.setSponsor(c.getInt(c.getColumnIndex("is_sponsor")));
                att.setSpeaker(c.getInt(c.getColumnIndex("is_speaker")));
                att.setExhibitor(c.getInt(c.getColumnIndex("is_exhibitor")));
                att.setFavorite(c.getInt(c.getColumnIndex("is_favorite")));
                att.setNote(c.getString(c.getColumnIndex("note")));
                att.setScore(c.getInt(c.getColumnIndex("score")));
                att.setOrder(c.getInt(c.getColumnIndex("orderTime")));
                att.setSoundCloud(c.getString(c.getColumnIndex("soundcloud")));
                att.setSubroles(c.getString(c.getColumnIndex("subroles")));
                att.setSponsor_category(c.getInt(c.getColumnIndex("sponsor_category")));
                att.setIsOrganizer(c.getInt(c.getColumnIndex("is_organizer")));
                att.setPerms_leads(c.getInt(c.getColumnIndex("perms_leads")));
                att.setQr_public(c.getString(c.getColumnIndex("qr_public")));
            } while (c.moveToNext());
        }
        c.close();
        return att;
    }

    /*
    1=favorite, 0=no favorite
     */
    public boolean setFavorite(EventDatabase eventDatabase, int id, int favorite) {
        if (eventDatabase.getWritableDatabase() != null) {
            // Both ints are concatenated into the statement; for example, setFavorite(db, 42, 1)
            // runs "update Attendee set is_favorite = 1 where id = 42". No row matching the id is
            // not an error, and the method still returns true.
            String queryUpdate = "update Attendee set is_favorite = " + favorite + " where id = " + id;
            eventDatabase.getWritableDatabase().execSQL(queryUpdate);
            return true;
        } else {
            return false;
        }
    }

    public boolean setNote(EventDatabase eventDatabase, int id, String note) {
        if (eventDatabase.getWritableDatabase() != null) {
            // The note is bound through the ? placeholder, so quotes or other SQL characters in
            // the text are stored as they are. Only the int id is concatenated.
            String queryUpdate = "update Attendee set note = ? where id = " + id;
            eventDatabase.getWritableDatabase().execSQL(queryUpdate, new Object[]{note});
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the same column set as insert, but as an UPDATE on the row whose id equals
     * item.getId().
     */
    public boolean updateAttendee(Attendee item, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase eventDb = eventDatabase.getWritableDatabase();
            ContentValues content = new ContentValues();
            content.put("id", item.getId());
            content.put("event", item.getEvent());
            content.put("name", item.getName());
            content.put("deactivated", item.getDeactivated());
            content.put("lastname", item.getLastName());
            content.put("position", item.getPosition());
            content.put("company", item.getCompany());
            content.put("img", item.getImg());
            content.put("role", item.getRole());
            content.put("description", item.getDescription());
            content.put("web", item.getWeb());
            content.put("linkedin", item.getLinkedin());
            content.put("twitter", item.getTwitter());
            content.put("facebook", item.getFacebook());
            content.put("behance", item.getBehance());
            content.put("youtube", item.getYoutube());
            content.put("contactmail", item.getContactmail());
            content.put("instagram", item.getInstagram());
            content.put("is_vip", item.getVip());
            content.put("is_sponsor", item.getSponsor());
            content.put("is_speaker", item.getSpeaker());
            content.put("is_exhibitor", item.getExhibitor());
            content.put("is_favorite", item.getFavorite());
            content.put("note", item.getNote());
            content.put("soundcloud", item.getSoundCloud());
            content.put("orderTime", item.getOrder());
            content.put("score", item.getScore());
            content.put("subroles", item.getSubroles());
            content.put("sponsor_category", item.getSponsor_category());
            content.put("is_organizer", item.getIsOrganizer());
            content.put("perms_leads", item.getPerms_leads());
            content.put("qr_public", item.getQr_public());
            // update returns the number of rows changed, and that count is ignored; when no row
            // has this id, nothing is written, no row is added, and the method still returns true.
            eventDb.update("Attendee", content, "id= ?", new String[]{String.valueOf(item.getId())});
            return true;
        } else {
            return false;
        }
    }

    public boolean setImage(EventDatabase eventDatabase, int id, String img) {
        if (eventDatabase.getWritableDatabase() != null) {
            // The image value is bound as a parameter, as in setNote; only the id goes into the
            // SQL text.
            String queryUpdate = "update Attendee set img = ? where id = " + id;
            eventDatabase.getWritableDatabase().execSQL(queryUpdate, new Object[]{img});
            return true;
        } else {
            return false;
        }
    }

    public boolean deleteAttendee(EventDatabase eventDatabase, int id) {
        if (eventDatabase.getWritableDatabase() != null) {
            // Removes only the rows with this id, whereas delete empties the whole table.
            String queryUpdate = "DELETE FROM Attendee WHERE id = " + id;
            eventDatabase.getWritableDatabase().execSQL(queryUpdate);
            return true;
        } else {
            return false;
        }
    }

    /*
    Selects all delegates
     */
    public ArrayList<Attendee> delegates(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Attendee> attendeesArray = new ArrayList<>();

        // In SQL, NULL = 0 is not true, so a row with NULL in any of the three flags is left out.
        // Deactivated rows are kept, and with no ORDER BY the row order is whatever SQLite
        // returns.
        String selectQuery = "SELECT * FROM Attendee WHERE is_exhibitor = 0  and is_speaker = 0  and is_sponsor = 0";

        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                Attendee att = new Attendee();
                att.setId(c.getInt(c.getColumnIndex("id")));
                att.setEvent(c.getInt(c.getColumnIndex("event")));
                att.setName(c.getString(c.getColumnIndex("name")));
                att.setLastname(c.getString(c.getColumnIndex("lastname")));
                att.setPosition(c.getString(c.getColumnIndex("position")));
                att.setCompany(c.getString(c.getColumnIndex("company")));
                att.setImg(c.getString(c.getColumnIndex("img")));
                att.setRole(c.getInt(c.getColumnIndex("role")));
                att.setDescription(c.getString(c.getColumnIndex("description")));
                att.setWeb(c.getString(c.getColumnIndex("web")));
                att.setLinkedin(c.getString(c.getColumnIndex("linkedin")));
                att.setTwitter(c.getString(c.getColumnIndex("twitter")));
                att.setFacebook(c.getString(c.getColumnIndex("facebook")));
                att.setBehance(c.getString(c.getColumnIndex("behance")));
                att.setYoutube(c.getString(c.getColumnIndex("youtube")));
                att.setContactmail(c.getString(c.getColumnIndex("contactmail")));
                att.setInstagram(c.getString(c.getColumnIndex("instagram")));

                att.setVip(c.getInt(c.getColumnIndex("is_vip")));
                att.setSponsor(c.getInt(c.getColumnIndex("is_sponsor")));
                att.setSpeaker(c.getInt(c.getColumnIndex("is_speaker")));
                att.setExhibitor(c.getInt(c.getColumnIndex("is_exhibitor")));
                att.setQr_public(c.getString(c.getColumnIndex("qr_public")));
                att.setIsOrganizer(c.getInt(c.getColumnIndex("is_organizer")));
                att.setPerms_leads(c.getInt(c.getColumnIndex("perms_leads")));
                att.setFavorite(c.getInt(c.getColumnIndex("is_favorite")));
                att.setNote(c.getString(c.getColumnIndex("note")));
                att.setScore(c.getInt(c.getColumnIndex("score")));
                att.setOrder(c.getInt(c.getColumnIndex("orderTime")));
                att.setSubroles(c.getString(c.getColumnIndex("subroles")));
                att.setSoundCloud(c.getString(c.getColumnIndex("soundcloud")));
                att.setSponsor_category(c.getInt(c.getColumnIndex("sponsor_category")));
                attendeesArray.add(att);
            } while (c.moveToNext());
        }
        c.close();
        return attendeesArray;
    }

    /*
    Selects all active attendees who are not sponsors, speakers or exhibitors
    Order by orderTime
     */
    public ArrayList<Attendee> onlyAttendees(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Attendee> attendeesArray = new ArrayList<>();

        // Adds deactivated = 0 to the delegates filter and sorts by orderTime in ascending order,
        // the SQL default.
        String selectQuery = "SELECT * FROM Attendee WHERE is_sponsor = 0  and is_speaker = 0  and is_exhibitor = 0 and deactivated = 0 ORDER BY orderTime ";

        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                Attendee att = new Attendee();
                att.setId(c.getInt(c.getColumnIndex("id")));
                att.setEvent(c.getInt(c.getColumnIndex("event")));
                att.setName(c.getString(c.getColumnIndex("name")));
                att.setLastname(c.getString(c.getColumnIndex("lastname")));
                att.setPosition(c.getString(c.getColumnIndex("position")));
                att.setCompany(c.getString(c.getColumnIndex("company")));
                att.setImg(c.getString(c.getColumnIndex("img")));
                att.setRole(c.getInt(c.getColumnIndex("role")));
                att.setDescription(c.getString(c.getColumnIndex("description")));
                att.setWeb(c.getString(c.getColumnIndex("web")));
                att.setLinkedin(c.getString(c.getColumnIndex("linkedin")));
                att.setTwitter(c.getString(c.getColumnIndex("twitter")));
                att.setFacebook(c.getString(c.getColumnIndex("facebook")));
                att.setBehance(c.getString(c.getColumnIndex("behance")));
                att.setYoutube(c.getString(c.getColumnIndex("youtube")));
                att.setContactmail(c.getString(c.getColumnIndex("contactmail")));
                att.setInstagram(c.getString(c.getColumnIndex("instagram")));

                att.setVip(c.getInt(c.getColumnIndex("is_vip")));
                att.setSponsor(c.getInt(c.getColumnIndex("is_sponsor")));
                att.setSpeaker(c.getInt(c.getColumnIndex("is_speaker")));
                att.setExhibitor(c.getInt(c.getColumnIndex("is_exhibitor")));
                att.setIsOrganizer(c.getInt(c.getColumnIndex("is_organizer")));
                att.setPerms_leads(c.getInt(c.getColumnIndex("perms_leads")));
                att.setQr_public(c.getString(c.getColumnIndex("qr_public")));
                att.setFavorite(c.getInt(c.getColumnIndex("is_favorite")));
                att.setNote(c.getString(c.getColumnIndex("note")));
                att.setScore(c.getInt(c.getColumnIndex("score")));
                att.setOrder(c.getInt(c.getColumnIndex("orderTime")));
                att.setSubroles(c.getString(c.getColumnIndex("subroles")));
                att.setSoundCloud(c.getString(c.getColumnIndex("soundcloud")));
                att.setSponsor_category(c.getInt(c.getColumnIndex("sponsor_category")));
                attendeesArray.add(att);
            } while (c.moveToNext());
        }
        c.close();
        return attendeesArray;
    }

    public boolean removeFavorites(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            // Clears the favorite flag on every row at once, with no id filter.
            String queryUpdate = "update Attendee set is_favorite = 0";
            eventDatabase.getWritableDatabase().execSQL(queryUpdate);
            return true;
        } else {
            return false;
        }
    }

    public boolean removeNotes(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            // Sets every note to the empty string rather than NULL, so later reads of note return
            // an empty string instead of null.
            String queryUpdate = "update Attendee set note = ''";
            eventDatabase.getWritableDatabase().execSQL(queryUpdate);
            return true;
        } else {
            return false;
        }
    }

}
