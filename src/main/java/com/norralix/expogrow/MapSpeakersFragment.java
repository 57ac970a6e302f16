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

import com.norralix.expogrow.adapter.AttendeeAdapter;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.Sort.SortOrder;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;

public class MapSpeakersFragment extends Fragment {

    private AttendeeDAOImplem attendeeDAO;
    private ArrayList<Attendee> speakers;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private LinearLayout noSpeakers;
    private AttendeeAdapter speakersAdapter;
    private ListView listViewSpeakers;
    private int indexAttendee;

    public MapSpeakersFragment() {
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
        noSpeakers = (LinearLayout) getActivity().findViewById(R.id.no_attendees);
        noSpeakers.setVisibility(View.GONE);
        eventDatabase = EventDatabase.getInstance(getActivity());
        listViewSpeakers = (ListView) getActivity().findViewById(R.id.listMapAttendees);
        speakers = new ArrayList<>();

        speakersAdapter = new AttendeeAdapter(getActivity(), speakers, R.layout.item_listview_contacts, getActivity());
        listViewSpeakers.setAdapter(speakersAdapter);

        listViewSpeakers.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Attendee selectedItem = (Attendee) (parent.getItemAtPosition(position));
                int idAt = selectedItem.getId();

                for (int x = 0; x < speakers.size(); x++){
                    if (speakers.get(x).getId() == idAt){
                        indexAttendee = x;
                    }
                }

                Intent i = new Intent(getActivity(), DetailAttendeeActivity.class);
                i.putExtra("listaAttendees", speakers);
                i.putExtra("indexAttendee", indexAttendee);
                startActivity(i);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        new load_speakers().execute();
    }

    private class load_speakers extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... params) {
            return attendeeDAO.select(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees){
            super.onPostExecute(attendees);

            speakers.clear();

            for (int x = 0; x < attendees.size(); x++){
                if (attendees.get(x).getSpeaker() == 1){
                    speakers.add(attendees.get(x));
                }
            }
            Collections.sort(speakers, new SortOrder());

            speakersAdapter.notifyDataSetChanged();

            if (speakers.size() == 0){
                noSpeakers.setVisibility(View.VISIBLE);
            }else {
                noSpeakers.setVisibility(View.GONE);
            }
        }
    }
}
