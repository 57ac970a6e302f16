/*
 * Reads and writes Message rows in the messages table of the EventDatabase passed to each call,
 * following the shared GenericDAO contract. The read methods take a readable database and run a
 * raw SELECT. They walk the cursor from the first row to the last and copy nine named columns into
 * a new Message for each row. The write methods take a writable database and either add one row
 * built from a Message's getters or empty the whole table. The class keeps no state between calls,
 * so the caller supplies the database every time and one instance can serve any number of calls.
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.Message;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class MessagesDAOImplem implements GenericDAO<Message> {

    @Override
    public ArrayList<Message> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Message> temp = new ArrayList();

        String selectQuery = "SELECT * FROM messages";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst returns false for an empty result, which skips the do-while. Without this
        // guard the loop body would read from a cursor that sits before any row.
        if (cursor.moveToFirst()) {
            do {
                Message message = new Message();

                // Each column is found by name, so the order in which SELECT * returns the columns
                // does not affect the mapping.
                int id_temp = cursor.getInt(cursor.getColumnIndex("id"));
                int chat_to_temp = cursor.getInt(cursor.getColumnIndex("chat_to"));
                String sender_temp = cursor.getString(cursor.getColumnIndex("sender"));
                String message_temp = cursor.getString(cursor.getColumnIndex("message"));
                String date_temp = cursor.getString(cursor.getColumnIndex("date"));
                // readed and utc are read as plain ints and handed unchanged to their setters.
                int readed_temp = cursor.getInt(cursor.getColumnIndex("readed"));
                int utc_temp = cursor.getInt(cursor.getColumnIndex("utc"));
                int type_temp = cursor.getInt(cursor.getColumnIndex("type"));
                String file_temp = cursor.getString(cursor.getColumnIndex("file"));

                message.setId(id_temp);
                message.setChat_to(chat_to_temp);
                message.setSender(sender_temp);
                message.setMessage(message_temp);
                message.setDate(date_temp);
                message.setReaded(readed_temp);
                message.setUtc(utc_temp);
                message.setType(type_temp);
                message.setFile(file_temp);

                temp.add(message);

            } while (cursor.moveToNext());
        }

        // The list holds Message objects filled with values already read out, so it stays usable
        // after the cursor is closed.
        cursor.close();

        return temp;
    }

    @Override
    public boolean insert(Message message, EventDatabase eventDatabase) {

        // Returns true whenever a writable database is available. The row id that db.insert
        // returns, which is -1 when the insert fails, is not examined.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            //Used ContentValues to put multiple data through a single object
            ContentValues insertValues = new ContentValues();
            // The id comes from the Message itself, so the caller decides the key stored in the
            // row.
            insertValues.put("id",message.getId());
            insertValues.put("chat_to",message.getChat_to());
            insertValues.put("sender",message.getSender());
            insertValues.put("message",message.getMessage());
            insertValues.put("date",message.getDate());
            insertValues.put("readed",message.getReaded());
            insertValues.put("utc",message.getUtc());
            insertValues.put("type",message.getType());
            insertValues.put("file",message.getFile());
            //Passes the key-value pair to the the messages table
            db.insert("messages", null, insertValues);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // DELETE FROM with no WHERE clause removes every row but keeps the table, ready for
            // new inserts.
            String deleteTable = "DELETE FROM messages";
            db.execSQL(deleteTable);
            return true;
        }
        return false;
    }


    /**
     * Uses the same row mapping as select, limited to rows whose chat_to equals chatTo. For chatTo
     * 7 the query reads SELECT * FROM messages WHERE chat_to = 7. If no message matches, the
     * method returns an empty list.
     */
    public ArrayList<Message> selectMessages(EventDatabase eventDatabase, int chatTo) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String selectQuery = "SELECT * FROM messages WHERE chat_to = "+chatTo;
        ArrayList<Message> temp = new ArrayList();


        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Message message = new Message();
                int id_temp = cursor.getInt(cursor.getColumnIndex("id"));
                int chat_to_temp = cursor.getInt(cursor.getColumnIndex("chat_to"));
                String sender_temp = cursor.getString(cursor.getColumnIndex("sender"));
                String message_temp = cursor.getString(cursor.getColumnIndex("message"));
                String date_temp = cursor.getString(cursor.getColumnIndex("date"));
                int readed_temp = cursor.getInt(cursor.getColumnIndex("readed"));
                int utc_temp = cursor.getInt(cursor.getColumnIndex("utc"));
                int type_temp = cursor.getInt(cursor.getColumnIndex("type"));
                String file_temp = cursor.getString(cursor.getColumnIndex("file"));

                message.setId(id_temp);
                message.setChat_to(chat_to_temp);
                message.setSender(sender_temp);
                message.setMessage(message_temp);
                message.setDate(date_temp);
                message.setReaded(readed_temp);
                message.setUtc(utc_temp);
                message.setType(type_temp);
                message.setFile(file_temp);

                temp.add(message);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return temp;
    }
}
