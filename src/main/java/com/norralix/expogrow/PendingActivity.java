/*
 * Holds an attendee on a waiting screen until the server confirms they have joined the event. On
 * creation it paints the background in the stored event colour and sends one attendee_is_joined
 * request with the stored token and event id. A state of 1 opens SplashScreenMapActivity and
 * closes this screen, while any other state, error code or network failure leaves it open. The
 * logout control opens LoginActivity and also closes this screen.
 */
package com.norralix.expogrow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingActivity extends AppCompatActivity {
    /**
     * Endpoint for every request from this screen; the action parameter selects the operation.
     */
    private String API_URL = "https://api.events-service.example/api/index.php";
    private String tokenShared;
    private int EVENT_INT;
    private RelativeLayout layout;
    private LinearLayout logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending);

        tokenShared = PreferencesNorralix.getToken(PendingActivity.this);
        EVENT_INT = PreferencesNorralix.getIdEvent(PendingActivity.this);

        logout = findViewById(R.id.logoutPending);
        layout = findViewById(R.id.pending_layout);

        layout.setBackgroundColor(PreferencesNorralix.getColor(PendingActivity.this));


        // The check runs once per onCreate, with no retry or polling, so the screen has to be
        // created again to check again.
        isJoined();

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToLogin = new Intent(getApplicationContext(),LoginActivity.class);
                startActivity(goToLogin);
                // Finishing removes this screen from the back stack, so Back from the login screen
                // does not come back here.
                finish();

            }
        });

    }

    private void isJoined()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonIsJoined(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure only shows a toast; the user stays on this
                        // screen.
                        Toast.makeText(PendingActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","attendee_is_joined");
                params.put("event",String.valueOf(EVENT_INT));
                params.put("token",tokenShared);

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * A non-zero error is ignored, and state is read only after success. Only state 1 acts: for
     * example, state 0 or 2 leaves the screen unchanged.
     */
    public void parseJsonIsJoined(String response) throws JSONException {

        JSONObject js = new JSONObject(response);
        int status = js.getInt("error");
        String msg = js.getString("error_name");

        if(status == 0)
        {
            int state = js.getInt("state");

            if(state != 0)
            {
                if (state == 1)
                {
                    Intent intent = new Intent(this, SplashScreenMapActivity.class);
                    startActivity(intent);
                    // Finishing keeps Back on the map flow from returning to the waiting screen.
                    finish();
                }
            }
        }
    }
}
