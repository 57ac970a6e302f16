/*
 * Pages through attendee detail fragments, one per attendee, starting at a chosen index. When the
 * intent carries idAttendee, the list is copied from MapExploreFragment.attendesView (if "explore"
 * is present) or MapMapFragment.allAttendees; otherwise it comes from the serialized
 * "listaAttendees" extra. The list and the pager are published in static fields for other screens
 * to read, and onResume publishes them again.
 */
package com.norralix.expogrow;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.model.Attendee;

import java.util.ArrayList;

public class DetailAttendeeActivity extends AppCompatActivity {

    public static ArrayList<Attendee> arrayListAttendees;
    public static ViewPager viewPagerDetail;
    private ArrayList<Attendee> attendees;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_attendee);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(DetailAttendeeActivity.this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The start page defaults to 0 when no index is given.
        int indexAttendee = getIntent().getIntExtra("indexAttendee", 0);

        if (getIntent().hasExtra("idAttendee")) {
            // Desde explore o el mapa se recorre la lista que muestran
            attendees = new ArrayList<>(getIntent().hasExtra("explore") ? MapExploreFragment.attendesView : MapMapFragment.allAttendees);
            // Linear search by id; when several entries match the last one wins, and when none
            // matches the index from the extra stays.
            for (int x = 0; x < attendees.size(); x++) {
                if (attendees.get(x).getId() == getIntent().getIntExtra("idAttendee", 0)) {
                    indexAttendee = x;
                }
            }
        } else {
            attendees = (ArrayList<Attendee>) getIntent().getSerializableExtra("listaAttendees");
        }
        arrayListAttendees = attendees;

        // Reset before the first page shows, and again on every page change below.
        DetailAttendeeFragment.interacted = false;

        viewPagerDetail = (ViewPager) findViewById(R.id.viewPagerDetail);
        viewPagerDetail.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each fragment receives only the attendee id; FragmentStatePagerAdapter creates
                // and destroys fragments as pages scroll.
                return DetailAttendeeFragment.newInstance(attendees.get(position).getId());
            }

            @Override
            public int getCount() {
                return attendees.size();
            }
        });
        viewPagerDetail.setCurrentItem(indexAttendee);

        viewPagerDetail.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                DetailAttendeeFragment.interacted = false;
                // The listener is added after setCurrentItem, so the title follows the attendee
                // only after a page change.
                setTitle(attendees.get(position).getName());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Otra ficha abierta encima (p. ej. desde mensajes) cambia los estaticos
        arrayListAttendees = attendees;
        viewPagerDetail = (ViewPager) findViewById(R.id.viewPagerDetail);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
