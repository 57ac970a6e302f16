/*
 * Signs a user into the current event with the email from the launching intent and a typed
 * password, then sends them to a screen chosen by their joined state. next() shows a blocking
 * progress dialog and posts a login request. On success parseJsonLogin stores the token and id,
 * and isJoined posts a second request built from that stored token and the event id.
 * parseJsonIsJoined turns the server's state into a stored local state and the next screen,
 * falling back on the locally loaded event's join mode when the user has not joined.
 */
package com.norralix.expogrow.container;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.expogrow.DynamicJoin.JoinDynamicActivity;
import com.norralix.expogrow.JoinActivity;
import com.norralix.expogrow.LoginActivity;
import com.norralix.expogrow.PendingActivity;
import com.norralix.expogrow.R;
import com.norralix.expogrow.SplashScreenMapActivity;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.MeetmapDAOImplem;
import com.norralix.expogrow.model.Meetmap;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerPasswordActivity extends AppCompatActivity {

    /**
     * Non-cancelable dialog shown by next(); it is dismissed on network errors, JSON failures, a
     * login error, and after the joined-state response is handled.
     */
    private ProgressDialog PD;

    private EditText pw;

    /**
     * Read once from the intent extra "email" and sent as the "user" login parameter.
     */
    private String email;

    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;

    /**
     * Event record whose join mode decides what happens when the server reports the user as not
     * joined.
     */
    private Meetmap meetmap;
    private MeetmapDAOImplem meetmapDAOImplem;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_password);
        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        // Loaded once at creation using the event id stored in preferences, so later changes to
        // the local database are not seen by this screen.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(this));

        email = getIntent().getStringExtra("email");

        pw = (EditText) findViewById(R.id.container_pw);

        PD = new ProgressDialog(this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("LOGGING IN");

        ImageView appLogo = (ImageView) findViewById(R.id.login_logo_norralix);
        String s = PreferencesNorralix.getAppLogo(this);
        // Picasso loads the stored logo URL only when one is saved; otherwise the layout's own
        // image stays.
        if(!s.equals("")){
            Picasso.with(this).load(s).into(appLogo);
        }
    }


    public void next(View v){
        // The dialog goes up before the request is queued, so the user cannot act until a response
        // or an error dismisses it.
        PD.show();
        loginUser();
    }


    public void newPw(View v){
        // This screen stays on the back stack, so returning from the new-password screen lands
        // here.
        Intent i = new Intent(ContainerPasswordActivity.this, ContainerNewPassword.class);
        startActivity(i);
    }


    /**
     * Volley delivers both callbacks on the main thread, so touching PD and showing toasts there
     * is allowed.
     */
    private void loginUser() {

        String url = "https://events-api.example/api/index.php";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    parseJsonLogin(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    PD.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                PD.dismiss();
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "login");
                params.put("api_key", "YOUR_API_KEY");
                params.put("user", email);
                // getParams runs when Volley builds the request body, so the password is the
                // field's text at that moment.
                params.put("password", pw.getText().toString());
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }


    /**
     * Each response must carry "error" and "error_name"; if either is missing, a JSONException
     * reaches onResponse, which dismisses the dialog.
     */
    public void parseJsonLogin(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int err = jsonObject.getInt("error");
        String err_n = jsonObject.getString("error_name");

        if(err == 0){
            // The dialog is dismissed here and not shown again, so the isJoined request runs with
            // no progress indicator.
            PD.dismiss();
            String token = jsonObject.getString("token");
            int id = jsonObject.getInt("id");
            // Token and id must be saved before isJoined, because its getParams reads the token
            // back from preferences.
            PreferencesNorralix.setToken(getApplicationContext(), token);
            PreferencesNorralix.setId(id, getApplicationContext());

            isJoined();
        }
        else
        {
            Toast.makeText(this, err_n, Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }
    }


    private void isJoined() {

        String url = "https://events-api.example/api/index.php";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    parseJsonIsJoined(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    PD.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                PD.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_is_joined");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }


    /**
     * Server state maps to local state as 1 to 1, 2 to 2, 3 to 4, and 0 with join mode 0 to 3.
     * State 0 with join mode 1 clears the session instead.
     */
    public void parseJsonIsJoined(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int err = jsonObject.getInt("error");
        String err_n = jsonObject.getString("error_name");

        if(err == 0){
            int s = jsonObject.getInt("state");
            // A state outside 0 to 3, or a non-zero error, starts no screen and only dismisses the
            // dialog at the end.
            if(s == 0){
                if(meetmap.getJoin_mode() == 0) {
                    PreferencesNorralix.setState(3, this);
                    Intent joinActivity = new Intent(ContainerPasswordActivity.this, JoinDynamicActivity.class);
                    joinActivity.putExtra("token", PreferencesNorralix.getToken(this));
                    startActivity(joinActivity);
                }
                else if(meetmap.getJoin_mode() == 1){
                    // Clears the token, QR and id before telling the user they have not joined, so
                    // no half-signed-in session remains.
                    PreferencesNorralix.setToken(this, "");
                    PreferencesNorralix.setQR(this, "");
                    PreferencesNorralix.setId(0, this);

                    AlertDialog.Builder builder = new AlertDialog.Builder(ContainerPasswordActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.not_joined))
                            .setPositiveButton(getResources().getString(R.string.dialog_accept), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Login is started from the application context without
                                    // finishing this activity, so back navigation can return here.
                                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                                    startActivity(i);
                                }
                            }).show();
                }
            }
            else if(s == 1){
                PreferencesNorralix.setState(1, this);
                Intent main = new Intent(ContainerPasswordActivity.this, SplashScreenMapActivity.class);
                startActivity(main);
                // This is the only branch that finishes this activity; the pending and join
                // screens leave it on the back stack.
                finish();
            }
            else if(s == 2){
                PreferencesNorralix.setState(2, this);
                Intent main = new Intent(ContainerPasswordActivity.this, PendingActivity.class);
                startActivity(main);
            }
            else if(s == 3){
                // Worked case: a server state of 3 is stored as local state 4, and the user is
                // sent to JoinActivity with the current token.
                PreferencesNorralix.setState(4, this);
                Intent joinActivity = new Intent(ContainerPasswordActivity.this, JoinActivity.class);
                joinActivity.putExtra("token", PreferencesNorralix.getToken(this));
                startActivity(joinActivity);
            }
        }
        // Runs after every successful parse, including a non-zero error, which here shows no toast
        // and simply closes the dialog.
        PD.dismiss();
    }
}
