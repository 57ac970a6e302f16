/*
 * Reads and writes Ticket rows in the Ticket table of an EventDatabase. select loads every row,
 * singleTicket loads one by id, insert adds one row, delete empties the table, and updateRate and
 * updateState each change one column of the row matched by id. Each method gets its own readable
 * or writable SQLiteDatabase from the EventDatabase passed in, so the object keeps no connection
 * state between calls. Columns are looked up by name (id, subject, message, date, state, rate), so
 * the table must have all of them.
 */
package com.norralix.expogrow.Tickets;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.dao.GenericDAO;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class TicketsDAOImplem implements GenericDAO<Ticket> {
    @Override
    public ArrayList<Ticket> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Ticket> tickets = new ArrayList<Ticket>();
        // On an empty table moveToFirst returns false, the loop is skipped, and an empty list is
        // returned.
        Cursor cursor = db.rawQuery("SELECT * FROM Ticket", null);
        if (cursor.moveToFirst()){
            do {

               Ticket ticket = new Ticket();
               ticket.setId(cursor.getInt(cursor.getColumnIndex("id")));
               ticket.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
               ticket.setMessage(cursor.getString(cursor.getColumnIndex("message")));
               ticket.setDate(cursor.getString(cursor.getColumnIndex("date")));
               ticket.setState(cursor.getInt(cursor.getColumnIndex("state")));
               ticket.setRate(cursor.getInt(cursor.getColumnIndex("rate")));
               tickets.add(ticket);
            }while (cursor.moveToNext());
        }
        // The cursor is closed whether or not any rows were read.
        cursor.close();
        return tickets;
    }

    @Override
    public boolean insert(Ticket ticket, EventDatabase eventDatabase) {
        // Returns false only when getWritableDatabase gives null; otherwise it returns true once
        // the insert has been issued, without looking at the row id that insert returns.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            // The id is written explicitly, so the ticket's own id is stored instead of one chosen
            // by the database.
            contentValues.put("id", ticket.getId());
            contentValues.put("subject", ticket.getSubject());
            contentValues.put("message", ticket.getMessage());
            contentValues.put("date",ticket.getDate());
            contentValues.put("state", ticket.getState());
            contentValues.put("rate", ticket.getRate());
            db.insert("Ticket", null, contentValues);
            return true;
        } else
            return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // Removes every row in the table, because there is no WHERE clause.
            db.execSQL("DELETE FROM Ticket");
            return true;
        } else
            return false;
    }

    /**
     * If no row matches, the returned Ticket is a new one with none of its setters called. If
     * several rows match, each pass of the loop overwrites the same object, so the last row wins.
     */
    public Ticket singleTicket(EventDatabase eventDatabase, int ticketid){
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String query = "SELECT * FROM Ticket WHERE id = "+ticketid;
        Ticket ticket = new Ticket();
        Cursor cursor = db.rawQuery(query,null);
        if (cursor.moveToFirst()){
            do {
                ticket.setId(cursor.getInt(cursor.getColumnIndex("id")));
                ticket.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
                ticket.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                ticket.setDate(cursor.getString(cursor.getColumnIndex("date")));
                ticket.setState(cursor.getInt(cursor.getColumnIndex("state")));
                ticket.setRate(cursor.getInt(cursor.getColumnIndex("rate")));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return ticket;
    }

    public boolean updateRate(EventDatabase eventDatabase,Ticket ticket){
        if (eventDatabase.getWritableDatabase() != null) {
            // Both values are ints joined into the SQL text; for example, rate 4 and id 12 give
            // "update Ticket set rate = 4 where id = 12". Only the rate column changes.
            String query = "update Ticket set rate = "+ticket.getRate()+" where id = "+ticket.getId();
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            db.execSQL(query);
            return true;
        } else
            return false;
    }

    public boolean updateState(EventDatabase eventDatabase,Ticket ticket){
        if (eventDatabase.getWritableDatabase() != null) {
            // Works like updateRate but writes only the state column; the ticket's other fields
            // are ignored.
            String query = "update Ticket set state = "+ticket.getState()+" where id = "+ticket.getId();
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            db.execSQL(query);
            return true;
        } else
            return false;
    }
}
