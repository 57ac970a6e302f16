/*
 * Maps rows of the SQLite table Meetmap to Meetmap objects and back, column by column, under the
 * generic DAO contract. The two select methods get a readable database from the supplied
 * EventDatabase, run raw SQL and copy each cursor column into the matching setter. insert does the
 * reverse with ContentValues, and delete empties the table. No state is kept between calls: every
 * method takes the EventDatabase as a parameter, so the caller owns its lifetime. The column names
 * written in insert and read in both select methods are the same literal strings, so renaming a
 * column means changing all three places.
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.Meetmap;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Holds no fields, so one instance can serve any EventDatabase passed in, and calls share nothing
 * but the database itself.
 */
public class MeetmapDAOImplem implements GenericDAO<Meetmap> {
    /**
     * Returns every stored Meetmap in the order the cursor yields rows; with no ORDER BY, that
     * order is whatever SQLite returns.
     */
    @Override
    public ArrayList<Meetmap> select(EventDatabase database) {
        // Only the cursor is closed below, never this database object, so the connection stays
        // under the helper's control.
        final SQLiteDatabase db = database.getReadableDatabase();

        // Selecting every column lets the mapping look up each one by name with getColumnIndex, so
        // the column order in the table does not matter.
        String sql = "SELECT * FROM Meetmap";

        // An empty table returns this list empty, not null: moveToFirst returns false and the loop
        // body never runs.
        ArrayList<Meetmap> list = new ArrayList<Meetmap>();

        // The selection args are null because the statement has no placeholders.
        Cursor cursor = db.rawQuery(sql, null);
        // moveToFirst guards the do/while, so the body runs only once a first row is known to
        // exist, then once for each further row.
        if(cursor.moveToFirst()) {
            do{
                // A fresh object per row is needed; reusing one instance would leave every list
                // entry pointing at the values of the last row.
                Meetmap meetmap = new Meetmap();

                // Integer columns such as id, joined, closed, data_disable, join_mode and the
                // perms_ columns are read with getInt, and text columns with getString, to match
                // the types the setters take.
                meetmap.setId(cursor.getInt(cursor.getColumnIndex("id")));
                meetmap.setJoined(cursor.getInt(cursor.getColumnIndex("joined")));
                meetmap.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                meetmap.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
                meetmap.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                meetmap.setEventCode(cursor.getString(cursor.getColumnIndex("event_code")));
                meetmap.setWeb(cursor.getString(cursor.getColumnIndex("web")));
                meetmap.setLocation(cursor.getString(cursor.getColumnIndex("location")));
                meetmap.setCity(cursor.getString(cursor.getColumnIndex("city")));
                meetmap.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                meetmap.setColor(cursor.getString(cursor.getColumnIndex("color")));
                // data_disable is read as an int, while data_start and data_end are read as
                // strings, following the setter types.
                meetmap.setDateDisabled(cursor.getInt(cursor.getColumnIndex("data_disable")));
                meetmap.setDateStart(cursor.getString(cursor.getColumnIndex("data_start")));
                meetmap.setDataEnd(cursor.getString(cursor.getColumnIndex("data_end")));
                meetmap.setClosed(cursor.getInt(cursor.getColumnIndex("closed")));
                meetmap.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
                meetmap.setLogo_ball(cursor.getString(cursor.getColumnIndex("logo_ball")));
                meetmap.setBackground(cursor.getString(cursor.getColumnIndex("background")));
                meetmap.setContact_text(cursor.getString(cursor.getColumnIndex("contact_text")));
                meetmap.setMap_points(cursor.getString(cursor.getColumnIndex("map_points")));
                // Each perms_ value is copied as a raw int with no range check, so whatever
                // integer was stored reaches the model unchanged.
                meetmap.setPermsMeeting(cursor.getInt(cursor.getColumnIndex("perms_meeting")));
                meetmap.setPermsMeetingSlots(cursor.getInt(cursor.getColumnIndex("perms_meeting_slots")));
                meetmap.setPermsBadge(cursor.getInt(cursor.getColumnIndex("perms_badge")));
                meetmap.setPermsPolls(cursor.getInt(cursor.getColumnIndex("perms_polls")));
                meetmap.setPermsQA(cursor.getInt(cursor.getColumnIndex("perms_qa")));
                meetmap.setPermsAgenda(cursor.getInt(cursor.getColumnIndex("perms_agenda")));
                meetmap.setPermsBoards(cursor.getInt(cursor.getColumnIndex("perms_boards")));
                meetmap.setPermsMessages(cursor.getInt(cursor.getColumnIndex("perms_messages")));
                meetmap.setPermsSponsors(cursor.getInt(cursor.getColumnIndex("perms_sponsors")));
                meetmap.setPermsSpeakers(cursor.getInt(cursor.getColumnIndex("perms_speakers")));
                meetmap.setPermsMapExhibitor(cursor.getInt(cursor.getColumnIndex("perms_map_exhibitor")));
                meetmap.setPermsListExhibitor(cursor.getInt(cursor.getColumnIndex("perms_list_exhibitor")));
                meetmap.setPermsGallery(cursor.getInt(cursor.getColumnIndex("perms_gallery")));
                meetmap.setPermsDocuments(cursor.getInt(cursor.getColumnIndex("perms_documents")));
                meetmap.setPermsSurveys(cursor.getInt(cursor.getColumnIndex("perms_surveys")));
                meetmap.setPermsContact(cursor.getInt(cursor.getColumnIndex("perms_contact")));
                meetmap.setPermsNetwork(cursor.getInt(cursor.getColumnIndex("perms_network")));
                meetmap.setPermsAgendaRating(cursor.getInt(cursor.getColumnIndex("perms_agenda_rating")));
                meetmap.setPermsNotis(cursor.getInt(cursor.getColumnIndex("perms_notis")));
                meetmap.setPermsCompanies(cursor.getInt(cursor.getColumnIndex("perms_companies")));
                meetmap.setPermsDelegates(cursor.getInt(cursor.getColumnIndex("perms_delegates")));
                meetmap.setPermsHome(cursor.getInt(cursor.getColumnIndex("perms_home")));
                meetmap.setJoin_mode(cursor.getInt(cursor.getColumnIndex("join_mode")));
                meetmap.setUrlLinkedin(cursor.getString(cursor.getColumnIndex("url_linkedin")));
                meetmap.setAccessCode(cursor.getString(cursor.getColumnIndex("access_code")));
                meetmap.setPermsAccessCode(cursor.getInt(cursor.getColumnIndex("perms_access_code")));

                // The social links and their perms_ values come in pairs per network. These column
                // keys must match, letter for letter, the keys put in insert, or the read no
                // longer finds the stored value.
                meetmap.setUrlTwitter(cursor.getString(cursor.getColumnIndex("url_twitter")));
                meetmap.setUrlInstagram(cursor.getString(cursor.getColumnIndex("url_intagram")));
                meetmap.setUrlFacebook(cursor.getString(cursor.getColumnIndex("url_facebook")));
                meetmap.setUrlPeriscope(cursor.getString(cursor.getColumnIndex("url_periscope")));
                meetmap.setUrlYoutube(cursor.getString(cursor.getColumnIndex("url_youtube")));
                meetmap.setPermsTwitter(cursor.getInt(cursor.getColumnIndex("perms_twitter")));
                meetmap.setPermsInstagram(cursor.getInt(cursor.getColumnIndex("perms_instagram")));
                meetmap.setPermsFacebook(cursor.getInt(cursor.getColumnIndex("perms_facebook")));
                meetmap.setPermsPeriscope(cursor.getInt(cursor.getColumnIndex("perms_periscope")));
                meetmap.setPermsYoutube(cursor.getInt(cursor.getColumnIndex("perms_yotube")));

                list.add(meetmap);
            }while(cursor.moveToNext());
        }
        // Closing the cursor frees its resources; the returned list holds the values already
        // copied out, so it stays usable afterwards.
        cursor.close();

        return list;
    }

