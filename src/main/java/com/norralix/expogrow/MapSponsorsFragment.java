/*
 * Lists the attendees whose sponsor flag equals 1, using the item_listview_sponsor row layout,
 * ordered by the sort value of each one's sponsor category. It overrides the superclass layout and
 * selection hooks and uses the inherited daoFactory, attendeeDAO and eventDatabase.
 */
package com.norralix.expogrow;

import com.norralix.expogrow.dao.CatSponsorDAOImplem;
import com.norralix.expogrow.model.Attendee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MapSponsorsFragment extends MapAttendeeListFragment {

    @Override
    protected int itemLayout() {
        return R.layout.item_listview_sponsor;
    }

    @Override
    protected ArrayList<Attendee> selectAttendees() {
        final CatSponsorDAOImplem catSponsorDAO = daoFactory.createCatSponsorsDAOImplem();
        ArrayList<Attendee> sponsors = new ArrayList<>();
        for (Attendee attendee : attendeeDAO.select(eventDatabase)){
            if (attendee.getSponsor() == 1){
                sponsors.add(attendee);
            }
        }

        // Ordenados por el orden de su categoria de sponsor
        Collections.sort(sponsors, new Comparator<Attendee>() {
            @Override
            public int compare(Attendee a1, Attendee a2) {
                // Each comparison looks up both categories in the database. A category with sort 1
                // lands before one with sort 3, since 1 - 3 is negative.
                return catSponsorDAO.selectCategory(eventDatabase, a1.getSponsor_category()).getSort()
                        - catSponsorDAO.selectCategory(eventDatabase, a2.getSponsor_category()).getSort();
            }
        });
        return sponsors;
    }
}
