/*
 * The callback the API classes report to: a raw response string or a Volley error, each tagged
 * with a request-type string.
 */
package com.norralix.expogrow.api;

import com.android.volley.VolleyError;

import org.json.JSONException;

public interface IResult {
    public void notifySuccess(String requestType, String response) throws JSONException;
    public void notifyError(String requestType, VolleyError error);
}
