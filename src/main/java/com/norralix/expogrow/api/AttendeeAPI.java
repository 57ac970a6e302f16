/*
 * Sends one POST to the events API asking for attendee data for the stored event, and hands the
 * raw reply to an IResult callback. The form fields are built in getParams when Volley assembles
 * the request body, using PreferencesNorralix getters and the device locale. Success and error
 * both reach the callback tagged "attendee_get_event", and a null callback drops the result
 * silently.
 */
package com.norralix.expogrow.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.expogrow.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class AttendeeAPI
{
    private IResult mResultCallback = null;
    private Context mContext;

    public AttendeeAPI(IResult resultCallback, Context context){
        mResultCallback = resultCallback;
        mContext = context;
    }

    public void getAttendees() {
        // The request is asynchronous: this method returns at once, and the listeners below fire
        // later, when the queued request completes.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(mResultCallback != null) {
                            try {
                                mResultCallback.notifySuccess("attendee_get_event", response);
                            } catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(mResultCallback != null)
                            mResultCallback.notifyError("attendee_get_event", error);
                    }
                }){
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "attendee_get_news");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                params.put("token", PreferencesNorralix.getToken(mContext));
                // Only the language code of the default locale is sent, not its country.
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("date", PreferencesNorralix.getAttendeeLastUpdate(mContext));
                return params;
            }
        };

        // Nothing goes over the network until the request is added to the shared queue here.
        VolleySingleton.getInstance(mContext).addToRequestQueue(stringRequest);
    }
}
