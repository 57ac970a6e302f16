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

public class MapDelegatesFragment extends Fragment {

    private AttendeeDAOImplem attendeeDAO;
    private ArrayList<Attendee> delegates;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private LinearLayout noDelegates;
    private AttendeeAdapter delegatesAdapter;
    private ListView listViewDelegates;
    private int indexAttendee;

    public MapDelegatesFragment() {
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
        noDelegates = (LinearLayout) getActivity().findViewById(R.id.no_attendees);
        noDelegates.setVisibility(View.GONE);
        eventDatabase = EventDatabase.getInstance(getActivity());
        listViewDelegates = (ListView) getActivity().findViewById(R.id.listMapAttendees);
        delegates = new ArrayList<>();

        delegatesAdapter = new AttendeeAdapter(getActivity(), delegates, R.layout.item_listview_contacts, getActivity());
        listViewDelegates.setAdapter(delegatesAdapter);

        listViewDelegates.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Attendee selectedItem = (Attendee) (parent.getItemAtPosition(position));
                int idAt = selectedItem.getId();

                for (int x = 0; x < delegates.size(); x++){
                    if (delegates.get(x).getId() == idAt){
                        indexAttendee = x;
                    }
                }

                Intent i = new Intent(getActivity(), DetailAttendeeActivity.class);
                i.putExtra("listaAttendees", delegates);
                i.putExtra("indexAttendee", indexAttendee);
                startActivity(i);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        new load_delegates().execute();
    }

    private class load_delegates extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... params) {
            return attendeeDAO.delegates(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees){
            super.onPostExecute(attendees);

            delegates.clear();
            delegates.addAll(attendees);
            Collections.sort(delegates, new SortOrder());

            delegatesAdapter.notifyDataSetChanged();

            if (delegates.size() == 0){
                noDelegates.setVisibility(View.VISIBLE);
            }else {
                noDelegates.setVisibility(View.GONE);
            }
        }
    }
}
