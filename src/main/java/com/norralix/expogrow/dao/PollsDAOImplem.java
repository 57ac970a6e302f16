/*
 * Persists Poll objects in the poll table of a caller-supplied EventDatabase and reads them back.
 * Every read goes through the private parsePoll, which turns the cursor's current row into a Poll.
 * insert and updatePoll build the same ten-column ContentValues from the Poll's getters. The
 * model's total_votes field maps to the votes column in both directions, so renaming a column
 * means changing parsePoll, insert and updatePoll together. delete empties the table.
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.Poll;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class PollsDAOImplem implements GenericDAO<Poll> {

    @Override
    public ArrayList<Poll> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Poll> temp = new ArrayList();

        String selectQuery = "SELECT * FROM poll";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // An empty table skips the loop, giving an empty list. Otherwise parsePoll is called once
        // per row as the cursor advances.
        if (cursor.moveToFirst()) {
            do {
                Poll poll = parsePoll(cursor);
                temp.add(poll);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return temp;
    }

    /**
     * Looks up the poll with the given id. If no row matches, the default-constructed Poll is
     * returned rather than null. If several rows share the id, each one overwrites the previous
     * result, so the last row read wins.
     */
    public Poll selectPoll(EventDatabase eventDatabase, int pollId) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String selectQuery = "SELECT * FROM poll WHERE id = "+pollId;
        Poll temp = new Poll();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                 temp = parsePoll(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return temp;
    }

    @Override
    public boolean insert(Poll poll, EventDatabase eventDatabase) {

        // The true result means only that a writable database was obtained. The row id returned by
        // db.insert is not inspected.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            //Used ContentValues to put multiple data through a single object
            ContentValues insertValues = new ContentValues();
            insertValues.put("id",poll.getId());
            insertValues.put("question",poll.getQuestion());
            insertValues.put("screen",poll.getScreen());
            // results, closed, state and play are stored as the values their getters return, with
            // no conversion here.
            insertValues.put("results",poll.getResults());
            insertValues.put("closed",poll.getClosed());
            insertValues.put("state",poll.getState());
            insertValues.put("play",poll.getPlay());
            insertValues.put("votes",poll.getTotal_votes());
            insertValues.put("my_vote",poll.getMy_vote());
            insertValues.put("answers",poll.getAnswers());
            //Passes the key-value pair to the the poll table
            db.insert("poll", null, insertValues);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // Removes all poll rows while keeping the table definition.
            String deleteTable = "DELETE FROM poll";
            db.execSQL(deleteTable);
            return true;
        }
        return false;
    }

    /**
     * Rewrites all ten columns of the row whose id equals poll.getId(). The id is passed as a
     * bound argument instead of being placed in the SQL text. If no row has that id, nothing is
     * written and no row is added. The method still returns true, because the affected-row count
     * from db.update is not examined.
     */
    public boolean updatePoll(Poll poll, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            ContentValues updateValue = new ContentValues();
            // id is also included in the values. It is set to the same value it is matched on, so
            // it stays unchanged.
            updateValue.put("id",poll.getId());
            updateValue.put("question",poll.getQuestion());
            updateValue.put("screen",poll.getScreen());
            updateValue.put("results",poll.getResults());
            updateValue.put("closed",poll.getClosed());
            updateValue.put("state",poll.getState());
            updateValue.put("play",poll.getPlay());
            updateValue.put("votes",poll.getTotal_votes());
            updateValue.put("my_vote",poll.getMy_vote());
            updateValue.put("answers",poll.getAnswers());
            String[] bindArgs = {String.valueOf(poll.getId())};
            db.update("poll",updateValue,"id= ?", bindArgs);
            return true;
        }
        return false;
    }

    /**
     * Reads the cursor's current row without moving it. The caller must first place the cursor on
     * a row with moveToFirst or moveToNext.
     */
    private Poll parsePoll(Cursor cursor){
        Poll temp = new Poll();
        int id_temp = cursor.getInt(cursor.getColumnIndex("id"));
        String question_temp = cursor.getString(cursor.getColumnIndex("question"));
        int screen_temp = cursor.getInt(cursor.getColumnIndex("screen"));
        int results_temp = cursor.getInt(cursor.getColumnIndex("results"));
        int closed_temp = cursor.getInt(cursor.getColumnIndex("closed"));
        int state_temp = cursor.getInt(cursor.getColumnIndex("state"));
        int play_temp = cursor.getInt(cursor.getColumnIndex("play"));
        // The votes column fills the model's total_votes field.
        int votes_temp = cursor.getInt(cursor.getColumnIndex("votes"));
        int myvotes_temp = cursor.getInt(cursor.getColumnIndex("my_vote"));
        String answers_temp = cursor.getString(cursor.getColumnIndex("answers"));

        temp.setId(id_temp);
        temp.setQuestion(question_temp);
        temp.setScreen(screen_temp);
        temp.setResults(results_temp);
        temp.setClosed(closed_temp);
        temp.setState(state_temp);
        temp.setPlay(play_temp);
        temp.setTotal_votes(votes_temp);
        temp.setMy_vote(myvotes_temp);
        temp.setAnswers(answers_temp);
        return temp;
    }
}
