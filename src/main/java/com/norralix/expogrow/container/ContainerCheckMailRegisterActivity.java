/*
 * Shows the address an activation mail was sent to and lets the user resend it, open a mail app,
 * leave to change the address, or write to support. The address comes from the "mail" extra and is
 * used for both the label and the request. A resend shows a non-cancelable progress dialog and
 * posts a send_activate_mail request through the shared Volley queue. Every result path dismisses
 * that dialog; a nonzero error code shows the server's error_name text as a toast.
 */
package com.norralix.expogrow.container;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

public class ContainerCheckMailRegisterActivity extends AppCompatActivity {

    /**
     * The empty default is replaced in onCreate by the "mail" extra, which is null when the extra
     * is absent.
     */
    private String mail = "";
    private ProgressDialog PD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_check_mail_register);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        TextView text_view = (TextView)findViewById(R.id.textview_container);

        mail = getIntent().getStringExtra("mail");

        // Appends the address after a space to the layout's own text.
        text_view.setText(text_view.getText() + " " + mail);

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
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto","contact@mail.example", null));

            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);

            startActivity(Intent.createChooser(emailIntent, "Send email..."));
        } catch (Exception e) {
            Toast.makeText(ContainerCheckMailRegisterActivity.this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    public void sendMailAgain(View view) {
        // Non-cancelable, so it blocks further taps until a callback below dismisses it.
        PD.show();

        sendMailConfirm();
    }

    public void sendMailConfirm() {
        // Response and error listeners run on the main thread, as Volley delivers them there.
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONsendMailConfirm(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON, or lacks "error" or "error_name", ends here with no
                    // message shown.
                    PD.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any Volley failure, HTTP error statuses included, shows the no-internet text.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                PD.dismiss();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();

                params.put("action","send_activate_mail");
                params.put("api_key","YOUR_API_KEY");
                params.put("mail", mail);
                params.put("language", Locale.getDefault().getLanguage());
                // Event id from preferences, sent as its decimal string.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));

                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void parseJSONsendMailConfirm(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        // Read before the branch, so a missing "error_name" throws even when error is 0.
        String error_name = jsonObject.getString("error_name");

        if (error==0)
        {
            PD.dismiss();
        } else {
            // Shows the server's text verbatim, e.g. for {"error":2,"error_name":"X"} the toast
            // reads "X".
            Toast.makeText(ContainerCheckMailRegisterActivity.this, error_name, Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }
    }

    /**
     * ACTION_MAIN with CATEGORY_APP_EMAIL asks for a mail app itself, not a compose screen; the
     * chooser gets an empty title.
     */
    public void openMail(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_APP_EMAIL);
            startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {}
    }
}
