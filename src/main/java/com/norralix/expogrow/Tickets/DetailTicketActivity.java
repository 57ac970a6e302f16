/*
 * Shows one support ticket, passed in as a Serializable "ticket" extra, and lets the user cancel
 * or rate it. onCreate fills the texts and maps the state code to a label. It shows the cancel
 * panel only for state 0 and the rating panel only for state 2. cancelTicket and rateTicket each
 * POST through the shared Volley queue. Their parse methods change the in-memory ticket and its
 * local database row only when the server returns error 0, and a successful cancel also hands the
 * updated ticket back with RESULT_OK.
 */
package com.norralix.expogrow.Tickets;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.expogrow.R;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailTicketActivity extends AppCompatActivity {
    private Ticket ticket;
    private TextView subject;
    private TextView message;
    private TextView status;
    private RatingBar ratingBar;
    private LinearLayout layout_rate,layout_cancel,header;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private TicketsDAOImplem ticketsDAOImplem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_ticket);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0f);

        }
        setTitle("");

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        ticketsDAOImplem = daoFactory.createTicketsDAOImplem();

        // There is no null check: the caller must supply this extra, or the text setters below
        // throw.
        ticket = (Ticket) getIntent().getSerializableExtra("ticket");

        subject = findViewById(R.id.detail_ticket_subject);
        message = findViewById(R.id.detail_ticket_message);
        status = findViewById(R.id.detail_ticket_state);
        ratingBar = findViewById(R.id.detail_ticket_rate);
        layout_rate = findViewById(R.id.layout_ticket_rate);
        layout_cancel = findViewById(R.id.layout_ticket_cancel);
        header = findViewById(R.id.detail_ticket_header);

        header.setBackgroundColor(PreferencesNorralix.getColor(this));

        subject.setText(ticket.getSubject().trim());
        message.setText(ticket.getMessage().trim());

        // Codes outside 0 to 3 leave the status label empty.
        switch (ticket.getState()){
            case 0:
                status.setText(R.string.ticket_status_0);
                break;
            case 1:
                status.setText(R.string.ticket_status_1);
                break;
            case 2:
                status.setText(R.string.ticket_status_2);
                break;
            case 3:
                status.setText(R.string.ticket_status_3);
                break;
            default:
                status.setText("");
                break;
        }

        // Rating is offered only in state 2 and cancelling only in state 0, so for any other state
        // neither panel is shown.
        if (ticket.getState() == 2){
            layout_rate.setVisibility(View.VISIBLE);
        }
        else {
            layout_rate.setVisibility(View.GONE);
        }

        if (ticket.getState() == 0){
            layout_cancel.setVisibility(View.VISIBLE);
        }
        else {
            layout_cancel.setVisibility(View.GONE);
        }

        // The stored rate is set before the listener is attached, so showing it doesn't fire
        // rateTicket. Every later change does fire it.
        ratingBar.setRating(ticket.getRate());
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The float rating is truncated, so 3.5 stars is sent as 3.
                rateTicket((int)rating);
            }
        });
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
    public void cancelDetailTicket(View view){
        cancelTicket();
    }
    private void cancelTicket(){

        // Asks the server to move the ticket to state 3, the same code that parseJSONcancelTicket
        // stores locally on success.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONcancelTicket(response);
                        } catch (JSONException e) {
                            // A malformed reply is only logged; the screen stays open and no
                            // message is shown.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", "ticket_set_state");
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("ticket",String.valueOf(ticket.getId()));
                params.put("state",String.valueOf(3));

                return params;

            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }
    private void parseJSONcancelTicket(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error =jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error==0) {

            // The local row is updated only after the server accepts the change, so the database
            // follows the server.
            ticket.setState(3);
            ticketsDAOImplem.updateState(eventDatabase,ticket);

            // setResult is called only here, so the opening screen gets RESULT_OK only after a
            // cancel. Rating changes are written to the database but are not returned.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("ticket", ticket);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();

        }
    }
    /**
     * rate is final so the anonymous listener can pass it on to parseJSONrateTicket when the reply
     * arrives.
     */
    private void rateTicket(final int rate){

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONrateTicket(response,rate);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", "ticket_rate");
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("ticket",String.valueOf(ticket.getId()));
                params.put("rate",String.valueOf(rate));

                return params;

            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }
    private void parseJSONrateTicket(String response,int rate) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error =jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error==0) {

            // The stored rate changes only on success. On failure the bar keeps the user's new
            // value while the ticket object and the database keep the old one.
            ticket.setRate(rate);
            ticketsDAOImplem.updateRate(eventDatabase,ticket);
        }
        else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }
}
