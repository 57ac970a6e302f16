/*
 * Collects a user's name, position, company, role, subrole choices and photo, and joins the
 * current event through a chain of POST requests to the event API. On create, RolesAPI loads roles
 * and subroles, and its answers come back through the IResult callback to fill the role spinner
 * and the subrole list; a user_get request prefills the form. join() checks the form and sends
 * attendee_join_event; on success attendee_get stores the attendee locally, then
 * attendee_is_joined returns a state that picks the next screen. The progress dialog stays up
 * across this chain, and each of its failure paths dismisses it. The photo comes from a gallery
 * pick decoded off the main thread, from the profile's image URL, or from a LinkedIn profile fetch
 * that also fills the text fields.
 */
package com.norralix.expogrow;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.norralix.expogrow.adapter.SubrolesJoinAdapter;
import com.norralix.expogrow.api.IResult;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.api.RolesAPI;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.RolesDAOImplem;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.Roles;
import com.norralix.expogrow.model.Subrole;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Local database handle shared by both DAOs: roles are cached here and read back for the
     * spinner, and the fetched attendee is stored here after joining.
     */
    private EventDatabase eventDatabase;
    private RolesDAOImplem rolesDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private DAOFactory daoFactory;

    /**
     * Session token from preferences, sent as "token" in every request built in this class.
     */
    private String tokenShared;
    /**
     * Event id from preferences, sent as "event" in the join, attendee_get and attendee_is_joined
     * requests.
     */
    private int EVENT_INT;
    private RolesAPI rolesAPI;
    private ScrollView scrollView;
    private SubrolesJoinAdapter subrolesJoinAdapter;

    private Spinner spinnerRol;
    private ListView listViewSubroles;
    private CircleImageView image;
    /**
     * Picture to upload: set by AddPhoto after a gallery pick, or by join() from the image view's
     * drawing cache while it is still null.
     */
    private Bitmap bitmapUser;
    private EditText name, lastname, cargo, empresa, twitter;
    private Attendee attendee;

    /**
     * Role id matched by name against the spinner's selected text in join(); it keeps its previous
     * value, 0 at first, when no name matches.
     */
    private int idRolSelected;
    private IResult mResultCallback = null;
    /**
     * Subroles parsed from the API, in the same order as the rows of listViewSubroles, so the
     * spinner in row i is resolved against entry i's items.
     */
    private ArrayList<Subrole> subroleArrayList = new ArrayList<>();
    /**
     * One map per subrole row with keys "list" (subrole id) and "item" (chosen option id);
     * getSubroles() rebuilds it and joinUser() sends it as a JSON array.
     */
    private ArrayList<Map<String, Integer>> subroleJoinArrayList = new ArrayList<>();
    /**
     * Roles read back from the database after the roles response; join() searches it by name to
     * get the role id.
     */
    private ArrayList<Roles> rolesArrayList;
    private String API_URL = "https://events.example/api/index.php";
    /**
     * Set true once a picture is shown from the profile URL, the gallery or LinkedIn; join() will
     * not send the request while it is false.
     */
    private boolean imageExist = false;
    private ProgressDialog PD;

    //LinkedIn
    private static final String host = "api.linkedin.com";
    /**
     * LinkedIn v1 profile URL with a field selector; completeInfoLinkedin() reads emailAddress,
     * publicProfileUrl, firstName, lastName, pictureUrl and positions from the response.
     */
    private static final String topCardUrl = "https://" + host
            + "/v1/people/~:(email-address,first-name,picture-url,last-name,formatted-name,positions,public-profile-url,picture-urls::(original))";
    /**
     * Requested together at startup on API 23 and later; the results come back in this order,
     * under request code 200.
     */
    private static String[] PERMISSIONS_STORAGE = { android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA
    };
    int permsRequestCode = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);

        subroleArrayList = new ArrayList<>();
        rolesArrayList = new ArrayList<>();
        // Must run before RolesAPI is built, because the constructor receives the value
        // mResultCallback has at that moment.
        initVolleyCallback();
        rolesAPI = new RolesAPI(mResultCallback, this);

        bitmapUser = null;
        scrollView = (ScrollView) findViewById(R.id.scroll_join);
        scrollView.setBackgroundColor(PreferencesNorralix.getColor(this));
        tokenShared = PreferencesNorralix.getToken(this);
        EVENT_INT = PreferencesNorralix.getIdEvent(this);
        PD = new ProgressDialog(this);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Joining...");
        PD.setCancelable(true);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        rolesDAOImplem = daoFactory.createRolesDAO();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        name = (EditText) findViewById(R.id.nameJoin);
        lastname = (EditText) findViewById(R.id.lastnameJoin);
        empresa = (EditText) findViewById(R.id.empresaJoin);
        twitter = (EditText) findViewById(R.id.twitterJoin);
        cargo = (EditText) findViewById(R.id.cargoJoin);
        listViewSubroles = (ListView) findViewById(R.id.subrolesJoin);
        spinnerRol = (Spinner) findViewById(R.id.spinnerRol);
        image = (CircleImageView) findViewById(R.id.imageJoin);
        image.setImageDrawable(getResources().getDrawable(R.drawable.ic_img_join));
        // Both answers arrive later through mResultCallback; the roles handler uses rolesDAOImplem
        // and eventDatabase, which are set above.
        rolesAPI.getRoles();
        rolesAPI.getSubRoles();
        image.setOnClickListener(this);

        // Prefills name, last name, position, company and picture from the account tied to the
        // token.
        getUser_2();

        // Runtime permission requests exist only from Android M; the answer arrives in
        // onRequestPermissionsResult with code 200.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PERMISSIONS_STORAGE, permsRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        switch (permsRequestCode) {

            case 200:
                // An empty result array means the request was interrupted, so nothing is read from
                // it.
                if (grantResults.length == 0) break;
                boolean readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean writeAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean cameraAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                break;
        }
    }

    /**
     * Builds the IResult that RolesAPI reports to; requestType names the request that answered.
     * The roles table is emptied before the roles response is parsed, while subroles are kept only
     * in memory.
     */
    public void initVolleyCallback(){
        mResultCallback = new IResult(){

            @Override
            public void notifySuccess(String requestType, String response) throws JSONException {

                switch (requestType){
                    case "meetmap_get_roles":
                        // parseJsonGetRoles() reads the whole table back into the spinner, so
                        // clearing first keeps roles from an earlier load out of the list.
                        rolesDAOImplem.delete(eventDatabase);
                        parseJsonGetRoles(response);
                        break;
                    case "meetmap_get_subroles":
                        parseJsonSubGetRoles(response);
                        break;
                    default:
                        // Any requestType other than the two RolesAPI calls above lands here.
                        Toast.makeText(getApplicationContext(), "error callback", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {

                // Every failed request shows the same no-internet message; the form is left as it
                // is.
                Toast.makeText(getApplicationContext(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

            }
        };
    }

    /**
     * Expects an envelope with error, error_name, total and results. When error is 0 and total is
     * above 0, each role is inserted into the database; the table is then read back into
     * rolesArrayList and shown in the spinner. The loop runs to total rather than to the array
     * length, so a total larger than the results array makes getJSONObject throw a JSONException
     * out of this method.
     */
    public void parseJsonGetRoles(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error =jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if (error == 0) {
            if (total > 0) {
                JSONArray results = jsonObject.getJSONArray("results");
                String name;
                int id;
                String color;

                for (int i = 0; i < total; i++) {
                    JSONObject object = results.getJSONObject(i);

                    Roles roles = new Roles();
                    id = object.getInt("id");
                    name = object.getString("name");
                    color = object.getString("color");

                    roles.setId(id);
                    roles.setName(name);
                    roles.setColor(color);

                    rolesDAOImplem.insert(roles, eventDatabase);
                }

                rolesArrayList = rolesDAOImplem.select(eventDatabase);
                // Slot 0 holds a prompt, so spinner position p maps to rolesArrayList index p-1;
                // with 3 roles the array has 4 entries and join() treats position 0 as no choice.
                String item[] = new String[rolesArrayList.size() + 1];
                item[0] = "Choose Role ...";
                for (int idx = 0; idx < rolesArrayList.size(); idx++) {
                    item[idx + 1] = rolesArrayList.get(idx).getName();
                }
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>
                        (this, android.R.layout.simple_spinner_dropdown_item, item);
                spinnerRol.setAdapter(arrayAdapter);
                arrayAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same envelope as the roles response, but each result is a subrole carrying its own options
     * in "items", stored as Roles objects. The previous contents of subroleArrayList are replaced
     * and a new adapter is set on the list.
     */
    public void parseJsonSubGetRoles(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if (error == 0) {
            if (total > 0) {
                subroleArrayList.clear();
                JSONArray results = jsonObject.getJSONArray("results");
                String name;
                int id, num_items;
                String color;

                for (int i = 0; i < total; i++) {
                    JSONObject object = results.getJSONObject(i);

                    Subrole subrole = new Subrole();
                    // This local hides the field of the same name and holds only the current
                    // subrole's options.
                    ArrayList<Roles> rolesArrayList = new ArrayList<>();

                    id = object.getInt("id");
                    name = object.getString("name");
                    num_items = object.getInt("num_items");
                    JSONArray items = object.getJSONArray("items");

                    // num_items, not the items array length, bounds this loop, as total does for
                    // the outer loop.
                    for (int j = 0; j < num_items; j++) {

                        JSONObject objectItem = items.getJSONObject(j);
                        Roles roles = new Roles();
                        int id_item;
                        String name_item;

                        id_item = objectItem.getInt("id");
                        name_item = objectItem.getString("name");
                        color = objectItem.getString("color");

                        roles.setId(id_item);
                        roles.setName(name_item);
                        roles.setColor(color);

                        rolesArrayList.add(roles);
                    }

                    subrole.setId(id);
                    subrole.setName(name);
                    subrole.setNum_items(num_items);
                    subrole.setItems(rolesArrayList);

                    subroleArrayList.add(subrole);
                }

                subrolesJoinAdapter = new SubrolesJoinAdapter(this, subroleArrayList, R.layout.item_listview_subroles_join);
                listViewSubroles.setAdapter(subrolesJoinAdapter);
                // The list is sized to 58 dp per subrole so that its rows are laid out inside the
                // ScrollView rather than scrolling on their own; getSubroles() walks these child
                // views. convertDpToPixels truncates before the multiply: at density 1.5, 58 dp is
                // 87 px, so 3 subroles give 261 px.
                listViewSubroles.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        JoinActivity.convertDpToPixels(58f,this) *subroleArrayList.size()));
                subrolesJoinAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                startActivity(new Intent(this, LoginActivity.class));
                finish();

                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Button handler that resolves the role id from the spinner text and makes sure a bitmap
     * exists. It then checks, in order, that every subrole and the role are chosen, that a picture
     * exists, and that name, last name, company and position are filled (twitter may be empty).
     * Only then does it show a non-cancelable dialog and call joinUser().
     */
    public void join(View view) {
        String selectedItemText = String.valueOf(spinnerRol.getSelectedItem());

        // The search is by name, so when names repeat the last match wins; the prompt text matches
        // no role and leaves idRolSelected unchanged.
        for (Roles roles : rolesArrayList) {
            if (roles.getName().equals(selectedItemText)) {
                idRolSelected = roles.getId();
            }
        }

        // With no picked photo, whatever the image view shows is captured, so bitmapUser is never
        // null when BitMapToString runs. This is the case after a picture loaded by Picasso from
        // the profile or LinkedIn, which sets imageExist but not bitmapUser.
        if (bitmapUser == null) {
            image.setDrawingCacheEnabled(true);
            image.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            image.buildDrawingCache(true);
            bitmapUser = Bitmap.createBitmap(image.getDrawingCache());
            image.setDrawingCacheEnabled(false);
        }

        // getSubroles() is evaluated first and rebuilds subroleJoinArrayList; a position of 0 (the
        // prompt) or -1 (nothing selected) counts as no role.
        if (!getSubroles() || spinnerRol.getSelectedItemPosition()<=0) {
            Toast.makeText(this, "Select all roles", Toast.LENGTH_SHORT).show();
        } else if(!imageExist){
            Toast.makeText(this, "Select an image", Toast.LENGTH_SHORT).show();
        } else {
            if (!name.getText().toString().equals("") &&
                    !lastname.getText().toString().equals("") &&
                    !empresa.getText().toString().equals("") &&
                    !cargo.getText().toString().equals("")){
                PD.show();
                // Made non-cancelable while the request chain runs; each end of the chain
                // dismisses it.
                PD.setCancelable(false);

                joinUser();
            } else {
                Toast.makeText(this, "Complete all fields", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the spinner in each visible subrole row and records the chosen option as a map; for
     * example, subrole 7 with option 12 chosen gives {"list":7,"item":12}. It returns false at the
     * first row still on position 0, leaving the list partly filled. A selected text that matches
     * no option adds an empty map.
     */
    public boolean getSubroles() {
        subroleJoinArrayList.clear();

        for (int i = 0; i < listViewSubroles.getChildCount(); i++) {
            Map<String, Integer> map = new HashMap<>();
            View view = listViewSubroles.getChildAt(i);
            Spinner spinner = (Spinner) view.findViewById(R.id.filterRolItem);
            String selectedItemText = (String)spinner.getSelectedItem();

            if(spinner.getSelectedItemPosition()==0){
                return false;
            }

            for (Roles roles:subroleArrayList.get(i).getItems()) {
                if (roles.getName().equals(selectedItemText)){
                    map.put("list", subroleArrayList.get(i).getId());
                    map.put("item", roles.getId());
                }
            }

            subroleJoinArrayList.add(map);
        }

        return true;
    }

    /**
     * POSTs user_get with the token and prefills the form from the answer; network errors do
     * nothing, and JSON errors are only printed.
     */
    private void getUser_2() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonGetUser(response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "user_get");
                params.put("token", tokenShared);
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * "result" is read with getString and parsed again, which works because getString returns the
     * JSON text of a nested object. The four text fields are overwritten. An empty img leaves
     * imageExist false, so join() asks for a picture. Otherwise Picasso first tries its cache only
     * (NetworkPolicy.OFFLINE), and only if that fails loads again with network access.
     */
    public void parseJsonGetUser(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        String result = jsonObject.getString("result");

        if (error == 0) {
            JSONObject resultObject = new JSONObject(result);

            String nameApi = resultObject.getString("name");
            String lastnameApi = resultObject.getString("last_name");
            String cargoApi = resultObject.getString("position");
            String empresaApi = resultObject.getString("company");
            final String imgApi = resultObject.getString("img");

            name.setText(nameApi);
            lastname.setText(lastnameApi);
            cargo.setText(cargoApi);
            empresa.setText(empresaApi);

            if (imgApi.equals("")){
                imageExist = false;
            } else{
                // Set before the load finishes and whatever its outcome, so join() can proceed
                // even if neither load succeeds.
                imageExist = true;
                Picasso.with(this)
                        .load(imgApi)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(image, new com.squareup.picasso.Callback() {

                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                Picasso.with(getApplicationContext())
                                        .load(imgApi)
                                        .into(image, new com.squareup.picasso.Callback() {

                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {
                                            }
                                        });
                            }
                        });
            }
        }
    }

    /**
     * Reads the field values now, on the main thread, into finals, because Volley calls getParams
     * later when it builds the request body. On success the response goes to parseJsonJoinUser();
     * a parse failure or network error closes the dialog, and a network error also shows the
     * no-internet message.
     */
    private void joinUser() {
        final String nameApi = this.name.getText().toString();
        final String lastnameApi = this.lastname.getText().toString();
        final String cargoApi = this.cargo.getText().toString();
        final String empresaApi = this.empresa.getText().toString();
        final String twitterApi = this.twitter.getText().toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonJoinUser(response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(JoinActivity.this, "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        PD.dismiss();
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "attendee_join_event");
                params.put("event", String.valueOf(EVENT_INT));
                params.put("token", tokenShared);
                params.put("name", nameApi);
                params.put("last_name", lastnameApi);
                params.put("role", String.valueOf(idRolSelected));
                // The list of maps becomes a JSON array text, for example
                // [{"list":7,"item":12},{"list":9,"item":30}].
                params.put("subroles", String.valueOf(new JSONArray(subroleJoinArrayList)));
                params.put("company", empresaApi);
                params.put("position", cargoApi);
                // Encoded when Volley builds the body; join() has already made sure bitmapUser is
                // not null.
                params.put("picture64", BitMapToString(bitmapUser));
                params.put("twitter", twitterApi);
                // Two-letter language code of the device locale, such as "en".
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Second step of the chain: error 0 continues to getAttendee(), and any other error only
     * closes the dialog, with no message.
     */
    public void parseJsonJoinUser(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        final int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            getAttendee();
        } else{
            PD.dismiss();
        }
    }

    /**
     * Third step: POSTs attendee_get for this event and the user id stored in preferences. A parse
     * failure and a network error both show the no-internet message and close the dialog.
     */
    private void getAttendee() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONgetAttendee(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(JoinActivity.this, "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                            PD.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(JoinActivity.this, "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        PD.dismiss();
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "attendee_get");
                params.put("event", String.valueOf(EVENT_INT));
                params.put("user", String.valueOf(PreferencesNorralix.getId(getApplicationContext())));
                params.put("token", tokenShared);
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Builds an Attendee from "result", with favorite 0 and an empty note as local defaults, saves
     * it through the DAO and then starts the final isJoined() check. A non-zero error only closes
     * the dialog.
     */
    private void parseJSONgetAttendee(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            String result = jsonObject.getString("result");
            JSONObject object = new JSONObject(result);

            attendee = new Attendee();

            int id = object.getInt("id");
            String name = object.getString("name");
            String last_name = object.getString("last_name");
            String position = object.getString("position");
            String company = object.getString("company");
            String img = object.getString("img");
            int role = object.getInt("role");
            String description = object.getString("description");
            String web = object.getString("web");
            String linkedin = object.getString("linkedin");
            String twitter = object.getString("twitter");
            String facebook = object.getString("facebook");
            String behance = object.getString("behance");
            String youtube = object.getString("youtube");
            String soundcloud = object.getString("soundcloud");
            String contactmail = object.getString("contactmail");
            String instagram = object.getString("instagram");
            int isVip = object.getInt("is_vip");
            int isSponsor = object.getInt("is_sponsor");
            int isSpeaker = object.getInt("is_speaker");
            int isExhibitor = object.getInt("is_exhibitor");
            int isOrganizer = object.getInt("is_organizer");
            int permsLeadScanner = object.getInt("perms_lead_scanner");

            JSONArray jsonArray = object.getJSONArray("subroles");
            ArrayList<Integer> subroles = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                subroles.add(jsonArray.getInt(i));
            }

            attendee.setId(id);
            attendee.setName(name);
            attendee.setLastname(last_name);
            attendee.setPosition(position);
            attendee.setCompany(company);
            attendee.setImg(img);
            attendee.setRole(role);
            attendee.setDescription(description);
            attendee.setWeb(web);
            attendee.setLinkedin(linkedin);
            attendee.setTwitter(twitter);
            attendee.setFacebook(facebook);
            attendee.setBehance(behance);
            attendee.setYoutube(youtube);
            attendee.setContactmail(contactmail);
            attendee.setInstagram(instagram);
            attendee.setVip(isVip);
            attendee.setSponsor(isSponsor);
            attendee.setSpeaker(isSpeaker);
            attendee.setExhibitor(isExhibitor);
            attendee.setFavorite(0);
            attendee.setNote("");
            attendee.setSoundCloud(soundcloud);
            attendee.setIsOrganizer(isOrganizer);
            // The list is stored in text form: [3, 5] becomes "[3, 5]" through toString and
            // "[3,5]" once spaces are removed.
            attendee.setSubroles(subroles.toString().replace(" ",""));
            attendee.setPerms_leads(permsLeadScanner);
            attendee.setQr_public(object.getString("qr_public"));

            // Saved before the join state is checked, so the record stays in the database even
            // when the state later turns out to be 0.
            attendeeDAOImplem.insert(attendee, eventDatabase);

            isJoined();
        } else {
            PD.dismiss();
        }
    }

    /**
     * Last step of the chain: POSTs attendee_is_joined for this event; parse failures and network
     * errors show the no-internet message and close the dialog.
     */
    private void isJoined() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonIsJoined(response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(JoinActivity.this, "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                            PD.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(JoinActivity.this, "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        PD.dismiss();
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "attendee_is_joined");
                params.put("event", String.valueOf(EVENT_INT));
                params.put("token", tokenShared);
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Maps "state" to the next screen: 0 stays here with a message, 1 and 3 open
     * SplashScreenMapActivity, and 2 opens PendingActivity. Any other value, or a non-zero error,
     * only closes the dialog. Every branch dismisses the dialog.
     */
    public void parseJsonIsJoined(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        final int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            int status = jsonObject.getInt("state");
            switch (status) {
                case 0:
                    Toast.makeText(this, "Not joined", Toast.LENGTH_SHORT).show();
                    PD.dismiss();
                    break;
                case 1:
                case 3:
                    startActivity(new Intent(this, SplashScreenMapActivity.class));
                    finish();
                    PD.dismiss();
                    break;
                case 2:
                    startActivity(new Intent(this, PendingActivity.class));
                    PD.dismiss();
                    finish();
                    break;
                default:
                    PD.dismiss();
                    break;
            }
        }else{
            PD.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageJoin:
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, 2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(data != null){
            switch(requestCode) {
                case 2:
                    new AddPhoto().execute(data);
                    break;
            }
        }

        LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Decodes the picked image off the main thread at a reduced size (see decodeUri) and writes it
     * straight into bitmapUser. If an IOException occurs, the earlier bitmapUser is returned
     * unchanged and shown again.
     */
    public class AddPhoto extends AsyncTask<Intent,String,Bitmap> {

        @Override
        protected Bitmap doInBackground(Intent... intent) {
            Uri initialUri = intent[0].getData();
            try {
                bitmapUser = decodeUri(getApplicationContext(), initialUri, 800);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmapUser;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // A null result, when the stream could not be decoded, leaves the view and imageExist
            // as they were.
            if(bitmap!=null){
                image.setImageBitmap(bitmap);
                imageExist = true;
            }
        }
    }

    /**
     * Compresses at JPEG quality 100 and encodes with Base64.DEFAULT, which breaks the output into
     * lines.
     */
    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte [] b=baos.toByteArray();
        String temp= Base64.encodeToString(b, Base64.DEFAULT);
        return temp;
    }

    /**
     * Converts density-independent pixels to pixels and truncates the fraction; 58 dp at density
     * 2.0 gives 116 px.
     */
    public static int convertDpToPixels(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Decodes in two passes: a bounds-only pass that allocates no pixels, then a real decode with
     * a power-of-two inSampleSize. The scale doubles while both halved sides stay at or above
     * requiredSize. For a 3200x3200 image and 800: 1600 (scale 2), then 800 (scale 4), then 400
     * would fall below, so the image decodes at scale 4, about 800x800. For a 4000x3000 image the
     * scale stops at 2, because 750 is below 800.
     */
    public static Bitmap decodeUri(Context c, Uri uri, final int requiredSize) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream in = c.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, o);
        }

        // If the bounds pass fails, these are -1, the loop exits at once and the scale stays at 1.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;

        // Halve the sample size until the next step would fall below requiredSize
        while(true) {
            if(width_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        // A second stream is opened because the first was read and closed by the bounds pass.
        try (InputStream in = c.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, o2);
        }
    }

    /**
     * Button handler that starts the LinkedIn sign-in.
     */
    public void completeLinkedin(View view) {
        login_linkedin_api();
    }

    /**
     * Starts a LinkedIn session with the basic-profile and email scopes. After a successful
     * sign-in it GETs topCardUrl and hands the JSON to completeInfoLinkedin(); any exception there
     * shows the no-internet message. API errors are ignored, and sign-in errors show the
     * no-internet message.
     */
    public void login_linkedin_api(){

        LISessionManager.getInstance(getApplicationContext()).init(JoinActivity.this, buildScope(), new AuthListener() {
            @Override
            public void onAuthSuccess() {

                APIHelper apiHelper = APIHelper.getInstance(getApplicationContext());
                apiHelper.getRequest(getApplicationContext(), topCardUrl, new ApiListener() {
                    @Override
                    public void onApiSuccess(ApiResponse result) {
                        try {
                            Log.e("result", String.valueOf(result.getResponseDataAsJson()));
                            completeInfoLinkedin(result.getResponseDataAsJson());
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onApiError(LIApiError error) {
                    }
                });


            }

            @Override
            public void onAuthError(LIAuthError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }, true);
    }

    private static Scope buildScope() {
        return Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS);
    }

    /**
     * Reads the v1 camelCase keys with get(), which throws JSONException when a key is missing, so
     * a profile without one of the five keys stops before any field is set. Only the first
     * position is used. For positions
     * {"_total":1,"values":[{"title":"Engineer","company":{"name":"Widgets Co"}}]}, company
     * becomes "Widgets Co" and position becomes "Engineer"; the title is read only when "company"
     * is present.
     */
    public void completeInfoLinkedin(JSONObject jsonObject) throws JSONException {

        String email = jsonObject.get("emailAddress").toString();
        String profile = jsonObject.get("publicProfileUrl").toString();
        String firstName = jsonObject.get("firstName").toString();
        String lastName = jsonObject.get("lastName").toString();
        String pictureUrl = jsonObject.get("pictureUrl").toString();
        String company_positions = "";
        String position_linkedin = "";
        JSONObject positionsJson;
        JSONObject positionJson;

        if (jsonObject.has("positions")) {

            // "positions" is a nested object; getString returns its JSON text, which is parsed
            // again here, as are "values" and "company" below.
            String positions = jsonObject.getString("positions");
            positionsJson = new JSONObject(positions);
            int total = positionsJson.getInt("_total");

            if (total == 0) {
                company_positions = "";
                position_linkedin = "";
            } else {
                String values = positionsJson.getString("values");
                JSONArray valuesJson = new JSONArray(values);
                String firstValue = valuesJson.get(0).toString();
                positionJson = new JSONObject(firstValue);
                String company;

                if (positionJson.has("company")) {
                    company = positionJson.getString("company");

                    JSONObject companyJson = new JSONObject(company);
                    if (companyJson.has("name")) {
                        company_positions = companyJson.getString("name");
                    }
                    if (positionJson.has("title")) {
                        position_linkedin = positionJson.getString("title");
                    }
                }
            }
        }

        // Overwrites whatever user_get supplied or the user typed, using empty strings when no
        // position was found.
        empresa.setText(company_positions);
        cargo.setText(position_linkedin);
        name.setText(firstName);
        lastname.setText(lastName);

        // imageExist is set before Picasso finishes loading; bitmapUser is not touched, so join()
        // later captures the view only if no gallery photo was picked.
        if(!pictureUrl.equals("")){
            imageExist = true;
            Picasso.with(getApplicationContext())
                    .load(pictureUrl)
                    .into(image);
        }
    }
}
