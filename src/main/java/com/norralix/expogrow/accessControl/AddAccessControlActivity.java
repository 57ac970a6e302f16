/*
 * Scans QR codes with the camera for access control. Each newly seen code is posted to the server
 * as an attendee, and the result is shown as a green or red banner. A successful scan also stores
 * the server-returned user id and the current time in the local access table. The camera starts
 * when the preview surface is created and stops when it is destroyed. Detections arrive off the UI
 * thread and are posted to the UI thread, where curr_qr keeps the same code from being resent. It
 * is cleared 3 seconds after a banner appears, or at once on a network error.
 */
package com.norralix.expogrow.accessControl;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.norralix.expogrow.R;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAccessControlActivity extends AppCompatActivity {

    private SurfaceView cameraView;
    private TextView text_scan;
    private LinearLayout layout_text;
    /**
     * The last code sent. An empty string means nothing is blocked. A reply that fails to parse
     * leaves it set, so that code is ignored until a different code is scanned.
     */
    private String curr_qr;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AccessControlDAOImplem accessControlDAOImplem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_access_control);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }
        setTitle(R.string.title_access_control);

        curr_qr = "";

        // EventDatabase comes from getInstance, and the DAO below writes through it.
        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();

        accessControlDAOImplem = daoFactory.createAccessControlDAOImplem();

        cameraView = (SurfaceView) findViewById(R.id.camera_view_scanner);
        text_scan = (TextView) findViewById(R.id.detail_scan_text);
        layout_text = (LinearLayout) findViewById(R.id.layout_scan_text);

        // The detector reports only QR codes, so other barcode formats in view are ignored.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE).build();

        final CameraSource cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .build();

        // The camera's lifetime follows the preview surface: it starts when the surface is created
        // and stops when it is destroyed.
        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // The permission is only checked, not requested; without it the preview never
                    // starts and no detections arrive.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    cameraSource.start(cameraView.getHolder());
                } catch (IOException e) {
                    // On failure the error is only logged and scanning does not run.
                    Log.e("CAMERA SOURCE", e.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();

                // Frames with no codes are skipped before anything is posted to the UI thread.
                if (barcodes.size() != 0) {

                    // Posting to a view moves the comparison, the curr_qr update and the network
                    // call onto the UI thread.
                    text_scan.post(new Runnable() {
                        @Override
                        public void run() {
                            // With several codes in one frame, only the first entry of the array
                            // is used.
                            String barcode = barcodes.valueAt(0).displayValue;

                            // Only send a code once until the status banner or a failed request resets it
                            if (!curr_qr.equals(barcode)) {
                                curr_qr = barcode;
                                getScannerAttendee(barcode);

                            }
                        }
                    });
                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getScannerAttendee(final String data) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONgetScannerAttendee(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        // Clearing the code lets the next detection of the same QR retry the
                        // request.
                        curr_qr = "";
                    }
                }) {

            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "access_control_add");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os", "android");
                // The raw QR text is sent as the user value; the server resolves it to an
                // attendee.
                params.put("user", data);
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetScannerAttendee(String response) throws JSONException {

        JSONObject jsonRootObject = new JSONObject(response);
        // error 0 means the server accepted the entry; any other value shows the red banner and
        // stores nothing.
        int error = jsonRootObject.getInt("error");
        jsonRootObject.getString("error_name");

        if (error == 0) {

            if (layout_text.getVisibility() == View.GONE) {
                layout_text.setVisibility(View.VISIBLE);
            }

            text_scan.setText("Success");
            layout_text.setBackgroundColor(getResources().getColor(R.color.green_scanner));

            // The locally stored user is the id from the reply's top-level "id" key, not the
            // scanned text.
            int id = jsonRootObject.getInt("id");

            AccessControl accessControl = new AccessControl();
            accessControl.setUser(id);
            // Local time, formatted as year-month-day with a 24-hour clock, e.g. pattern
            // yyyy-MM-dd HH:mm:ss.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar c = Calendar.getInstance();
            accessControl.setDate(df.format(c.getTime()));


            // The insert's boolean result is not checked.
            accessControlDAOImplem.insert(accessControl, eventDatabase);

        } else {
            if (layout_text.getVisibility() == View.GONE) {
                layout_text.setVisibility(View.VISIBLE);
            }
            text_scan.setText("Error");
            layout_text.setBackgroundColor(getResources().getColor(R.color.red_scanner));
        }


        // Each reply schedules its own hide, so a timer from an earlier scan can hide a later
        // banner and clear curr_qr before its 3 seconds are up.
        if (layout_text.getVisibility() == View.VISIBLE) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    layout_text.setVisibility(View.GONE);
                    curr_qr = "";
                }
            };
            // Handler() binds to the current thread's looper; this runs in a Volley callback on
            // the main thread, so the runnable touches the views on the UI thread after 3000 ms.
            new Handler().postDelayed(runnable, 3000);
        }
    }
}
