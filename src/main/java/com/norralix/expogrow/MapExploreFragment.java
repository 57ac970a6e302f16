/*
 * Lists the event's attendees from the local event database, sorted by SortOrder, and lets the
 * user open one, filter the list through FilterAttendeeActivity, or clear the filter. onCreateView
 * wires the views, starts an AsyncTask for the first load and schedules a poll that reloads the
 * list while its size differs from the database count. A filter result replaces the list with
 * MapNorralixActivity.att_filter and stops the poll; the hide button reloads everything and resets
 * FilterAttendeeActivity's static filter state. Every change clears and refills the static
 * attendesView list, then calls notifyDataSetChanged.
 */
package com.norralix.expogrow;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norralix.expogrow.adapter.AttendeeAdapter;
import com.norralix.expogrow.adapter.RolesSelectedAdapter;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.Sort.SortOrder;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;

public class MapExploreFragment extends Fragment {

    private ImageButton imageButton;
    private ListView listViewAttendees;
    private AttendeeAdapter attendeeAdapter;

    //Listado de attendees filtrado
    public static ArrayList<Attendee> attendesView;

    private AttendeeDAOImplem attendeeDAO;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;

    /**
     * Public static view references, replaced each time onCreateView runs, so they point to the
     * views of the most recently created instance.
     */
    public static RecyclerView recyclerSub;
    public static RecyclerView.LayoutManager lManager;
    public static LinearLayout linearLayout;

    public static RolesSelectedAdapter subrolesFilterAdapter;

    /**
     * Drives the attendee poll; its queue is emptied in onDestroyView and when a filter is
     * applied.
     */
    private final Handler handler = new Handler();

