/*
 * Lets the user write a support ticket and submit it to the server, handing the created ticket
 * back to the screen that opened this one. sendTicket checks that both fields are filled in, swaps
 * the button for the spinner and calls sendContact. sendContact queues a Volley POST whose form
 * fields are read from the views. Its reply goes to parseJSONsendContact, which returns the ticket
 * with RESULT_OK and finishes on success. A failed request, unparseable reply or server error
 * brings the button back and hides the spinner so the user can try again.
 */
package com.norralix.expogrow.Tickets;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.expogrow.R;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendTicketActivity extends AppCompatActivity {

    /**
     * Read twice: once for validation and again when Volley builds the request body, so the
     * trimmed text sent is whatever the fields hold at that moment.
     */
    private TextView subject, message;
    /**
     * Taken from the "title" extra of the launching intent and shown as the screen title.
     */
    private String title = "";
    private Button button;

    /**
     * Visible only while a request is pending, in place of the send button.
     */
    private SpinKitView spinKitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_ticket);

        // The action bar depends on the theme and may be absent, hence the null check before
        // colouring it and enabling the Up arrow.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        subject = (TextView) findViewById(R.id.send_ticket_subject);
        message = (TextView) findViewById(R.id.send_ticket_message);
        button = (Button) findViewById(R.id.send_ticket_button);
        spinKitView = (SpinKitView) findViewById(R.id.send_ticket_loading);

        button.setBackgroundColor(PreferencesNorralix.getColor(this));

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen without calling setResult, so the caller receives the default
        // RESULT_CANCELED and no ticket.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void sendTicket(View view) {
        // The subject is checked before the message, so only the first missing field is reported;
        // whitespace-only input counts as empty, e.g. "   " trims to "".
        if (subject.getText().toString().trim().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.contact_empty_subject), Toast.LENGTH_SHORT).show();
        } else if (message.getText().toString().trim().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.contact_empty_message), Toast.LENGTH_SHORT).show();
        } else {
            // Hiding the button keeps a second submit from starting while this request is pending;
            // every failure path makes it visible again.
            button.setVisibility(View.GONE);
            spinKitView.setVisibility(View.VISIBLE);
            sendContact();
        }
    }

    private void sendContact() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A reply that is not valid JSON, or lacks a required key, is reported
                        // with the same no-connection toast as a network failure.
                        try {
                            parseJSONsendContact(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            button.setVisibility(View.VISIBLE);
                            spinKitView.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        button.setVisibility(View.VISIBLE);
                        spinKitView.setVisibility(View.GONE);
                    }
                }) {

            // Volley calls this when it builds the form-encoded POST body, not when the request is
            // created.
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "ticket_add");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("subject", subject.getText().toString().trim());
                params.put("message", message.getText().toString().trim());
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    private void parseJSONsendContact(String response) throws JSONException {

        // The reply must be an object with an integer "error" and an "error_name" key, otherwise
        // getInt/getString throw and the catch in onResponse handles it; 0 means success.
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        if (error == 0) {

            Ticket ticket = new Ticket();

            // getString returns a nested object as its JSON text, so "result" parses here whether
            // the server sends an object or a JSON-encoded string.
            JSONObject jsonResult = new JSONObject(jsonObject.getString("result"));
            ticket.setId(jsonResult.getInt("id"));
            ticket.setSubject(jsonResult.getString("subject"));
            ticket.setMessage(jsonResult.getString("message"));
            ticket.setDate(jsonResult.getString("date"));
            ticket.setState(jsonResult.getInt("state"));
            ticket.setRate(jsonResult.getInt("rate"));

            Intent returnIntent = new Intent();
            // The caller reads the new ticket back from the "ticket" extra.
            returnIntent.putExtra("ticket", ticket);
            setResult(RESULT_OK, returnIntent);
            finish();

        } else {
            // A non-zero server error restores the button without any message to the user.
            button.setVisibility(View.VISIBLE);
            spinKitView.setVisibility(View.GONE);
        }

    }
}
