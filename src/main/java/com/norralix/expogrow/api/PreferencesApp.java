/*
 * Keeps one boolean per app section in the private SharedPreferences file "menuOpen", and each
 * missing key reads as false. It also provides a helper that opens a web page in a Custom Tab.
 * Every setter goes through addValue, and resetOpen clears all eight flags by calling each setter
 * with false. No state is held in fields; every call looks up the preferences through getSettings.
 */
package com.norralix.expogrow.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

public class PreferencesApp {

    /**
     * This is the preferences file name; renaming it leaves flags stored under the old name
     * unread.
     */
    static private String PREF_FILE_OPEN = "menuOpen";
    static private String KEY_AGENDA = "agenda";
    static private String KEY_DOCS = "docs";
    static private String KEY_SURVEYS = "surveys";
    static private String KEY_ESURVEYS = "esurveys";
    static private String KEY_MEETINGS = "meet";
    static private String KEY_MEETING_SLOTS = "meet_slots";
    static private String KEY_NOTIS = "notis";
    static private String KEY_TICKETS = "tickets";

    private static SharedPreferences getSettings(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(PREF_FILE_OPEN, Context.MODE_PRIVATE);

    }

    /////////////////////////////////////////////////////////////
    // Helpers to get and store SharedPreferences.

    private static void addValue(String key, boolean val, Context context){
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, val);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a set already sees the new value.
        editor.apply();
    }

    /**
     * This must call every set*Open method; a section key left out here would keep its value
     * through a reset.
     */
    public static void resetOpen(Context context){
        setAgendaOpen(context, false);
        setDocsOpen(context, false);
        setSurveysOpen(context, false);
        setESurveysOpen(context, false);
        setMeetsOpen(context, false);
        setMeetSlotsOpen(context, false);
        setNotisOpen(context, false);
        setTicketsOpen(context, false);
    }

    public static boolean getAgendaOpen(Context context) {
        // The default false means every section reads as closed until its setter has run.
        return getSettings(context).getBoolean(KEY_AGENDA, false);
    }

    public static void setAgendaOpen(Context context, boolean val) {
        addValue(KEY_AGENDA, val, context);
    }

    public static boolean getDocsOpen(Context context) {
        return getSettings(context).getBoolean(KEY_DOCS, false);
    }

    public static void setDocsOpen(Context context, boolean val) {
        addValue(KEY_DOCS, val, context);
    }

    public static boolean getSurveysOpen(Context context) {
        return getSettings(context).getBoolean(KEY_SURVEYS, false);
    }

    public static void setSurveysOpen(Context context, boolean val) {
        addValue(KEY_SURVEYS, val, context);
    }

    public static boolean getESurveysOpen(Context context) {
        return getSettings(context).getBoolean(KEY_ESURVEYS, false);
    }

    public static void setESurveysOpen(Context context, boolean val) {
        addValue(KEY_ESURVEYS, val, context);
    }

    public static boolean getMeetsOpen(Context context) {
        return getSettings(context).getBoolean(KEY_MEETINGS, false);
    }

    public static void setMeetsOpen(Context context, boolean val) {
        addValue(KEY_MEETINGS, val, context);
    }

    public static boolean getMeetSlotsOpen(Context context) {
        return getSettings(context).getBoolean(KEY_MEETING_SLOTS, false);
    }

    public static void setMeetSlotsOpen(Context context, boolean val) {
        addValue(KEY_MEETING_SLOTS, val, context);
    }

    public static boolean getNotisOpen(Context context) {
        return getSettings(context).getBoolean(KEY_NOTIS, false);
    }

    public static void setNotisOpen(Context context, boolean val) {
        addValue(KEY_NOTIS, val, context);
    }

    public static boolean getTicketsOpen(Context context) {
        return getSettings(context).getBoolean(KEY_TICKETS, false);
    }

    public static void setTicketsOpen(Context context, boolean val) {
        addValue(KEY_TICKETS, val, context);
    }

    public static void openUrl(String url, Context context){
        // An empty url is ignored, and a null url throws from equals, so callers must pass a
        // non-null string.
        if (url.equals(""))
            return;

        // Create a Custom Tabs intent with color scheme
        CustomTabsIntent.Builder tabsBuilder = new CustomTabsIntent.Builder();
        // The toolbar takes the colour int returned by PreferencesNorralix.getColor.
        tabsBuilder.setToolbarColor(PreferencesNorralix.getColor(context));

        CustomTabsIntent customTabsIntent = tabsBuilder.build();
        // Uri.parse does no validation, so a malformed url is handed to the browser unchanged.
        customTabsIntent.launchUrl(context, Uri.parse(url));
    }
}
