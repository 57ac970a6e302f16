/*
 * Collects an email and a repeated password on a sign-up screen, checks that the privacy box is
 * ticked and that both passwords match, then posts a register action to a remote API through the
 * shared Volley queue. The View-taking register gates the request and shows the blocking progress
 * dialog. The no-argument register builds the POST, and its listeners pass the reply to
 * parseJSONregister or show a connection toast. On success the returned token and id go into
 * preferences, and the activity is replaced by the mail-check screen, which receives the trimmed
 * email.
 */
package com.norralix.expogrow.container;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.expogrow.R;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerRegisterActivity extends AppCompatActivity {

    private EditText email;
    private EditText pw;
    private EditText pw_repeat;
    private CheckBox checkBox;
    private TextView textView_privacy;

    /**
     * Not cancelable, so the user cannot dismiss it while the request runs; it is shown only after
     * validation passes and is dismissed in each response branch.
     */
    private ProgressDialog PD;
    /**
     * Set only when the launching intent carries an "email" extra; otherwise it stays null.
     */
    private String email_str;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_register);
        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        email = (EditText) findViewById(R.id.container_email);
        pw = (EditText) findViewById(R.id.container_pw);
        pw_repeat = (EditText) findViewById(R.id.container_pw_repeat);
        checkBox = (CheckBox) findViewById(R.id.register_check_box);
        textView_privacy = (TextView) findViewById(R.id.register_privacy_pollicy);

        PD = new ProgressDialog(this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Sending mail");

            if(getIntent().hasExtra("email")){
                email_str = getIntent().getStringExtra("email");
                email.setText(email_str);
            }
        // Without a movement method, link spans in the privacy text do not react to taps.
        textView_privacy.setMovementMethod(LinkMovementMethod.getInstance());

        ImageView appLogo = (ImageView) findViewById(R.id.login_logo_norralix);
        String s = PreferencesNorralix.getAppLogo(this);
        // An empty stored URL skips Picasso and leaves the ImageView as inflated from the layout.
        if(!s.equals("")){
            Picasso.with(this).load(s).into(appLogo);
        }
    }


    /**
     * The checkbox is tested before the passwords, so an unticked box reports the privacy error
     * even when the passwords differ. Both values are trimmed before comparing, so "abc " matches
     * "abc". Each failure opens a non-cancelable alert that closes only through OK.
     */
    public void register (View v){

        if(checkBox.isChecked()){
            if(pw.getText().toString().trim().equals(pw_repeat.getText().toString().trim()))
            {
                // Shown before queueing so the dialog is already up if the response arrives
                // quickly.
                PD.show();
                register();
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ContainerRegisterActivity.this);
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.different_password)).setPositiveButton("OK", null).show();
            }
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(ContainerRegisterActivity.this);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.privacy_policy_error)).setPositiveButton("OK", null).show();
        }
    }


    public void register() {

        String url = "https://events-api.example/api/index.php";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    parseJSONregister(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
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
            // Volley calls this while building the POST body, so the fields are read from the
            // EditTexts at send time. The password is trimmed the same way as in the match check.
            // "language" is the device locale's language code, such as "en", and "e" carries the
            // stored event id.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "register");
                params.put("api_key", "YOUR_API_KEY");
                params.put("user", email.getText().toString().trim());
                params.put("password", pw.getText().toString().trim());
                params.put("language", Locale.getDefault().getLanguage());
                params.put("s", String.valueOf(1));
                params.put("e", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }


    private void parseJSONregister(String response) throws JSONException{

        JSONObject jsonObject = new JSONObject(response);

        // Both keys are read before branching, so a reply missing either one throws JSONException,
        // which onResponse turns into the no-internet toast.
        int err = jsonObject.getInt("error");
        String err_n = jsonObject.getString("error_name");

        // Zero means success; any other code shows the server's error_name and leaves the form
        // filled in for another try.
        if(err == 0){
            PD.dismiss();
            String token = jsonObject.getString("token");
            int id = jsonObject.getInt("id");
            PreferencesNorralix.setTokenActivate(this, token);
            PreferencesNorralix.setId(id, this);
            Intent i = new Intent(this, ContainerCheckMailRegisterActivity.class);
            i.putExtra("mail", email.getText().toString().trim());
            startActivity(i);
            // Removes this screen from the back stack, so going back from the mail-check screen
            // does not return to the registration form.
            finish();
        } else {
            Toast.makeText(this, err_n, Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }
    }
}
