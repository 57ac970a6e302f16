/*
 * Lets the user narrow the attendee list by role, by one item in each subrole group and by a
 * "suggested" ordering. onCreate builds the spinners from the roles table and from
 * SplashScreenActivity.subroleArrayList, and restores earlier choices from the static fields.
 * applyFilter reads the choices back into those same statics, so the next opening shows them
 * again. It then refills MapNorralixActivity.att_filter with the matching attendees, sorts them if
 * asked, and returns the chosen roles with RESULT_OK.
 */
package com.norralix.expogrow;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.Roles;
import com.norralix.expogrow.model.Subrole;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FilterAttendeeActivity extends AppCompatActivity {

    /**
     * Role spinner index kept across openings. 0 means all roles and n means rolesArrayList index
     * n - 1.
     */
    public static int rolePosition = 0;
    /**
     * One selected index per subrole group, in the order of subroleArrayList. onCreate resets it
     * to all zeros when the group count changes.
     */
    public static int[] subrolesPosition = new int[0];
    /**
     * Last state of the suggested switch. When it is true, the filtered list is ordered by
     * descending score.
     */
    public static boolean suggestedSelectedFinal = false;

    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAO;
    private ArrayList<Roles> rolesArrayList;
    private ArrayList<Subrole> subroleArrayList;
    /**
     * Spinners made at runtime, index-aligned with subroleArrayList and subrolesPosition.
     */
    private ArrayList<Spinner> subroleSpinners;
    private Spinner spinnerRol;
    private Switch switchSuggested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_attendee);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(FilterAttendeeActivity.this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        DAOFactory daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();
        eventDatabase = EventDatabase.getInstance(FilterAttendeeActivity.this);

        spinnerRol = (Spinner) findViewById(R.id.filter_rol_spinner);
        switchSuggested = (Switch) findViewById(R.id.filter_suggested_switch);
        LinearLayout layoutSubroles = (LinearLayout) findViewById(R.id.filter_subroles_layout);

        // Roles, la posicion 0 es "todos"
        rolesArrayList = daoFactory.createRolesDAO().select(eventDatabase);
        // The "all" label goes first, so spinner position p maps to rolesArrayList.get(p - 1).
        ArrayList<String> roleStrings = new ArrayList<>();
        roleStrings.add(getResources().getString(R.string.filter_all));
        for (Roles roles : rolesArrayList) {
            roleStrings.add(roles.getName());
        }
        spinnerRol.setAdapter(spinnerAdapter(roleStrings));
        spinnerRol.setSelection(rolePosition);

        // Un spinner por cada lista de subroles
        subroleArrayList = new ArrayList<>();
        // When the splash list is null, no subrole spinners are built and only the role filter
        // applies.
        if (SplashScreenActivity.subroleArrayList != null) {
            subroleArrayList.addAll(SplashScreenActivity.subroleArrayList);
        }
        // Example: 2 stored positions but 3 groups now gives new int[3] with every entry 0
        // ("all"). Old choices are dropped instead of landing on the wrong groups.
        if (subrolesPosition.length != subroleArrayList.size()) {
            subrolesPosition = new int[subroleArrayList.size()];
        }
        subroleSpinners = new ArrayList<>();
        for (int i = 0; i < subroleArrayList.size(); i++) {
            ArrayList<String> itemStrings = new ArrayList<>();
            itemStrings.add(getResources().getString(R.string.filter_all));
            for (Roles item : subroleArrayList.get(i).getItems()) {
                itemStrings.add(item.getName());
            }

            TextView subroleName = new TextView(FilterAttendeeActivity.this);
            subroleName.setText(subroleArrayList.get(i).getName());
            Spinner subroleSpinner = new Spinner(FilterAttendeeActivity.this);
            subroleSpinner.setAdapter(spinnerAdapter(itemStrings));
            // Index i stays in range because the check above gives subrolesPosition exactly one
            // entry per group.
            subroleSpinner.setSelection(subrolesPosition[i]);

            layoutSubroles.addView(subroleName);
            layoutSubroles.addView(subroleSpinner);
            subroleSpinners.add(subroleSpinner);
        }

        switchSuggested.setChecked(suggestedSelectedFinal);

        findViewById(R.id.filter_apply_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter();
            }
        });
    }

    /**
     * Gives every filter spinner the same closed-item and dropdown-item layouts.
     */
    private ArrayAdapter<String> spinnerAdapter(ArrayList<String> strings) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(FilterAttendeeActivity.this, R.layout.item_spinner_filter_profile, strings);
        adapter.setDropDownViewResource(R.layout.item_spinner_filter_content);
        return adapter;
    }

    /**
     * Saves the choices, collects the chosen roles, filters the local attendees into the shared
     * list, optionally sorts it, and closes with the result.
     */
    private void applyFilter() {
        rolePosition = spinnerRol.getSelectedItemPosition();
        suggestedSelectedFinal = switchSuggested.isChecked();

        // Chips elegidos: el rol y los items de subrol
        ArrayList<Roles> allRoles = new ArrayList<>();
        ArrayList<Integer> subrolesSelected = new ArrayList<>();
        if (rolePosition > 0) {
            // Spinner position 1 is rolesArrayList index 0, because of the leading "all" entry.
            allRoles.add(rolesArrayList.get(rolePosition - 1));
        }
        for (int i = 0; i < subroleSpinners.size(); i++) {
            // Example: group i at position 2 picks item index 1 of that group. Its id is then
            // required in every matching attendee's subroles.
            subrolesPosition[i] = subroleSpinners.get(i).getSelectedItemPosition();
            if (subrolesPosition[i] > 0) {
                Roles item = subroleArrayList.get(i).getItems().get(subrolesPosition[i] - 1);
                allRoles.add(item);
                subrolesSelected.add(item.getId());
            }
        }

        // The list is cleared in place rather than replaced, so every holder of this reference
        // sees the new contents.
        MapNorralixActivity.att_filter.clear();
        for (Attendee attendee : attendeeDAO.onlyAttendees(eventDatabase)) {
            // With no subrole chosen, subrolesSelected is empty and containsAll returns true, so
            // only the role test decides.
            if ((rolePosition == 0 || attendee.getRole() == rolesArrayList.get(rolePosition - 1).getId())
                    && attendee.getSubrolesArray().containsAll(subrolesSelected)) {
                MapNorralixActivity.att_filter.add(attendee);
            }
        }

        // Sugeridos: primero los de mayor puntuacion
        if (suggestedSelectedFinal) {
            Collections.sort(MapNorralixActivity.att_filter, new Comparator<Attendee>() {
                @Override
                public int compare(Attendee a1, Attendee a2) {
                    // Higher score first. Example: scores 5 and 8 give 8 - 5 = 3 > 0, so the
                    // attendee with 8 goes ahead.
                    return a2.getScore() - a1.getScore();
                }
            });
        }

        Intent data = new Intent();
        // Holds the chosen role first, then the chosen subrole items in group order.
        data.putExtra("allRoles", allRoles);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Going up finishes without setResult, so the caller gets RESULT_CANCELED and neither the
        // statics nor att_filter change.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
