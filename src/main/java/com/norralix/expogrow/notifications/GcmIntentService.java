/*
 * Registers the device for push messages in the background. When started with a "key" extra of
 * "register", it asks InstanceID for a token for SENDER_ID and scope "GCM". It then posts that
 * token, with the event id and token read from PreferencesNorralix, through the shared Volley
 * queue. The reply is parsed in Volley's response callback, and a local "registrationComplete"
 * broadcast goes out only when the JSON error field is 0. IntentService runs onHandleIntent off
 * the main thread, which is where the blocking getToken call belongs.
 */
package com.norralix.expogrow.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.iid.InstanceID;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.singleton.VolleySingleton;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

    private static final String TAG = GcmIntentService.class.getSimpleName();
    // Google project number the push tokens are issued for
    private static final String SENDER_ID = "YOUR_SENDER_ID";

    public GcmIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any other key, or no extra at all, falls through with nothing done; calling equals on
        // the literal keeps an absent extra from throwing.
        if ("register".equals(intent.getStringExtra("key"))) {
            try {
                sendRegistrationToServer(InstanceID.getInstance(this).getToken(SENDER_ID, "GCM"));
            } catch (IOException e) {
                // A failed token fetch is only printed: no request is sent and no broadcast
                // follows.
                e.printStackTrace();
            }
        }
    }

    private void sendRegistrationToServer(final String pushToken) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJsonPushToken(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_set_push_token");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("push_token", pushToken);
                params.put("device", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    private void parseJsonPushToken(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        // getInt throws JSONException when error is missing, and onResponse catches and prints it;
        // any nonzero error also ends without a broadcast.
        if (jsonObject.getInt("error") == 0) {
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("registrationComplete"));
        }
    }
}
