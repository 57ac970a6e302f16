/*
 * Records usage events with the backend. Each public method builds a parameter map naming an
 * action and the target id, and send adds the event id, the session token and a device tag before
 * posting the map through the shared Volley queue. Requests are fire-and-forget, since both the
 * response and the error callbacks are empty. The id passed to the constructor is sent as the page
 * id or as the document id, depending on which method is called.
 */
package com.norralix.expogrow.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.expogrow.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

public class AccesPageAPI
{
    private Context mContext;
    private int mId;

    public AccesPageAPI(Context context, int id){
        mContext = context;
        mId = id;
    }

    public void addInteraction(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "add_interaction_page");
        params.put("page", String.valueOf(mId));
        send(params);
    }

    /**
     * Sends the constructor id under page and idContent under content.
     */
    public void addInteractionContent(int idContent){
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "add_interaction_content");
        params.put("page", String.valueOf(mId));
        params.put("content", String.valueOf(idContent));
        send(params);
    }

    /**
     * Here the constructor id is sent under the document key instead of page.
     */
    public void addClickDoc(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "add_click_doc");
        params.put("document", String.valueOf(mId));
        send(params);
    }

    private void send(final Map<String, String> params){
        // The event id and token are read at send time, so values changed after construction are
        // still picked up.
        params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
        params.put("token", PreferencesNorralix.getToken(mContext));
        params.put("device", "android");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }){
            // Volley calls getParams for POST requests and form-encodes the returned map as the
            // request body.
            protected Map<String, String> getParams(){
                return params;
            }
        };

        VolleySingleton.getInstance(mContext).addToRequestQueue(stringRequest);
    }
}
