/*
 * Runs a QR-code access check for the current event. A camera preview on the SurfaceView feeds a
 * BarcodeDetector limited to QR codes, and each detection is handled on the UI thread. There, the
 * code is looked up in the local access-control table: a match with a non-zero id shows a green
 * "allowed" banner and records one scan row per token, tagged with the chosen room; anything else
 * shows a red banner. The banner hides itself after four seconds and clears curr_qr so the same
 * code can be read again. A room picker at startup sets room_selected, and the sync menu item
 * reloads the local access-control table from the server in the background.
 */
package com.norralix.expogrow.accessControl2;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.norralix.expogrow.R;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.RoomsDAOImplem;
import com.norralix.expogrow.model.Room;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAccessControl2Activity extends AppCompatActivity {

    private SurfaceView cameraView;
    private TextView text_scan;
    /**
     * Last QR value handled. Detections with the same value are ignored until the delayed hide
     * resets this to "".
     */
    private String curr_qr;
    private EventDatabase eventDatabase;
    private AccessControl2DAOImplem accessControl2DAOImplem;
    private AccessControl2ScanDAOImplem accessControl2ScanDAOImplem;
    private LinearLayout layout_text;
    private ArrayList<Room> roomArrayList;
    private RoomsDAOImplem roomsDAOImplem;
    private DAOFactory daoFactory;
    /**
     * Shown while a sync runs. It is dismissed by the request's error listener or by the parse
     * task's onPostExecute.
     */
    private ProgressDialog PD;

    /**
     * Room id stored on new scan rows. It stays 0 until the user presses Select in the room
     * dialog, so it is also 0 if the dialog is cancelled or no rooms exist.
     */
    private int room_selected = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_access_control2);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        setTitle(R.string.title_access_control);

        PD = new ProgressDialog(this);
        PD.setTitle(getTitle());
        PD.setMessage("Updating ....");
        PD.setCancelable(false);

        curr_qr = "";

        eventDatabase = EventDatabase.getInstance(this);

        daoFactory = new DAOFactory();
        accessControl2ScanDAOImplem = daoFactory.createAccessControl2ScanDAOImplem();
        accessControl2DAOImplem = daoFactory.createAccessControl2DAOImplem();
        roomsDAOImplem = daoFactory.createRoomnsDAOImplem();
        // Read once from the local database at creation. Dialog positions index into this list, so
        // its order must match arrayList below.
        roomArrayList = roomsDAOImplem.select(eventDatabase);

        cameraView = (SurfaceView) findViewById(R.id.camera_view_scanner);
        text_scan = (TextView) findViewById(R.id.detail_scan_text);
        layout_text = (LinearLayout) findViewById(R.id.layout_scan_text);

        final BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        // The camera feeds frames to the detector but only starts once the preview surface exists.
        final CameraSource cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .build();

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Without camera permission the camera is never started, so no detections
                    // arrive.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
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
                // Stops the camera when the surface goes away, so camera start and stop follow the
                // surface lifecycle.
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Detections arrive off the UI thread, so all view and field work happens inside
                // the posted Runnable.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    text_scan.post(new Runnable() {
                        @Override
                        public void run() {

                            // When several codes are in frame, only the first detected item is
                            // used.
                            String qr = barcodes.valueAt(0).displayValue;

                            // A code held in front of the camera is detected on many frames. This
                            // check handles it once until curr_qr is cleared.
                            if (!curr_qr.equals(qr)) {

                                AccessControl2 accessControl2;

                                curr_qr = qr;

                                Log.d("tokennnnnnnnnnnnnn", "" + curr_qr);

                                // Looks up the token in the local table, which is filled by the
                                // sync in parseJSONgetAccessControl.
                                accessControl2 = accessControl2DAOImplem.selectSingle(eventDatabase,curr_qr);

                                if(accessControl2 != null) {

                                    // An entry whose id is 0 counts as not allowed, just like a
                                    // missing entry.
                                    if (accessControl2.getId() != 0) {

                                        if (layout_text.getVisibility() == View.GONE)
                                            layout_text.setVisibility(View.VISIBLE);

                                        AccessControl2Scan accessControl2Scan;

                                        text_scan.setText("Acceso permitido");

                                        layout_text.setBackgroundColor(getResources().getColor(R.color.green_scanner));

                                        // A scan row is inserted only when none exists yet for
                                        // this token. For example, if the same badge is scanned at
                                        // 0 s and again at 10 s, both scans show green, but the
                                        // second lookup returns one row, so nothing is inserted.
                                        if (accessControl2ScanDAOImplem.selectByToken(eventDatabase, qr).size() == 0) {
                                            accessControl2Scan = new AccessControl2Scan();

                                            accessControl2Scan.setId(accessControl2.getId());
                                            accessControl2Scan.setToken(accessControl2.getToken());
                                            accessControl2Scan.setRoom(room_selected);
                                            accessControl2Scan.setSend(0);
                                            accessControl2Scan.setName(accessControl2.getName());
                                            accessControl2Scan.setEmail(accessControl2.getEmail());

                                            accessControl2ScanDAOImplem.insert(accessControl2Scan, eventDatabase);
                                        }


                                    } else {
                                        if (layout_text.getVisibility() == View.GONE)
                                            layout_text.setVisibility(View.VISIBLE);

                                        // The "1" and "2" suffixes separate a found entry with id
                                        // 0 from a token not found at all.
                                        text_scan.setText("Acceso no permitido 1");

                                        layout_text.setBackgroundColor(getResources().getColor(R.color.red_scanner));
                                    }
                                }
                                else {
                                    if (layout_text.getVisibility() == View.GONE)
                                        layout_text.setVisibility(View.VISIBLE);

                                    text_scan.setText("Acceso no permitido 2");

                                    layout_text.setBackgroundColor(getResources().getColor(R.color.red_scanner));
                                }



                                // Each branch above makes the banner visible, so a hide is
                                // scheduled for every newly handled code.
                                if (layout_text.getVisibility() == View.VISIBLE) {
                                    final Runnable r = new Runnable() {
                                        public void run() {
                                            layout_text.setVisibility(View.GONE);
                                            curr_qr = "";
                                        }
                                    };

                                    // The Handler is created on the UI thread, so the hide runs
                                    // there. Overlapping timers interact: code A read at 0 s
                                    // schedules a hide at 4 s, and code B read at 2 s schedules
                                    // one at 6 s. B's banner then disappears and curr_qr is
                                    // cleared at 4 s, and the 6 s timer just repeats the hide and
                                    // clears curr_qr again.
                                    Handler handler = new Handler();
                                    handler.postDelayed(r, 4000);
                                }
                            }
                        }
                    });
                }

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final ArrayList<CharSequence> arrayList = new ArrayList<CharSequence>();

        for(Room room : roomArrayList)
        {
            arrayList.add(room.getName());
        }

        CharSequence[] items = arrayList.toArray(new CharSequence[arrayList.size()]);
        // Index 0 is checked by default, but room_selected changes only in the Select listener.
        builder.setSingleChoiceItems(items, 0, null);

        builder.setNegativeButton("Cancel", null);

        builder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog dlog = (AlertDialog) dialog;
                // The checked position indexes both arrayList and roomArrayList, which were built
                // in the same order.
                int position = dlog.getListView().getCheckedItemPosition();

                String room_name = (String)arrayList.get(position);
                room_selected = roomArrayList.get(position).getId();
            }
        });
        builder.setTitle("Salas");

        // The room dialog appears only when the local rooms table has entries.
        if(roomArrayList.size() > 0) {
            builder.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.sync_tokens:
                // The progress dialog is shown before the request and stays up until the error
                // listener or the parse task dismisses it.
                PD.show();
                getAccessControl();
                break;
        }

        // The super result is returned for every item, including the two handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_access_code, menu);
        return true;
    }

    /**
     * Posts the event id and stored token with action access_control_get_list. A response body
     * goes to a background parse task. A network error shows the no_internet toast and dismisses
     * the progress dialog.
     */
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
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(R.string.no_internet),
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
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Returns true only when "error" is 0. Any other value leaves the table untouched. The whole
     * list is parsed before the table is cleared, so a JSONException during the loop, such as when
     * "total" is larger than the results array, leaves the old rows in place. The loop trusts
     * "total" rather than the array length.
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
            accessControl2DAOImplem.delete(eventDatabase);
            for (AccessControl2 accessControl : accessControls)
                accessControl2DAOImplem.insert(accessControl, eventDatabase);
        }
        return error == 0;
    }

    /**
     * Parses the response and updates the table off the UI thread. It yields "ok" on success and
     * null for a server error code or malformed JSON.
     */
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

            if(PD != null)
                PD.dismiss();

            // A null result shows the no_internet toast even when the failure came from the
            // server's error code or bad JSON.
            if (result == null)
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(R.string.no_internet),
                        Toast.LENGTH_SHORT
                ).show();
        }
    }

}
