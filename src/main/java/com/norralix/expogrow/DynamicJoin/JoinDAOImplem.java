/*
 * Saves Join field definitions in the SQLite table dynamicJoin, one row per field, and rebuilds
 * them from it. Scalar properties go to same-named columns, except that the required flag uses
 * is_required. insert packs the option list into join_options as
 * {"options":[{"id":..,"value":..}]}, and parseJoin, which every select method uses, unpacks it.
 * Updates change only the value column, either for every photo row or for one id. The write
 * methods return false only when getWritableDatabase yields null.
 */
package com.norralix.expogrow.DynamicJoin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.dao.GenericDAO;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinDAOImplem implements GenericDAO<Join> {
    @Override
    public ArrayList<Join> select(EventDatabase eventDatabase) {

        // There is no ORDER BY, so rows come back in whatever order SQLite returns them. An empty
        // table gives an empty list.
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Join> joinArrayList = new ArrayList<Join>();
        Cursor cursor = db.rawQuery("SELECT * FROM dynamicJoin", null);

        if (cursor.moveToFirst()) {
            do {
                joinArrayList.add(parseJoin(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return joinArrayList;
    }

    @Override
    public boolean insert(Join join, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonArrayObject = new JSONObject();
            try {
                // If building throws before "options" is put, the column receives "{}", which
                // parseJoin later reads as an empty option list.
                for (JoinOption joinOption : join.getJoinOptions()) {
                    JSONObject item = new JSONObject();
                    item.put("id", joinOption.getId());
                    item.put("value", joinOption.getValue());
                    jsonArray.put(item);
                }
                jsonArrayObject.put("options", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ContentValues data = new ContentValues();
            data.put("id", join.getId());
            data.put("title", join.getTitle());
            data.put("type", join.getType());
            data.put("ref", join.getRef());
            data.put("placeholder", join.getPlaceholder());
            data.put("is_required", join.getRequired());
            data.put("is_filter", join.getIs_filter());
            data.put("is_main", join.getIs_main());
            data.put("join_options", jsonArrayObject.toString());
            data.put("value", join.getValue());
            data.put("at_join", join.getAt_join());
            data.put("at_edit_profile", join.getAt_edit_profile());

            // The row id returned by db.insert is not checked, so true means only that a writable
            // database was available.
            db.insert("dynamicJoin", null, data);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            // Removes every field in one statement, options included, since they live in the same
            // row.
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM dynamicJoin");
            return true;
        }
        return false;
    }
    public ArrayList<Join> selectFilters(EventDatabase eventDatabase) {

        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Join> joinArrayList = new ArrayList<Join>();
        // Uses the same row mapping as select, limited to rows whose is_filter column equals 1.
        Cursor cursor = db.rawQuery("SELECT * FROM dynamicJoin WHERE is_filter = 1", null);

        if (cursor.moveToFirst()) {
            do {
                joinArrayList.add(parseJoin(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return joinArrayList;
    }
    public ArrayList<Join> selectAtEditProfile(EventDatabase eventDatabase) {

        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Join> joinArrayList = new ArrayList<Join>();
        // Uses the same row mapping as select, limited to rows whose at_edit_profile column equals
        // 1.
        Cursor cursor = db.rawQuery("SELECT * FROM dynamicJoin WHERE at_edit_profile = 1", null);

        if (cursor.moveToFirst()) {
            do {
                joinArrayList.add(parseJoin(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return joinArrayList;
    }
    public boolean updatePhoto(EventDatabase eventDatabase, String value) {
        if (eventDatabase.getWritableDatabase() != null) {
            // Writes the bound value into every row of type 4, the type the adapter shows as a
            // photo, so multiple photo fields all receive the same value.
            String query = "update dynamicJoin set value = ? where type = 4";
            eventDatabase.getWritableDatabase().execSQL(query, new Object[]{value});
            return true;
        }
        return false;
    }

    public boolean updateField(EventDatabase eventDatabase, Join join) {
        if (eventDatabase.getWritableDatabase() != null) {
            // Only value changes, matched by id; the row's other columns stay as they were
            // inserted.
            String query = "update dynamicJoin set value = ? where id = ?";
            eventDatabase.getWritableDatabase().execSQL(query, new Object[]{join.getValue(), join.getId()});
            return true;
        }
        return false;
    }

    private Join parseJoin(Cursor cursor) {
        Join join = new Join();

        // Columns are located by name, so their order in the table does not matter.
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        String ref = cursor.getString(cursor.getColumnIndex("ref"));
        String placeholder = cursor.getString(cursor.getColumnIndex("placeholder"));
        int is_required = cursor.getInt(cursor.getColumnIndex("is_required"));
        int is_filter = cursor.getInt(cursor.getColumnIndex("is_filter"));
        int is_main = cursor.getInt(cursor.getColumnIndex("is_main"));
        String join_options = cursor.getString(cursor.getColumnIndex("join_options"));
        String value = cursor.getString(cursor.getColumnIndex("value"));
        int at_join = cursor.getInt(cursor.getColumnIndex("at_join"));
        int at_edit_profile = cursor.getInt(cursor.getColumnIndex("at_edit_profile"));

        join.setId(id);
        join.setTitle(title);
        join.setType(type);
        join.setRef(ref);
        join.setPlaceholder(placeholder);
        join.setRequired(is_required);
        join.setIs_filter(is_filter);
        join.setIs_main(is_main);
        join.setValue(value);
        join.setAt_join(at_join);
        join.setAt_edit_profile(at_edit_profile);

        /*JoinOptions*/
        ArrayList<JoinOption> joinOptionsArrayList = new ArrayList<JoinOption>();
        // On malformed JSON, the options parsed before the error are kept and the rest are
        // dropped; if the second entry lacks "id", only the first option survives.
        try {
            JSONObject jObject = new JSONObject(join_options);
            JSONArray aArray = jObject.getJSONArray("options");
            for (int i = 0; i < aArray.length(); i++) {
                JSONObject object = aArray.getJSONObject(i);
                JoinOption joinOption = new JoinOption();
                joinOption.setId(object.getInt("id"));
                joinOption.setValue(object.getString("value"));
                joinOptionsArrayList.add(joinOption);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        join.setJoinOptions(joinOptionsArrayList);
        return join;
    }
}
