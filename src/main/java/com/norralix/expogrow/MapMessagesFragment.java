/*
 * Shows the attendees the user has chats with, each with its unread count, and refreshes that list
 * from the server every five seconds while the fragment is resumed. Each poll sends a POST with
 * action chat_get_list, replaces the local chat table with the returned chats, and reloads the
 * list from that table. Only chats whose partner already exists in the local attendee table are
 * kept. Tapping a chat lowers the unread badge on the host activity's bottom navigation, marks the
 * chat read locally and opens MessageActivity for that attendee. The chat list and its adapter sit
 * in public static fields, so other classes can reach them.
 */
package com.norralix.expogrow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.expogrow.adapter.ChatAdapter;
import com.norralix.expogrow.api.AccesPageAPI;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.AttendeeChatsDAOImplem;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.Message;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapMessagesFragment extends Fragment {

    /**
     * Endpoint for the chat-list POST sent on every poll.
     */
    private String API_URL = "https://events.example/api/index.php";
    /**
     * Backing list of the chat adapter; loadChats clears it and refills it from the local chat
     * table.
     */
    public static ArrayList<Attendee> attChats;
    public static ArrayList<Message> attMessages;
    /**
     * Replaced by a fresh instance on every loadChats call, so a reference kept elsewhere can
     * point to an adapter that is no longer on the list.
     */
    public static ChatAdapter chatAdapter;
    private ListView listviewMessage;

    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAO;
    private AttendeeChatsDAOImplem attendeeChatsDAOImplem;
    private EventDatabase eventDatabase;
    private LinearLayout noInternetLayout, noMessages;
    private SpinKitView spinKitView;

    /**
     * Runs the polling runnable on the looper of the thread that builds the fragment; onPause
     * removes every pending callback from it.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Delay in milliseconds between the end of one poll round and the start of the next.
     */
    private int FIVE_SECONDS = 5000;
    private boolean firstMessage = true;

    /**
     * totalNews is rebuilt on each successful parse as the sum of every result's "news" value;
     * idChatTo holds the id of the last tapped chat.
     */
    private int totalNews, idChatTo;
    private String tokenShared;
    private int EVENT_INT;

    private Attendee attendee;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needed so onPrepareOptionsMenu is called; that callback clears the menu, so no
        // action-bar items show while this fragment is visible.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_map_messages, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are found through the activity rather than the inflated root, which works here
        // because the fragment's view is attached by the time onActivityCreated runs.
        noInternetLayout = (LinearLayout) getActivity().findViewById(R.id.no_internet_messages);
        noInternetLayout.setVisibility(View.GONE);

        // Token and event id are read once here and reused in the parameters of every poll.
        tokenShared = PreferencesNorralix.getToken(getActivity());
        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());

        noMessages = (LinearLayout) getActivity().findViewById(R.id.no_messages);
        noMessages.setVisibility(View.GONE);

        //CRIANDO BD
        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();
        attendeeChatsDAOImplem = daoFactory.createAttendeeMessagesDAOImplem();
        eventDatabase = EventDatabase.getInstance(getActivity());

        attChats = new ArrayList<>();
        attMessages = new ArrayList<>();

        listviewMessage = (ListView) getActivity().findViewById(R.id.listMapMessage);

        spinKitView = (SpinKitView) getActivity().findViewById(R.id.spin_kit_messages);

        // Built with the shared list but not put on the ListView here; loadChats installs the
        // adapter.
        chatAdapter = new ChatAdapter(getActivity(), attChats, R.layout.item_listview_chats);

        listviewMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Attendee clickObj = (Attendee) parent.getItemAtPosition(position);
                idChatTo = clickObj.getId();
                String name = clickObj.getName();

                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 11);
                accesPageAPI.addInteractionContent(clickObj.getId());

                // Removes this chat's unread count from the global total; for example, a total of
                // 7 with 3 unread here leaves 4 on a red badge, while a total of 3 with 5 unread
                // gives -2, which is clamped to 0 and replaced by an empty notification that
                // clears the badge.
                MapNorralixActivity.totalMesages = MapNorralixActivity.totalMesages - clickObj.getNoRead();
                if (MapNorralixActivity.totalMesages <= 0) {
                    MapNorralixActivity.totalMesages = 0;
                    AHNotification notification = new AHNotification();
                    MapNorralixActivity.bottomNavigation.setNotification(notification, MapNorralixActivity.messagesPosition);
                } else {
                    AHNotification notification = new AHNotification.Builder()
                            .setText("" + MapNorralixActivity.totalMesages)
                            .setBackgroundColor(Color.RED)
                            .setTextColor(Color.WHITE)
                            .build();
                    MapNorralixActivity.bottomNavigation.setNotification(notification, MapNorralixActivity.messagesPosition);
                }

                // Marks the chat read in the local database before leaving, so the next reload
                // from the table shows it as read.
                attendeeChatsDAOImplem.setReaded(eventDatabase, idChatTo);

                Intent i = new Intent(getActivity(), MessageActivity.class);

                // Extras read by MessageActivity: the partner's id, name, image URL and the whole
                // Attendee, passed with putSerializable.
                Bundle myPacote = new Bundle();
                myPacote.putInt("idUser", idChatTo);
                myPacote.putString("name", name);
                myPacote.putString("urlImage", clickObj.getImg());
                myPacote.putSerializable("attendee", clickObj);
                i.putExtras(myPacote);
                startActivity(i);
            }
        });

        // When chats are already cached, the spinner is hidden and they show at once; otherwise
        // the spinner stays until the first poll answers.
        if (attendeeChatsDAOImplem.select(eventDatabase).size() > 0) {
            spinKitView.setVisibility(View.GONE);
            loadChats();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while paused; onResume posts a new runnable.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferencesNorralix.setMessage("", getActivity());
        // Posts with zero delay so the first fetch starts immediately; the runnable then schedules
        // itself again FIVE_SECONDS later, giving one request per interval until onPause removes
        // it.
        handler.postDelayed(runnable = new Runnable() {
            @Override
            public void run() {
                getAttendeesChats();
                handler.postDelayed(this, FIVE_SECONDS);
            }
        }, 0);
    }

    /**
     * Queues a POST for the chat list on the Volley queue; success hands the body to
     * parseJSONgetAttendeesChats, failure switches between the no-internet page and a toast.
     */
    private void getAttendeesChats() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        noInternetLayout.setVisibility(View.GONE);
                        try {
                            parseJSONgetAttendeesChats(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        chatAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The response can arrive after the fragment is detached, when getActivity
                        // is null and getResources would fail.
                        if (getActivity() != null && isAdded()) {
                            spinKitView.setVisibility(View.GONE);
                            noMessages.setVisibility(View.GONE);
                            // With no cached chats the full no-internet page shows; with cached
                            // chats the list stays visible and only a short toast appears.
                            if (attendeeChatsDAOImplem.select(eventDatabase).size() == 0) {
                                noInternetLayout.setVisibility(View.VISIBLE);
                            } else {
                                noInternetLayout.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();

                //Adding parameters
                params.put("action", "chat_get_list");
                params.put("token", tokenShared);
                params.put("event", String.valueOf(EVENT_INT));
                //returning parameters
                return params;
            }

        };


        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Expects an object holding error, error_name, total and results; a missing key throws
     * JSONException, which skips the reload at the end. With error 0 the chat table is emptied and
     * then refilled from results.
     */
    private void parseJSONgetAttendeesChats(String json) throws JSONException {
        int error;

        JSONObject object = new JSONObject(json);
        error = object.getInt("error");

        object.getString("error_name");
        int total = object.getInt("total");

        if (error == 0) {
            totalNews = 0;
            JSONArray jsonArray = object.getJSONArray("results");

            // The table is cleared before the loop, so after it the table holds only chats from
            // this response; an exception mid-loop leaves it partly filled.
            attendeeChatsDAOImplem.delete(eventDatabase);
            // Walks "total" entries, not the array length; if total is larger than results,
            // getJSONObject throws.
            for (int i = 0; i < total; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // "news" is the unread count for this chat and becomes the attendee's noRead
                // value.
                int chatFrom = jsonObject.getInt("news");
                int chatTo = jsonObject.getInt("chat_to");
                totalNews = totalNews + jsonObject.getInt("news");

                // selectAttendee returning id 0 means the partner is not in the local attendee
                // table, and that chat is skipped; for example, results for chat_to 12 and 40 with
                // only 12 stored insert one row.
                if (attendeeDAO.selectAttendee(eventDatabase, chatTo).getId() != 0) {
                    Attendee clickObj = attendeeDAO.selectAttendee(eventDatabase, chatTo);
                    clickObj.setNoRead(chatFrom);
                    attendeeChatsDAOImplem.insert(clickObj, eventDatabase);
                }
            }

        }
        // Also runs when error is non-zero, so the list reloads from the unchanged table.
        spinKitView.setVisibility(View.GONE);
        loadChats();
    }

    /**
     * Copies the local chat table into attChats, puts a new adapter on the ListView and shows the
     * empty-state view when there are no rows; any exception is caught and ignored.
     */
    public void loadChats() {
        try {
            attChats.clear();
            attChats.addAll(attendeeChatsDAOImplem.select(eventDatabase));
            chatAdapter = new ChatAdapter(getActivity(), attChats, R.layout.item_listview_chats);
            listviewMessage.setAdapter(chatAdapter);
            // Zero rows show the "no messages" layout; any rows hide it.
            if (attChats.size() == 0) {
                noMessages.setVisibility(View.VISIBLE);
            } else if (attChats.size() > 0) {
                noMessages.setVisibility(View.GONE);
            }

        } catch (Exception e) {

        }
    }
}
