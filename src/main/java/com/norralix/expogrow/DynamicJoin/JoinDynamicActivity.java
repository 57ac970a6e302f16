/*
 * Builds an event sign-up form from field definitions fetched from the server, lets the user fill
 * it in, including attaching a photo from the camera or gallery, and submits it. onCreate wires
 * the adapter and progress dialog, then getDynamicJoin loads the fields; parseJSONGetDynamicJoin
 * fills joinArrayList and appends a button row, and getUser_2 then prefills values from the user's
 * profile. The adapter's button callback serializes the list and calls joinUser, whose success
 * runs isJoined, which opens the map or the pending screen depending on the returned state.
 * joinArrayList is the one list shared by the adapter, the photo result handler and all network
 * callbacks.
 */
package com.norralix.expogrow.DynamicJoin;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.expogrow.PendingActivity;
import com.norralix.expogrow.R;
import com.norralix.expogrow.SplashScreenMapActivity;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.LoginActivity;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class JoinDynamicActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The same instance is handed to the adapter in onCreate and is only ever cleared or appended
     * to afterwards. Assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<Join> joinArrayList;
    private JoinAdapter joinAdapter;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private ProgressBar progressBar;
    private EmptyPage emptyPage;
    /**
     * Modal, non-cancelable dialog shown once a submit passes validation. It is dismissed by the
     * error and result paths of joinUser, parseJsonJoinUser, isJoined and parseJsonIsJoined.
     */
    private ProgressDialog PD;

    //Constant to camera & gallery
    private final int CAMERA = 3333;
    /**
     * The request codes CAMERA and GALLERY tell the two picker results apart in onActivityResult,
     * so they must differ.
     */
    private final int GALLERY = 4444;
    /**
     * Holds the most recent scaled photo; it is replaced on every successful camera or gallery
     * result.
     */
    private Bitmap bitmap;
    /**
     * Id of the field whose row was tapped. It has to outlive the permission prompt and the
     * external picker, because onActivityResult uses it to decide which Join receives the photo.
     */
    private int id_photo_selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set content view
        setContentView(R.layout.activity_join_dynamic);

        //If activity has action bar, hide it
        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        //ArrayList
        joinArrayList = new ArrayList<>();

        //Progress bar
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_join);
        progressBar.animate();

        //SQLite manager instance
        eventDatabase = EventDatabase.getInstance(this);

        //DAO instance
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        //RecyclerView instance
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_dynamic_join);

        //Empty page instance
        emptyPage = (EmptyPage) findViewById(R.id.empty_page_join);

        //Linear layout instance
        linearLayoutManager = new LinearLayoutManager(this);

        //Adapter instance
        joinAdapter = new JoinAdapter(this, joinArrayList, new JoinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Join join) {

                //Set id selected
                id_photo_selected = join.getId();

                //Choose photo from camera or gallery
                checkPermisionCamera();
            }

            @Override
            public void onButtonClick(ArrayList<Join> arrayList) {
                // Builds the array of {id, value} objects sent to the server. Example: rows {id 5,
                // type 1, value "Ana"}, {id 7, type 4, no bitmap, value "x"} and {id 9, type 1,
                // value ""} give [{"id":5,"value":"Ana"},{"id":7,"value":"user_image"}].
                JSONArray jsonArray = new JSONArray();
                try {
                    for(Join j : arrayList) {
                        // The required check runs before the type checks. A required empty field,
                        // including an image field, stops the whole submit before PD is shown or
                        // anything is sent.
                        if (j.getRequired() == 1 && j.getValue().equals("")) {

                            //Vaildate that all fields has values
                            alertCompleteAllFields();
                            return;
                        }

                        // Type 4 rows hold a photo. Without a bitmap picked in this session, the
                        // literal "user_image" is sent instead of the row's value. A picked photo
                        // falls through and sends its Base64 string.
                        if (j.getType() == 4) {

                            //Validate if image is null
                            if(j.getBitmap() == null) {
                                JSONObject object = new JSONObject();
                                object.put("id", j.getId());
                                object.put("value", "user_image");
                                jsonArray.put(object);
                                continue;
                            }
                        } else {
                            // Empty optional non-image fields are left out of the array entirely.
                            // The trailing button row has an empty value, so it is dropped here as
                            // long as it is not marked required.
                            if (j.getValue().equals("")) {
                                continue;
                            }
                        }


                        //Fill jsonArray
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", j.getId());
                        jsonObject.put("value", j.getValue());
                        jsonArray.put(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Shown only after validation passes, so the required-field alert path never
                // leaves the dialog on screen.
                PD.show();

                //Join user to API
                joinUser(jsonArray);
            }
        });

        //Set adapter into recyclerView
        recyclerView.setAdapter(joinAdapter);

        //Set manager into recyclerView
        recyclerView.setLayoutManager(linearLayoutManager);

        //Progress dialog instance
        PD = new ProgressDialog(this);
        // PD is created before getDynamicJoin because parseJSONGetDynamicJoin calls PD.dismiss on
        // success, so the field must already be set by then.
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Joining...");
        PD.setCancelable(false);

        //Get dynamic join fields
        getDynamicJoin();
    }

    private void checkPermisionCamera() {
        // The camera permission gates both options. The chooser dialog, including the gallery
        // choice, only appears once it is granted. The code 999 is matched in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 999);
        } else {
            showPictureDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 999 : {
                // An empty grantResults array means the request was interrupted. In that case, or
                // on denial, nothing happens and the user has to tap the row again.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPictureDialog();
                }
            }
        }
    }

    /**
    * This function shows photo or camera alert
    */
    private void showPictureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The option order must match the switch below: index 0 is the camera and index 1 is the
        // gallery.
        CharSequence [] options = {getResources().getString(R.string.photo_camera), getResources().getString(R.string.photo_gallery)};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0 :
                        takePhotoFromCamera();
                        break;

                    case 1 :
                        choosePhotoFromGallary();
                        break;
                }
            }
        });
        builder.show();
    }

    /**
    * This function choose a photo from gallery
    */
    public void choosePhotoFromGallary() {
        // The picked image comes back as a content URI in data.getData(), which onActivityResult
        // decodes through the content resolver.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }

    /**
    * This function take a photo from camera
    */
    private void takePhotoFromCamera() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // With no output URI supplied, the camera app returns only a small thumbnail Bitmap in the
        // "data" extra, and that is what onActivityResult reads.
        startActivityForResult(cameraIntent, CAMERA);
    }

    /**
    * This function returns the result from gallery/camera
    */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, so the field keeps its previous photo and value.
        if(resultCode == RESULT_OK) {
            if (requestCode == CAMERA) {
                bitmap = (Bitmap) data.getExtras().get("data");

                //Scale image
                bitmap = scaleDown(bitmap, 800, true);

                //Set bitmap into model and update
                for(Join j : joinArrayList) {
                    // Each matching row gets both the bitmap, used for display, and its Base64
                    // JPEG string, which onButtonClick sends as the value.
                    if(j.getId() == id_photo_selected) {
                        j.setBitmap(bitmap);
                        j.setValue(bitMapToString(bitmap));
                    }
                }

                //Notify change adpater
                joinAdapter.notifyDataSetChanged();
            } else if (requestCode == GALLERY && null != data) {
                Uri uri = data.getData();
                try {
                    // Decodes the full-size image behind the URI before scaling. A read failure
                    // shows a toast and leaves the field unchanged.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

                    //Scale image
                    bitmap = scaleDown(bitmap, 800, true);

                    //Set bitmap into model and update
                    for(Join j : joinArrayList) {
                        if(j.getId() == id_photo_selected) {
                            j.setBitmap(bitmap);
                            j.setValue(bitMapToString(bitmap));
                        }
                    }

                    //Notify change adapter
                    joinAdapter.notifyDataSetChanged();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
    * scaleDown : This function resize photo
    *
    * @param realImage : Bitmap real image
    * @param maxImageSize : A float with maximun of image size
    * @param filter : A boolean with filter
    */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        // Taking the smaller ratio makes the longer side exactly maxImageSize while keeping the
        // aspect ratio. Example: 4000x3000 with 800 gives min(0.2, 0.267) = 0.2, so the result is
        // 800x600.
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        // Passing filter as true applies bilinear filtering while resizing, which smooths the
        // result.
        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height, filter);
        return newBitmap;
    }

    /**
    * bitMapToString : This function sets 64 encode photo
    *
    * @param bitmap photo bitmap
    * @return string with 64 encode photo.
    */
    public String bitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes at JPEG quality 100. Base64.DEFAULT wraps the output with line breaks, so the
        // string sent to the server contains newlines.
        bitmap.compress(Bitmap.CompressFormat.JPEG,100, baos);
        byte [] b = baos.toByteArray();
        String temp = Base64.encodeToString(b, Base64.DEFAULT);
        return temp;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not return to the previous screen in the stack. It always opens the login
        // screen and closes this form.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK :

                //Go to container mail
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
    * getDynamicJoin(): This function gets dynamic join fields from API.
    */
    public void getDynamicJoin() {

        //Build string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A malformed or incomplete response is treated like a network failure: the
                    // spinner is hidden, the empty page is shown, and the retry dialog appears.
                    parseJSONGetDynamicJoin(response);
                } catch (JSONException e) {
                    e.printStackTrace();

                    //Clear animation
                    progressBar.clearAnimation();

                    //Progress bar not visible
                    progressBar.setVisibility(View.GONE);

                    //Set empty page visible
                    emptyPage.setVisibility(View.VISIBLE);

                    //Alert
                    errorInternetAlert();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Skips the UI work when the activity is already closing, so no dialog is attached
                // to a window that is going away.
                if(!isFinishing()) {

                    //Clear animation
                    progressBar.clearAnimation();

                    //Progress bar not visible
                    progressBar.setVisibility(View.GONE);

                    //Set empty page visible
                    emptyPage.setVisibility(View.VISIBLE);

                    //Alert
                    errorInternetAlert();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the event id and
                // token are read from preferences at send time. The language code lets the server
                // return localized field text.
                Map<String, String> params = new HashMap<>();
                params.put("action", "field_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        //Add to request queue volley
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
    * parseJSONGetDynamicJoin: This function parses JSON to dynamic join classses.
    *
    * @param response : A string with service response.
    */
    private void parseJSONGetDynamicJoin(String response) throws JSONException {
        // getInt and getString throw when a key is missing. The caller then takes the failure
        // path, even if some rows were already added to joinArrayList.
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if(error == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject object_join = jsonArray.getJSONObject(i);
                Join join = new Join();
                // All ten keys are read before the at_join check, so a missing key in any result,
                // even one that would be skipped, aborts the whole parse.
                int object_id = object_join.getInt("id");
                String title = object_join.getString("title");
                int type = object_join.getInt("type");
                String ref = object_join.getString("ref");
                String placeholder = object_join.getString("placeholder");
                int required = object_join.getInt("required");
                int is_filter = object_join.getInt("is_filter");
                int is_main = object_join.getInt("is_main");
                String value = object_join.getString("value");
                int at_join = object_join.getInt("at_join");

                //Set values into model
                join.setId(object_id);
                join.setTitle(title);
                join.setType(type);
                join.setRef(ref);
                join.setPlaceholder(placeholder);
                join.setRequired(required);
                join.setIs_filter(is_filter);
                join.setIs_main(is_main);
                join.setValue(value);
                join.setAt_join(at_join);

                //Validate at_join
                if(at_join == 0) {
                    continue;
                }

                ArrayList<JoinOption> joinOptionArrayList = new ArrayList<>();
                JSONArray jsonArray_options = object_join.getJSONArray("options");
                // Each option keeps the server id and display value. The adapter receives them
                // through setJoinOptions.
                for(int j = 0; j < jsonArray_options.length(); j++) {
                    JSONObject options = jsonArray_options.getJSONObject(j);
                    JoinOption joinOption = new JoinOption();
                    int option_id = options.getInt("id");
                    String optionValue = options.getString("value");

                    //Set values into option model
                    joinOption.setId(option_id);
                    joinOption.setValue(optionValue);

                    //Add join option to list option
                    joinOptionArrayList.add(joinOption);
                }
                join.setJoinOptions(joinOptionArrayList);

                //Add join to arrayList
                joinArrayList.add(join);
            }

            //At the end of all cicle, add join button to array list
            Join join_button = new Join();
            join_button.setType(20);
            join_button.setValue("");

            //Add join button to arrray list
            joinArrayList.add(join_button);

            //Notify change adapter
            joinAdapter.notifyDataSetChanged();

            //Stop progress bar
            progressBar.clearAnimation();

            //Progress bar is not visible
            progressBar.setVisibility(View.GONE);

            //Get user again
            getUser_2();

            //Stop dialog
            PD.dismiss();
        } else {

            //Stop progress bar
            progressBar.clearAnimation();

            //Progress bar is not visible
            progressBar.setVisibility(View.GONE);

            //Empty page is visible
            emptyPage.setVisibility(View.VISIBLE);

            //Alert
            errorInternetAlert();
        }
    }

    /**
     * This function makes a POST request to server to get attendee information from service.
     */
    private void getUser_2() {

        //Build string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A malformed profile response is only logged. The form keeps the values that
                    // came with the field definitions.
                    parseJsonGetUser(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored here. The form is already usable without the prefill.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "user_get");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                return params;
            }
        };

        //Add to request queue volley
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * This function parse response from getUser_2().
     *
     * @param response : A string with respose from getUser_2() service.
     */
    public void parseJsonGetUser(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        // "result" is read as a string and parsed again below as its own JSON object.
        String result = jsonObject.getString("result");

        //Verify error
        if(error == 0) {
            JSONObject jsonObject_user = new JSONObject(result);
            String name = jsonObject_user.getString("name");
            String last_name = jsonObject_user.getString("last_name");
            String position = jsonObject_user.getString("position");
            String company = jsonObject_user.getString("company");
            String img = jsonObject_user.getString("img");

            // Rows are matched by ref. A non-empty profile value overwrites the server value,
            // while an empty one leaves it and continues to the next row. The refs are mutually
            // exclusive, so skipping the remaining checks loses nothing.
            for(Join join : joinArrayList) {
                if(join.getRef().equals("name")) {
                    if(name.equals("")) {
                        continue;
                    }
                    join.setValue(name);
                }

                if(join.getRef().equals("last_name")) {
                    if(last_name.equals("")) {
                        continue;
                    }
                    join.setValue(last_name);
                }

                if(join.getRef().equals("position")) {
                    if(position.equals("")) {
                        continue;
                    }
                    join.setValue(position);
                }

                if(join.getRef().equals("company")) {
                    if(company.equals("")) {
                        continue;
                    }
                    join.setValue(company);
                }

                if(join.getRef().equals("img")) {
                    if(img.equals("")) {
                        continue;
                    }
                    // Only the value is set, never the bitmap. At submit, an image row prefilled
                    // this way is sent as "user_image" rather than this string.
                    join.setValue(img);
                }
            }

            //Notify change adapter
            joinAdapter.notifyDataSetChanged();
        }
    }

    /**
    * joinUser : This function makes a POST request to server to send input fields.
    */
    private void joinUser(final JSONArray jsonArray) {

        //Build string  request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Writes the raw server response to the debug log before parsing.
                Log.d("ttttttttttttttttttt", response+"");
                try {
                    parseJsonJoinUser(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The form list is left intact, so after a network failure the user can press the
                // button again to resend.
                Toast.makeText(JoinDynamicActivity.this, getResources().getString(R.string.no_internet) + "", Toast.LENGTH_LONG).show();
                //Stop dialog
                PD.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "field_update_join");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                // The array is sent as its compact JSON text, for example
                // [{"id":5,"value":"Ana"}], as a single form parameter.
                params.put("fields", String.valueOf(jsonArray));
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        //Add request to queue
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
    * parseJsonJoinUser : This function parses json responde and verify response if it was successful.
    *
    * @param response : A string with response from joinUser() service.
    */
    public void parseJsonJoinUser(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        // A successful save does not decide the next screen. The join state is queried separately,
        // while a server error just closes the dialog without a message.
        if (error == 0) {

            //Fields were sent, so check join state
            isJoined();
        } else {
            PD.dismiss();
        }
    }

    /**
     * Asks the server whether the current token's attendee has joined the event. Its result
     * decides which screen comes next.
     */
    private void isJoined() {
        //Build string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJsonIsJoined(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(JoinDynamicActivity.this, getResources().getString(R.string.no_internet) + "", Toast.LENGTH_LONG).show();
                //Stop dialog
                PD.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "attendee_is_joined");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                return params;
            }
        };

        //Add request to queue
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    public void parseJsonIsJoined(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        // State 0 keeps the user on the form, states 1 and 3 open the map, and state 2 opens the
        // pending-approval screen.
        if(error == 0) {
            int state = jsonObject.getInt("state");

            switch (state) {
                case 0 :
                    Toast.makeText(this, "Not joined", Toast.LENGTH_SHORT).show();
                    PD.dismiss();
                    break;

                case 1 :
                case 3 :
                    //Join was successful, so go to map
                    Intent intent = new Intent(this, SplashScreenMapActivity.class);
                    // The form is finished so that Back from the map does not return to it.
                    startActivity(intent);
                    finish();
                    PD.dismiss();
                    break;

                case 2 :
                    //Join is pending to approved, so go pending screen
                    Intent intent1 = new Intent(JoinDynamicActivity.this, PendingActivity.class);
                    startActivity(intent1);
                    PD.dismiss();
                    finish();
                    break;
            }

        } else {
            PD.dismiss();
        }
    }

    /**
     * This alert says no internet connection.
     */
    public void errorInternetAlert(){
        // The positive button clears the list before refetching, because parseJSONGetDynamicJoin
        // only appends. Without the clear, every field and the button row would appear twice, and
        // a partly failed parse would leave stale rows.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:

                        //Clear arrayList
                        joinArrayList.clear();

                        //Get fields again
                        getDynamicJoin();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        // The negative button abandons the form and returns to the login screen,
                        // the same place the Back key leads.
                        Intent intent1 = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent1);
                        finish();

                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by touching outside it or pressing Back, so the user has
        // to choose retry or leave.
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.try_again_title))
                .setMessage(getResources().getString(R.string.try_again_message))
                .setPositiveButton(getResources().getString(R.string.try_again_yes), dialogClickListener)
                .setNegativeButton("OK", dialogClickListener).show();
    }

    /**
    * alertCompleteAllFields : This function show an alert to complete all fields.
    */
    public void alertCompleteAllFields() {
        // Shown when a required field is empty. OK only closes the alert, nothing is sent, and the
        // entered values stay in the list.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.required_fields))
                .setNegativeButton("OK", null).show();
    }
}
