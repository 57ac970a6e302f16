/*
 * Shows the current event's meeting slots as a list of pending requests followed by accepted
 * meetings grouped under date headers. Data comes either from the server, through a form POST
 * whose JSON reply replaces the local meeting table, or straight from that table when the request
 * fails or the screen was loaded before. Every path ends by rebuilding one shared list through
 * orderMeetings and notifying the adapter that was built over that same list. Accept and decline
 * taps post a new status, and on success the local row is updated and the list is rebuilt from the
 * database.
 */
package com.norralix.expogrow.MeetingSlots;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.norralix.expogrow.MessageActivity;
import com.norralix.expogrow.R;
import com.norralix.expogrow.adapter.MeetingsSlotsAdapter;
import com.norralix.expogrow.api.PreferencesApp;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.MeetingsSlotsDAOImplem;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.MeetingSlot;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class MapMeetingsSlotsFragment extends Fragment {

    /**
     * Database handle passed to every DAO call and to the adapter; it is set in onCreateView
     * before any load starts.
     */
    private EventDatabase eventDatabase;


    private DAOFactory daoFactory;
    private MeetingsSlotsDAOImplem meetingsDAOImplem;

    private RecyclerView recyclerView;
    private AttendeeDAOImplem attendeeDAOImplem;

    /**
     * The adapter keeps this same list object, so every reload clears and refills it in place
     * rather than assigning a new list, and each refill is followed by notifyDataSetChanged.
     */
    private ArrayList<MeetingSlot> meetingArrayList;


    private EmptyPage emptyPage;
    private SpinKitView spinKitView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Assigned inside addAdapter, not where it is declared, and read right after that call in
     * onCreateView.
     */
    private LinearLayoutManager layoutManager;
    private MeetingsSlotsAdapter meetingsAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this flag the framework does not call onPrepareOptionsMenu on this fragment at
        // all.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu){
        super.onPrepareOptionsMenu(menu);
        // Removes every item the host activity added, so this screen shows an empty options menu.
        menu.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any running refresh animation when the fragment goes off screen.
        if(swipeRefreshLayout != null){
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_meetings_slots, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();

        meetingsDAOImplem = daoFactory.createMeetingsSlotsDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        meetingArrayList = new ArrayList<>();

        emptyPage = (EmptyPage) rootView.findViewById(R.id.empty_meetings);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_meetings);
        spinKitView = (SpinKitView) rootView.findViewById(R.id.spin_kit_meets);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshMeets);

        // addAdapter must run before setLayoutManager, because it is what assigns layoutManager,
        // which would still be null otherwise.
        addAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        PreferencesNorralix.setMeet("",getActivity());


        // Once a successful server load has set this flag, later visits show only the stored
        // meetings and skip the network, so a fresh download then needs a pull to refresh.
        if(PreferencesApp.getMeetSlotsOpen(getActivity())){
            spinKitView.setVisibility(View.GONE);
            new loadMeetings().execute();
        }else{
            getMeetings();
        }

        // Pull to refresh always goes to the server; its indicator is cleared by parseMeetings on
        // a reply or by loadMeetings on a network error.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getMeetings();
                    }
                }
        );

        return rootView;
    }

    /**
     * Builds the adapter over meetingArrayList with its click callbacks: accept sends status 1,
     * decline sends status 2, and an item tap opens the detail screen with request code 11, which
     * onActivityResult checks.
     */
    public void addAdapter(){
        meetingsAdapter = new MeetingsSlotsAdapter(meetingArrayList, getActivity(), attendeeDAOImplem, eventDatabase, new MeetingsSlotsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MeetingSlot item) {
                Intent intent = new Intent(getActivity(), DetailMeetingSlotsActivity.class);
                intent.putExtra("meeting", item);
                startActivityForResult(intent, 11);
            }

            @Override
            public void acceptClick(MeetingSlot item) {
                responseMeetings(item, 1);
            }

            @Override
            public void declineClick(MeetingSlot item) {
                responseMeetings(item, 2);
            }

            @Override
            public void messagesClick(MeetingSlot item) {
                // Looks up the other participant in the local attendee table by the slot's user
                // id; the message screen gets the id, name and image as separate extras as well as
                // the whole attendee.
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, item.getUser());

                Intent intent = new Intent(getActivity(), MessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("idUser", attendee.getId());
                bundle.putString("name", attendee.getName());
                bundle.putString("urlImage", attendee.getImg());
                bundle.putSerializable("attendee", attendee);
                bundle.putString("detail", "detailActivity");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setAdapter(meetingsAdapter);
        meetingsAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the action name, event id and session token as form fields. A reply goes to
     * parseMeetings, while a network or HTTP error falls back to the stored meetings through
     * loadMeetings. Both callbacks first check that the fragment is still attached, since
     * getActivity() returns null after it is detached.
     */
    private void getMeetings(){
        StringRequest getRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null && isAdded()) {
                            new parseMeetings().execute(response);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null && isAdded()) {
                            new loadMeetings().execute();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "meeting_slots_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));


                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(getRequest);
    }

    /**
     * doInBackground only passes the response through unchanged, so the JSON parsing and database
     * writes all happen in onPostExecute. A malformed reply shows the no-internet toast, and the
     * list then keeps whatever it held before.
     */
    private class parseMeetings extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... args){
            return args[0];
        }

        protected void onPostExecute(String result){
            super.onPostExecute(result);
            if (isAdded() && getActivity() != null) {
                try {
                    parseJSONgetMeetings(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getActivity().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }

                // Runs whether parsing succeeded or not, so the spinner and refresh indicator
                // always stop and the empty page reflects the list as it now stands.
                spinKitView.setVisibility(View.GONE);
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                meetingsAdapter.notifyDataSetChanged();
                if (meetingArrayList.size() == 0){
                    emptyPage.setVisibility(View.VISIBLE);
                }else{
                    emptyPage.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reads the reply and, only when error is 0, replaces the stored meeting table and the shown
     * list; the remaining slot count from requests_left is saved before that check.
     */
    private void parseJSONgetMeetings(String response) throws JSONException {
        //Create a new JSONObject
        JSONObject jsonObject = new JSONObject(response);

        //Get the attributes
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        // getInt throws when a key is absent, so a reply without total or requests_left fails even
        // when it reports an error, and the caller turns that into the no-internet toast.
        int total = jsonObject.getInt("total");
        PreferencesNorralix.setMaxSlots(jsonObject.getInt("requests_left"), getActivity());
        ArrayList<MeetingSlot> meetingslots = new ArrayList<>();

        if(error==0) {
            //Read the Array with results
            JSONArray results = jsonObject.getJSONArray("results");

            //Read the meetings
            for (int i = 0; i < total; i++) {

                // total drives the loop instead of the array length, so a total larger than the
                // results array makes getJSONObject throw JSONException before anything is stored.
                JSONObject result = results.getJSONObject(i);

                //Create instance of MeetingSlot
                MeetingSlot meetingSlot = new MeetingSlot();

                int id = result.getInt("id");
                String date = result.getString("date");
                String time_start = result.getString("time_start");
                String time_end = result.getString("time_end");
                String comment = result.getString("comment");
                int status = result.getInt("status");
                int user_set = result.getInt("user_set");
                int user_get = result.getInt("user_get");
                int attendee = result.getInt("user");
                String sender = result.getString("sender");
                String location = result.getString("location");


                meetingSlot.setId(id);
                meetingSlot.setDate(date);
                meetingSlot.setTime_end(time_end);
                meetingSlot.setTime_start(time_start);
                meetingSlot.setComment(comment);
                meetingSlot.setStatus(status);
                meetingSlot.setUser_get(user_get);
                meetingSlot.setUser_set(user_set);
                meetingSlot.setUser(attendee);
                meetingSlot.setSender(sender);
                meetingSlot.setLocation(location);

                meetingslots.add(meetingSlot);
            }
            // Deletes every stored slot before inserting the new ones, so the table mirrors the
            // latest reply, including dropping slots the server no longer returns.
            meetingsDAOImplem.delete(eventDatabase);
            for (MeetingSlot meetingSlot : meetingslots)
                meetingsDAOImplem.insert(meetingSlot, eventDatabase);
            meetingArrayList.clear();
            meetingArrayList.addAll(orderMeetings(meetingslots));
            // Marks the screen as loaded so the next onCreateView reads from the database instead
            // of the server.
            PreferencesApp.setMeetSlotsOpen(getActivity(),true);
        }
    }

    /**
     * Builds the displayed list: meetings whose user is not in the attendee table (looked-up id 0)
     * are dropped, status 0 goes to pending, status 1 to accepted, and any other status, such as a
     * declined 2, is left out. Headers are synthetic slots carrying their text in comment: status
     * 8 for the pending title and status 9 for a date.
     */
    public ArrayList<MeetingSlot> orderMeetings(ArrayList<MeetingSlot> meetings){
        ArrayList<MeetingSlot> pending = new ArrayList<>();
        ArrayList<MeetingSlot> accepted = new ArrayList<>();

        ArrayList<MeetingSlot> meetingSlots = new ArrayList<>();

        for (MeetingSlot meet: meetings){
            Attendee at = attendeeDAOImplem.selectAttendee(eventDatabase, meet.getUser());
            if (at.getId() != 0){
                if (meet.getStatus() == 0){
                    pending.add(meet);
                }else{
                    if (meet.getStatus() == 1){
                        Boolean exist = false;
                        for (MeetingSlot ms: accepted){
                            // A date header is added only before the first accepted meeting with
                            // that date; later ones are appended at the end, so they sit under
                            // their own header only when the input keeps each date together.
                            if (ms.getComment().equals(meet.getDate())){
                                exist = true;
                            }
                        }
                        if (!exist){
                            MeetingSlot date = new MeetingSlot();
                            date.setComment(meet.getDate());
                            date.setStatus(9);
                            accepted.add(date);
                        }

                        accepted.add(meet);
                    }
                }
            }
        }

        // For input A(status 0), B(status 1, day X), C(status 1, day X), D(status 1, day Y) the
        // result is [pending header, A, header X, B, C, header Y, D]; with no pending meetings the
        // pending header is left out.
        if (pending.size() > 0){
            MeetingSlot pendingsep = new MeetingSlot();
            pendingsep.setStatus(8);
            pendingsep.setComment(getResources().getString(R.string.meeting_pending));
            pending.add(0, pendingsep);
        }

        meetingSlots.addAll(pending);
        meetingSlots.addAll(accepted);

        return meetingSlots;
    }

    /**
     * Posts the new status for one meeting. The server reply only updates the local row; a JSON
     * error is printed and nothing changes, and a network error shows the no-internet toast.
     */
    private void responseMeetings(final MeetingSlot meeting, final int status){
        StringRequest getRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null && isAdded()) {
                            try {
                                parseJSONresponseMeetings(response, meeting, status);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null && isAdded()) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "meeting_slots_set");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("meeting", String.valueOf(meeting.getId()));
                params.put("status", String.valueOf(status));

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(getRequest);
    }

    private void parseJSONresponseMeetings(String response, MeetingSlot meeting, int status) throws JSONException {
        //Create a new JSONObject
        JSONObject jsonObject = new JSONObject(response);

        //Get the attributes
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        // After a successful change the list is rebuilt from the database, so a declined meeting
        // (status 2) disappears and an accepted one moves under its date header.
        if (error == 0){
            meetingsDAOImplem.updateStatus(eventDatabase, meeting, status);
            meetingArrayList.clear();
            meetingArrayList.addAll(orderMeetings(meetingsDAOImplem.select(eventDatabase)));
            meetingsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the stored meetings instead of the network; doInBackground does nothing, so the
     * database read and ordering run in onPostExecute.
     */
    public class loadMeetings extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... args){
            return null;
        }

        protected void onPostExecute(String result){
            super.onPostExecute(result);
            // Skipped once the fragment is detached, since orderMeetings calls getResources and
            // the views are no longer shown.
            if (isAdded() && getActivity() != null) {
                meetingArrayList.clear();
                meetingArrayList.addAll(orderMeetings(meetingsDAOImplem.select(eventDatabase)));
                spinKitView.setVisibility(View.GONE);
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                meetingsAdapter.notifyDataSetChanged();
                if (meetingArrayList.size() == 0){
                    emptyPage.setVisibility(View.VISIBLE);
                }else{
                    emptyPage.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 is the request code of the detail screen opened from an item tap; the list is rebuilt
        // from the database only when that screen returns the changed extra.
        if (requestCode == 11){
            if (data != null){
                if (data.hasExtra("changed")){
                    meetingArrayList.clear();
                    meetingArrayList.addAll(orderMeetings(meetingsDAOImplem.select(eventDatabase)));
                    meetingsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}