    public MapExploreFragment() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_map_explore, container, false);
        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();
        eventDatabase = EventDatabase.getInstance(getActivity());
        linearLayout = (LinearLayout) v.findViewById(R.id.layoutFilterList);
        imageButton = (ImageButton) v.findViewById(R.id.hideFilters);
        listViewAttendees = (ListView) v.findViewById(R.id.listMapExplore);
        // The subrole strip starts hidden and is shown only when a filter result names at least
        // one subrole.
        linearLayout.setVisibility(View.GONE);

        recyclerSub = (RecyclerView) v.findViewById(R.id.listFilterExplore);
        // Horizontal, so the selected subroles scroll sideways in one row.
        lManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerSub.setLayoutManager(lManager);

        // Created once here and afterwards only cleared and refilled, so the object passed to
        // AttendeeAdapter stays the one every update writes into.
        attendesView = new ArrayList<>();

        attendeeAdapter = new AttendeeAdapter(getActivity(), attendesView, R.layout.item_listview_contacts, getActivity());
        listViewAttendees.setAdapter(attendeeAdapter);

        //Listener para abrir el perfil al pulsar el attendee
        listViewAttendees.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the adapter's item at the tapped position, so it follows whichever list is
                // showing, filtered or not.
                Attendee selectedItem = (Attendee) (parent.getItemAtPosition(position));

                int idAttendee = selectedItem.getId();

                Intent i = new Intent(getActivity(), DetailAttendeeActivity.class);

                Bundle b = new Bundle();
                i.putExtra("idAttendee", idAttendee);
                i.putExtra("explore", 1);

                i.putExtras(b);
                startActivity(i);

            }
        });

        //Boton para ocultar el layout de filtro
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the filter repeats the refresh_attendees steps, then zeroes
                // FilterAttendeeActivity's static role, subrole and suggested selections. The poll
                // stopped by a filter is not restarted here.
                linearLayout.setVisibility(View.GONE);
                attendesView.clear();

                //Recuperamos todos los assistentes del event
                attendesView.addAll(attendeeDAO.onlyAttendees(eventDatabase));

                //Los ponemos por orden
                Collections.sort(attendesView, new SortOrder());

                //Notificamos los cambios en el listview
                attendeeAdapter.notifyDataSetChanged();

                //Nos aseguramos de que se hayan reseteado todos los filtros
                FilterAttendeeActivity.rolePosition = 0;
                // Walks subrolesPosition by its own length, zeroing every slot whatever its size.
                for (int x = 0; x < FilterAttendeeActivity.subrolesPosition.length; x++){
                    FilterAttendeeActivity.subrolesPosition[x] = 0;
                }
                FilterAttendeeActivity.suggestedSelectedFinal = false;
            }
        });

        //Metodo para cargar attendees
        new load_attendees().execute();

        //Handle para actualizar los attendees cada 4 segundos mientras el numero no coincida con la base de datos
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first check runs 1 s after onCreateView. Example: the list holds 0 while the
                // AsyncTask is still running and the database has 50, so the list is reloaded and
                // checked again 4 s later; at 50 against 50 the run returns. If the sizes already
                // match at the first check, no polling follows. Each check queries the database on
                // the handler's thread.
                if (attendesView.size() != attendeeDAO.onlyAttendees(eventDatabase).size()) {

                    refresh_attendees();

                    // Rescheduling only inside the branch is what ends the loop once the counts
                    // agree.
                    handler.postDelayed(this, 4000);
                }
            }
        }, 1000);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every pending poll so none runs against views that have been destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Enables the options menu so onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Both change_to_list and map_filtrar must exist in the menu, since the findItem results
        // are used without a null check.
        MenuItem item = menu.findItem(R.id.change_to_list);
        item.setVisible(false);
        item.setEnabled(false);

        MenuItem itemfiltra = menu.findItem(R.id.map_filtrar);
        itemfiltra.setVisible(true);
        itemfiltra.setEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.map_filtrar:

                Intent i = new Intent(getActivity(), FilterAttendeeActivity.class);
                // Request code 1 is the one onActivityResult treats as a filter result.
                startActivityForResult(i, 1);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Same full reload the hide button and the poll use: all attendees from the database, sorted,
     * then the adapter is notified.
     */
    public void refresh_attendees (){
        attendesView.clear();

        //Recuperamos todos los assistentes del event
        attendesView.addAll(attendeeDAO.onlyAttendees(eventDatabase));

        //Los ponemos por orden
        Collections.sort(attendesView, new SortOrder());

        //Notificamos los cambios en el listview
        attendeeAdapter.notifyDataSetChanged();
    }

    //Resultado de la busqueda de los filtros
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 1 with RESULT_OK applies a filter, code 1 with any other result leaves the list
        // untouched, and any other code reloads the full list.
        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK) {
                // The filtered attendees come from a static field of MapNorralixActivity, not from
                // the intent; only the subrole names arrive through the allRoles extra. They are
                // not sorted here, so they show in that list's order.
                ArrayList<Attendee> att_filter = MapNorralixActivity.att_filter;

                ArrayList<String> all_subroles_selected = (ArrayList<String>) data.getSerializableExtra("allRoles");

                //Con el filtro puesto la lista ya no se recarga entera
                handler.removeCallbacksAndMessages(null);

                //Limpiamos listview y sus roles correspondientes y los actualizamos al cerrar el dialogo
                attendesView.clear();
                attendesView.addAll(att_filter);
                attendeeAdapter.notifyDataSetChanged();

                // An empty subrole list hides the strip; otherwise a new RolesSelectedAdapter
                // replaces any earlier one.
                if (all_subroles_selected.size() == 0) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                    subrolesFilterAdapter = new RolesSelectedAdapter(all_subroles_selected, getActivity());
                    recyclerSub.setAdapter(subrolesFilterAdapter);
                }
            }

        } else {
            // Reloads only when onCreateView has already built the adapter.
            if (attendeeAdapter != null) {
                attendesView.clear();
                attendesView.addAll(attendeeDAO.onlyAttendees(eventDatabase));
                Collections.sort(attendesView, new SortOrder());
                attendeeAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Performs the first load off the main thread; onPostExecute then fills attendesView on the
     * main thread.
     */
    private class load_attendees extends AsyncTask<String, String, ArrayList<Attendee>> {



        @Override
        protected ArrayList<Attendee> doInBackground(String... params) {

            return attendeeDAO.onlyAttendees(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees){
            super.onPostExecute(attendees);

            // No sort is applied here, so the first list shows in DAO order until a later reload
            // sorts it.
            attendesView.clear();

            attendesView.addAll(attendees);
            attendeeAdapter.notifyDataSetChanged();


        }
    }
}
