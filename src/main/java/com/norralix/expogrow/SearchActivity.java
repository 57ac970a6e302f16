/*
 * Shows a live-filtered list of the event's attendees from the local SQLite database. All
 * attendees are loaded once in onCreate into attendeeArrayList. Each text change rebuilds
 * arrayListSearch, the list given to the adapter, with attendees whose name, company or position
 * contains the typed text, ignoring case. Tapping a row opens DetailAttendeeActivity with the
 * filtered list and the tapped attendee's index in it.
 */
package com.norralix.expogrow;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.norralix.expogrow.adapter.AttendeeAdapter;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity {

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;

    public AttendeeAdapter attendeeAdapter;

    private ArrayList<Attendee> attendeeArrayList;
    private ArrayList<Attendee> arrayListSearch;

    private EditText attendeeName;
    private ImageButton imageButton;
    private ListView listViewSearch;

    private int indexAttendee;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(SearchActivity.this)));
        }

        eventDatabase = EventDatabase.getInstance(SearchActivity.this);

        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        attendeeName = (EditText) findViewById(R.id.attendeeSearch);
        imageButton = (ImageButton) findViewById(R.id.removeAttendeeSearch);
        listViewSearch = (ListView) findViewById(R.id.listSearch);

        // The adapter is given this list, which starts empty, so no rows show until the search
        // text changes.
        arrayListSearch = new ArrayList<>();

        attendeeArrayList = attendeeDAOImplem.select(eventDatabase);
        attendeeAdapter = new AttendeeAdapter(this, arrayListSearch, R.layout.item_listview_contacts, getApplicationContext());
        listViewSearch.setAdapter(attendeeAdapter);

        listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The index is found again by id within arrayListSearch, matching the tapped
                // position when ids are unique; with duplicate ids the last match wins.
                int idAttendee = ((Attendee) parent.getItemAtPosition(position)).getId();

                for (int i=0; i<arrayListSearch.size(); i++) {
                    if (arrayListSearch.get(i).getId() == idAttendee) {
                        indexAttendee = i;
                    }
                }

                Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                Bundle bundle = new Bundle();

                intent.putExtra("listaAttendees", arrayListSearch);
                intent.putExtra("indexAttendee", indexAttendee);
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });

        attendeeName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both sides are lowercased with the default locale before contains. Example: "an"
                // matches a name "Ana" or a position "Planner". Empty text matches every attendee.
                String texto = attendeeName.getText().toString();

                arrayListSearch.clear();

                for (Attendee attendee : attendeeArrayList) {
                    if (attendee.getName().toLowerCase().contains(texto.toLowerCase()) ||
                        attendee.getCompany().toLowerCase().contains(texto.toLowerCase()) ||
                        attendee.getPosition().toLowerCase().contains(texto.toLowerCase()))
                        arrayListSearch.add(attendee);
                }

                // Tells the adapter the list changed so the ListView redraws with the new matches.
                attendeeAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home button closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void clearText(View view) {
        // Setting "" fires onTextChanged, which refills the list with every attendee.
        attendeeName.setText("");
    }

}
