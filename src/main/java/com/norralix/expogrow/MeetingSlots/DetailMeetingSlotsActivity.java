/*
 * Shows one meeting slot, passed in the intent as "meeting", together with the other attendee's
 * name, company and photo from the local database. When the meeting is pending and the current
 * user did not send it, the answer controls appear. Accept and decline post status 1 or 2 to the
 * server. On success the stored status is updated and the activity finishes with RESULT_OK and
 * "changed" set to true. The message button opens MessageActivity for that attendee.
 */
package com.norralix.expogrow.MeetingSlots;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.expogrow.CustomView.RoundedBitmap;
import com.norralix.expogrow.MessageActivity;
import com.norralix.expogrow.R;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.MeetingsSlotsDAOImplem;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.MeetingSlot;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailMeetingSlotsActivity extends AppCompatActivity {

    private MeetingSlot meeting;
    private Attendee attendee;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private MeetingsSlotsDAOImplem meetingsDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_meeting_slots);

        if (getSupportActionBar() != null) {
            // The action bar colour comes from stored preferences.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        meetingsDAOImplem = daoFactory.createMeetingsSlotsDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        meeting = (MeetingSlot) getIntent().getSerializableExtra("meeting");
        // The attendee is found by the meeting's user id, and the name, company and photo below
        // all come from this record.
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser());

        ImageView image = findViewById(R.id.itemImageContactAdapter);
        ((TextView) findViewById(R.id.itemNameContactAttendee)).setText(attendee.getName() + " " + attendee.getLastName());
        ((TextView) findViewById(R.id.itemCompanyContact)).setText(attendee.getCompany());
        // An empty image URL falls back to the bundled flat avatar; otherwise Picasso loads the
        // URL and applies the RoundedBitmap transform.
        if (!attendee.getImg().equals("")) {
            Picasso.with(this).load(attendee.getImg()).transform(new RoundedBitmap.BitmapTransform()).into(image);
        } else {
            image.setImageResource(R.mipmap.ic_flat_avatar);
        }

        ((TextView) findViewById(R.id.detail_meeting_date)).setText(meeting.getDate());
        ((TextView) findViewById(R.id.detail_meeting_time)).setText(meeting.getTime_start() + " - " + meeting.getTime_end());
        ((TextView) findViewById(R.id.detail_meeting_location)).setText(meeting.getLocation());
        ((TextView) findViewById(R.id.detail_meeting_comment)).setText(meeting.getComment());

        TextView status = findViewById(R.id.detail_meeting_status);
        // Only statuses 0, 1 and 2 have texts; any other value leaves the text the layout defines.
        switch (meeting.getStatus()) {
            case 0:
                status.setText(R.string.meeting_status_0);
                break;
            case 1:
                status.setText(R.string.meeting_status_1);
                break;
            case 2:
                status.setText(R.string.meeting_status_2);
                break;
        }

        // Solo el invitado (no quien la pidió) responde a una reunión pendiente
        if (meeting.getStatus() == 0 && !meeting.getSender().equals(PreferencesNorralix.getId(this))) {
            findViewById(R.id.detail_meeting_answer).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Finishing here without setResult leaves the result as RESULT_CANCELED, so the caller
            // does not reload.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The View parameter gives this method the shape of a click handler. Status 1 is the accepted
     * value, the same code the status text maps.
     */
    public void acceptMeeting(View view) {
        responseMeetings(1);
    }

    /**
     * Status 2 is the declined value.
     */
    public void declineMeeting(View view) {
        responseMeetings(2);
    }

    public void messageMeeting(View view) {
        Intent intent = new Intent(this, MessageActivity.class);
        Bundle bundle = new Bundle();
        // These extras carry the attendee to MessageActivity under the keys it reads.
        bundle.putInt("idUser", attendee.getId());
        bundle.putString("name", attendee.getName());
        bundle.putString("urlImage", attendee.getImg());
        bundle.putSerializable("attendee", attendee);
        bundle.putString("detail", "detailActivity");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void responseMeetings(final int status) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONresponseMeetings(response, status);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure only a toast is shown; the screen and the stored
                        // status stay as they were.
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meeting_slots_set");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("meeting", String.valueOf(meeting.getId()));
                params.put("status", String.valueOf(status));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONresponseMeetings(String response, int status) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        // When error is nonzero nothing is shown and the activity stays open.
        if (error == 0) {
            meetingsDAOImplem.updateStatus(eventDatabase, meeting, status);
            Intent returnIntent = new Intent();
            // The "changed" flag lets the caller know the stored meetings changed and should be
            // reloaded.
            returnIntent.putExtra("changed", true);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }
}
