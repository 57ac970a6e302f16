/*
 * The email step of sign-in. onCreate clears the stored token, QR and user id, hides the action
 * bar and shows the stored app logo if there is one. next() requires a non-blank email and passes
 * the trimmed value to ContainerChooseScreen under "email". register() opens RegisterActivity.
 */
package com.norralix.expogrow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.container.ContainerChooseScreen;
import com.squareup.picasso.Picasso;

public class LoginActivity extends AppCompatActivity {

    private EditText email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // This runs on each creation of the activity, so any stored session is dropped before a
        // new sign-in starts.
        PreferencesNorralix.setToken(LoginActivity.this, "");
        PreferencesNorralix.setQR(LoginActivity.this, "");
        PreferencesNorralix.setId(0, LoginActivity.this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        email = (EditText) findViewById(R.id.container_email);

        ImageView login_logo = (ImageView)findViewById(R.id.login_logo_norralix);

        String app_logo_url = PreferencesNorralix.getAppLogo(this);

        if (!app_logo_url.equals("")) Picasso.with(this).load(app_logo_url).into(login_logo);
    }

    public void next(View view) {
        // Whitespace-only input counts as empty, because "   " trims to nothing.
        if (email.getText().toString().trim().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.required_fields), Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent(this, ContainerChooseScreen.class);
            i.putExtra("email", email.getText().toString().trim());
            // This screen is not finished, so Back from the next screen returns here with the
            // email still typed.
            startActivity(i);
        }
    }

    public void register(View view) {
        startActivity(new Intent(this, RegisterActivity.class));
    }
}
