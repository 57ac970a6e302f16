/*
 * Lists only the attendees whose company field is not empty, sorted by company name without regard
 * to case. It overrides the superclass selection hook and reads through the inherited attendeeDAO
 * and eventDatabase.
 */
package com.norralix.expogrow;

import com.norralix.expogrow.model.Attendee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MapCompaniesFragment extends MapAttendeeListFragment {

    @Override
    protected ArrayList<Attendee> selectAttendees() {
        ArrayList<Attendee> companies = new ArrayList<>();
        for (Attendee attendee : attendeeDAO.select(eventDatabase)){
            if (!attendee.getCompany().equals("")){
                companies.add(attendee);
            }
        }
        // compareToIgnoreCase puts "acme" before "Beta", whereas plain compareTo would put every
        // uppercase name first.
        Collections.sort(companies, new Comparator<Attendee>() {
            @Override
            public int compare(Attendee a1, Attendee a2) {
                return a1.getCompany().compareToIgnoreCase(a2.getCompany());
            }
        });
        return companies;
    }
}
