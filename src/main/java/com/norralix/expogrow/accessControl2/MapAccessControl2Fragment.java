/*
 * Lists scanned attendees for the event and keeps the local rooms and access-control tables in
 * step with the server. When its view is created, it fires two POST requests, for rooms and for
 * the access-control list. Each response is parsed in an AsyncTask that replaces the matching
 * local table. It also loads the stored scan rows into the list that backs the adapter. The
 * floating button opens AddAccessControl2Activity, which writes new scan rows. onResume reloads
 * the list when the user returns, and the sync menu item fetches the access-control list again.
 */
package com.norralix.expogrow.accessControl2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.expogrow.CustomView.SimpleDividerItemDecoration;
import com.norralix.expogrow.R;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.RoomsDAOImplem;
import com.norralix.expogrow.model.Room;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapAccessControl2Fragment extends Fragment {

    private EventDatabase eventDatabase;

    /**
     * Scan rows read from the local database. They are mapped one-to-one into
     * accessControlInfoArrayList.
     */
    private ArrayList<AccessControl2Scan> accessControlScanArrayList;
    /**
     * The adapter's backing list. It is cleared and refilled in place so the adapter keeps its
     * reference and notifyDataSetChanged shows the new contents.
     */
    private ArrayList<AccessControl2Info> accessControlInfoArrayList;

    private AccessControl2DAOImplem accessControlDAOImplem;
    private AccessControl2ScanDAOImplem accessControlScanDAOImplem;

    private AttendeeDAOImplem attendeeDAOImplem;
    private RoomsDAOImplem roomsDAOImplem;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AccessControl2Adapter accessControlAdapter;
    private FloatingActionButton scan_access_control;
    private ProgressDialog PD;

    private DAOFactory daoFactory;
    /**
     * False right after onCreateView, so the first onResume does not reload a list that was just
     * loaded. It is set to true on every resume after that.
     */
    private boolean update;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Lets this fragment contribute its menu once it is attached to the activity.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears any existing items so only this fragment's menu shows. The items are inflated
        // with the activity's inflater.
        menu.clear();

        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_access_code, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.sync_tokens:
                // Shown before the request. It is dismissed by the error listener or by the parse
                // task, but only if the fragment is still attached.
                PD.show();
                getAccessControl();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    public MapAccessControl2Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_map_access_control2, container,false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();

        accessControlDAOImplem = daoFactory.createAccessControl2DAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        roomsDAOImplem = daoFactory.createRoomnsDAOImplem();
        accessControlScanDAOImplem = daoFactory.createAccessControl2ScanDAOImplem();

        PD = new ProgressDialog(getActivity());
        PD.setTitle(getActivity().getTitle());
        PD.setMessage("Updating .... Please wait");
        PD.setCancelable(false);

        scan_access_control = (FloatingActionButton) rootView.findViewById(R.id.scan_access_control_button);

        accessControlScanArrayList = new ArrayList<>();
        accessControlInfoArrayList = new ArrayList<>();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_access_control);
        layoutManager = new LinearLayoutManager(getActivity());

        // Item clicks do nothing.
        accessControlAdapter = new AccessControl2Adapter(getActivity(),accessControlInfoArrayList,new AccessControl2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(AccessControl2Info item) {

            }
        });
        recyclerView.setAdapter(accessControlAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        scan_access_control.setBackgroundTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getActivity())));

        scan_access_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addAccessIntent = new Intent(getActivity(), AddAccessControl2Activity.class);
                startActivity(addAccessIntent);
            }
        });

        update = false;

        // Both requests run at once, and the first one to finish dismisses the dialog.
        getRooms();
        getAccessControl();

        // doInBackground does no work, so the database read runs in onPostExecute on the UI thread
        // after this setup returns.
        new updateAccessControl().execute();

        return rootView;
    }

    private void getAccessControl() {

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://eventapp.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("uuuuuuuuuuuuuu","" + response);

                        new parseAccessControl().execute(response);

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Volley responses can arrive after the fragment is detached. This guard
                        // skips the toast and the dismiss in that case.
                        if (getActivity() == null || !isAdded()) return;
                        Toast.makeText(
                                getActivity(),
                                getActivity().getResources().getString(R.string.no_internet),
                                Toast.LENGTH_SHORT
                        ).show();

                        PD.dismiss();
                    }
                })
        {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "access_control_get_list");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Same contract as the scanner activity's parser: it returns true only for error 0, and the
     * table is cleared only after every entry has parsed.
     */
    private boolean parseJSONgetAccessControl(String json) throws JSONException {
        JSONObject objJSON = new JSONObject(json);

        int error = objJSON.getInt("error");
        String error_name = objJSON.getString("error_name");

        if (error == 0) {

            ArrayList<AccessControl2> accessControls = new ArrayList<>();

            int total = objJSON.getInt("total");

            JSONArray results = objJSON.getJSONArray("results");

            for (int i = 0; i < total; i++) {
                AccessControl2 accessControl = new AccessControl2();

                JSONObject objResult = results.getJSONObject(i);

                accessControl.setId(objResult.getInt("id"));
                accessControl.setToken(objResult.getString("code"));
                accessControl.setName(objResult.getString("name"));
                accessControl.setEmail(objResult.getString("email"));

                accessControls.add(accessControl);
            }
            accessControlDAOImplem.delete(eventDatabase);
            for (AccessControl2 accessControl : accessControls)
                accessControlDAOImplem.insert(accessControl, eventDatabase);
        }
        return error == 0;
    }

    private class parseAccessControl extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                if (parseJSONgetAccessControl(params[0])) {
                    return "ok";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismisses the dialog and refreshes the adapter only while attached. A null result
            // shows the no_internet toast.
            if (isAdded() && getActivity() != null) {

                PD.dismiss();

                accessControlAdapter.notifyDataSetChanged();

                if (result == null)
                    Toast.makeText(
                            getActivity(),
                            getActivity().getResources().getString(R.string.no_internet),
                            Toast.LENGTH_SHORT
                    ).show();
            }
        }
    }

    private class updateAccessControl extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Rebuilds both lists from scratch. For example, 3 stored scan rows produce 3 info
            // items with name and mail, in the order select returns them.
            accessControlScanArrayList.clear();
            accessControlInfoArrayList.clear();

            accessControlScanArrayList.addAll(accessControlScanDAOImplem.select(eventDatabase));

            for(AccessControl2Scan accessControl2Scan : accessControlScanArrayList)
            {
                AccessControl2Info accessControl2Info = new AccessControl2Info();

                accessControl2Info.setName(accessControl2Scan.getName());
                accessControl2Info.setMail(accessControl2Scan.getEmail());

                accessControlInfoArrayList.add(accessControl2Info);
            }

            // Guards against the adapter not yet being set when this task's callback runs.
            if (accessControlAdapter != null)
                accessControlAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same request shape as getAccessControl but with action access_control_get_rooms. The rooms
     * it stores are what the scanner activity reads for its room picker.
     */
    private void getRooms() {

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://eventapp.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        new parseRooms().execute(response);

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (getActivity() == null || !isAdded()) return;
                        Toast.makeText(
                                getActivity(),
                                getActivity().getResources().getString(R.string.no_internet),
                                Toast.LENGTH_SHORT
                        ).show();

                        PD.dismiss();
                    }
                })
        {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "access_control_get_rooms");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * On error 0 it builds every Room, with the name taken from the "room" key, before replacing
     * the rooms table. Any other error code changes nothing, and the method reports no result.
     */
    private void parseJSONgetRooms(String json) throws JSONException {
        JSONObject objJSON = new JSONObject(json);

        int error = objJSON.getInt("error");
        String error_name = objJSON.getString("error_name");

        if (error == 0) {

            ArrayList<Room> rooms = new ArrayList<>();

            int total = objJSON.getInt("total");

            JSONArray results = objJSON.getJSONArray("results");

            for (int i = 0; i < total; i++) {
                Room room = new Room();

                JSONObject objResult = results.getJSONObject(i);

                room.setId(objResult.getInt("id"));
                room.setName(objResult.getString("room"));

                rooms.add(room);
            }
            roomsDAOImplem.delete(eventDatabase);
            for (Room room : rooms)
                roomsDAOImplem.insert(room, eventDatabase);
        }
    }

    /**
     * The result is always null and no failure toast is shown. JSON errors are only printed.
     */
    private class parseRooms extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                parseJSONgetRooms(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded() && getActivity() != null) {

                PD.dismiss();
                accessControlAdapter.notifyDataSetChanged();

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the scan list when returning, for example from the scanner activity, so newly
        // recorded scans appear.
        if (update) {
            new updateAccessControl().execute();
        }
        update = true;
    }

}
