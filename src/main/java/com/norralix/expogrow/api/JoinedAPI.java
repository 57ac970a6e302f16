/*
 * Asks the events API whether the holder of a shared token has joined a given event, using one
 * POST, and passes the raw reply to an IResult callback tagged "is_joined". The token and event id
 * come from the caller as final parameters, and getParams reads them when Volley builds the form
 * body.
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

import org.json.JSONException;

public class JoinedAPI
{
    private IResult mResultCallback = null;
    private Context mContext;

    public JoinedAPI(IResult resultCallback, Context context){
        mResultCallback = resultCallback;
        mContext = context;
    }

    public void isJoined(final String tokenShared, final int id_event){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(mResultCallback != null) {
                            // The reply is passed on unparsed, and a JSONException raised by the
                            // callback is only logged.
                            try {
                                mResultCallback.notifySuccess("is_joined", response);
                            } catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures carry the same tag, so a callback shared by
                        // several API classes can tell them apart only by that tag.
                        if(mResultCallback != null)
                            mResultCallback.notifyError("is_joined", error);
                    }
                }){
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "attendee_is_joined");
                // The id is sent as its decimal string, so 42 becomes "42".
                params.put("event", String.valueOf(id_event));
                params.put("token", tokenShared);
                return params;
            }
        };

        VolleySingleton.getInstance(mContext).addToRequestQueue(stringRequest);
    }
}
