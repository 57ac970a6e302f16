/*
 * Lists the attendees that have a non-empty note, after first syncing notes from the server. Once
 * the activity exists, a Volley callback is built and NotesAPI fetches the notes. On success the
 * JSON replaces all local notes and load_attendees reloads the list; on failure a no-internet
 * toast is shown. A result that arrives after the fragment is detached is ignored.
 */
package com.norralix.expogrow;

import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norralix.expogrow.api.IResult;
import com.norralix.expogrow.api.NotesAPI;
import com.norralix.expogrow.model.Attendee;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapNotesFragment extends MapAttendeeListFragment {

    /**
     * Must be assigned before NotesAPI is constructed, which is why onActivityCreated calls
     * initVolleyCallback first.
     */
    private IResult mResultCallback = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sincroniza las notas con el servidor
        initVolleyCallback();
        new NotesAPI(mResultCallback, getActivity()).getNotes();
    }

    void initVolleyCallback() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) throws JSONException {
                // The response can arrive after the fragment has been removed, when getActivity()
                // may be null, so the result is dropped.
                if(isAdded() && getActivity() != null) {
                    parseJsonGetNotes(response);
                    new load_attendees().execute();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                if(isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Expects an object with error, total and results. Only when error is 0 are all stored notes
     * cleared and the first total entries of results written back by attendee id. Any other error
     * value leaves the existing notes as they were.
     */
    public void parseJsonGetNotes(String data) throws JSONException {
        JSONObject oneObject = new JSONObject(data);
        int error = oneObject.getInt("error");
        int total = oneObject.getInt("total");

        if (error == 0) {
            attendeeDAO.removeNotes(eventDatabase);
            JSONArray dataArray = oneObject.getJSONArray("results");
            for (int i = 0; i < total; i++) {
                JSONObject note = dataArray.getJSONObject(i);
                attendeeDAO.setNote(eventDatabase, note.getInt("attendee"), note.getString("note"));
            }
        }
    }

    @Override
    protected ArrayList<Attendee> selectAttendees() {
        ArrayList<Attendee> notes = new ArrayList<>();
        for (Attendee attendee : attendeeDAO.select(eventDatabase)){
            if (!attendee.getNote().equals("")){
                notes.add(attendee);
            }
        }
        return notes;
    }
}
