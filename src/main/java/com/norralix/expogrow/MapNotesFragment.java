package com.norralix.expogrow;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import com.norralix.expogrow.adapter.AttendeeAdapter;
import com.norralix.expogrow.api.IResult;
import com.norralix.expogrow.api.NotesAPI;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapNotesFragment extends Fragment {

    private AttendeeDAOImplem attendeeDAO;
    private ArrayList<Attendee> notes;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private LinearLayout noNotes;
    private AttendeeAdapter notesAdapter;
    private ListView listViewNotes;
    private int indexAttendee;
    private IResult mResultCallback = null;

    public MapNotesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_attendee_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();
        noNotes = (LinearLayout) getActivity().findViewById(R.id.no_attendees);
        noNotes.setVisibility(View.GONE);
        eventDatabase = EventDatabase.getInstance(getActivity());
        listViewNotes = (ListView) getActivity().findViewById(R.id.listMapAttendees);
        notes = new ArrayList<>();

        notesAdapter = new AttendeeAdapter(getActivity(), notes, R.layout.item_listview_contacts, getActivity());
        listViewNotes.setAdapter(notesAdapter);

        listViewNotes.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Attendee selectedItem = (Attendee) (parent.getItemAtPosition(position));
                int idAt = selectedItem.getId();

                for (int x = 0; x < notes.size(); x++){
                    if (notes.get(x).getId() == idAt){
                        indexAttendee = x;
                    }
                }

                Intent i = new Intent(getActivity(), DetailAttendeeActivity.class);
                i.putExtra("listaAttendees", notes);
                i.putExtra("indexAttendee", indexAttendee);
                startActivity(i);
            }
        });

        // Sincroniza las notas con el servidor
        initVolleyCallback();
        new NotesAPI(mResultCallback, getActivity()).getNotes();
    }

    void initVolleyCallback() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) throws JSONException {
                if(isAdded() && getActivity() != null) {
                    parseJsonGetNotes(response);
                    new load_notes().execute();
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
    public void onResume() {
        super.onResume();
        new load_notes().execute();
    }

    private class load_notes extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... params) {
            return attendeeDAO.select(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees){
            super.onPostExecute(attendees);

            notes.clear();

            for (int x = 0; x < attendees.size(); x++){
                if (!attendees.get(x).getNote().equals("")){
                    notes.add(attendees.get(x));
                }
            }

            notesAdapter.notifyDataSetChanged();

            if (notes.size() == 0){
                noNotes.setVisibility(View.VISIBLE);
            }else {
                noNotes.setVisibility(View.GONE);
            }
        }
    }
}