    /**
     * Adds one row built from every field of meetmap and reports whether SQLite accepted it.
     */
    @Override
    public boolean insert(Meetmap meetmap, EventDatabase database) {
        // When the helper yields null, the method returns false without reading the model at all.
        if (database.getWritableDatabase() == null) {
            return false;
        }else {
            SQLiteDatabase db = database.getWritableDatabase();
            // Each Meetmap field goes into ContentValues under its column name. The order of the
            // puts is irrelevant, only the keys matter, and they mirror those read in select and
            // selectMeetmapById.
            ContentValues values = new ContentValues();
            // The id is written explicitly, so the row carries the id held by the model.
            values.put("id",meetmap.getId());
            values.put("joined",meetmap.getJoined());
            values.put("title",meetmap.getTitle());
            values.put("subtitle",meetmap.getSubtitle());
            values.put("description",meetmap.getDescription());
            values.put("event_code",meetmap.getEventCode());
            values.put("web",meetmap.getWeb());
            values.put("location",meetmap.getLocation());
            values.put("city",meetmap.getCity());
            values.put("address",meetmap.getAddress());
            values.put("color",meetmap.getColor());
            values.put("data_disable",meetmap.getDateDisabled());
            values.put("data_start",meetmap.getDateStart());
            values.put("data_end",meetmap.getDataEnd());
            values.put("closed",meetmap.getClosed());
            values.put("logo",meetmap.getLogo());
            values.put("background",meetmap.getBackground());
            values.put("logo_ball",meetmap.getLogo_ball());
            values.put("contact_text",meetmap.getContact_text());
            values.put("perms_access_code",meetmap.getPermsAccessCode());
            values.put("access_code",meetmap.getAccessCode());
            values.put("perms_meeting",meetmap.getPermsMeeting());
            values.put("perms_meeting_slots",meetmap.getPermsMeetingSlots());
            values.put("perms_badge",meetmap.getPermsBadge());
            values.put("perms_polls",meetmap.getPermsPolls());
            values.put("perms_qa",meetmap.getPermsQA());
            values.put("perms_agenda",meetmap.getPermsAgenda());
            values.put("perms_boards",meetmap.getPermsBoards());
            values.put("perms_messages",meetmap.getPermsMessages());
            values.put("perms_sponsors", meetmap.getPermsSponsors());
            values.put("perms_speakers",meetmap.getPermsSpeakers());
            values.put("perms_gallery",meetmap.getPermsGallery());
            values.put("perms_list_exhibitor",meetmap.getPermsListExhibitor());
            values.put("perms_map_exhibitor",meetmap.getPermsMapExhibitor());
            values.put("perms_surveys",meetmap.getPermsSurveys());
            values.put("perms_documents",meetmap.getPermsDocuments());
            values.put("perms_contact",meetmap.getPermsContact());
            values.put("perms_network",meetmap.getPermsNetwork());
            values.put("perms_agenda_rating",meetmap.getPermsAgendaRating());
            values.put("perms_notis",meetmap.getPermsNotis());
            values.put("perms_companies",meetmap.getPermsCompanies());
            values.put("perms_delegates",meetmap.getPermsDelegates());
            values.put("perms_home",meetmap.getPermsHome());
            values.put("join_mode",meetmap.getJoin_mode());
            values.put("map_points",meetmap.getMap_points());
            values.put("url_linkedin",meetmap.getUrlLinkedin());

            values.put("url_twitter",meetmap.getUrlTwitter());
            values.put("url_intagram",meetmap.getUrlInstagram());
            values.put("url_facebook",meetmap.getUrlFacebook());
            values.put("url_periscope",meetmap.getUrlPeriscope());
            values.put("url_youtube",meetmap.getUrlYoutube());
            values.put("perms_twitter",meetmap.getPermsTwitter());
            values.put("perms_instagram",meetmap.getPermsInstagram());
            values.put("perms_facebook",meetmap.getPermsFacebook());
            values.put("perms_periscope",meetmap.getPermsPeriscope());
            values.put("perms_yotube",meetmap.getPermsYoutube());

            // SQLiteDatabase.insert returns the new row id, or -1 on failure, for example when a
            // constraint rejects the row; comparing against -1 turns any real row id into true.
            // The null-column-hack argument can be null because values is never empty here.
            return db.insert("Meetmap", null, values) != -1;
        }
    }

