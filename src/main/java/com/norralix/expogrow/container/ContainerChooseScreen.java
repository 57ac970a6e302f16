/*
 * Lets the user pick how to sign in with the address from the "email" extra: by a mailed sign-in
 * link or by password. onCreate also loads the logo URL stored in preferences into the header
 * image with Picasso. The password choice opens ContainerPasswordActivity with the address. The
 * link choice shows a non-cancelable progress dialog and posts user_send_magic_link; on success it
 * opens ContainerCheckMailActivity with the address under "mail", and on error code 3 it offers
 * registration. Every result path dismisses the dialog.
 */
package com.norralix.expogrow.container;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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

public class ContainerChooseScreen extends AppCompatActivity {

    /**
     * Received under "email" and handed on under "email" or "mail", depending on the screen opened
     * next.
     */
    private String email;

    private ProgressDialog PD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_choose_screen);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        email = getIntent().getStringExtra("email");

        PD = new ProgressDialog(this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        // Only the link request shows this dialog, so its message concerns sending mail.
        PD.setMessage("Sending mail");

        ImageView login_logo = (ImageView)findViewById(R.id.login_logo_norralix);

        String app_logo_url = PreferencesNorralix.getAppLogo(this);

        // An empty stored URL skips loading, leaving whatever image the layout sets.
        if (!app_logo_url.equals("")) Picasso.with(this).load(app_logo_url).into(login_logo);
    }

    public void magicLink(View view) {
        // Non-cancelable; stays up until one of the callbacks below dismisses it.
        PD.show();

        sendMagicLink();
    }

    public void password(View view) {
        Intent i = new Intent(this,ContainerPasswordActivity.class);
        i.putExtra("email",email);
        startActivity(i);
    }

    private void sendMagicLink() {
        // Listeners run on the main thread, so they can dismiss the dialog and start activities
        // directly.
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJsonMagicLink(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON or a missing key closes the dialog without telling the user.
                    PD.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any Volley failure, HTTP error statuses included, is reported as no internet.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                PD.dismiss();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();

                params.put("action","user_send_magic_link");
                params.put("mail",email);
                params.put("device","android");
                params.put("event",String.valueOf(PreferencesNorralix. getIdEvent(getApplicationContext())));
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    public void parseJsonMagicLink(String response) throws JSONException {
        JSONObject jobj = new JSONObject(response);

        int error = jobj.getInt("error");
        // The value is unused, but a response without "error_name" still throws here.
        jobj.getString("error_name");

        if (error==0)
        {
            PD.dismiss();
            // Dismissed before starting the next screen, which is ContainerCheckMailActivity with
            // the same address under "mail".
            Intent intent = new Intent(ContainerChooseScreen.this, ContainerCheckMailActivity.class);
            intent.putExtra("mail", email);
            startActivity(intent);
        } else if (error == 3) {
            PD.dismiss();
            // Uses the activity as context because a dialog needs a window token.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.ml_account_not_exist))
                    .setMessage(getResources().getString(R.string.ml_create_new_account))
                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent i = new Intent(getApplicationContext(),ContainerRegisterActivity.class);
                            // Registration gets the address under "email"; choosing "No" only
                            // closes the dialog.
                            i.putExtra("email",email);
                            startActivity(i);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), null).show();
        } else {
            // Every code other than 0 and 3 gets this fixed toast; the server's error_name is not
            // shown.
            Toast.makeText(ContainerChooseScreen.this, "Error sending mail", Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }
    }

}
