/*
 * Lists the user's meetings that have no time slot. Each Meeting is turned into a MeetingSlot row,
 * with header rows added by orderMeetings, so MeetingsSlotsAdapter can show them. A fetch from the
 * server replaces the stored meetings in a background task, and the task then reads the table back
 * for display. Once a fetch succeeds, a stored flag is set, and later view creations read only the
 * database until the user pulls to refresh. Accepting or declining posts the new status; on
 * success the stored status changes and the list is rebuilt from the database.
 */
package com.norralix.expogrow.Meetings;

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
import com.norralix.expogrow.dao.MeetingsDAOImplem;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.Meeting;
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

// Reuniones sin franja: cada Meeting se muestra como MeetingSlot en MeetingsSlotsAdapter
public class MapMeetingsFragment extends Fragment {

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private MeetingsDAOImplem meetingsDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;

    private RecyclerView recyclerView;
    /**
     * Passed to the adapter's constructor, so it is always cleared and refilled in place and the
     * adapter is then notified.
     */
    private ArrayList<MeetingSlot> meetingArrayList;

    private EmptyPage emptyPage;
    private SpinKitView spinKitView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private MeetingsSlotsAdapter meetingsAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_meetings_slots, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        meetingsDAOImplem = daoFactory.createMeetingsDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        meetingArrayList = new ArrayList<>();

