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
import java.util.Collections;
import java.util.Comparator;

public class MapCompaniesFragment extends Fragment {

    private AttendeeDAOImplem attendeeDAO;
    private ArrayList<Attendee> companies;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private LinearLayout noCompanies;
    private AttendeeAdapter companiesAdapter;
    private ListView listViewCompanies;
    private int indexAttendee;

    public MapCompaniesFragment() {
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
        noCompanies = (LinearLayout) getActivity().findViewById(R.id.no_attendees);
        noCompanies.setVisibility(View.GONE);
        eventDatabase = EventDatabase.getInstance(getActivity());
        listViewCompanies = (ListView) getActivity().findViewById(R.id.listMapAttendees);
        companies = new ArrayList<>();

        companiesAdapter = new AttendeeAdapter(getActivity(), companies, R.layout.item_listview_contacts, getActivity());
        listViewCompanies.setAdapter(companiesAdapter);

        listViewCompanies.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Attendee selectedItem = (Attendee) (parent.getItemAtPosition(position));
                int idAt = selectedItem.getId();

                for (int x = 0; x < companies.size(); x++){
                    if (companies.get(x).getId() == idAt){
                        indexAttendee = x;
                    }
                }

                Intent i = new Intent(getActivity(), DetailAttendeeActivity.class);
                i.putExtra("listaAttendees", companies);
                i.putExtra("indexAttendee", indexAttendee);
                startActivity(i);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        new load_companies().execute();
    }

    private class load_companies extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... params) {
            return attendeeDAO.select(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees){
            super.onPostExecute(attendees);

            companies.clear();

            for (int x = 0; x < attendees.size(); x++){
                if (!attendees.get(x).getCompany().equals("")){
                    companies.add(attendees.get(x));
                }
            }
            Collections.sort(companies, new Comparator<Attendee>() {
                @Override
                public int compare(Attendee a1, Attendee a2) {
                    return a1.getCompany().compareToIgnoreCase(a2.getCompany());
                }
            });

            companiesAdapter.notifyDataSetChanged();

            if (companies.size() == 0){
                noCompanies.setVisibility(View.VISIBLE);
            }else {
                noCompanies.setVisibility(View.GONE);
            }
        }
    }
}
