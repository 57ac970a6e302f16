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
import com.norralix.expogrow.dao.CatSponsorDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MapSponsorsFragment extends Fragment {

    private AttendeeDAOImplem attendeeDAO;
    private CatSponsorDAOImplem catSponsorDAO;
    private ArrayList<Attendee> sponsors;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private LinearLayout noSponsors;
    private AttendeeAdapter sponsorsAdapter;
    private ListView listViewSponsors;
    private int indexAttendee;

    public MapSponsorsFragment() {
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
        catSponsorDAO = daoFactory.createCatSponsorsDAOImplem();
        noSponsors = (LinearLayout) getActivity().findViewById(R.id.no_attendees);
        noSponsors.setVisibility(View.GONE);
        eventDatabase = EventDatabase.getInstance(getActivity());
        listViewSponsors = (ListView) getActivity().findViewById(R.id.listMapAttendees);
        sponsors = new ArrayList<>();

        sponsorsAdapter = new AttendeeAdapter(getActivity(), sponsors, R.layout.item_listview_sponsor, getActivity());
        listViewSponsors.setAdapter(sponsorsAdapter);

        listViewSponsors.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Attendee selectedItem = (Attendee) (parent.getItemAtPosition(position));
                int idAt = selectedItem.getId();

                for (int x = 0; x < sponsors.size(); x++){
                    if (sponsors.get(x).getId() == idAt){
                        indexAttendee = x;
                    }
                }

                Intent i = new Intent(getActivity(), DetailAttendeeActivity.class);
                i.putExtra("listaAttendees", sponsors);
                i.putExtra("indexAttendee", indexAttendee);
                startActivity(i);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        new load_sponsors().execute();
    }

    private class load_sponsors extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... params) {
            ArrayList<Attendee> sponsorsCategory = new ArrayList<>();
            for (Attendee attendee : attendeeDAO.select(eventDatabase)){
                if (attendee.getSponsor() == 1){
                    sponsorsCategory.add(attendee);
                }
            }

            // Ordenados por el orden de su categoria de sponsor
            Collections.sort(sponsorsCategory, new Comparator<Attendee>() {
                @Override
                public int compare(Attendee a1, Attendee a2) {
                    return catSponsorDAO.selectCategory(eventDatabase, a1.getSponsor_category()).getSort()
                            - catSponsorDAO.selectCategory(eventDatabase, a2.getSponsor_category()).getSort();
                }
            });
            return sponsorsCategory;
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees){
            super.onPostExecute(attendees);

            sponsors.clear();
            sponsors.addAll(attendees);

            sponsorsAdapter.notifyDataSetChanged();

            if (sponsors.size() == 0){
                noSponsors.setVisibility(View.VISIBLE);
            }else {
                noSponsors.setVisibility(View.GONE);
            }
        }
    }
}
