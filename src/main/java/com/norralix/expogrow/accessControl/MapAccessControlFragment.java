/*
 * Shows the current event's access-control entries as a list of attendee names with entry times.
 * On creation it posts a request for the event's entries. The response is parsed on the main
 * thread, each entry is matched to a locally stored attendee, and the local access-control table
 * is replaced with the downloaded entries. When the request fails, and on every resume after the
 * first, the list is rebuilt from that local table instead. Both paths clear and refill the two
 * shared lists in place, then notify the adapter bound to the display list.
 */
package com.norralix.expogrow.accessControl;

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
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapAccessControlFragment extends Fragment {

    private AccessControlDAOImplem accessControlDAOImplem;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private RecyclerView recyclerView;
    /**
     * Raw entries as downloaded or read from the local table. It can hold more items than
     * accessControlInfos, because entries without a matching attendee are not displayed.
     */
    private ArrayList<AccessControl> accessControlArrayList;
    private AccessControlAdapter accessControlAdapter;
    private FloatingActionButton scan_access_control;
    /**
     * False until the first onResume has run, so the first display comes from the network request
     * rather than from a local reload.
     */
    private boolean update;
    private AttendeeDAOImplem attendeeDAOImplem;
    private SpinKitView spinKitView;
    private LinearLayoutManager layoutManager;



    public MapAccessControlFragment(){}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item, including any added by the host activity, so no option items show
        // while this fragment is in front.
        menu.clear();
    }

    /**
     * Display rows backing the adapter. They are cleared and refilled in place and never
     * reassigned after onCreateView, because the adapter keeps a reference to this same list.
     */
    private ArrayList<AccessControlInfo> accessControlInfos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_access_control, container, false);
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        accessControlDAOImplem = daoFactory.createAccessControlDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        scan_access_control = view.findViewById(R.id.scan_access_control_button);
        spinKitView = view.findViewById(R.id.spin_kit_access_control);
        accessControlArrayList = new ArrayList<>();
        accessControlInfos = new ArrayList<>();

        recyclerView = view.findViewById(R.id.recycler_access_Control);
        layoutManager = new LinearLayoutManager(getActivity());
        accessControlAdapter = new AccessControlAdapter(getActivity(), accessControlInfos, new AccessControlAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(AccessControlInfo accessControlInfo) {
            }
        });
        recyclerView.setAdapter(accessControlAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        // Tints the button with the color stored in preferences.
        scan_access_control.setBackgroundTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getActivity())));
        scan_access_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddAccessControlActivity.class);
                startActivity(intent);
            }
        });
        // Reset here so a recreated view also skips the local reload on its first resume and
        // relies on the request below.
        update = false;

        getAccessControl();
        return view;
    }

    private void getAccessControl(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new parseAccessControl().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The fragment may be detached by the time the error arrives; without this
                        // check getActivity would be null for the toast and resource lookup.
                        if (getActivity() == null || !isAdded()) return;
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        // Falls back to the entries saved by the last successful download.
                        new updateAccessControl().execute();
                        spinKitView.setVisibility(View.GONE);
                    }
                }){
            @Override
            protected Map<String,String> getParams(){
                // Form fields sent with the POST: the action name, the current event id and the
                // session token, all read from preferences when the request is sent.
                Map<String,String> params = new HashMap<String, String>();
                params.put("action", "access_control_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetAccessControl(String response) throws JSONException {
        JSONObject jsonObject= new JSONObject(response);
        int error = jsonObject.getInt("error");
        // Requires the error_name key: getString throws JSONException when it is absent, and that
        // stops parsing before any list is cleared.
        jsonObject.getString("error_name");

        // On a nonzero error code nothing changes: both lists and the local table keep their
        // previous contents.
        if (error==0){
            accessControlArrayList.clear();
            accessControlInfos.clear();
            int total = jsonObject.getInt("total");
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            // Iterates total items, not the array length, so total must not exceed the size of
            // results; otherwise getJSONObject throws and the local table is not replaced.
            for (int i=0; i<total; i++){
                AccessControl accessControl = new AccessControl();
                JSONObject n = jsonArray.getJSONObject(i);
                accessControl.setUser(n.getInt("user"));
                accessControl.setDate(n.getString("date"));
                accessControlArrayList.add(accessControl);
                AccessControlInfo accessControlInfo = new AccessControlInfo();
                Attendee a =attendeeDAOImplem.selectAttendee(eventDatabase, accessControl.getUser());
                // Entries whose attendee lookup yields id 0 are still kept in the raw list and the
                // table, but they are not displayed.
                if(a.getId()!=0){

                    // Keeps only hours and minutes of the time part. For example, a date whose
                    // second space-separated field is 09:30:15 becomes 09:30. A date with no space
                    // throws ArrayIndexOutOfBoundsException here.
                    String date[] = accessControl.getDate().split(" ");
                    String time[] = date[1].split(":");
                    String hour = time[0]+":"+time[1];

                    accessControlInfo.setName(a.getName() + " " + a.getLastName());
                    accessControlInfo.setDate(hour);
                    accessControlInfos.add(accessControlInfo);
                }

            }
            // Replaces the whole local table with this download, so later offline loads show
            // exactly these entries.
            accessControlDAOImplem.delete(eventDatabase);
            for (AccessControl accessControl : accessControlArrayList)
                accessControlDAOImplem.insert(accessControl, eventDatabase);
        }
    }

    private class parseAccessControl extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... strings) {
            // Passes the response through unchanged; parsing and database work happen in
            // onPostExecute on the main thread.
            String response = strings[0];
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                parseJSONgetAccessControl(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even when parsing threw, so the spinner is hidden and the list shows whatever
            // state the lists reached.
            accessControlAdapter.notifyDataSetChanged();
            spinKitView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the local table, for example after returning from AddAccessControlActivity.
        if (update){
            new updateAccessControl().execute();
        }
        update = true;
    }

    /**
     * Rebuilds both lists from the local table with the same attendee match and time formatting as
     * the network path. doInBackground does nothing, so all reads run in onPostExecute on the main
     * thread.
     */
    private class updateAccessControl extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... strings) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            accessControlArrayList.clear();
            accessControlInfos.clear();
            accessControlArrayList.addAll(accessControlDAOImplem.select(eventDatabase));
            for(AccessControl ac: accessControlArrayList){
                AccessControlInfo accessControlInfo = new AccessControlInfo();
                Attendee a =attendeeDAOImplem.selectAttendee(eventDatabase, ac.getUser());
                if(a.getId()!=0){
                    String date[] = ac.getDate().split(" ");
                    String time[] = date[1].split(":");
                    String hour = time[0]+":"+time[1];
                    accessControlInfo.setName(a.getName() + " " + a.getLastName());
                    accessControlInfo.setDate(hour);
                    accessControlInfos.add(accessControlInfo);
                }

            }
            // Skips the refresh when no adapter has been created.
            if (accessControlAdapter != null){
                accessControlAdapter.notifyDataSetChanged();
            }
        }
    }

}
