/*
 * Lets a user create an account for the current event, either by posting an email and password to
 * the backend with Volley or by signing in through the LinkedIn SDK and forwarding the fetched
 * profile. On success the returned token and user id are saved through PreferencesNorralix and the
 * user moves on to JoinActivity. For an existing LinkedIn account, an attendee-state lookup picks
 * the next screen instead. The LinkedIn path is a chain of callbacks: login_linkedin_api
 * authenticates and fetches the profile, registerLinkedin(JSONObject) posts it,
 * parseJsonRegisterLinkedin reads the reply and may call isJoined, and that reply goes to
 * parseJsonIsJoined. tokenRegister and idUser carry the account between these last steps.
 */
package com.norralix.expogrow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.norralix.expogrow.api.PreferencesApp;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Meetmap;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    /**
     * sameMail/samePw and emailEdit/pwEdit remember the last credentials sent, so a repeat tap
     * with unchanged fields sends no second request. Both response callbacks reset emailEdit and
     * pwEdit to "", so a retry after a reply goes through.
     */
    private boolean sameMail = false, samePw = false;
    private String emailEdit = "", pwEdit = "";
    private LinearLayout layout;
    private TextView email, password, password2;
    private Button registerLinkedin;

    // Linkedin
    private String tokenRegister;
    /**
     * Set by parseJsonRegisterLinkedin before isJoined runs; isJoined sends tokenRegister and
     * parseJsonIsJoined stores both values in preferences.
     */
    private int idUser;
    private static final String host = "api.linkedin.com";
    /**
     * Profile fields requested from the LinkedIn people endpoint. registerLinkedin(JSONObject)
     * reads emailAddress, publicProfileUrl, firstName, lastName, pictureUrl and positions from the
     * JSON returned for this URL.
     */
    private static final String topCardUrl = "https://" + host + "/v1/people/~:(email-address,first-name,picture-url,last-name,formatted-name,positions,public-profile-url,picture-urls::(original))";

    /**
     * Event id cached in onCreate and sent as the "event" parameter by isJoined.
     */
    private int EVENT_INT;
    private String API_URL = "https://service.example/api/index.php";
    private final String API_STRING = "YOUR_API_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        EVENT_INT = PreferencesNorralix.getIdEvent(RegisterActivity.this);

        // Clears the stored token, QR value and user id; token and id are written again only when
        // a registration or lookup reply has error 0.
        PreferencesNorralix.setToken(RegisterActivity.this, "");
        PreferencesNorralix.setQR(RegisterActivity.this, "");
        PreferencesNorralix.setId(0, RegisterActivity.this);

        registerLinkedin = (Button) findViewById(R.id.registerLinkedin);

        email = (TextView) findViewById(R.id.mailRegister);
        password = (TextView) findViewById(R.id.passwordRegister);
        password2 = (TextView) findViewById(R.id.passwordRegister2);

        layout = (LinearLayout) findViewById(R.id.scrollLogin);
        layout.setBackgroundColor(PreferencesNorralix.getColor(RegisterActivity.this));

        DAOFactory daoFactory = new DAOFactory();

        // Reads the current event's Meetmap from the local SQLite database only to show its logo;
        // an empty logo string leaves the ImageView as laid out.
        Meetmap meetmap = daoFactory.createMeetmapDAO().selectMeetmapById(EventDatabase.getInstance(RegisterActivity.this), PreferencesNorralix.getIdEvent(RegisterActivity.this));

        ImageView logo_register = (ImageView) findViewById(R.id.logo_image);
        if(!meetmap.getLogo().equals("")) {
            Picasso.with(RegisterActivity.this).load(meetmap.getLogo()).into(logo_register);
        }
    }

    public void registerLinkedin(View view){
        // Starts the LinkedIn sign-in; the View argument is unused.
        login_linkedin_api();
    }

    public void condiciones(View view){
        // Hands the terms page URL to PreferencesApp.openUrl; politica below does the same with
        // the privacy page.
        PreferencesApp.openUrl("http://service.example/app_terms.php", RegisterActivity.this);
    }
    public void politica(View view){
        PreferencesApp.openUrl("http://service.example/app_privacy.php", RegisterActivity.this);
    }
    public void goLogin(View view){
        // Closes this screen without saving anything; the preferences cleared in onCreate stay
        // cleared.
        finish();
    }

    public void register(View view){

        if (password.getText().toString().equals(password2.getText().toString())) {
            if (email.getText().toString().equals(emailEdit)) {
                sameMail = true;
            } else {
                emailEdit = email.getText().toString();
                sameMail = false;
            }
            if (password.getText().toString().equals(pwEdit)) {
                samePw = true;
            } else {
                pwEdit = password.getText().toString();
                samePw = false;
            }

            // skip resending identical credentials
            if (!sameMail || !samePw) {
                register();
            }
        } else {
            Toast.makeText(RegisterActivity.this, getString(R.string.different_password), Toast.LENGTH_SHORT).show();
            // Forgets the last values, so the next matching attempt is compared against empty
            // strings rather than the old credentials.
            emailEdit = "";
            pwEdit = "";
        }
    }

    public void register() {
        // POSTs action=register with the api key, the trimmed email and password, and the device
        // language. The reply goes to parseJSONregister, and both outcomes clear emailEdit/pwEdit.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        parseJSONregister(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not JSON or lacks an expected key ends here and shows
                        // the same toast as a network failure.
                        Toast.makeText(RegisterActivity.this, "No internet found. Check your connection", Toast.LENGTH_SHORT).show();
                    }
                    emailEdit = "";
                    pwEdit = "";
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(RegisterActivity.this, "No internet found. Check your connection", Toast.LENGTH_SHORT).show();
                emailEdit = "";
                pwEdit = "";
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("action", "register");
                params.put("api_key", API_STRING);
                params.put("user", email.getText().toString().trim());
                params.put("password", password.getText().toString().trim());
                // Two-letter language code of the default locale, e.g. "en" or "es".
                params.put("language", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(RegisterActivity.this).addToRequestQueue(stringRequest);
    }

    private void parseJSONregister(String response) throws JSONException {

        // The reply must hold an int "error" and a string "error_name"; a missing key throws
        // JSONException to the caller. With error 0, "token" and "id" are stored and passed on,
        // and this activity finishes so back does not return here. Otherwise the server's
        // error_name is shown as a toast.
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {

            String token = jsonObject.getString("token");
            int id = jsonObject.getInt("id");

            PreferencesNorralix.setToken(RegisterActivity.this, token);
            PreferencesNorralix.setId(id, RegisterActivity.this);

            Intent intent = new Intent(RegisterActivity.this, JoinActivity.class);
            intent.putExtra("token", token);
            startActivity(intent);
            finish();

        } else {
            Toast.makeText(RegisterActivity.this, error_name, Toast.LENGTH_SHORT).show();
        }
    }

    // LINKEDIN

    private void registerLinkedin(JSONObject response) throws JSONException {

        // Each profile field is read with get(...).toString(), so a missing key throws
        // JSONException. The caller in login_linkedin_api catches it and shows a toast.
        final String mail = response.get("emailAddress").toString();
        final String url_linkedin = response.get("publicProfileUrl").toString();
        final String first_name = response.get("firstName").toString();
        final String last_name = response.get("lastName").toString();
        final String picture = response.get("pictureUrl").toString();
        String company = "", position = "", summary = "", industry = "";

        // Only the first entry of positions.values is used. Example:
        // {"_total":2,"values":[{"title":"CTO","company":{"name":"N"}},…]} gives position "CTO"
        // and company "N"; later entries are ignored. With _total 0, or no positions key, all four
        // strings stay "".
        if (response.has("positions")) {
            // get positions
            JSONObject positionsJson = new JSONObject(response.getString("positions"));
            if (positionsJson.getInt("_total") == 0){
                // employee company name
                company = "";
                // employee job title
                position = "";
            }
            else {
                String firstValue = new JSONArray(positionsJson.getString("values")).get(0).toString();
                JSONObject positionJson = new JSONObject(firstValue);
                // get company
                if (positionJson.has("company")){
                    JSONObject companyJson = new JSONObject(positionJson.getString("company"));
                    // company name
                    if (companyJson.has("name"))
                        company = companyJson.getString("name");
                    // get company industry type
                    if (companyJson.has("industry"))
                        industry = companyJson.getString("industry");
                    // get summary
                    if (positionJson.has("summary"))
                        summary = positionJson.getString("summary");
                    // get position
                    if (positionJson.has("title"))
                        position = positionJson.getString("title");
                } else {
                    company = "";
                    // employee job title
                    position = "";
                }
            }
        }

        // Final copies are needed because the anonymous getParams below captures them, and Java
        // only lets inner classes read final or effectively final locals.
        final String finalCompany = company;
        final String finalPosition = position;
        final String finalSummary = summary;
        final String finalIndustry = industry;

        // POSTs action=login_register_linkedin with the profile fields, location always "" and the
        // device language. The reply goes to parseJsonRegisterLinkedin, and JSON errors are only
        // printed.
        StringRequest req = new StringRequest(Request.Method.POST, API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJsonRegisterLinkedin(response);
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

                params.put("action", "login_register_linkedin");
                params.put("api_key", API_STRING);
                params.put("mail", mail);
                params.put("url_linkedin", url_linkedin);
                params.put("name", first_name);
                params.put("last_name", last_name);
                params.put("company", finalCompany);
                params.put("position", finalPosition);
                params.put("picture", picture);
                params.put("description", finalSummary);
                params.put("location", "");
                params.put("industry", finalIndustry);
                params.put("language", Locale.getDefault().getLanguage());

                return params;
            }

        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(req);
    }

    public void parseJsonRegisterLinkedin(String response) throws JSONException {
        // With error 0, the token and id are kept in fields first. access_type "login" marks an
        // existing account and hands off to isJoined, which needs tokenRegister. Any other value
        // stores the credentials and opens JoinActivity. Unlike parseJSONregister, this path does
        // not finish(), so this screen stays on the back stack.
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            tokenRegister = jsonObject.getString("token");
            idUser = jsonObject.getInt("id");

            if (jsonObject.getString("access_type").equals("login")) {
                isJoined();
            } else {
                PreferencesNorralix.setToken(RegisterActivity.this, tokenRegister);
                PreferencesNorralix.setId(idUser, RegisterActivity.this);

                Intent intent = new Intent(RegisterActivity.this, JoinActivity.class);
                intent.putExtra("token", tokenRegister);
                startActivity(intent);
            }
        } else {
            Toast.makeText(RegisterActivity.this, error_name, Toast.LENGTH_SHORT).show();
        }
    }

    private void isJoined() {
        // POSTs action=attendee_is_joined with the cached event id and tokenRegister; the reply is
        // parsed by parseJsonIsJoined.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
            new Response.Listener<String>() {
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
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("action", "attendee_is_joined");
                params.put("event", String.valueOf(EVENT_INT));
                params.put("token", tokenRegister);

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    public void parseJsonIsJoined(String response) throws JSONException {

        // Credentials are stored only when error is 0. The state then picks the screen: 0 opens
        // JoinActivity with the token, 1 opens SplashScreenMapActivity with no extras, and 2 opens
        // PendingActivity with the token. Any other state stores the credentials but opens
        // nothing.
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        if (error == 0) {

            int state = jsonObject.getInt("state");

            PreferencesNorralix.setToken(RegisterActivity.this, tokenRegister);
            PreferencesNorralix.setId(idUser, RegisterActivity.this);

            if (state == 0) {    //Usuario no unido al evento
                Intent intent = new Intent(RegisterActivity.this, JoinActivity.class);
                intent.putExtra("token", tokenRegister);
                startActivity(intent);
            } else if (state == 1) {    //Usuario aceptado
                Intent intent = new Intent(RegisterActivity.this, SplashScreenMapActivity.class);
                startActivity(intent);
            } else if (state == 2) {    //Usuario pendiente
                Intent intent = new Intent(RegisterActivity.this, PendingActivity.class);
                intent.putExtra("token", tokenRegister);
                startActivity(intent);
            }
        }
    }

    public void login_linkedin_api() {

        // Requests the scopes from buildScope. On auth success it fetches topCardUrl through
        // APIHelper and feeds the JSON to registerLinkedin; any exception there becomes a toast.
        LISessionManager.getInstance(getApplicationContext()).init(RegisterActivity.this, buildScope(), new AuthListener() {
            @Override
            public void onAuthSuccess() {

                APIHelper apiHelper = APIHelper.getInstance(getApplicationContext());
                apiHelper.getRequest(RegisterActivity.this, topCardUrl, new ApiListener() {
                    @Override
                    public void onApiSuccess(ApiResponse result) {
                        try {
                            Log.e("oooooooooooooo", String.valueOf(result.getResponseDataAsJson()));
                            registerLinkedin(result.getResponseDataAsJson());
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(RegisterActivity.this, "No internet found. Check your connection", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onApiError(LIApiError error) {}
                });
            }

            @Override
            public void onAuthError(LIAuthError error) {}

        }, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Hands every activity result to the LinkedIn session manager, which completes the sign-in
        // begun by init and then calls the AuthListener.
        LISessionManager.getInstance(getApplicationContext()).onActivityResult(RegisterActivity.this, requestCode, responseCode, intent);
    }

    private static Scope buildScope() {
        // Basic profile and email address scopes, matching the fields named in topCardUrl.
        return Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS);
    }
}