        emptyPage = (EmptyPage) rootView.findViewById(R.id.empty_meetings);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_meetings);
        spinKitView = (SpinKitView) rootView.findViewById(R.id.spin_kit_meets);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshMeets);

        meetingsAdapter = new MeetingsSlotsAdapter(meetingArrayList, getActivity(), attendeeDAOImplem, eventDatabase, new MeetingsSlotsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MeetingSlot item) {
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
                // orderMeetings drops meetings whose attendee lookup returns id 0, so every row
                // reaching this callback had a stored attendee when the list was built.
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
        recyclerView.setAdapter(meetingsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        // When the flag is set, no request is made, so the spinner is hidden at once and
        // loadMeetings is run with no arguments, which only reads the database.
        if (PreferencesApp.getMeetsOpen(getActivity())) {
            spinKitView.setVisibility(View.GONE);
            new loadMeetings().execute();
        } else {
            getMeetings();
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMeetings();
            }
        });

        return rootView;
    }

    private void getMeetings() {
        StringRequest getRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null && isAdded()) {
                            // The flag is set before parsing, so it stays set even if the response
                            // later fails to parse.
                            PreferencesApp.setMeetsOpen(getActivity(), true);
                            new loadMeetings().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null && isAdded()) {
                            // A failed fetch shows the stored meetings with no toast.
                            new loadMeetings().execute();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meeting_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(getRequest);
    }

    private void parseJSONgetMeetings(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if (error == 0) {
            // All stored meetings are deleted before the inserts, so meetings the server no longer
            // returns disappear. A parse failure partway through leaves only the meetings inserted
            // so far.
            meetingsDAOImplem.delete(eventDatabase);
            JSONArray results = jsonObject.getJSONArray("results");
            // The loop uses the server's total count to read entries of results.
            for (int i = 0; i < total; i++) {
                JSONObject result = results.getJSONObject(i);
                Meeting meeting = new Meeting();
                meeting.setId(result.getInt("id"));
                meeting.setDate(result.getString("date"));
                meeting.setTime_start(result.getString("time_start"));
                meeting.setTime_end(result.getString("time_end"));
                meeting.setComment(result.getString("comment"));
                meeting.setStatus(result.getInt("status"));
                meeting.setUser_get(result.getInt("user_get"));
                meeting.setUser_set(result.getInt("user_set"));
                meeting.setUser(result.getInt("user"));
                meeting.setSender(result.getString("sender"));
                meetingsDAOImplem.insert(meeting, eventDatabase);
            }
        }
    }

    // Pendientes bajo una cabecera (status 8), aceptadas agrupadas por fecha (status 9), como en MapMeetingsSlotsFragment
    public ArrayList<MeetingSlot> orderMeetings(ArrayList<Meeting> meetings) {
        ArrayList<MeetingSlot> pending = new ArrayList<>();
        ArrayList<MeetingSlot> accepted = new ArrayList<>();

        for (Meeting meet : meetings) {
            // A lookup id of 0 means the other attendee is not stored locally, so the meeting is
            // left out of the list.
            if (attendeeDAOImplem.selectAttendee(eventDatabase, meet.getUser()).getId() == 0) continue;
            MeetingSlot slot = new MeetingSlot();
            slot.setId(meet.getId());
            slot.setDate(meet.getDate());
            slot.setTime_start(meet.getTime_start());
            slot.setTime_end(meet.getTime_end());
            slot.setComment(meet.getComment());
            // Meeting carries no location, so the slot gets an empty one.
            slot.setLocation("");
            slot.setStatus(meet.getStatus());
            slot.setUser_get(meet.getUser_get());
            slot.setUser_set(meet.getUser_set());
            slot.setUser(meet.getUser());
            slot.setSender(meet.getSender());

            // Only status 0 (pending) and status 1 (accepted) are listed; any other status, such
            // as 2, is dropped.
            if (meet.getStatus() == 0) {
                pending.add(slot);
            } else if (meet.getStatus() == 1) {
                boolean exist = false;
                for (MeetingSlot ms : accepted) {
                    // A date header is a slot with status 9 whose comment holds the date text. A
                    // new header is added only for a date not yet seen.
                    if (ms.getStatus() == 9 && ms.getComment().equals(meet.getDate())) {
                        exist = true;
                    }
                }
                if (!exist) {
                    MeetingSlot date = new MeetingSlot();
                    // For example, meetings P (status 0), X and Y (status 1, date D1) and Z
                    // (status 1, date D2) produce: pending header, P, header D1, X, Y, header D2,
                    // Z.
                    date.setComment(meet.getDate());
                    date.setStatus(9);
                    accepted.add(date);
                }
                accepted.add(slot);
            }
        }

        if (pending.size() > 0) {
            MeetingSlot pendingsep = new MeetingSlot();
            pendingsep.setStatus(8);
            pendingsep.setComment(getResources().getString(R.string.meeting_pending));
            // The pending header goes first and only when at least one pending meeting exists, so
            // an empty list gets no headers.
            pending.add(0, pendingsep);
        }

        // Pending rows come before accepted rows in the returned list.
        pending.addAll(accepted);
        return pending;
    }

    private void responseMeetings(final MeetingSlot meeting, final int status) {
        StringRequest getRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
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
                new Response.ErrorListener() {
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
                params.put("action", "meeting_set");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("meeting", String.valueOf(meeting.getId()));
                params.put("status", String.valueOf(status));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(getRequest);
    }

    private void parseJSONresponseMeetings(String response, MeetingSlot slot, int status) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            // Only the id is copied from the slot, and this Meeting is the value passed to
            // updateStatus.
            Meeting meeting = new Meeting();
            meeting.setId(slot.getId());
            meetingsDAOImplem.updateStatus(eventDatabase, meeting, status);
            meetingArrayList.clear();
            // The whole list is rebuilt from the database rather than editing one row, so headers
            // are regenerated. An accepted meeting moves under its date header, and a declined one
            // (status 2) drops out.
            meetingArrayList.addAll(orderMeetings(meetingsDAOImplem.select(eventDatabase)));
            meetingsAdapter.notifyDataSetChanged();
        }
    }

    // Con respuesta del servidor la guarda antes; sin ella lee la base de datos
    private class loadMeetings extends AsyncTask<String, String, ArrayList<Meeting>> {
        @Override
        protected ArrayList<Meeting> doInBackground(String... args) {
            if (args.length > 0) {
                try {
                    parseJSONgetMeetings(args[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The database is read even when parsing failed, so stored meetings are still shown.
            return meetingsDAOImplem.select(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Meeting> meetings) {
            super.onPostExecute(meetings);
            if (isAdded() && getActivity() != null) {
                spinKitView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                meetingArrayList.clear();
                meetingArrayList.addAll(orderMeetings(meetings));
                meetingsAdapter.notifyDataSetChanged();
                // The empty page is shown only when orderMeetings returned no rows at all, headers
                // included.
                emptyPage.setVisibility(meetingArrayList.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }
}
