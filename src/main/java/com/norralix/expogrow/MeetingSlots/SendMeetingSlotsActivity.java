/*
 * Lets the user ask one attendee for a meeting in one of the event's slots, then send the request
 * to the events API. On creation it loads the target attendee from the local database and posts a
 * request for the event's slots. The response fills slotsArrayList, and the distinct dates from it
 * feed the date picker. Choosing a date rebuilds the time lists for that date. sendMeeting then
 * matches the chosen date and time back to a slot id and posts the meeting request. A success
 * response closes the screen.
 */
package com.norralix.expogrow.MeetingSlots;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.expogrow.R;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.SlotsDAOImplem;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.Slot;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMeetingSlotsActivity extends AppCompatActivity {

    /**
     * Single database handle passed to every DAO call below.
     */
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private SlotsDAOImplem slotsDAOImplem;

    private TextView user, date, time;
    private EditText comment;

    private SpinKitView spinKitView;
    private Button request_button;

    /**
     * Target attendee id from the intent extra "user", 0 when the extra is absent; sent as the
     * "user" parameter.
     */
    private int id = 0;
    /**
     * Slot found by sendMeeting; 0 means no slot matched the chosen date and time. Read later by
     * requestMeeting's getParams.
     */
    private int id_slot = 0;

    /**
     * Slots parsed from the server, the single source for both picker lists and for matching the
     * chosen slot.
     */
    private ArrayList<Slot> slotsArrayList;
    /**
     * Raw date of the picked slot, or empty until the user picks one; sendMeeting refuses to
     * proceed while it or final_time is empty.
     */
    private String final_date = "";
    /**
     * Raw "start-end" key of the picked time, built the same way in inflateHours and sendMeeting
     * so the two compare equal.
     */
    private String final_time = "";

    /**
     * slots_date and slots_date_formatted are parallel lists: index i of the formatted list is the
     * display text for index i of the raw list, so one picker position selects from both.
     */
    private ArrayList<String> slots_date = new ArrayList<>();
    private ArrayList<String> slots_date_formatted = new ArrayList<>();
    /**
     * Parallel pair like the date lists, holding only the times of final_date.
     */
    private ArrayList<String> slots_hour = new ArrayList<>();
    private ArrayList<String> slots_hour_formatted = new ArrayList<>();

    private Attendee attendee;
    private Attendee attendee_my;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_meeting_slots);

        if (getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        setTitle(getString(R.string.meeting_request));

        id = getIntent().getIntExtra("user", 0);
        slotsArrayList = new ArrayList<>();

        user = (TextView) findViewById(R.id.meeting_user);
        date = (TextView) findViewById(R.id.meeting_date);
        time = (TextView) findViewById(R.id.meeting_time);
        comment = (EditText) findViewById(R.id.meeting_comment);
        spinKitView = (SpinKitView) findViewById(R.id.meeting_spin);
        request_button = (Button) findViewById(R.id.meeting_request);

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        slotsDAOImplem = daoFactory.createSlotsDAOImplem();

        attendee = attendeeDAOImplem.selectAttendee(eventDatabase, id);
        // Integer.parseInt throws NumberFormatException if the stored id is not numeric.
        attendee_my = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(this)));

        // Assumes the local database holds an attendee with this id; a null result fails here.
        user.setText(attendee.getName()+" "+attendee.getLastName());

        // The slot request is asynchronous, so the date picker shows no entries until the response
        // has been parsed.
        getSlots();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public void sendMeeting(View v){
        // Reset first so a slot matched by an earlier tap is not sent again when the current
        // choice matches nothing.
        id_slot = 0;
        if (!final_date.equals("") && !final_time.equals("")){
            // Every slot is checked and the last match wins. For example, start 09:00:00 and end
            // 09:30:00 form the key 09:00:00-09:30:00, which must equal final_time.
            for (Slot slot:slotsArrayList){
                String time = slot.getTime_start()+"-"+slot.getTime_end();
                if (slot.getDate().equals(final_date) && time.equals(final_time)){
                    id_slot = slot.getId();
                }
            }
            // When no slot matches, nothing is shown and no request is made.
            if (id_slot != 0){
                // A stored limit of 0 means no requests remain; parseJSONrequestMeeting refreshes
                // it from the server after each request.
                if (PreferencesNorralix.getMaxSlots(this) == 0){
                    Toast.makeText(this, getString(R.string.meeting_max_slots), Toast.LENGTH_LONG).show();
                } else {
                    // The spinner replaces the button so the request cannot be sent twice; both
                    // failure paths swap them back.
                    spinKitView.setVisibility(View.VISIBLE);
                    request_button.setVisibility(View.GONE);
                    requestMeeting();
                }
            }
        } else {
            Toast.makeText(this, "Complete all fields", Toast.LENGTH_SHORT).show();
        }
    }

    public void alertEmptyFields(){
    }

    public void selectDate(View v) throws ParseException {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Item 0 starts checked and there is no item listener, so the choice is read from the list
        // view only when Select is pressed.
        alert.setSingleChoiceItems(slots_date_formatted.toArray(new CharSequence[slots_date_formatted.size()]), 0, null);
        alert.setNegativeButton("Cancel", null);
        alert.setPositiveButton("Select", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog alertobject = (AlertDialog)dialog;
                int position = alertobject.getListView().getCheckedItemPosition();
                // No dates loaded yet
                if (position < 0 || position >= slots_date.size()){
                    return;
                }
                // The raw value is stored for matching, while the formatted text at the same index
                // is what the user sees.
                final_date = slots_date.get(position);
                date.setText(slots_date_formatted.get(position));

                // The time lists depend on the chosen date, so they are rebuilt whenever a date is
                // confirmed.
                inflateHours();
            }
        });

        alert.setTitle("Date");
        alert.show();
    }

    public void selectTime(View v){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setSingleChoiceItems(slots_hour_formatted.toArray(new CharSequence[slots_hour_formatted.size()]), 0, null);
        alert.setNegativeButton("Cancel", null);
        alert.setPositiveButton("Select", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog alertobject = (AlertDialog)dialog;
                int position = alertobject.getListView().getCheckedItemPosition();
                // No hours available until a date is chosen
                if (position < 0 || position >= slots_hour.size()){
                    return;
                }
                // This is the "start-end" key, not the display text, so it can be compared in
                // sendMeeting.
                final_time = slots_hour.get(position);
                time.setText(slots_hour_formatted.get(position));
            }
        });

        alert.setTitle("Time");
        alert.show();
    }

    private void getSlots() {
        // Volley sends the map from getParams as form fields of this POST.
        StringRequest sr = new StringRequest(Request.Method.POST,"https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Volley delivers responses on the main thread, so the picker lists can be
                    // rebuilt here directly.
                    parseJSONgetSlots(response);
                    inflateDates();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }){
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String,String>();
                params.put("action","meeting_slots_get_slots");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr);
    }

    /**
     * Reads the error flag and total even on failure, so a response missing either key throws
     * JSONException. Slots are appended to slotsArrayList without clearing it.
     */
    private void parseJSONgetSlots(String response) throws JSONException {
        JSONObject jo = new JSONObject(response);
        int error = jo.getInt("error");
        String error_name = jo.getString("error_name");

        int total = jo.getInt("total");

        if (error == 0){
            JSONArray results = jo.getJSONArray("results");
            // The loop runs to the server's "total", not the array length, so a total larger than
            // the results array throws JSONException partway through. The slots added before that
            // point are kept.
            for (int a = 0; a<total; a++){
                JSONObject ja = results.getJSONObject(a);
                Slot slot = new Slot();
                int id = ja.getInt("id");
                String date = ja.getString("date");
                String time_start = ja.getString("time_start");
                String time_end = ja.getString("time_end");
                String location = ja.getString("location");
                slot.setId(id);
                slot.setDate(date);
                slot.setTime_end(time_end);
                slot.setTime_start(time_start);
                slot.setLocation(location);

                slotsArrayList.add(slot);
            }
        }
    }

    /**
     * Collects distinct dates in order of first appearance. Each date is parsed as yyyy-MM-dd and
     * shown in the default locale as full weekday name, day of month and year. A date in another
     * format throws ParseException and ends the loop, leaving only the dates added so far.
     */
    private void inflateDates() throws ParseException {
        slots_date.clear();
        slots_date_formatted.clear();
        for (Slot slot:slotsArrayList){
            boolean exist = false;
            for (String date:slots_date){
                if (date.equals(slot.getDate())){
                    exist = true;
                }
            }

            if (!exist){
                slots_date.add(slot.getDate());
                SimpleDateFormat formatEntrance = new SimpleDateFormat("yyyy-MM-dd");
                Date dateFormatted = formatEntrance.parse(slot.getDate());
                SimpleDateFormat formatExit = new SimpleDateFormat("EEEE d, yyyy");
                String date = formatExit.format(dateFormatted);
                slots_date_formatted.add(date);
            }
        }
    }

    private void inflateHours() {
        slots_hour.clear();
        slots_hour_formatted.clear();
        for (Slot slot:slotsArrayList){
            // Only slots on the confirmed date contribute times, and duplicate start-end pairs
            // appear once.
            if (slot.getDate().equals(final_date)){
                String time = slot.getTime_start()+"-"+slot.getTime_end();
                boolean exist = false;
                for (String hour:slots_hour){
                    if (hour.equals(time)){
                        exist = true;
                    }
                }

                if (!exist){
                    slots_hour.add(time);
                    // Keeps the first two colon-separated parts of each time to drop seconds; e.g.
                    // 09:00:00 and 09:30:00 display as "09:00 - 09:30". A time without a colon
                    // throws ArrayIndexOutOfBoundsException.
                    String[] slotstart = slot.getTime_start().split(":");
                    String[] slotend = slot.getTime_end().split(":");
                    String total = slotstart[0]+":"+slotstart[1]+" - "+slotend[0]+":"+slotend[1];
                    slots_hour_formatted.add(total);
                }
            }
        }
    }

    /**
     * Background task that empties the local slots table and the in-memory list, then re-parses
     * the JSON passed as its first argument. Afterwards it rebuilds the date lists.
     */
    private class addSlots extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                slotsDAOImplem.delete(eventDatabase);
                slotsArrayList.clear();
                parseJSONgetSlots(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        // After background task executes this executes
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                inflateDates();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the meeting request for the target attendee and the matched slot; both failure paths
     * restore the button.
     */
    private void requestMeeting() {
        StringRequest sr = new StringRequest(Request.Method.POST,"https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONrequestMeeting(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that cannot be parsed is reported with the same no-connection
                    // message as a network error.
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                    spinKitView.setVisibility(View.GONE);
                    request_button.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                spinKitView.setVisibility(View.GONE);
                request_button.setVisibility(View.VISIBLE);
            }
        }){
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String,String>();
                params.put("action","meeting_slots_request");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user",String.valueOf(id));
                params.put("slot",String.valueOf(id_slot));
                // A blank or whitespace-only comment is replaced with a default text from string
                // resources.
                if (comment.getText().toString().trim().equals("")){
                    params.put("comment",getResources().getString(R.string.meeting_empty_comment));
                } else {
                    params.put("comment",comment.getText().toString().trim());
                }

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr);
    }

    /**
     * The remaining-request count is saved before the error flag is checked, so it updates even
     * when the server rejects the request. If a key is missing, JSONException is thrown before
     * anything is saved, and the caller restores the button.
     */
    private void parseJSONrequestMeeting(String response) throws JSONException {
        JSONObject jo = new JSONObject(response);
        int error = jo.getInt("error");
        String error_name = jo.getString("error_name");
        int request_left = jo.getInt("request_left");
        PreferencesNorralix.setMaxSlots(request_left, this);

        if (error == 0){
            // Success closes the screen and returns to the previous one.
            finish();
        } else {
            spinKitView.setVisibility(View.GONE);
            request_button.setVisibility(View.VISIBLE);
        }
    }
}
