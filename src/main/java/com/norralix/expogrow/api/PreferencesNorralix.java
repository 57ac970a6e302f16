/*
 * Stores session and event settings for the app in one private SharedPreferences file. Each public
 * setter goes through the addValue overload that matches its value type, and each getter reads the
 * same file with a default for missing keys. A fresh install therefore sees empty strings, zero,
 * false or an empty list, and black for the colour. The stored values include the login token, the
 * event and user ids, permission flags, the theme colour and logo, the unread counters that
 * getTotalNoRead sums, and the dynamic join fields kept as Gson JSON.
 */
package com.norralix.expogrow.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.google.gson.reflect.TypeToken;
import com.norralix.expogrow.DynamicJoin.Join;
import com.norralix.expogrow.singleton.GsonSingleton;

import java.util.ArrayList;

public class PreferencesNorralix {

    /**
     * Every key lives in this single file, so no two keys may share a name.
     */
    static private String PREF_FILE = "norralix";
    static private String KEY_TOKEN = "token";
    static private String KEY_TOKEN_ACTIVATE = "token_activate";
    static private String KEY_ID_EVENT = "id_event";
    static private String KEY_ID = "id";
    static private String KEY_STATE = "state";
    static private String KEY_FIRST_TIME = "first_time";
    static private String KEY_COLOR = "color";
    static private String KEY_LOGO = "logo";
    static private String KEY_QR = "qr";
    static private String KEY_ATTENDEE_LAST_UPDATE = "attendee_last_update";
    static private String KEY_MAX_SLOTS = "max_slots";
    static private String KEY_PERMS_MESSAGES = "perms_messages";
    static private String KEY_PERMS_MEETINGS = "perms_meetings";
    static private String KEY_PERMS_MEETING_SLOTS = "perms_meeting_slots";
    static private String KEY_PERMS_SOCIAL_NETWORKS = "perms_social_networks";
    static private String KEY_NOTIS_NO_READ = "notis_no_read";
    static private String KEY_BOARDS_NO_READ = "boards_no_read";
    static private String KEY_MEETS_PENDING = "meets_pending";
    static private String KEY_DYNAMIC_FIELDS = "dynamic_fields";
    static private String KEY_MESSAGE = "message";
    static private String KEY_NOTI = "noti";
    static private String KEY_MEET = "meet";

    /**
     * The file is opened with MODE_PRIVATE, so only this app can read it. The framework caches the
     * instance, so repeated calls are cheap.
     */
    private static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /////////////////////////////////////////////////////////////
    // Helpers to get and store SharedPreferences.

