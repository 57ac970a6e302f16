/*
 * Lists the attendees returned by the DAO's delegates query, sorted in place with SortOrder. It
 * overrides the superclass selection hook.
 */
package com.norralix.expogrow;

import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.Sort.SortOrder;

import java.util.ArrayList;
import java.util.Collections;

public class MapDelegatesFragment extends MapAttendeeListFragment {

    @Override
    protected ArrayList<Attendee> selectAttendees() {
        ArrayList<Attendee> delegates = attendeeDAO.delegates(eventDatabase);
        Collections.sort(delegates, new SortOrder());
        return delegates;
    }
}
