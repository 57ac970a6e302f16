/*
 * Gates the login screen behind an event access code. onCreate loads the event's Meetmap record
 * from the local database, using the event id held in preferences, and shows the stored app logo
 * if there is one. next() compares the typed code with that record's access code. Only on a match
 * does it open LoginActivity and close this screen.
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
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Meetmap;
import com.norralix.expogrow.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

public class AccessPageActivity extends AppCompatActivity {

    private EditText code;
    private Meetmap meetmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_page);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        DAOFactory daoFactory = new DAOFactory();
        // The record is loaded once here and read later by next(), which calls getAccessCode on it
        // directly.
        meetmap = daoFactory.createMeetmapDAO().selectMeetmapById(EventDatabase.getInstance(this), PreferencesNorralix.getIdEvent(this));

        code = (EditText) findViewById(R.id.access_code);

        ImageView login_logo = (ImageView)findViewById(R.id.login_logo_norralix);

        String app_logo_url = PreferencesNorralix.getAppLogo(this);

        // An empty stored URL means there is no logo, so the ImageView keeps whatever the layout
        // gives it.
        if (!app_logo_url.equals("")) Picasso.with(this).load(app_logo_url).into(login_logo);
    }

    public void next(View view) {
        // Trimming plus a case-insensitive match lets "  abc " pass against a stored "ABC".
        if (code.getText().toString().trim().equalsIgnoreCase(meetmap.getAccessCode())) {
            startActivity(new Intent(this, LoginActivity.class));
            // Finishing removes this screen from the back stack, so Back from the login screen
            // does not return to the code prompt.
            finish();
        } else {
            Toast.makeText(this, getResources().getString(R.string.access_code_wrong), Toast.LENGTH_SHORT).show();
        }
    }
}