    private static void addValue(String key, String val, Context context) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after a set sees the new value.
        getSettings(context).edit().putString(key, val).apply();
    }

    /**
     * Integer values are stored with putInt, and reading such a key with getString throws
     * ClassCastException, so each key must keep a single type.
     */
    private static void addValue(String key, int val, Context context) {
        getSettings(context).edit().putInt(key, val).apply();
    }

    private static void addValue(String key, boolean val, Context context) {
        getSettings(context).edit().putBoolean(key, val).apply();
    }

    public static String getToken(Context context) {
        // Returns an empty string until a token has been stored.
        return getSettings(context).getString(KEY_TOKEN, "");
    }

    public static void setToken(Context context, String token) {
        addValue(KEY_TOKEN, token, context);
    }

    public static void setTokenActivate(Context context, String token) {
        addValue(KEY_TOKEN_ACTIVATE, token, context);
    }

    public static int getIdEvent(Context context) {
        // Returns 0 until an event id is stored.
        return getSettings(context).getInt(KEY_ID_EVENT, 0);
    }

    public static void setIdEvent(int idEvent, Context context) {
        addValue(KEY_ID_EVENT, idEvent, context);
    }

    /**
     * The user id is kept as a string with default "0", although setId takes an int.
     * Messages2Adapter compares message senders against this string.
     */
    public static String getId(Context context) {
        return getSettings(context).getString(KEY_ID, "0");
    }

    public static void setId(int id, Context context) {
        // Converts the id with String.valueOf, so 42 is stored as "42".
        addValue(KEY_ID, String.valueOf(id), context);
    }

    public static int getState(Context context) {
        return getSettings(context).getInt(KEY_STATE, 0);
    }

    public static void setState(int state, Context context) {
        addValue(KEY_STATE, state, context);
    }

    public static int getFirstTime(Context context) {
        return getSettings(context).getInt(KEY_FIRST_TIME, 0);
    }

    public static void setFirstTime(int firstTime, Context context) {
        addValue(KEY_FIRST_TIME, firstTime, context);
    }

    public static int getColor(Context context) {
        // The stored string goes through Color.parseColor, which accepts forms like "#RRGGBB" and
        // throws IllegalArgumentException for anything it cannot parse. Black is the default until
        // a colour is stored.
        return Color.parseColor(getSettings(context).getString(KEY_COLOR, "#000000"));
    }

    /**
     * The raw string is stored, so getColor parses it again on each read.
     */
    public static void setAppColor(String color, Context context) {
        addValue(KEY_COLOR, color, context);
    }

    public static String getAppLogo(Context context) {
        return getSettings(context).getString(KEY_LOGO, "");
    }

    public static void setAppLogo(Context context, String logo) {
        addValue(KEY_LOGO, logo, context);
    }

    public static void setQR(Context context, String qr) {
        addValue(KEY_QR, qr, context);
    }

    public static String getAttendeeLastUpdate(Context context) {
        return getSettings(context).getString(KEY_ATTENDEE_LAST_UPDATE, "");
    }

    public static void setAttendeeLastUpdate(Context context, String date) {
        addValue(KEY_ATTENDEE_LAST_UPDATE, date, context);
    }

    public static int getMaxSlots(Context context) {
        return getSettings(context).getInt(KEY_MAX_SLOTS, 0);
    }

    public static void setMaxSlots(int maxSlots, Context context) {
        addValue(KEY_MAX_SLOTS, maxSlots, context);
    }

    public static boolean getPermsMessages(Context context) {
        return getSettings(context).getBoolean(KEY_PERMS_MESSAGES, false);
    }

    public static void setPermsMessages(boolean val, Context context) {
        addValue(KEY_PERMS_MESSAGES, val, context);
    }

    public static boolean getPermsMeetings(Context context) {
        return getSettings(context).getBoolean(KEY_PERMS_MEETINGS, false);
    }

    public static void setPermsMeetings(boolean val, Context context) {
        addValue(KEY_PERMS_MEETINGS, val, context);
    }

    public static boolean getPermsMeetingSlots(Context context) {
        return getSettings(context).getBoolean(KEY_PERMS_MEETING_SLOTS, false);
    }

    public static void setPermsMeetingSlots(boolean val, Context context) {
        addValue(KEY_PERMS_MEETING_SLOTS, val, context);
    }

    public static boolean getPermsSocialNetworks(Context context) {
        return getSettings(context).getBoolean(KEY_PERMS_SOCIAL_NETWORKS, false);
    }

    public static void setPermsSocialNetworks(boolean val, Context context) {
        addValue(KEY_PERMS_SOCIAL_NETWORKS, val, context);
    }

    /**
     * Adds the three stored counters, each 0 when unset, so 2 unread notifications, 3 unread
     * boards and 1 pending meeting give 6.
     */
    public static int getTotalNoRead(Context context) {
        SharedPreferences settings = getSettings(context);
        return settings.getInt(KEY_NOTIS_NO_READ, 0) + settings.getInt(KEY_BOARDS_NO_READ, 0) + settings.getInt(KEY_MEETS_PENDING, 0);
    }

    public static void setNotisNoRead(Context context, int total) {
        addValue(KEY_NOTIS_NO_READ, total, context);
    }

    public static void setBoardsNoRead(Context context, int total) {
        addValue(KEY_BOARDS_NO_READ, total, context);
    }

    public static void setMeetsPending(Context context, int total) {
        addValue(KEY_MEETS_PENDING, total, context);
    }

    public static ArrayList<Join> getDynamicFields(Context context) {
        // Gson needs the TypeToken to rebuild a list of Join objects rather than raw maps. The
        // default "[]" yields an empty list when nothing has been stored.
        return GsonSingleton.getInstance().fromJson(getSettings(context).getString(KEY_DYNAMIC_FIELDS, "[]"),
                new TypeToken<ArrayList<Join>>(){}.getType());
    }

    public static void setDynamicFields(ArrayList<Join> fields, Context context) {
        // The whole list is serialised to one JSON string, so each call replaces the previously
        // stored list.
        addValue(KEY_DYNAMIC_FIELDS, GsonSingleton.getInstance().toJson(fields), context);
    }

    public static void setMessage(String message, Context context) {
        addValue(KEY_MESSAGE, message, context);
    }

    public static void setNoti(String noti, Context context) {
        addValue(KEY_NOTI, noti, context);
    }

    public static void setMeet(String meet, Context context) {
        addValue(KEY_MEET, meet, context);
    }
}
