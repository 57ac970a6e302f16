/*
 * Shows the address a sign-in link was sent to and lets the user resend it, leave to change the
 * address, or write to support. The address arrives in the "mail" extra and is kept in a field
 * that feeds both the label and the request parameters. A resend shows a non-cancelable progress
 * dialog and queues a Volley POST. The success, error-3, other-error, parse-failure and
 * network-failure paths each dismiss that dialog. Error code 3 also offers to open registration
 * with the same address.
 */
package com.norralix.expogrow.container;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.expogrow.R;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerCheckMailActivity extends AppCompatActivity {

    /**
     * Read from the "mail" extra in onCreate; if the extra is missing this is null, and the label
     * then ends with the text "null".
     */
    private String email;
    /**
     * Built once in onCreate and shared by sendAgain and the request callbacks; being
     * non-cancelable, it stays up until a callback dismisses it.
     */
    private ProgressDialog PD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_check_mail);

        // The theme may not supply an action bar, so it is only hidden when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        TextView text_view = (TextView)findViewById(R.id.textview_container);

        email = getIntent().getStringExtra("mail");

        // Appends to the text from the layout, e.g. "Sent to" becomes "Sent to " followed by the
        // address.
        text_view.setText(text_view.getText() + " " + email);

        PD = new ProgressDialog(this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Sending mail");
    }

    public void changeEmail(View view) {
        finish();
    }

    public void contactUs(View view) {
        try {
            String[] TO = {"contact@mail.example"};
            // ACTION_SENDTO with a mailto URI limits the chooser to mail apps; the same recipient
            // is also put in EXTRA_EMAIL.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto","contact@mail.example", null));

            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);

            startActivity(Intent.createChooser(emailIntent, "Send email..."));
        } catch (Exception e) {
            Toast.makeText(ContainerCheckMailActivity.this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    public void sendAgain(View view) {
        PD.show();

        sendMagicLink();
    }

    private void sendMagicLink() {
        // Volley delivers both listeners on the main thread, so they can touch the dialog and show
        // toasts directly.
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJsonMagicLink(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the body is not JSON or lacks a key; the dialog closes with no
                    // message to the user.
                    PD.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Every Volley failure, including HTTP error statuses, shows the same no-internet
                // message.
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
                // Two-letter language code of the device locale, e.g. "en".
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    public void parseJsonMagicLink(String response) throws JSONException {
        JSONObject jobj = new JSONObject(response);

        // getInt throws JSONException if "error" is missing, which the listener above handles.
        int error = jobj.getInt("error");
        // The value is discarded, but the call still throws when "error_name" is absent.
        jobj.getString("error_name");

        if (error==0)
        {
            // Success only closes the dialog; the user stays on this screen.
            PD.dismiss();
        } else if (error == 3) {
            PD.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.ml_account_not_exist))
                    .setMessage(getResources().getString(R.string.ml_create_new_account))
                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent i = new Intent(getApplicationContext(),ContainerRegisterActivity.class);
                            // Passed under the key "email", while this screen receives the address
                            // under "mail".
                            i.putExtra("email",email);
                            startActivity(i);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), null).show();
        } else {
            Toast.makeText(ContainerCheckMailActivity.this, "Error sending mail", Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }
    }

}
