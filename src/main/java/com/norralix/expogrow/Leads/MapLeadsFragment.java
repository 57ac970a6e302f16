/*
 * Shows the user's leads as attendees from the local database and adds new ones by scanning QR
 * codes. On view creation it requests the full lead list with lead_get_all. The loadLeads task
 * then rewrites the local leads table from that reply off the main thread and shows what the table
 * holds. A scan sends the code with lead_add. On success, the attendee with the returned id is
 * read locally and inserted, and loadLeads runs again without a reply so it only re-reads the
 * table. setScanner is static and only touches the fragment and views passed to it.
 */
package com.norralix.expogrow.Leads;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.norralix.expogrow.DetailAttendeeActivity;
import com.norralix.expogrow.R;
import com.norralix.expogrow.adapter.AttendeeAdapter;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapLeadsFragment extends Fragment {

    private ListView listViewLeads;
    private LinearLayout noLeads;
    private SpinKitView spinKitView;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAO;
    private LeadsDAOImplem leadsDAOImplem;
    private ArrayList<Attendee> leads;
    private AttendeeAdapter attendeeAdapter;

    /**
     * Receives the decoded text of the first QR code read while the preview is shown.
     */
    public interface OnScanListener {
        void onScan(String code);
    }

    public MapLeadsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needed for onPrepareOptionsMenu to be called. That method then clears the host's menu,
        // so this screen shows no menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_leads, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();
        leadsDAOImplem = daoFactory.createLeadsDAOImplem();

        listViewLeads = view.findViewById(R.id.listMapLeads);
        noLeads = view.findViewById(R.id.no_leads);
        spinKitView = view.findViewById(R.id.spin_kit_leads);

        leads = new ArrayList<>();
        // The adapter wraps the leads list itself, and loadLeads refills that list in place.
        attendeeAdapter = new AttendeeAdapter(getActivity(), leads, R.layout.item_listview_contacts, getActivity());
        listViewLeads.setAdapter(attendeeAdapter);

        listViewLeads.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), DetailAttendeeActivity.class);
                // The whole list and the tapped index are both sent, so the detail screen gets
                // every lead and knows which one to show.
                i.putExtra("listaAttendees", leads);
                i.putExtra("indexAttendee", position);
                startActivity(i);
            }
        });

        setScanner(this, (FloatingActionButton) view.findViewById(R.id.scan_leads_button), (SurfaceView) view.findViewById(R.id.camera_view_scanner), new OnScanListener() {
            @Override
            public void onScan(String code) {
                addLead(code);
            }
        });

        // Started after the adapter is bound, so the loaded leads have a list to appear in.
        getLeads();
        return view;
    }

    // The button shows/hides the camera preview; a code read while it is shown hides it and goes to the listener (also used by MapLeadsNMFragment)
    public static void setScanner(final Fragment fragment, FloatingActionButton fab, final SurfaceView cameraView, final OnScanListener listener) {
        // Only QR codes are decoded. Each call builds its own detector and camera, and the camera
        // starts only once the preview surface exists.
        final BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(fragment.getActivity())
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        final CameraSource cameraSource = new CameraSource.Builder(fragment.getActivity(), barcodeDetector)
                .setAutoFocusEnabled(true)
                .build();

        fab.setBackgroundTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(fragment.getActivity())));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without camera permission, a tap only requests it with code 1 and leaves the
                // preview unchanged. Once permission is granted, a tap toggles the preview.
                if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    // Showing or hiding the SurfaceView creates or destroys its surface, which
                    // starts or stops the camera through the callback below.
                    cameraView.setVisibility(cameraView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Frames are drawn into this surface. An IOException is only logged and leaves
                    // the preview blank.
                    cameraSource.start(cameraView.getHolder());
                } catch (IOException e) {
                    Log.e("CAMERA SOURCE", e.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops frames whenever the surface goes away, for example when the preview is
                // hidden. The camera and detector are released only on detach.
                cameraSource.stop();
            }
        });

        // The camera and detector go with the view (a new view makes new ones)
        cameraView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                cameraSource.release();
                barcodeDetector.release();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    cameraView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The visibility check makes each scan fire once. Example: two frames
                            // with the same code both post; the first hides the preview and calls
                            // onScan, and the second finds it GONE and does nothing.
                            if (cameraView.getVisibility() == View.VISIBLE) {
                                cameraView.setVisibility(View.GONE);
                                // When several codes are in one frame, only the first is passed
                                // on.
                                listener.onScan(barcodes.valueAt(0).displayValue);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the scanned code to the server and, on success, adds the returned attendee to the
     * local leads table before refreshing the list.
     */
    private void addLead(final String code) {
        // Hidden later, either by loadLeads when it shows the list or by the error listener.
        spinKitView.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject objJSON = new JSONObject(response);
                            int error = objJSON.getInt("error");
                            String error_name = objJSON.getString("error_name");

                            if (error == 0) {
                                int idAttendee = objJSON.getJSONObject("result").getInt("id");
                                // The attendee is read from the local database by the id the
                                // server returned, so that attendee must already be stored
                                // locally.
                                leadsDAOImplem.insert(attendeeDAO.selectAttendee(eventDatabase, idAttendee), eventDatabase);
                            } else if (getActivity() != null && isAdded()) {
                                Toast.makeText(getActivity(), error_name, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs for success, server error and unparseable replies alike. No reply
                        // is passed, so the task only re-reads the table and hides the indicator.
                        new loadLeads().execute();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null || !isAdded()) return;
                        Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                        spinKitView.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "lead_add");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("code", code);
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Asks the server for all leads of the event. The reply, or the lack of one, is handed to
     * loadLeads.
     */
    private void getLeads() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is parsed and written to the database in the background task,
                        // not on the main thread.
                        new loadLeads().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null || !isAdded()) return;
                        Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                        // On a network failure the list still shows whatever the leads table
                        // already holds.
                        new loadLeads().execute();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "lead_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Only a reply with error 0 empties the table and refills it from the ids in results, so any
     * other reply keeps the stored leads. Example: total 3 gives three inserts.
     */
    private void parseJSONgetLeads(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            leadsDAOImplem.delete(eventDatabase);

            int total = jsonObject.getInt("total");
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            for (int i = 0; i < total; i++) {
                leadsDAOImplem.insert(attendeeDAO.selectAttendee(eventDatabase, jsonArray.getJSONObject(i).getInt("id")), eventDatabase);
            }
        }
    }

    // Stores the server reply (if given), then shows the stored leads
    private class loadLeads extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... params) {
            try {
                // params[0] is the raw server reply; it is absent when the task only reloads.
                if (params.length > 0) {
                    parseJSONgetLeads(params[0]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reads the table even when parsing failed, so the screen always shows the stored
            // leads.
            return leadsDAOImplem.select(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, and the adapter's own list is refilled before
            // it is notified.
            leads.clear();
            leads.addAll(result);
            attendeeAdapter.notifyDataSetChanged();
            spinKitView.setVisibility(View.GONE);
            noLeads.setVisibility(leads.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
