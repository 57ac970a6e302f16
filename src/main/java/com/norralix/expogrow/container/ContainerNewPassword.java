/*
 * Lets a user who cannot sign in ask for a sign-in link by email. next checks the field, shows a
 * progress dialog the user cannot dismiss, then posts the trimmed address with Volley. Every path
 * of the reply closes that dialog. Error 0 opens the check-mail screen with the address, error 3
 * shows a no-account message, and any other code shows the server's error_name.
 */
package com.norralix.expogrow.container;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

// Forgot password: no reset action exists, so it sends the magic link to sign in without the password
public class ContainerNewPassword extends AppCompatActivity {

    private EditText email;

    /**
     * Shared by next, which shows it, and the Volley callbacks, which dismiss it.
     */
    private ProgressDialog PD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_new_password);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        email = (EditText) findViewById(R.id.container_email);

        PD = new ProgressDialog(this);
        // Not cancelable, so only a callback can close it while the request is in flight.
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Sending mail");

        ImageView login_logo = (ImageView)findViewById(R.id.login_logo_norralix);

        String app_logo_url = PreferencesNorralix.getAppLogo(this);

        // With no stored logo URL, the layout's own image stays.
        if (!app_logo_url.equals("")) Picasso.with(this).load(app_logo_url).into(login_logo);
    }

    public void next(View view) {
        // The text is trimmed first, so input made only of spaces counts as empty and sends
        // nothing.
        if (email.getText().toString().trim().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.required_fields), Toast.LENGTH_SHORT).show();
        } else {
            PD.show();

            sendMagicLink();
        }
    }

    private void sendMagicLink() {
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A malformed reply is caught here so the dialog does not stay open.
                    parseJsonMagicLink(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    PD.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley reports timeouts and HTTP error codes here too, and each of them shows
                // the no-internet message.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                PD.dismiss();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as a form-encoded POST body. The address is trimmed again,
                // matching the value next checked.
                Map<String, String>  params = new HashMap<>();

                params.put("action","user_send_magic_link");
                params.put("mail",email.getText().toString().trim());
                params.put("device","android");
                params.put("event",String.valueOf(PreferencesNorralix. getIdEvent(getApplicationContext())));
                // Two-letter language of the device locale, e.g. "en".
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };
        // Volley delivers both callbacks on the main thread, so they can touch the dialog and show
        // toasts.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    public void parseJsonMagicLink(String response) throws JSONException {
        JSONObject jobj = new JSONObject(response);

        // Both keys must be present; a missing one throws JSONException, which onResponse catches.
        int error = jobj.getInt("error");
        String error_name = jobj.getString("error_name");

        // Dismissed before branching, so each outcome runs with the dialog already closed.
        PD.dismiss();
        if (error==0)
        {
            Intent intent = new Intent(ContainerNewPassword.this, ContainerCheckMailActivity.class);
            // The address that was sent goes to the check-mail screen under the "mail" extra.
            intent.putExtra("mail", email.getText().toString().trim());
            startActivity(intent);
        } else if (error == 3) {
            Toast.makeText(ContainerNewPassword.this, getResources().getString(R.string.ml_account_not_exist), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ContainerNewPassword.this, error_name, Toast.LENGTH_SHORT).show();
        }
    }

}
