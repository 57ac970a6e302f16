/*
 * Lists the user's support tickets for the current event and opens the create and detail screens
 * from that list. onCreateView wires a RecyclerView adapter over ticketArrayList and then calls
 * getTickets, which POSTs ticket_get_all. On a reply, the local ticket table and the list are
 * emptied, and parseTickets fills both again from the JSON before refreshing the adapter. Tapping
 * a row starts DetailTicketActivity with request code 456, and the button starts
 * SendTicketActivity with 123. onActivityResult uses these two codes to add a new ticket or copy a
 * changed state into the list.
 */
package com.norralix.expogrow.Tickets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.expogrow.CustomView.SimpleDividerItemDecoration;
import com.norralix.expogrow.R;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapTicketsFragment extends Fragment {
    private FloatingActionButton fab;
    private ArrayList<Ticket> ticketArrayList;
    private EventDatabase eventDatabase;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TicketsAdapter ticketsAdapter;
    private DAOFactory daoFactory;
    private TicketsDAOImplem ticketsDAOImplem;
    private SpinKitView spinKitView;

    public MapTicketsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Declaring a menu makes onPrepareOptionsMenu run, and it clears the host activity's menu
        // items while this fragment is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_tickets, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        ticketsDAOImplem = daoFactory.createTicketsDAOImplem();

        fab = view.findViewById(R.id.add_ticket_button);
        spinKitView = view.findViewById(R.id.spin_kit_tickets);

        // Later code changes this list in place with clear and add, then calls
        // notifyDataSetChanged on the adapter built from it.
        ticketArrayList = new ArrayList<>();
        recyclerView = view.findViewById(R.id.recycler_tickets);
        layoutManager = new LinearLayoutManager(getActivity());

        ticketsAdapter = new TicketsAdapter(getActivity(), ticketArrayList, new TicketsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Ticket ticket) {
                // The ticket is reloaded by id from the local database, and that copy is what
                // DetailTicketActivity receives.
                Ticket full_ticket = ticketsDAOImplem.singleTicket(eventDatabase,ticket.getId());

                Intent intent = new Intent(getActivity(),DetailTicketActivity.class);
                intent.putExtra("ticket",full_ticket);
                startActivityForResult(intent,456);
            }
        });

        recyclerView.setAdapter(ticketsAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));



        fab.setBackgroundTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getActivity())));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SendTicketActivity.class);
                // Passes on the host activity's current title.
                intent.putExtra("title",getActivity().getTitle());
                startActivityForResult(intent,123);
            }
        });
        getTickets();
        return view;
    }
    private void getTickets(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The local table and the list are wiped before parsing. A reply that
                        // fails to parse leaves them empty or partly filled until the next load.
                        ticketsDAOImplem.delete(eventDatabase);
                        ticketArrayList.clear();
                        // The task's background step only returns the string. Parsing and database
                        // inserts run in onPostExecute on the main thread.
                        new parseTickets().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley can call back after the fragment is detached. This check keeps
                        // getActivity() from being null when the toast and spinner are touched.
                        if (getActivity() == null || !isAdded()) return;
                        Toast.makeText(getActivity(),R.string.no_internet,Toast.LENGTH_SHORT).show();
                        spinKitView.setVisibility(View.GONE);
                    }
                }){
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", "ticket_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token",PreferencesNorralix.getToken(getActivity()));
                return params;

            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
    private void parseJSONgetTickets(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error =jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error==0){

            // The loop trusts total rather than jsonArray.length(). If total is larger,
            // getJSONObject throws at the first missing index, and the tickets added before that
            // stay.
            int total = jsonObject.getInt("total");
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            for (int i=0;i<total;i++){

                Ticket ticket = new Ticket();
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                ticket.setId(jsonObject1.getInt("id"));
                ticket.setSubject(jsonObject1.getString("subject"));
                ticket.setMessage(jsonObject1.getString("message"));
                ticket.setDate(jsonObject1.getString("date"));
                ticket.setState(jsonObject1.getInt("state"));
                ticket.setRate(jsonObject1.getInt("rate"));

                // Each ticket goes into the database and the list in the order of results, so both
                // hold the same set.
                ticketsDAOImplem.insert(ticket,eventDatabase);

                ticketArrayList.add(ticket);
            }
        }
    }
    private class parseTickets extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... params) {
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                parseJSONgetTickets(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Also runs after a JSONException, so the spinner hides and the list shows whatever
            // was parsed.
            ticketsAdapter.notifyDataSetChanged();
            spinKitView.setVisibility(View.GONE);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A back press from either screen returns RESULT_CANCELED and is ignored.
        // DetailTicketActivity sets RESULT_OK only after a successful cancel.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 123) {
                Ticket ticket = (Ticket) data.getSerializableExtra("ticket");
                ticketsDAOImplem.insert(ticket,eventDatabase);

                // A new ticket is shown first, at index 0. It is also stored locally so a later
                // tap can reload it by id.
                ticketArrayList.add(0,ticket);
                ticketsAdapter.notifyDataSetChanged();

            }
            if (requestCode == 456) {
                Ticket ticket = (Ticket) data.getSerializableExtra("ticket");

                // Only the state is copied, onto every list entry whose id matches the returned
                // ticket.
                for(Ticket ticket_check: ticketArrayList){
                    if (ticket_check.getId() == ticket.getId()){
                        ticket_check.setState(ticket.getState());
                    }
                }
                ticketsAdapter.notifyDataSetChanged();

            }
        }
    }
}
