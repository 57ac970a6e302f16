/*
 * A base fragment for attendee-list modules: subclasses supply selectAttendees and may override
 * itemLayout. onActivityCreated finds the list and empty-state views, binds an AttendeeAdapter to
 * the shared attendees list and sets a click handler. Each onResume runs load_attendees, which
 * calls selectAttendees on a background thread, then refills the list on the main thread, notifies
 * the adapter and toggles the empty view. Tapping a row starts DetailAttendeeActivity with the
 * whole list and the tapped item's index.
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

/*
Lista de attendees (speakers, sponsors, delegates, companies, notas): cada modulo dice cuales
 */
public abstract class MapAttendeeListFragment extends Fragment {

    /**
     * Protected so subclasses can query with them inside selectAttendees; onActivityCreated sets
     * them before onResume starts the first load.
     */
    protected AttendeeDAOImplem attendeeDAO;
    protected EventDatabase eventDatabase;
    protected DAOFactory daoFactory;
    private ArrayList<Attendee> attendees;
    private LinearLayout noAttendees;
    private AttendeeAdapter attendeesAdapter;
    private ListView listViewAttendees;
    /**
     * Position in attendees of the last tapped attendee, recomputed on every click.
     */
    private int indexAttendee;

    // The attendees of the module, read off the main thread
    protected abstract ArrayList<Attendee> selectAttendees();

    /**
     * The default row layout, which a module overrides to use a different item view.
     */
    protected int itemLayout() {
        return R.layout.item_listview_contacts;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Opting into the options menu makes onPrepareOptionsMenu run, where the host's menu is
        // cleared.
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
        // Views are looked up through the host activity rather than this fragment's root, so the
        // ids are expected to be unique in that activity.
        noAttendees = (LinearLayout) getActivity().findViewById(R.id.no_attendees);
        noAttendees.setVisibility(View.GONE);
        eventDatabase = EventDatabase.getInstance(getActivity());
        listViewAttendees = (ListView) getActivity().findViewById(R.id.listMapAttendees);
        attendees = new ArrayList<>();

        // The adapter holds this exact list instance, which load_attendees refills in place.
        attendeesAdapter = new AttendeeAdapter(getActivity(), attendees, itemLayout(), getActivity());
        listViewAttendees.setAdapter(attendeesAdapter);

        listViewAttendees.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Attendee selectedItem = (Attendee) (parent.getItemAtPosition(position));
                int idAt = selectedItem.getId();

                // The index is found by matching ids; if ids repeat, the last match wins.
                for (int x = 0; x < attendees.size(); x++){
                    if (attendees.get(x).getId() == idAt){
                        indexAttendee = x;
                    }
                }

                Intent i = new Intent(getActivity(), DetailAttendeeActivity.class);
                // ArrayList is Serializable, and the extra carries every attendee, so Attendee
                // objects must be serializable too.
                i.putExtra("listaAttendees", attendees);
                i.putExtra("indexAttendee", indexAttendee);
                startActivity(i);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh task runs on each resume, so returning from the detail screen reloads the list.
        new load_attendees().execute();
    }

    protected class load_attendees extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... params) {
            // This runs on a background thread, so selectAttendees must not touch views.
            return selectAttendees();
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> list){
            super.onPostExecute(list);

            // The contents are replaced rather than the reference, which keeps the adapter bound
            // to the list it was built on.
            attendees.clear();
            attendees.addAll(list);

            attendeesAdapter.notifyDataSetChanged();

            // An empty result, for example a module with no attendees, shows the empty-state view.
            if (attendees.size() == 0){
                noAttendees.setVisibility(View.VISIBLE);
            }else {
                noAttendees.setVisibility(View.GONE);
            }
        }
    }
}
