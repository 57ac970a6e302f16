/*
 * Maps rows of the SQLite "menu" table to Menu objects and back, following the GenericDAO
 * contract. Each of the three select methods runs a raw query, walks the cursor from its first
 * row, converts each row with parseMenu and closes the cursor before returning the list. insert
 * copies every Menu field into a ContentValues keyed by column name, and delete empties the table.
 * Each call opens its database from the EventDatabase passed in, so no state is kept between
 * calls.
 */
package com.norralix.expogrow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.expogrow.model.Menu;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class MenuDAOImplem implements GenericDAO<Menu> {
    @Override
    public ArrayList<Menu> select(EventDatabase database) {
        final SQLiteDatabase db = database.getReadableDatabase();

        String sql = "SELECT * FROM menu";

        ArrayList<Menu> list = new ArrayList<Menu>();

        Cursor cursor = db.rawQuery(sql, null);
        // moveToFirst returns false when there are no rows, so the do-while runs only for a
        // non-empty result and the method returns an empty list rather than null.
        if(cursor.moveToFirst()) {
            do{
                list.add(parseMenu(cursor));
            }while(cursor.moveToNext());
        }
        // The list holds Menu objects built from the cursor's ints and strings, so it stays usable
        // after the cursor is released here.
        cursor.close();

        return list;
    }

    public ArrayList<Menu> selectSocial(EventDatabase database) {
        final SQLiteDatabase db = database.getReadableDatabase();

        // social is compared as an integer flag, so only rows storing exactly 1 match; a row
        // holding 2 would be left out.
        String sql = "SELECT * FROM menu where social = 1";

        ArrayList<Menu> list = new ArrayList<Menu>();

        Cursor cursor = db.rawQuery(sql, null);
        if(cursor.moveToFirst()) {
            do{
                list.add(parseMenu(cursor));
            }while(cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    public ArrayList<Menu> selectAtHome(EventDatabase database) {
        final SQLiteDatabase db = database.getReadableDatabase();

        // Same rule as selectSocial, applied to the athome column.
        String sql = "SELECT * FROM menu where athome = 1";

        ArrayList<Menu> list = new ArrayList<Menu>();

        Cursor cursor = db.rawQuery(sql, null);
        if(cursor.moveToFirst()) {
            do{
                list.add(parseMenu(cursor));
            }while(cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    @Override
    public boolean insert(Menu menu, EventDatabase database) {
        if (database.getWritableDatabase() == null) {
            return false;
        }else {
            SQLiteDatabase db = database.getWritableDatabase();
            // Each key must match a column name that parseMenu reads back, so renaming a column
            // means changing both methods.
            ContentValues values = new ContentValues();
            values.put("id",menu.getId());
            values.put("id_nav",menu.getId_nav());
            values.put("title",menu.getTitle());
            values.put("icon",menu.getIcon());
            values.put("type",menu.getType());
            values.put("content",menu.getContent());
            values.put("id_page",menu.getId_page());
            values.put("admin",menu.getAdmin());
            values.put("social",menu.getSocial());
            values.put("location",menu.getLocation());
            values.put("athome",menu.getAtHome());
            values.put("pro",menu.getPro());

            // SQLiteDatabase.insert returns -1 on failure, but that result is ignored, so true
            // only means a writable database was obtained.
            db.insert("menu", null, values);

            return true;
        }
    }

    @Override
    public boolean delete(EventDatabase database) {
        if (database.getWritableDatabase() == null) {
            return false;
        }else {
            SQLiteDatabase db = database.getWritableDatabase();
            // Having no WHERE clause removes every row but keeps the table, so insert can refill
            // it afterwards.
            String sql = "DELETE FROM menu";
            db.execSQL(sql);
            return true;
        }
    }

    /**
     * Columns are found by name for every row, so their order in the result does not matter, but
     * each named column must be present.
     */
    private Menu parseMenu(Cursor cursor){
        Menu menu = new Menu();

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        int id_nav = cursor.getInt(cursor.getColumnIndex("id_nav"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        int icon = cursor.getInt(cursor.getColumnIndex("icon"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        int id_page = cursor.getInt(cursor.getColumnIndex("id_page"));
        int admin = cursor.getInt(cursor.getColumnIndex("admin"));
        int social = cursor.getInt(cursor.getColumnIndex("social"));
        int location = cursor.getInt(cursor.getColumnIndex("location"));
        int athome = cursor.getInt(cursor.getColumnIndex("athome"));
        int pro = cursor.getInt(cursor.getColumnIndex("pro"));

        menu.setId(id);
        menu.setId_nav(id_nav);
        menu.setTitle(title);
        menu.setIcon(icon);
        menu.setType(type);
        menu.setContent(content);
        menu.setId_page(id_page);
        menu.setAdmin(admin);
        menu.setSocial(social);
        menu.setLocation(location);
        menu.setAtHome(athome);
        menu.setPro(pro);

        return menu;
    }
}
