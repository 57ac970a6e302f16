/*
 * Lets the user ask another attendee for a meeting. onCreate loads the invitee named by the "user"
 * intent extra from the local event database and shows their name. The date and time pickers fill
 * final_date and final_time through the listener callbacks this activity implements. sendMeeting
 * goes on only when both are set: it swaps the button for a spinner and calls requestMeeting,
 * which queues a Volley POST. parseJSONrequestMeeting then either closes the screen on success or
 * restores the button and shows the server's message.
 */
package com.norralix.expogrow.Meetings;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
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
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMeetingActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    private int id;
    private TextView user,date,time;
    private Button request_button;
    private EditText comment;
    /**
     * Empty until onDateSet runs, then holds yyyy-MM-dd. It is sent as the date parameter, and
     * sendMeeting checks it for emptiness.
     */
    private String final_date="";
    /**
     * Empty until onTimeSet runs, then holds HH:mm:ss with the seconds always 00.
     */
    private String final_time="";
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private Attendee attendee,attendee_my;
    private SpinKitView spinKitView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_meeting);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));

        }
        setTitle(getString(R.string.meeting_request));

        // Attendee id of the invitee, or 0 if the extra is missing. requestMeeting also sends it
        // as the user parameter.
        id = getIntent().getIntExtra("user",0);
        user = findViewById(R.id.meeting_user);
        date = findViewById(R.id.meeting_date);
        time = findViewById(R.id.meeting_time);
        comment = findViewById(R.id.meeting_comment);
        spinKitView = findViewById(R.id.meeting_spin);
        request_button = findViewById(R.id.meeting_request);

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase,id);
        // The stored own id is a string. Integer.parseInt throws NumberFormatException if it isn't
        // numeric, which would end onCreate here.
        attendee_my = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(this)));

        user.setText(attendee.getName()+" "+attendee.getLastName());
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void sendMeeting(View view){
        // An empty string means the matching picker has not been used yet. The comment field is
        // optional and is not checked.
        if (final_date.equals("") || final_time.equals("")){
            Toast.makeText(this, "Complete all fields", Toast.LENGTH_SHORT).show();
        }
        else {

            // Hiding the button while the request is in flight prevents a second submission. Each
            // failure path in requestMeeting and parseJSONrequestMeeting makes it visible again.
            spinKitView.setVisibility(View.VISIBLE);
            request_button.setVisibility(View.GONE);
            requestMeeting();
        }
    }

    public void selectDate(View v) throws ParseException {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date eventStartDate = dateFormat.parse("2017-09-20");
        Date eventEndDate = dateFormat.parse("2017-09-23");
        // Opens on today's date. The chosen value comes back through onDateSet, since this
        // activity is the listener.
        DatePickerDialog dateFrom = new DatePickerDialog(this, this, year,month,day);
        dateFrom.show();

    }
    public void selectTime(View v){
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // The 12/24-hour device setting only affects how the dialog looks. onTimeSet receives
        // hourOfDay in 24-hour form either way.
        TimePickerDialog timeFrom = new TimePickerDialog(this, this, hour, minute, DateFormat.is24HourFormat(this));
        timeFrom.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based, hence month+1. Month 0 and day 5 give a string ending
        // in -01-05.
        final_date=year+"-"+String.format("%02d",(month+1))+"-"+String.format("%02d",dayOfMonth);
        try {
            // The string is parsed again only to build the label, which shows the full weekday and
            // month names in the default locale.
            Date date=new SimpleDateFormat("yyyy-MM-dd").parse(final_date);
            SimpleDateFormat formatedDate= new SimpleDateFormat("EEEE, d MMMM");
            this.date.setText(formatedDate.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Hour 9 and minute 5 are shown as 09:05 and sent as 09:05:00.
        String time=String.format("%02d",hourOfDay)+":"+String.format("%02d",minute);
        final_time=time+":00";
        this.time.setText(time);
    }
    private void requestMeeting(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONrequestMeeting(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that isn't the expected JSON lands here. It is reported with
                            // the same no-internet text as a network failure, and the button comes
                            // back.
                            Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                            spinKitView.setVisibility(View.GONE);
                            request_button.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                        spinKitView.setVisibility(View.GONE);
                        request_button.setVisibility(View.VISIBLE);

                    }
                }){
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", "meeting_request");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user",String.valueOf(id));
                params.put("date",final_date);
                params.put("time_start",final_time);
                // A blank or whitespace-only comment is replaced by a string resource; otherwise
                // the trimmed text is sent.
                if(comment.getText().toString().trim().equals("")){
                    params.put("comment",getResources().getString(R.string.meeting_empty_comment));
                }
                else {
                    params.put("comment",comment.getText().toString().trim());
                }
                return params;

            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }
    private void parseJSONrequestMeeting(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        // Both keys must be present. getString throws if error_name is absent, even when error is
        // 0, and the listener then shows the no-internet toast.
        int error =jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error==0) {

            // Success only closes the screen; no result is set for the activity that started it.
            finish();
        }
        else {
            spinKitView.setVisibility(View.GONE);
            request_button.setVisibility(View.VISIBLE);


            // Non-zero errors show the server's error_name text as it arrives.
            Toast.makeText(getApplicationContext(),""+error_name,Toast.LENGTH_SHORT).show();
        }
    }

    public void alertEmptyFields(){
    }

}
