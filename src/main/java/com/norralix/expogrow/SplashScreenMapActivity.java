/*
 * Downloads the current event's data from the server into the local database, preferences and a
 * shared in-memory list, then opens MapNorralixActivity. The steps run in a fixed chain, each
 * started from the previous one's success handler: menu, dynamic join fields, attendees, roles,
 * subroles, blank pages, sponsor categories and meeting slots. Attendee, role and sponsor-category
 * rows are stored on background threads while the next request is already going out. Each request
 * built here posts to API_URL with an action name, the event id and the stored token. Every error
 * handler shown leads to tryAgaing, whose retry restarts the chain at getMenu.
 */
package com.norralix.expogrow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.norralix.expogrow.DynamicJoin.Join;
import com.norralix.expogrow.DynamicJoin.JoinDAOImplem;
import com.norralix.expogrow.DynamicJoin.JoinOption;
import com.norralix.expogrow.api.AttendeeAPI;
import com.norralix.expogrow.api.IResult;
import com.norralix.expogrow.api.ParseLocalTime;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.api.RolesAPI;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.BlankPageDAOImplem;
import com.norralix.expogrow.dao.CatSponsorDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.MenuDAOImplem;
import com.norralix.expogrow.dao.RolesDAOImplem;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.BlankPage;
import com.norralix.expogrow.model.CatSponsor;
import com.norralix.expogrow.model.Menu;
import com.norralix.expogrow.model.Roles;
import com.norralix.expogrow.model.Subrole;
import com.norralix.expogrow.notifications.GcmIntentService;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps only DAOs, API wrappers and the callback. All downloaded results end up in EventDatabase,
 * PreferencesNorralix or the static subrole list of SplashScreenActivity.
 */
public class SplashScreenMapActivity extends AppCompatActivity {

    /**
     * DAO fields are filled in onCreate from DAOFactory. Every delete and insert below passes
     * eventDatabase in explicitly.
     */
    private AttendeeDAOImplem attendeeDAOImplem;
    private RolesDAOImplem rolesDAOImplem;

    private MenuDAOImplem menuDAOImplem;

    private JoinDAOImplem joinDAOImplem;

    /**
     * Both wrappers were given mResultCallback in onCreate, and their steps of the chain continue
     * in its notifySuccess switch.
     */
    private AttendeeAPI attendeeAPI;
    private RolesAPI rolesAPI;

    /**
     * Obtained from EventDatabase.getInstance in onCreate and shared by every DAO call in this
     * class.
     */
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;

    private String TAG = SplashScreenActivity.class.getSimpleName();
    /**
     * Request code handed to getErrorDialog when Play Services need the user to act.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Created once in onCreate, registered in onResume and unregistered in onPause, so the same
     * instance is never registered twice in a row.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    private BlankPageDAOImplem blankPageDAOImplem;
    private CatSponsorDAOImplem catSponsorDAOImplem;


    /**
     * Single endpoint for every StringRequest in this class; the action parameter chooses the
     * operation, e.g. menu_get_event or meeting_slots_get_all.
     */
    private String API_URL = "https://eventsapp.example/api/index.php";

