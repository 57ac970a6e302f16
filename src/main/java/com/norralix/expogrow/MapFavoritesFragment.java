/*
 * Shows the attendees whose favorite flag equals 1 in a list, with an empty-state view when none
 * match. onActivityCreated creates the DAO, finds the views through the host activity and binds an
 * adapter to the static myFavorites list. A background task reads all attendees from the event
 * database and filters them on the UI thread into that list. It is started both in
 * onActivityCreated and in onResume, so a first display runs it twice. Tapping a row opens
 * DetailAttendeeActivity with the favorites list and the tapped index.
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

public class MapFavoritesFragment extends Fragment {

    /**
     * Public static, so other classes can reach it; each onActivityCreated replaces it with a new
     * adapter.
     */
    public static AttendeeAdapter attendeeAdapter;
    private LinearLayout noFavorites;
    private EventDatabase eventDatabase;
    DAOFactory daoFactory;
    AttendeeDAOImplem attendeeDAO;
    /**
     * Static backing list of the adapter; it is reassigned in onActivityCreated, then only cleared
     * and refilled in place.
     */
    public static ArrayList<Attendee> myFavorites;
    private ListView listViewFavorites;
    /**
     * Index in myFavorites of the last tapped attendee; it keeps its previous value if no id
     * matches.
     */
    private int indexAttendee;
    private ArrayList<Attendee> attendees;



    public MapFavoritesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needed for the framework to call onPrepareOptionsMenu here.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears all options items while this fragment is shown.
        menu.clear();
    }

    // Inflate the layout for this fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_map_favorites, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();
        // Lookup goes through the activity because by onActivityCreated this fragment's view is
        // attached to it.
        noFavorites = (LinearLayout) getActivity().findViewById(R.id.no_favorites);
        noFavorites.setVisibility(View.GONE);
        eventDatabase = EventDatabase.getInstance(getActivity());
        listViewFavorites = (ListView) getActivity().findViewById(R.id.listMapFavorites);
        myFavorites = new ArrayList<>();

        attendeeAdapter = new AttendeeAdapter(getActivity(), myFavorites, R.layout.item_listview_contacts, getActivity());
        listViewFavorites.setAdapter(attendeeAdapter);


        listViewFavorites.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Attendee selectedItem = (Attendee) (parent.getItemAtPosition(position));
                int idAt = selectedItem.getId();

                // Locates the tapped attendee by id; e.g. ids [3, 8] and a tap on id 8 give index
                // 1; with duplicate ids the last match wins.
                for (int x = 0; x < myFavorites.size(); x++){
                    if (myFavorites.get(x).getId() == idAt){
                        indexAttendee = x;
                    }
                }

                Intent i = new Intent(getActivity(), DetailAttendeeActivity.class);
                Bundle b = new Bundle();
                // The detail screen receives the full favorites list plus the index.
                i.putExtra("listaAttendees", myFavorites);
                i.putExtra("indexAttendee", indexAttendee);
                i.putExtras(b);
                startActivity(i);
            }
        });



        // This load and the one in onResume both clear before refilling, and onPostExecute runs on
        // the UI thread, so the two results do not pile up as duplicates.
        new load_favorites().execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        new load_favorites().execute();
    }




    private class load_favorites extends AsyncTask<String, String, ArrayList<Attendee>> {



        @Override
        protected ArrayList<Attendee> doInBackground(String... params) {

            // Runs off the UI thread and returns every attendee; selection happens in
            // onPostExecute.
            return attendeeDAO.select(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees){
            super.onPostExecute(attendees);

            // Cleared first so each load replaces the list rather than appending to it.
            myFavorites.clear();

            for (int x = 0; x < attendees.size(); x++){
                // Only a flag of exactly 1 counts; e.g. flags [0, 1, 1] keep the second and third
                // attendee.
                if (attendees.get(x).getFavorite() == 1){
                    myFavorites.add(attendees.get(x));
                }
            }

            // The adapter redraws only after this call, once the list is rebuilt.
            attendeeAdapter.notifyDataSetChanged();

            // No favorites shows the empty view; any favorite hides it.
            if (myFavorites.size() == 0){
                noFavorites.setVisibility(View.VISIBLE);
            }else {
                noFavorites.setVisibility(View.GONE);
            }

        }
    }

}
