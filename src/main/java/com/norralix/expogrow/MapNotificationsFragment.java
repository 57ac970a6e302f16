/*
 * Shows an event's notification feed in a list, keeps a local database copy of it, and lets
 * organizers post new messages. Setup in onActivityCreated wires the views, hides the send bar for
 * non-organizers, resets the unread counter and requests the full list, which parseNotis hands to
 * parseJSONgetNotifications to replace both the database rows and the in-memory list. While the
 * fragment is resumed, a Handler polls every ten seconds for new items, which addNewNotisTask
 * stores and prepends. Every server call is a POST through the shared Volley queue carrying
 * action, event and token parameters. notificationArrayList is shared with the adapter, and its
 * first element is reported back to the server as the last notification read.
 */
package com.norralix.expogrow;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.expogrow.CustomView.SimpleDividerItemDecoration;
import com.norralix.expogrow.adapter.NotificationsAdapter;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.NotisDAOImplem;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.Notification;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class MapNotificationsFragment extends Fragment {

    private EditText message;
    private ImageButton sendMessage;
    private LinearLayout no_internet, layoutMessage;
    private SpinKitView spinKitView, spinSend;
    private RecyclerView recyclerView;
    /**
     * Passed by reference to the adapter, so every change here must be followed by
     * notifyDataSetChanged; items are always added at index 0, and setNotisReaded reads index 0.
     */
    private ArrayList<com.norralix.expogrow.model.Notification> notificationArrayList;
    private RecyclerView.LayoutManager layoutManager;
    private NotificationsAdapter notificationsAdapter;
    private Button try_again_notis;
    private SwipeRefreshLayout refreshLayout;
    /**
     * id_event is loaded from preferences in onActivityCreated and sent as the "event" parameter
     * of each request.
     */
    private int id_event, last_id_noti = 0;
    private String tokenShared;
    /**
     * Created at field initialisation, so it posts to the looper of the thread that builds the
     * fragment, normally the main thread; the poll runnable and its view updates run there.
     */
    private Handler handler = new Handler();
    /**
     * Assigned in onResume so that the runnable can reschedule itself by name.
     */
    private Runnable runnable;
    /**
     * Poll delay in milliseconds: 10000 ms gives one request for new notifications every 10
     * seconds, with the first one 10 seconds after resume.
     */
    private int seconds_handler = 10000;
    private EmptyPage empty_notis;
    private Attendee currentAttendee;

    private EventDatabase eventDatabase;
    private NotisDAOImplem notisDAOImplem;
    private DAOFactory daoFactory;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needed for onPrepareOptionsMenu to be called on this fragment.
        setHasOptionsMenu(true);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears every item from the activity's menu while this fragment is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the views are looked up later through the activity, once this
        // view is attached.
        View v = inflater.inflate(R.layout.fragment_map_notifications, container, false);

        return v;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, which is why getActivity().findViewById can find this
        // fragment's views here.
        super.onActivityCreated(savedInstanceState);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        notisDAOImplem = daoFactory.createNotisDAOImplem();
        // Loads the logged-in attendee from the local database; Integer.parseInt throws
        // NumberFormatException if the stored id is not a decimal integer.
        currentAttendee = new DAOFactory().createAttendeeDAO().selectAttendee(EventDatabase.getInstance(getActivity()), Integer.parseInt(PreferencesNorralix.getId(getActivity())));
        empty_notis = (EmptyPage) getActivity().findViewById(R.id.no_notis);
        no_internet = (LinearLayout) getActivity().findViewById(R.id.no_internet_notis);
        layoutMessage = (LinearLayout) getActivity().findViewById(R.id.layout_send_notification);
        message = (EditText) getActivity().findViewById(R.id.message_notification);
        sendMessage = (ImageButton) getActivity().findViewById(R.id.sendNotification);
        spinSend = (SpinKitView) getActivity().findViewById(R.id.spin_send_notification);
        try_again_notis = (Button) getActivity().findViewById(R.id.try_again_notis);
        refreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipeRefresNotis);

        // Obtener datos del fichero  PreferencesNorralix
        tokenShared = PreferencesNorralix.getToken(getActivity());
        id_event = PreferencesNorralix.getIdEvent(getActivity());

        // Loading rotating icon
        spinKitView = (SpinKitView) getActivity().findViewById(R.id.spin_kit_notifications);

        notificationArrayList = new ArrayList<>();
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_notifications);
        layoutManager = new LinearLayoutManager(getActivity());
        // Item taps do nothing, because the listener body is empty.
        notificationsAdapter = new NotificationsAdapter(getActivity(), notificationArrayList, new NotificationsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Notification item) {

            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(notificationsAdapter);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));


        // An isOrganizer value of 0 hides the send bar; any other value lets the attendee post.
        if (currentAttendee.getIsOrganizer() == 0) {
            layoutMessage.setVisibility(View.GONE);
        } else {
            layoutMessage.setVisibility(View.VISIBLE);
        }

        try_again_notis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the full fetch; if it fails again, the error listener hides the spinner
                // and shows this panel once more when the cache is empty.
                getNotifications();
                no_internet.setVisibility(View.GONE);
                spinKitView.setVisibility(View.VISIBLE);
            }
        });

        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input is ignored. The send button is hidden until a response
                // arrives, so it can't be tapped again while a send is in flight.
                if (!message.getText().toString().trim().equals("")) {
                    sendMessage.setVisibility(View.GONE);
                    spinSend.setVisibility(View.VISIBLE);
                    sendNotification();

                }
            }
        });

        // Opening the feed zeroes this screen's unread count; the drawer icon goes back to plain,
        // and its badge text is cleared, only if the overall unread total is then zero.
        PreferencesNorralix.setNotisNoRead(getActivity(), 0);
        if (PreferencesNorralix.getTotalNoRead(getActivity()) == 0) {
            // Show normal hamburger
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            MapNorralixActivity.textViewNotis.setText("");
        } else {
            // Show red hamburger
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNotifications();
            }
        });

        // Initial load; later reloads come from pull-to-refresh or the retry button.
        getNotifications();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stop handler when activity not visible
        if (handler != null) {
            // Passing null removes every pending post, which stops the polling loop; onResume
            // starts it again.
            handler.removeCallbacksAndMessages(null);
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each run fires an asynchronous request and then reposts itself, so polls recur every 10
        // seconds without waiting for earlier responses.
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                // Cargar nuevas notificaciones
                getNewNotifications();
                handler.postDelayed(runnable, seconds_handler);
            }
        }, seconds_handler);

    }

    private void getNotifications() {
        // Fetches the complete list for the event; a successful response is parsed by parseNotis.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                new parseNotis().execute(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Skips UI work if the fragment was detached before the request failed.
                if (getActivity() != null && isAdded()) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    spinKitView.setVisibility(View.GONE);
                    // Offline fallback: with no cached rows the no-internet panel is shown;
                    // otherwise the cached rows are shown reversed, so rows A, B, C read C, B, A,
                    // matching the prepending order used by the parsers.
                    if (notisDAOImplem.select(eventDatabase).size() == 0) {
                        no_internet.setVisibility(View.VISIBLE);
                    } else {
                        notificationArrayList.clear();
                        notificationArrayList.addAll(notisDAOImplem.select(eventDatabase));
                        Collections.reverse(notificationArrayList);
                        notificationsAdapter.notifyDataSetChanged();
                    }


                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "notification_get_list");
                params.put("event", String.valueOf(id_event));
                params.put("token", tokenShared);

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * doInBackground only returns its input, so the parsing and database writes in onPostExecute
     * run on the main thread.
     */
    private class parseNotis extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return strings[0];
        }


        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            try {
                // A parse failure is only printed; the list keeps its previous contents and the UI
                // below is still refreshed.
                parseJSONgetNotifications(results);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (isAdded() && getActivity() != null) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                notificationsAdapter.notifyDataSetChanged();
                spinKitView.setVisibility(View.GONE);
                if (notificationArrayList.size() == 0) {
                    empty_notis.setVisibility(View.VISIBLE);
                } else {
                    empty_notis.setVisibility(View.GONE);
                }

                // Set notification readed
                setNotisReaded();
            }
        }
    }

    /**
     * Expects an object with error, error_name, total and results. The loop trusts total rather
     * than the array length: with total 3 and two results, getJSONObject(2) throws before the
     * delete, leaving the database and the list unchanged. A non-zero error also leaves both
     * untouched.
     */
    private void parseJSONgetNotifications(String response) throws JSONException {
        // Get notifies
        // Loop Notifies
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");



        if (error == 0) {
            ArrayList<Notification> notifications = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("results");

            for (int i = 0; i < total; i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                Notification notification = new Notification();
                int id = jsonObject1.getInt("id");
                int user = jsonObject1.getInt("user");
                String message = jsonObject1.getString("message");
                String date = jsonObject1.getString("date");

                notification.setId(id);
                notification.setUser(user);
                notification.setMessage(message);
                notification.setDate(date);
                notifications.add(notification);
            }
            // The cache is replaced as a whole, then each item is prepended, so server order 1, 2,
            // 3 is shown as 3, 2, 1.
            notisDAOImplem.delete(eventDatabase);
            notificationArrayList.clear();
            for (Notification notification : notifications) {
                notisDAOImplem.insert(notification, eventDatabase);

                notificationArrayList.add(0, notification);
            }
        }
    }

    private void getNewNotifications() {
        // Asks for items newer than those already marked read; failures are ignored, and the next
        // poll tries again.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    parseJSONgetNewNotifications(response);
                    setNotisReaded();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "notification_get_news");
                params.put("event", String.valueOf(id_event));
                params.put("token", tokenShared);

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetNewNotifications(String response) throws JSONException {
        // Get notifies
        // Loop Notifies
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");


        // The empty page is hidden on every parsed poll response, even one with no results.
        empty_notis.setVisibility(View.GONE);
        if (error == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");

            for (int i = 0; i < total; i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                Notification notification = new Notification();
                int id = jsonObject1.getInt("id");
                int user = jsonObject1.getInt("user");
                String message = jsonObject1.getString("message");
                String date = jsonObject1.getString("date");

                notification.setId(id);
                notification.setUser(user);
                notification.setMessage(message);
                notification.setDate(date);

                // Only add notifications not already shown
                boolean is_in_array = false;
                for (Notification noti : notificationArrayList) {
                    if (notification.getId() == noti.getId()) {
                        is_in_array = true;
                    }
                }
                if (!is_in_array) {
                    new addNewNotisTask().execute(notification);
                }


            }

        }


    }

    /**
     * The database insert runs off the main thread; the prepend and the adapter refresh run on it
     * in onPostExecute.
     */
    private class addNewNotisTask extends AsyncTask<Notification, String, Notification> {

        @Override
        protected Notification doInBackground(Notification... notifications) {
            notisDAOImplem.insert(notifications[0], eventDatabase);
            return notifications[0];
        }

        @Override
        protected void onPostExecute(Notification notification) {
            super.onPostExecute(notification);

            notificationArrayList.add(0, notification);
            notificationsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports the id of the list's first item as the last one read; with an empty list the
     * parameter is left out. The response and any error are ignored.
     */
    private void setNotisReaded() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "notification_set_readed");
                params.put("event", String.valueOf(id_event));
                params.put("token", tokenShared);
                // getParams is called when Volley builds the request body, so the list is read at
                // send time, not when the request is created.
                if (notificationArrayList.size() > 0) {
                    params.put("last_notification", String.valueOf(notificationArrayList.get(0).getId()));
                }


                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void sendNotification() {
        // Posts the typed message. Both listeners restore the send button, so the bar is always
        // usable again after one response.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    parseJSONsendNotification(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The input is cleared even when parsing fails or the server reports an error.
                message.setText("");
                sendMessage.setVisibility(View.VISIBLE);
                spinSend.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() != null && isAdded()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    sendMessage.setVisibility(View.VISIBLE);
                    spinSend.setVisibility(View.GONE);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "notification_add");
                params.put("event", String.valueOf(id_event));
                // The text is read again at send time, not from the value checked in the click
                // listener.
                params.put("message", message.getText().toString());
                params.put("token", tokenShared);
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONsendNotification(String response) throws JSONException {
        // The "result" field holds the created notification as a JSON string
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        // result holds the created notification as a string, so it is parsed a second time below.
        String result = jsonObject.getString("result");

        empty_notis.setVisibility(View.GONE);
        if (error == 0) {

            jsonObject = new JSONObject(result);
            Notification notification = new Notification();
            int id = jsonObject.getInt("id");
            int user = jsonObject.getInt("user");
            String message = jsonObject.getString("message");
            String date = jsonObject.getString("date");

            notification.setId(id);
            notification.setUser(user);
            notification.setMessage(message);
            notification.setDate(date);


            // The new item is only prepended in memory; the cache gets it on the next full fetch,
            // which rewrites all rows.
            notificationArrayList.add(0, notification);
            notificationsAdapter.notifyDataSetChanged();

            // Marks read up to the message just posted, now at the head of the list.
            setNotisReaded();

        } else {
            // Shows the server's error_name text as a short toast.
            Toast.makeText(getActivity(), error_name + "", Toast.LENGTH_SHORT).show();
        }

    }
}