    /**
     * Stays null until initVolleyCallback runs; RolesAPI and AttendeeAPI receive whatever
     * reference it holds when they are constructed.
     */
    private IResult mResultCallback = null;
    /**
     * Creates the DAOs and the callback, registers for push messages when possible, and starts the
     * download chain with getMenu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen_map);

        // The database instance must exist before any handler runs, since every delete and insert
        // in the chain uses it.
        eventDatabase = EventDatabase.getInstance(this);

        // The factory only builds DAO objects; no table is touched until the download handlers
        // run.
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        rolesDAOImplem = daoFactory.createRolesDAO();
        catSponsorDAOImplem = daoFactory.createCatSponsorsDAOImplem();
        blankPageDAOImplem = daoFactory.createBlankPageDAOImplem();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        joinDAOImplem = daoFactory.createJoinDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();


        // Must come before the two API constructors. They receive the current value of
        // mResultCallback, and Java passes that reference by value, so building them first would
        // leave them holding null.
        initVolleyCallback();
        rolesAPI = new RolesAPI(mResultCallback,this);
        attendeeAPI = new AttendeeAPI(mResultCallback,this);

        // Built here so that onResume and onPause can register and unregister one and the same
        // instance.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

            }
        };

        // Push registration runs only when checkPlayServices returns true, but getMenu below is
        // called either way, so the data download does not depend on Play Services.
        if (checkPlayServices())
        {
            registerGCM();
        }

        // Starts the chain; from here each step's success handler triggers the next one.
        getMenu();
    }

    /**
     * Continues the chain after the AttendeeAPI and RolesAPI requests by switching on requestType.
     * The three handled types follow one another: attendee_get_event issues the roles request,
     * meetmap_get_roles issues the subroles request, and meetmap_get_subroles calls getBlankPages.
     */
    void initVolleyCallback(){
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(final String requestType, final String response) throws JSONException {
                switch (requestType){
                    // Attendees are parsed on a plain thread and getRoles is issued at once
                    // without waiting for it, so attendee rows may still be inserting while later
                    // steps run. A JSONException in that thread is only printed and does not stop
                    // the chain.
                    case "attendee_get_event":

                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    parseJSONgetAllAttendees(response);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                        rolesAPI.getRoles();

                        break;

                    case "meetmap_get_roles":
                        // Old roles are deleted on this thread before AddRoleTask inserts the new
                        // ones, so the table is emptied even if the new response fails to parse.
                        rolesDAOImplem.delete(eventDatabase);
                        // AddRoleTask has no onPostExecute, so getSubRoles is requested straight
                        // away, while roles are still being inserted.
                        new AddRoleTask().execute(response);

                        rolesAPI.getSubRoles();

                        break;

                    case "meetmap_get_subroles":
                        // Parsed synchronously and only into memory. A JSONException here
                        // propagates out of notifySuccess, which declares it, so getBlankPages is
                        // not reached.
                        parseJsonGetSubRoles(response);

                        getBlankPages();

                        break;


                    // An unexpected request type only shows a short toast with its name; nothing
                    // here requests a further step, so the chain ends.
                    default:
                        Toast.makeText(getApplicationContext(), "error callback" + requestType, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            @Override
            public void notifyError(String requestType,VolleyError error) {
                Log.d(TAG, "Volley JSON post : That didn't work!");
                Log.d("uuuuuuuuuuuuuuu error",""+error);

                tryAgaing();
            }
        };
    }

    /**
     * Asks the user what to do after a failed request. Retry always calls getMenu, so the whole
     * chain, including the menu and join table deletes, runs again from the start rather than from
     * the failed step. The dialog is not cancelable, so one of its two buttons must be chosen.
     */
    public void tryAgaing(){

        // No dialog is built once the activity is finishing, for example after checkPlayServices
        // has called finish().
        if (this.isFinishing()){ return; }

        // With no stored token the negative button closes the splash screen. With a token it opens
        // MapNorralixActivity using whatever data is already stored.
        if(PreferencesNorralix.getToken(this).equals("")){
            DialogInterface.OnClickListener dialogClickListener= new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            getMenu();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            finish();
                            break;
                    }
                }
            };
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setCancelable(false);
            // The title, message and retry label are the same in both branches; only the negative
            // label differs, try_again_no1 here and try_again_no2 in the token branch.
            builder.setTitle(getResources().getString(R.string.try_again_title))
                    .setMessage(getResources().getString(R.string.try_again_message))
                    .setPositiveButton(getResources().getString(R.string.try_again_yes),dialogClickListener)
                    .setNegativeButton(getResources().getString(R.string.try_again_no1),dialogClickListener).show();

        }else{
            DialogInterface.OnClickListener dialogClickListener= new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which){
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            getMenu();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:

                            // finish() is not called here, so this activity stays on the back
                            // stack beneath the map.
                            Intent mapNorralixActivity = new Intent(SplashScreenMapActivity.this, MapNorralixActivity.class);
                            startActivity(mapNorralixActivity);

                            break;
                    }
                }
            };
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.try_again_title))
                    .setMessage(getResources().getString(R.string.try_again_message))
                    .setPositiveButton(getResources().getString(R.string.try_again_yes),dialogClickListener)
                    .setNegativeButton(getResources().getString(R.string.try_again_no2),dialogClickListener).show();
        }

    }

    /**
     * Fetches the menu for the current event and language, replaces the stored menu and the four
     * permission flags, then calls getDynamicJoin whether or not parsing succeeded.
     */
    public void getMenu(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // All four flags are reset before parsing, so after a successful parse
                            // only contents present in the new menu (messages, meetings,
                            // meetings_slots, network) leave a flag set to true.
                            PreferencesNorralix.setPermsMessages(false,getApplicationContext());
                            PreferencesNorralix.setPermsMeetings(false,getApplicationContext());
                            PreferencesNorralix.setPermsMeetingSlots(false,getApplicationContext());
                            PreferencesNorralix.setPermsSocialNetworks(false,getApplicationContext());

                            // Deleting first means the table holds only the new response. If
                            // parsing then throws, it keeps just the items inserted before the
                            // failure.
                            menuDAOImplem.delete(eventDatabase);

                            parseJSONGetMenu(response);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Placed outside the try, so the chain moves on to the join fields even
                        // after a JSONException.
                        getDynamicJoin();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                       // On a network error getDynamicJoin is not called; the chain resumes only
                       // through a retry from the dialog.
                       tryAgaing();

                    }
                }
        ) {
            // Sent as POST form fields. action selects the server operation, event and token come
            // from stored preferences, and lang is the device language code, such as es or en.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters  = new HashMap<>();
                parameters.put("action", "menu_get_event");
                parameters.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                parameters.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                parameters.put("lang", Locale.getDefault().getLanguage());
                return parameters;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Inserts one Menu per result. An error value other than 0 skips all inserts, which leaves the
     * table empty after getMenu's delete. A missing key makes getString or getInt throw
     * JSONException, which aborts the remaining items.
     */
    private void parseJSONGetMenu(String response) throws JSONException {

        JSONObject jsonBody = new JSONObject(response);

        // error and error_name are both read before the check, so a response lacking either of
        // them throws, even one that reports a failure.
        int error = jsonBody.getInt("error");
        String message = jsonBody.getString("error_name");

        if(error == 0){

            JSONArray jsonResults = jsonBody.getJSONArray("results");

            // Ids are positions counted from 1, not server ids: a three-item response gets ids 1,
            // 2 and 3 in response order.
            int indexRequest = 0;

            for(int i=0; i<jsonResults.length(); i++) {
                indexRequest ++;
                JSONObject jsonMenu = jsonResults.getJSONObject(i);

                Menu menu = new Menu();

                /* JSON */
                String title = jsonMenu.getString("title");
                String icon = jsonMenu.getString("icon");
                int type = jsonMenu.getInt("type");
                String content = jsonMenu.getString("content");
                int id_page = jsonMenu.getInt("page");

                int admin = jsonMenu.getInt("admin");
                int social = jsonMenu.getInt("social");
                int location = jsonMenu.getInt("location");
                int at_home = jsonMenu.getInt("at_home");
                int pro = jsonMenu.getInt("pro");


                menu.setId(indexRequest);
                menu.setTitle(title);
                menu.setType(type);
                menu.setContent(content);
                menu.setId_page(id_page);
                menu.setAdmin(admin);
                menu.setSocial(social);
                menu.setLocation(location);
                menu.setAtHome(at_home);
                menu.setPro(pro);

                // The id is set first so that unknown contents can fall back to it. A fourth item
                // with content custom gets nav id 4, while content agenda gets R.id.nav_agenda.
                menu.setId_nav(menuGetIdNav(content,menu.getId()));

                // Icon names that menuGetIcon does not know yield 0 instead of a drawable.
                menu.setIcon(menuGetIcon(icon));

                // Only these four contents set permissions, and matching is exact, so meetings
                // does not also set the meeting slots flag.
                if(content.equals("messages")){
                    PreferencesNorralix.setPermsMessages(true,getApplicationContext());
                }

                if(content.equals("meetings")){
                    PreferencesNorralix.setPermsMeetings(true,getApplicationContext());
                }

                if(content.equals("meetings_slots")){
                    PreferencesNorralix.setPermsMeetingSlots(true,getApplicationContext());
                }

                if(content.equals("network")){
                    PreferencesNorralix.setPermsSocialNetworks(true,getApplicationContext());
                }


                // Items are inserted one at a time, so earlier items stay stored if a later one
                // fails to parse.
                menuDAOImplem.insert(menu,eventDatabase);

            }

        }


    }

    /**
     * Maps a server icon name to a drawable by exact, case-sensitive match. Any other name, e.g.
     * Map or an empty string, returns 0, which Android treats as no resource.
     */
    public int menuGetIcon(String icon){
        int icon_int = 0;
        switch (icon) {
            case "bubble":
                icon_int = R.drawable.ic_menu_bottom_explore;
                break;
            case "account_circle":
                icon_int = R.drawable.ic_menu_scanner;
                break;
                case "info":
                    icon_int = R.drawable.ic_menu_info;
                    break;
                case "today":
                    icon_int = R.drawable.ic_menu_agenda;
                    break;
                    case "voice":
                        icon_int = R.drawable.ic_menu_speakers;
                        break;
                        case "flag":
                            icon_int = R.drawable.ic_menu_sponsors;
                            break;
                case "map":
                    icon_int = R.drawable.ic_menu_exhibitors_map;
                    break;
                case "store":
                    icon_int = R.drawable.ic_menu_exhibitors_list;
                    break;
                case "folder_user":
                    icon_int = R.drawable.ic_menu_my_documents;
                    break;
                case "message":
                    icon_int = R.drawable.ic_messages;
                    break;
                    case "board":
                        icon_int = R.drawable.ic_menu_boards;
                        break;
                    case "person":
                        icon_int = R.drawable.ic_menu_bottom_profile;
                        break;
                    case "note":
                        icon_int = R.drawable.ic_menu_bottom_notes;
                        break;
                        case "star":
                            icon_int = R.drawable.ic_menu_bottom_favorites;
                            break;
                            case "image":
                                icon_int = R.drawable.ic_menu_gallery;
                                break;
                                case "file":
                                    icon_int = R.drawable.ic_menu_documents;
                                    break;
                                    case "access_control":
                                        icon_int = R.drawable.ic_menu_access_control;
                                        break;
                                        case "folder":
                                            icon_int = R.drawable.ic_folder;
                                            break;
                                            case "form":
                                                icon_int = R.drawable.ic_form;
                                                break;
                                                case "poll":
                                                    icon_int = R.drawable.ic_menu_polls;
                                                    break;
                                                    case "qa":
                                                        icon_int = R.drawable.ic_menu_qa;
                                                        break;
                                                        case "email":
                                                            icon_int = R.drawable.ic_menu_contact;
                                                            break;
                                                            case "public":
                                                                icon_int = R.drawable.ic_menu_networks;
                                                                break;
                                                            case "notification":
                                                                icon_int = R.drawable.ic_menu_notifications;
                                                                break;
                                                            case "group":
                                                                icon_int = R.drawable.ic_menu_delegates;
                                                                break;
                                                            case "favorite":
                                                                icon_int = R.drawable.ic_favorite;
                                                                break;
                                                            case "feedback":
                                                                icon_int = R.drawable.ic_incidence;
                                                                break;
                                                            case "location":
                                                                icon_int = R.drawable.ic_menu_location;
                                                                break;
                                                            case "cart":
                                                                icon_int = R.drawable.ic_cart;
                                                                break;
                                                            case "timeline":
                                                                icon_int = R.drawable.ic_timeline;
                                                                break;
                                                            case "circle":
                                                                icon_int = R.drawable.ic_circle;
                                                                break;
                                                            case "tv":
                                                                icon_int = R.drawable.ic_live_tv;
                                                                break;
                                                            case "home":
                                                                icon_int = R.drawable.ic_menu_house;
                                                                break;
                                                            case "help":
                                                                icon_int = R.drawable.ic_menu_help;
                                                                break;
                                                            case "apps":
                                                                icon_int = R.drawable.ic_menu_home;
                                                                break;
                                                            case "meeting":
                                                                icon_int = R.drawable.ic_menu_meetings;
                                                                break;
                                                            case "business":
                                                                icon_int = R.drawable.ic_menu_companies;
                                                                break;
                                                            case "badge":
                                                                icon_int = R.drawable.ic_menu_my_badge;
                                                                break;
                                                            case "sched":
                                                                icon_int = R.drawable.ic_menu_schedule;
                                                                break;
                                                            case "linkedin":
                                                                icon_int = R.drawable.ic_menu_linkedin;
                                                                break;
                                                            case "twitter":
                                                                icon_int = R.drawable.ic_menu_twitter;
                                                                break;
                                                            case "facebook":
                                                                icon_int = R.drawable.ic_menu_facebook;
                                                                break;
                                                            case "instagram":
                                                                icon_int = R.drawable.ic_menu_instagram;
                                                                break;
                                                            case "youtube":
                                                                icon_int = R.drawable.ic_menu_youtube;
                                                                break;
                                                            case "googleplus":
                                                                icon_int = R.drawable.ic_menu_google_plus;
                                                                break;
                                                            case "periscope":
                                                                icon_int = R.drawable.ic_menu_periscope;
                                                                break;
        }
        return icon_int;
    }

    /**
     * Maps a menu content key to a navigation item id. These keys form a different vocabulary from
     * the icon names in menuGetIcon, e.g. agenda here against today there.
     */
    public int menuGetIdNav(String content,int id){
        // Unknown content keeps the given id
        int result = id;
        switch (content) {
            case "explore":
                result = R.id.nav_explorar;
                break;
            case "network":
                result = R.id.nav_network;
                break;
            case "info":
                result = R.id.nav_info;
                break;
            case "agenda":
                result = R.id.nav_agenda;
                break;
            case "speakers":
                result = R.id.nav_speakers;
                break;
            case "sponsors":
                result = R.id.nav_sponsors;
                break;
            case "exhibitors":
                result = R.id.nav_exhibition_list;
                break;
            case "map_exhibitors":
                result = R.id.nav_exhibition_map;
                break;
            case "channels":
                result = R.id.nav_board;
                break;
            case "gallery":
                result = R.id.nav_gallery;
                break;
            case "documents":
                result = R.id.nav_doc;
                break;
            case "my_documents":
                result = R.id.nav_my_doc;
                break;
            case "surveys":
                result = R.id.nav_surveys;
                break;
            case "contact":
                result = R.id.nav_contact;
                break;
            case "notifications":
                result = R.id.nav_notifications;
                break;
            case "home":
                result = R.id.nav_home;
                break;
            case "delegates":
                result = R.id.nav_delegates;
                break;
            case "companies":
                result = R.id.nav_companies;
                break;
            case "badge":
                result = R.id.nav_my_badge;
                break;
            case "leads":
                result = R.id.nav_leads;
                break;
            case "leads_nm":
                result = R.id.nav_leads_nm;
                break;
            case "polls":
                result = R.id.nav_polls;
                break;
            case "qa":
                result = R.id.nav_qa;
                break;
            case "meetings":
                result = R.id.nav_meetings;
                break;
            case "meetings_slots":
                result = R.id.nav_meetings_slots;
                break;
            case "access_control":
                result = R.id.nav_access_control;
                break;
            case "esurveys":
                result = R.id.nav_esurveys;
                break;
            case "tickets":
                result = R.id.nav_tickets;
                break;
            case "messages":
                result = R.id.nav_messages;
                break;
            case "edit_profile":
                result = R.id.nav_profile;
                break;
            case "notes":
                result = R.id.nav_notes;
                break;
            case "favorites":
                result = R.id.nav_favorites;
                break;
        }
        return result;
    }

    /**
     * Fetches the event's dynamic join fields and hands the response to the dynamicJoin task, so
     * attendees are requested only after that task has finished.
     */
    public void getDynamicJoin(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Parsing and inserting happen off the main thread in doInBackground;
                        // onPostExecute then continues the chain on the main thread.
                        new dynamicJoin().execute(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        tryAgaing();

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters  = new HashMap<>();
                parameters.put("action", "field_get_event");
                parameters.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                parameters.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                parameters.put("lang", Locale.getDefault().getLanguage());
                return parameters;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Rebuilds the join table and then asks AttendeeAPI for attendees, so attendee parsing never
     * starts before the join fields have been stored.
     */
    private class dynamicJoin extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            try {
                // Deleted before parsing, so a JSONException leaves the table empty or partly
                // filled, while the chain still continues in onPostExecute.
                joinDAOImplem.delete(eventDatabase);

                parseJSONGetDynamicJoin(params[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Runs whether or not parsing succeeded. The next step is then driven by
            // mResultCallback, which AttendeeAPI received in onCreate.
            attendeeAPI.getAttendees();

        }
    }

    /**
     * Builds a Join model for each field, including its options, inserts each one into the join
     * table, and stores the complete list in preferences.
     */
    private void parseJSONGetDynamicJoin(String response) throws JSONException {

        JSONObject jsonBody = new JSONObject(response);

        // The list is saved only after the loop ends. If a field fails to parse, preferences keep
        // their previous fields while the table keeps the rows inserted so far.
        ArrayList<Join> listJoin = new ArrayList<>();

        int error = jsonBody.getInt("error");
        String message = jsonBody.getString("error_name");

        if(error == 0){

            JSONArray jsonResults = jsonBody.getJSONArray("results");

            for(int i=0; i<jsonResults.length(); i++) {
                JSONObject jsonJoin = jsonResults.getJSONObject(i);

                Join joinModel = new Join();

                int id = jsonJoin.getInt("id");
                String title = jsonJoin.getString("title");
                int type = jsonJoin.getInt("type");
                String ref = jsonJoin.getString("ref");
                String placeholder = jsonJoin.getString("placeholder");
                int required = jsonJoin.getInt("required");
                int is_filter = jsonJoin.getInt("is_filter");
                int is_main = jsonJoin.getInt("is_main");

                String value = jsonJoin.getString("value");
                int at_join = jsonJoin.getInt("at_join");
                int at_edit_profile = jsonJoin.getInt("at_edit_profile");

                joinModel.setId(id);
                joinModel.setTitle(title);
                joinModel.setType(type);
                joinModel.setRef(ref);
                joinModel.setPlaceholder(placeholder);
                joinModel.setRequired(required);
                joinModel.setIs_filter(is_filter);
                joinModel.setIs_main(is_main);
                joinModel.setValue(value);
                joinModel.setAt_join(at_join);
                joinModel.setAt_edit_profile(at_edit_profile);

                ArrayList<JoinOption> listJoinOptions = new ArrayList<>();

                // Every field must carry an options array, even an empty one; an empty array gives
                // a Join with an empty option list.
                JSONArray jsonJoinOptions = jsonJoin.getJSONArray("options");

                for(int a=0; a<jsonJoinOptions .length(); a++){
                    JSONObject jsonOption = jsonJoinOptions.getJSONObject(a);

                    JoinOption joinOption = new JoinOption();

                    int id_option = jsonOption.getInt("id");
                    String value_option = jsonOption.getString("value");

                    joinOption.setId(id_option);
                    joinOption.setValue(value_option);

                    listJoinOptions.add(joinOption);

                }

                joinModel.setJoinOptions(listJoinOptions);

                listJoin.add(joinModel);

                joinDAOImplem.insert(joinModel,eventDatabase);
            }

            // Reached only when error is 0. Otherwise preferences keep the previous list, although
            // dynamicJoin has already emptied the table.
            PreferencesNorralix.setDynamicFields(listJoin,getApplicationContext());

        }

    }

    /**
     * Fetches the event's blank pages. It is called from the subroles handler, and its task then
     * moves on to getCatSponsors.
     */
    private void getBlankPages() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new blankPages().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        tryAgaing();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters  = new HashMap<>();
                parameters.put("action", "meetmap_get_bp");
                parameters.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                parameters.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                parameters.put("lang", Locale.getDefault().getLanguage());
                return parameters;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Replaces the blank page table off the main thread, then moves on to sponsor categories
     * whether or not parsing succeeded.
     */
    private class blankPages extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            try {

                blankPageDAOImplem.delete(eventDatabase);
                parseJSONgetBlankPages(params[0]);
            } catch (JSONException e) {

                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            getCatSponsors();
        }
    }

    /**
     * Inserts one BlankPage per result and translates its icon name into a drawable.
     */
    private void parseJSONgetBlankPages(String response) throws JSONException {

        JSONObject jsonBody = new JSONObject(response);

        int error = jsonBody.getInt("error");
        String message = jsonBody.getString("error_name");

        if(error == 0){

            JSONArray jsonResults = jsonBody.getJSONArray("results");
            // The loop is bounded by total, not by the array length, so total must not exceed the
            // number of results. With total 3 and two results, getJSONObject(2) throws
            // JSONException after two pages have been inserted.
            int total = jsonBody.getInt("total");
            for(int i=0; i<total; i++) {

                BlankPage blankPage = new BlankPage();

                JSONObject jsonBlankPage = jsonResults.getJSONObject(i);

                int id = jsonBlankPage.getInt("id");

                String content = jsonBlankPage.getString("content");
                int type = jsonBlankPage.getInt("type");
                int to = jsonBlankPage.getInt("to");
                String title = jsonBlankPage.getString("title");

                String icon = jsonBlankPage.getString("icon");
                int icon_int = 0;
                // Unlike menuGetIcon, this switch has a fallback: place and public get their own
                // drawables, and any other name, e.g. info or an empty string, gets ic_menu_info.
                switch (icon) {
                    case "place":
                        icon_int = R.drawable.ic_menu_location;
                        break;
                    case "public":
                        icon_int = R.drawable.ic_menu_networks;
                        break;
                    default:
                        icon_int = R.drawable.ic_menu_info;
                        break;
                }

                blankPage.setId(id);
                blankPage.setContent(content);
                blankPage.setType(type);
                blankPage.setIcon(icon_int);
                blankPage.setTitle(title);
                blankPage.setTo(to);

                blankPageDAOImplem.insert(blankPage,eventDatabase);


            }
        }

    }

    /**
     * Parses the attendee list and inserts each attendee together with its subroles and custom
     * field values; it runs on the thread started in notifySuccess.
     */
    private void parseJSONgetAllAttendees(String response) throws JSONException {

        Gson gson = new Gson();
        JSONObject jsonBody = new JSONObject(response);

        int error = jsonBody.getInt("error");
        String message = jsonBody.getString("error_name");

        if(error == 0){

            // The update time is taken and stored before any attendee is parsed, so it is saved
            // even if a later attendee fails.
            Date tiempo = Calendar.getInstance().getTime();
            // The pattern gives year-month-day followed by 24-hour time, and that text is then
            // passed to ParseLocalTime.getCurrentDate.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String fecha = simpleDateFormat.format(tiempo);

            String currentDate = ParseLocalTime.getCurrentDate(fecha);
            PreferencesNorralix.setAttendeeLastUpdate(getApplicationContext(),currentDate);

            JSONArray jsonResults = jsonBody.getJSONArray("results");

            for(int i=0; i<jsonResults.length(); i++) {
                JSONObject jsonAttendee = jsonResults.getJSONObject(i);

                Attendee attendee = new Attendee();

                int id = jsonAttendee.getInt("id");

                String name = jsonAttendee.getString("name");
                int deactivated = jsonAttendee.getInt("deactivated");
                String surname = jsonAttendee.getString("last_name");
                String position = jsonAttendee.getString("position");
                String company = jsonAttendee.getString("company");
                String avatar = jsonAttendee.getString("img");
                int role = jsonAttendee.getInt("role");
                String description = jsonAttendee.getString("description");
                String url = jsonAttendee.getString("web");
                String linkedin = jsonAttendee.getString("linkedin");
                String twitter = jsonAttendee.getString("twitter");
                String facebook = jsonAttendee.getString("facebook");
                String behance = jsonAttendee.getString("behance");
                String youtube = jsonAttendee.getString("youtube");
                String soundcloud = jsonAttendee.getString("soundcloud");
                String email = jsonAttendee.getString("contactmail");
                String instagram = jsonAttendee.getString("instagram");
                int vip = jsonAttendee.getInt("is_vip");
                int is_sponsor = jsonAttendee.getInt("is_sponsor");
                int is_speaker = jsonAttendee.getInt("is_speaker");
                int is_exhibitor = jsonAttendee.getInt("is_exhibitor");
                int organizer = jsonAttendee.getInt("is_organizer");

                int score = jsonAttendee.getInt("score");
                int order = jsonAttendee.getInt("order");
                int sponsor_category = jsonAttendee.getInt("sponsor_category");
                int perms_lead_scanner = jsonAttendee.getInt("perms_lead_scanner");


                // Subroles arrive as plain ids; an element that is not a number makes getInt
                // throw, and this attendee is not inserted.
                JSONArray jsonAttendeeRoles = jsonAttendee.getJSONArray("subroles");

                ArrayList<Integer> listSubroles = new ArrayList<>();

                for(int d=0; d<jsonAttendeeRoles.length(); d++){
                    int id_subrole = jsonAttendeeRoles.getInt(d);
                    listSubroles.add(id_subrole);
                }

                // Only id and value are kept for each field, and the list is stored on the
                // attendee as a Gson JSON string.
                JSONArray jsonFields = jsonAttendee.getJSONArray("fields");
                List<Join> fieldsItems = new ArrayList<>();

                for(int f=0; f<jsonFields.length(); f++){

                    JSONObject jsonObjectFields = jsonFields.getJSONObject(f);

                    Join join = new Join();

                    int join_id = jsonObjectFields.getInt("id");
                    String join_value = jsonObjectFields.getString("value");

                    join.setId(join_id);
                    join.setValue(join_value);

                    fieldsItems.add(join);

                }

                attendee.setFields(gson.toJson(fieldsItems));

                attendee.setId(id);
                attendee.setName(name);
                attendee.setDeactivated(deactivated);
                attendee.setLastname(surname);
                attendee.setPosition(position);
                attendee.setCompany(company);
                attendee.setImg(avatar);
                attendee.setRole(role);
                attendee.setDescription(description);
                attendee.setWeb(url);
                attendee.setLinkedin(linkedin);
                attendee.setTwitter(twitter);
                attendee.setFacebook(facebook);
                attendee.setBehance(behance);
                attendee.setYoutube(youtube);
                attendee.setContactmail(email);
                attendee.setInstagram(instagram);
                attendee.setVip(vip);
                attendee.setSponsor(is_sponsor);
                attendee.setSpeaker(is_speaker);
                attendee.setExhibitor(is_exhibitor);
                // Defaults are set here and then overwritten from is_favorite and note below.
                // Those keys, like qr_public, are read after the other setters, so if any of them
                // is missing the attendee is not inserted.
                attendee.setFavorite(0);
                attendee.setNote("");
                attendee.setSoundCloud(soundcloud);
                attendee.setOrder(order);
                attendee.setScore(score);
                attendee.setIsOrganizer(organizer);
                // String.valueOf on the list gives [4, 7, 12], and removing the spaces stores
                // [4,7,12]; an attendee without subroles stores [].
                attendee.setSubroles(String.valueOf(listSubroles).replace(" ", ""));
                attendee.setSponsor_category(sponsor_category);
                attendee.setPerms_leads(perms_lead_scanner);
                attendee.setQr_public(jsonAttendee.getString("qr_public"));

                int favorite = jsonAttendee.getInt("is_favorite");
                String note_attendee = jsonAttendee.getString("note");

                attendee.setFavorite(favorite);
                attendee.setNote(note_attendee);

                // Rows are inserted one by one, so a JSONException keeps the attendees before the
                // failing one and skips the rest.
                attendeeDAOImplem.insert(attendee,eventDatabase);

            }

        }

    }

    /**
     * Inserts roles in the background. It defines no onPostExecute, so no step waits for it to
     * finish.
     */
    public class AddRoleTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {

                parseJsonGetRoles(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Inserts one Roles row per result when error is 0 and total is positive. total bounds the
     * loop, so it must not exceed the results length, or getJSONObject throws after the earlier
     * roles have been inserted.
     */
    public void parseJsonGetRoles(String response) throws JSONException {
        JSONObject jsonBody = new JSONObject(response);
        int error = jsonBody.getInt("error");
        String message = jsonBody.getString("error_name");
        // total is read before the error check as well, so a response without it throws even when
        // it reports an error.
        int total = jsonBody.getInt("total");
        if(error == 0 && total>0){
            JSONArray jsonResults = jsonBody.getJSONArray("results");
            for(int i=0; i<total; i++){
                JSONObject jsonObjectRoles = jsonResults.getJSONObject(i);
                Roles role = new Roles();

                int id = jsonObjectRoles.getInt("id");
                String name = jsonObjectRoles.getString("name");
                String color = jsonObjectRoles.getString("color");
                role.setId(id);
                role.setName(name);
                role.setColor(color);

                rolesDAOImplem.insert(role,eventDatabase);

            }
        }
    }

    /**
     * Rebuilds the static SplashScreenActivity.subroleArrayList in memory; nothing is written to
     * the database. Each subrole carries the Roles listed under its items.
     */
    public void parseJsonGetSubRoles(String response) throws JSONException {
        JSONObject jsonBody = new JSONObject(response);
        int error = jsonBody.getInt("error");
        String message = jsonBody.getString("error_name");
        int total = jsonBody.getInt("total");
        // When error is non-zero or total is 0, the static list is left as it was before this
        // call.
        if(error == 0 && total>0){
            // A new list replaces the shared one before it is filled, so entries from an earlier
            // run never mix with the new ones.
            SplashScreenActivity.subroleArrayList = new ArrayList<>();
            SplashScreenActivity.subroleArrayList.clear();
            JSONArray jsonResults = jsonBody.getJSONArray("results");
            for(int i=0; i<total; i++){
                JSONObject jsonObjectSubroles = jsonResults.getJSONObject(i);
                Subrole subrole = new Subrole();
                ArrayList<Roles> rolesArrayList = new ArrayList<>();

                int id = jsonObjectSubroles.getInt("id");
                String name = jsonObjectSubroles.getString("name");
                int num_items = jsonObjectSubroles.getInt("num_items");
                JSONArray roles = jsonObjectSubroles.getJSONArray("items");
                // num_items bounds the inner loop. A subrole with num_items 2 reads items[0] and
                // items[1] into two Roles, and a value larger than the items array throws
                // JSONException.
                for(int j = 0; j<num_items;j++){
                    JSONObject jsonObjectRoles = roles.getJSONObject(j);
                    Roles role = new Roles();
                    int id_role = jsonObjectRoles.getInt("id");
                    String name_role = jsonObjectRoles.getString("name");
                    String color_role = jsonObjectRoles.getString("color");

                    role.setId(id_role);
                    role.setName(name_role);
                    role.setColor(color_role);

                    rolesArrayList.add(role);
                }
                subrole.setId(id);
                subrole.setName(name);
                subrole.setNum_items(num_items);
                subrole.setItems(rolesArrayList);

                // Added once each subrole is complete, so a JSONException partway through leaves
                // the shared list holding only the earlier subroles.
                SplashScreenActivity.subroleArrayList.add(subrole);
            }
        }
    }

    /**
     * Fetches sponsor categories. Unlike the menu, join and blank page requests, it sends no lang
     * parameter.
     */
    private void getCatSponsors() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // The delete and inserts run on a plain thread, and getMeetingSlots is
                        // called right after start, so the meeting slot step and the switch to the
                        // map can happen before the categories are stored.
                        new Thread(new Runnable() {
                            public void run() {
                                try {

                                    catSponsorDAOImplem.delete(eventDatabase);

                                    parseJSONgetCatSponsors(response);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        getMeetingSlots();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        tryAgaing();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters  = new HashMap<>();
                parameters.put("action", "sponsor_get_categories");
                parameters.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                parameters.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                return parameters;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Inserts one CatSponsor per result when error is 0. The loop runs to total, which must not
     * exceed the results length; total 0 inserts nothing and leaves the table empty after the
     * delete.
     */
    private void parseJSONgetCatSponsors(String response) throws JSONException {

        JSONObject jsonBody = new JSONObject(response);

        int error = jsonBody.getInt("error");
        String message = jsonBody.getString("error_name");
        int total = jsonBody.getInt("total");

        if(error == 0){

            JSONArray jsonResults = jsonBody.getJSONArray("results");

            for(int i=0; i<total; i++) {
                CatSponsor catSponsor = new CatSponsor();

                JSONObject jsonCatSponsor = jsonResults.getJSONObject(i);

                int id = jsonCatSponsor.getInt("id");
                String name = jsonCatSponsor.getString("name");
                String color = jsonCatSponsor.getString("color");
                int sort = jsonCatSponsor.getInt("sort");

                catSponsor.setId(id);
                catSponsor.setName(name);
                catSponsor.setColor(color);
                catSponsor.setSort(sort);

                catSponsorDAOImplem.insert(catSponsor,eventDatabase);


            }
        }


    }

    /**
     * Last step of the chain: fetches meeting slot data, stores the remaining request count and
     * leaves for MapNorralixActivity.
     */
    private void getMeetingSlots() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // A parse failure is only printed. The map still opens, and the stored
                            // max slot value stays as it was.
                            parseJSONgetMeetingSlots(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Intent startMapNorralixActivity = new Intent(SplashScreenMapActivity.this, MapNorralixActivity.class);
                        startActivity(startMapNorralixActivity);

                        // Called right after startActivity so that this switch uses the fade
                        // animations instead of the default transition.
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                        // finish() removes the splash screen from the back stack, so pressing back
                        // in the map does not return here.
                        finish();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        tryAgaing();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters  = new HashMap<>();
                parameters.put("action", "meeting_slots_get_all");
                parameters.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                parameters.put("token",PreferencesNorralix.getToken(getApplicationContext()));

                return parameters;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Stores requests_left as the maximum slot count, whatever the error field says. error and
     * error_name must still be present, or getInt and getString throw before anything is stored.
     */
    private void parseJSONgetMeetingSlots(String response) throws JSONException {

        JSONObject jsonBody = new JSONObject(response);

        int error = jsonBody.getInt("error");
        String message = jsonBody.getString("error_name");
        int requests_left = jsonBody.getInt("requests_left");

        PreferencesNorralix.setMaxSlots(requests_left,this);

    }

    /**
     * Starts GcmIntentService with an intent whose extra key is set to register.
     */
    private void registerGCM() {

        Intent intent = new Intent(this, GcmIntentService.class);
        intent.putExtra("key", "register");
        startService(intent);

    }

    /**
     * Returns true only when Play Services report SUCCESS. A problem the user can resolve shows
     * Google's error dialog. Any other problem shows a toast and finishes the activity. Both
     * failure paths return false, so registerGCM is skipped.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported. Google Play Services not installed!");
                Toast.makeText(getApplicationContext(), "This device is not supported. Google Play Services not installed!", Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The same receiver is registered for two actions, registrationComplete and
        // pushNotification.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

    }

    @Override
    protected void onPause() {
        // A single unregisterReceiver call removes the receiver from both filters that were
        // registered in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }
}
