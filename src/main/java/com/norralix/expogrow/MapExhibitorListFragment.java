/*
 * Shows the attendees whose exhibitor flag equals 1 in a list, with an empty-state view when none
 * match. onActivityCreated builds the DAO, looks up the views through the host activity and binds
 * an adapter to the shared exhibitor list. Each onResume starts a background task that reads every
 * attendee from the event database, then filters on the UI thread into that same list and
 * refreshes the adapter. Tapping a row opens DetailAttendeeActivity with the filtered list and the
 * tapped attendee's index.
 */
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
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapExhibitorListFragment extends Fragment {

    private AttendeeDAOImplem attendeeDAO;
    /**
     * Backing list of the adapter; it is cleared and refilled in place, never replaced, so the
     * adapter keeps showing the current contents.
     */
    private ArrayList<Attendee> exhibitor;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private LinearLayout noExhibitor;
    private AttendeeAdapter exhibitorAdapter;
    private ListView listViewExhibitor;
    /**
     * Index in exhibitor of the last tapped attendee; if no id matches, it keeps its previous
     * value.
     */
    private int indexAttendee;

    public MapExhibitorListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without this the framework would not call onPrepareOptionsMenu on this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing removes every options item, including ones the host activity added, while this
        // fragment is shown.
        menu.clear();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_map_exhibitor_list, container, false);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();
        // Lookup goes through the activity because by onActivityCreated this fragment's view is
        // attached to it.
        noExhibitor = (LinearLayout) getActivity().findViewById(R.id.no_exhibitor);
        // Hidden until the first load finishes, so the empty message does not flash before data
        // arrives.
        noExhibitor.setVisibility(View.GONE);
        eventDatabase = EventDatabase.getInstance(getActivity());
        listViewExhibitor = (ListView) getActivity().findViewById(R.id.listMapExhibitor);
        exhibitor = new ArrayList<>();

        exhibitorAdapter = new AttendeeAdapter(getActivity(), exhibitor, R.layout.item_listview_sponsor, getActivity());
        listViewExhibitor.setAdapter(exhibitorAdapter);

        listViewExhibitor.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Attendee selectedItem = (Attendee) (parent.getItemAtPosition(position));
                int idAt = selectedItem.getId();

                // Finds the tapped attendee's position by id; e.g. ids [4, 7, 9] and a tap on id 7
                // give index 1, and if ids repeat the last match wins.
                for (int x = 0; x < exhibitor.size(); x++){
                    if (exhibitor.get(x).getId() == idAt){
                        indexAttendee = x;
                    }
                }

                Intent i = new Intent(getActivity(), DetailAttendeeActivity.class);
                Bundle b = new Bundle();
                // The detail screen receives the whole filtered list plus the index, not just the
                // tapped attendee.
                i.putExtra("listaAttendees", exhibitor);
                i.putExtra("indexAttendee", indexAttendee);
                i.putExtras(b);
                startActivity(i);
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // A new load on every resume refreshes the list, e.g. after returning from the detail
        // screen.
        new load_exhibitors().execute();
    }


    private class load_exhibitors extends AsyncTask<String, String, ArrayList<Attendee>> {



        @Override
        protected ArrayList<Attendee> doInBackground(String... params) {

            // Runs off the UI thread and returns all attendees; filtering is left to
            // onPostExecute.
            return attendeeDAO.select(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees){
            super.onPostExecute(attendees);

            exhibitor.clear();

            for (int x = 0; x < attendees.size(); x++){
                // Only a flag of exactly 1 counts; e.g. flags [1, 0, 1] keep the first and third
                // attendee.
                if (attendees.get(x).getExhibitor() == 1){
                    exhibitor.add(attendees.get(x));
                }
            }

            // Called after the list is rebuilt, on the UI thread, so the ListView redraws from the
            // new contents.
            exhibitorAdapter.notifyDataSetChanged();

            // An empty result shows the no-exhibitor view; any match hides it again.
            if (exhibitor.size() == 0){
                noExhibitor.setVisibility(View.VISIBLE);
            }else {
                noExhibitor.setVisibility(View.GONE);
            }

        }
    }
}