    /**
     * Removes every Meetmap row. It returns false only when no writable database is available.
     */
    @Override
    public boolean delete(EventDatabase database) {
        if (database.getWritableDatabase() == null) {
            return false;
        }else {
            SQLiteDatabase db = database.getWritableDatabase();
            // With no WHERE clause every row goes, so the next insert starts on an empty table.
            String sql = "DELETE FROM Meetmap";
            // execSQL returns nothing, so success is assumed: true comes back whenever no
            // exception is thrown, including when the table was already empty.
            db.execSQL(sql);
            return true;
        }
    }

    /**
     * Looks up one event by id. When no row matches, the caller gets a default-constructed Meetmap
     * rather than null, so callers must inspect its fields instead of testing for null.
     */
    public Meetmap selectMeetmapById(EventDatabase database, int idEvent){
        final SQLiteDatabase db = database.getReadableDatabase();

        // idEvent is an int, so the concatenated text holds only digits and an optional minus
        // sign. For idEvent 42 the query becomes SELECT * FROM Meetmap WHERE id = 42.
        String sql = "SELECT * FROM Meetmap WHERE id = "+idEvent;

        // Created before the query so that an empty result still returns an object.
        Meetmap meetmap = new Meetmap();

        Cursor cursor = db.rawQuery(sql, null);
        if(cursor.moveToFirst()) {
            // All rows write into this single object, so if several rows share the id, the last
            // one read wins; with one matching row the loop runs once.
            do{
                // This mapping repeats the one in select column for column, so a new column has to
                // be added to both readers and to insert.
                meetmap.setId(cursor.getInt(cursor.getColumnIndex("id")));
                meetmap.setJoined(cursor.getInt(cursor.getColumnIndex("joined")));
                meetmap.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                meetmap.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
                meetmap.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                meetmap.setEventCode(cursor.getString(cursor.getColumnIndex("event_code")));
                meetmap.setWeb(cursor.getString(cursor.getColumnIndex("web")));
                meetmap.setLocation(cursor.getString(cursor.getColumnIndex("location")));
                meetmap.setCity(cursor.getString(cursor.getColumnIndex("city")));
                meetmap.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                meetmap.setColor(cursor.getString(cursor.getColumnIndex("color")));
                meetmap.setDateDisabled(cursor.getInt(cursor.getColumnIndex("data_disable")));
                meetmap.setDateStart(cursor.getString(cursor.getColumnIndex("data_start")));
                meetmap.setDataEnd(cursor.getString(cursor.getColumnIndex("data_end")));
                meetmap.setClosed(cursor.getInt(cursor.getColumnIndex("closed")));
                meetmap.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
                meetmap.setLogo_ball(cursor.getString(cursor.getColumnIndex("logo_ball")));
                meetmap.setBackground(cursor.getString(cursor.getColumnIndex("background")));
                meetmap.setContact_text(cursor.getString(cursor.getColumnIndex("contact_text")));
                meetmap.setMap_points(cursor.getString(cursor.getColumnIndex("map_points")));
                meetmap.setPermsMeeting(cursor.getInt(cursor.getColumnIndex("perms_meeting")));
                meetmap.setPermsMeetingSlots(cursor.getInt(cursor.getColumnIndex("perms_meeting_slots")));
                meetmap.setPermsBadge(cursor.getInt(cursor.getColumnIndex("perms_badge")));
                meetmap.setPermsPolls(cursor.getInt(cursor.getColumnIndex("perms_polls")));
                meetmap.setPermsQA(cursor.getInt(cursor.getColumnIndex("perms_qa")));
                meetmap.setPermsAgenda(cursor.getInt(cursor.getColumnIndex("perms_agenda")));
                meetmap.setPermsBoards(cursor.getInt(cursor.getColumnIndex("perms_boards")));
                meetmap.setPermsMessages(cursor.getInt(cursor.getColumnIndex("perms_messages")));
                meetmap.setPermsSponsors(cursor.getInt(cursor.getColumnIndex("perms_sponsors")));
                meetmap.setPermsSpeakers(cursor.getInt(cursor.getColumnIndex("perms_speakers")));
                meetmap.setPermsMapExhibitor(cursor.getInt(cursor.getColumnIndex("perms_map_exhibitor")));
                meetmap.setPermsListExhibitor(cursor.getInt(cursor.getColumnIndex("perms_list_exhibitor")));
                meetmap.setPermsGallery(cursor.getInt(cursor.getColumnIndex("perms_gallery")));
                meetmap.setPermsDocuments(cursor.getInt(cursor.getColumnIndex("perms_documents")));
                meetmap.setPermsSurveys(cursor.getInt(cursor.getColumnIndex("perms_surveys")));
                meetmap.setPermsContact(cursor.getInt(cursor.getColumnIndex("perms_contact")));
                meetmap.setPermsNetwork(cursor.getInt(cursor.getColumnIndex("perms_network")));
                meetmap.setPermsAgendaRating(cursor.getInt(cursor.getColumnIndex("perms_agenda_rating")));
                meetmap.setPermsNotis(cursor.getInt(cursor.getColumnIndex("perms_notis")));
                meetmap.setPermsCompanies(cursor.getInt(cursor.getColumnIndex("perms_companies")));
                meetmap.setPermsDelegates(cursor.getInt(cursor.getColumnIndex("perms_delegates")));
                meetmap.setUrlLinkedin(cursor.getString(cursor.getColumnIndex("url_linkedin")));
                meetmap.setPermsHome(cursor.getInt(cursor.getColumnIndex("perms_home")));
                meetmap.setJoin_mode(cursor.getInt(cursor.getColumnIndex("join_mode")));
                meetmap.setAccessCode(cursor.getString(cursor.getColumnIndex("access_code")));
                meetmap.setPermsAccessCode(cursor.getInt(cursor.getColumnIndex("perms_access_code")));

                meetmap.setUrlTwitter(cursor.getString(cursor.getColumnIndex("url_twitter")));
                meetmap.setUrlInstagram(cursor.getString(cursor.getColumnIndex("url_intagram")));
                meetmap.setUrlFacebook(cursor.getString(cursor.getColumnIndex("url_facebook")));
                meetmap.setUrlPeriscope(cursor.getString(cursor.getColumnIndex("url_periscope")));
                meetmap.setUrlYoutube(cursor.getString(cursor.getColumnIndex("url_youtube")));
                meetmap.setPermsTwitter(cursor.getInt(cursor.getColumnIndex("perms_twitter")));
                meetmap.setPermsInstagram(cursor.getInt(cursor.getColumnIndex("perms_instagram")));
                meetmap.setPermsFacebook(cursor.getInt(cursor.getColumnIndex("perms_facebook")));
                meetmap.setPermsPeriscope(cursor.getInt(cursor.getColumnIndex("perms_periscope")));
                meetmap.setPermsYoutube(cursor.getInt(cursor.getColumnIndex("perms_yotube")));

            }while(cursor.moveToNext());
        }
        // Closed before returning; the filled object keeps the values already read, so it stays
        // usable after the cursor is gone.
        cursor.close();

        return meetmap;
    }
}
