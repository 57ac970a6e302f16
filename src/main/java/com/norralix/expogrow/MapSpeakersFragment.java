/*
 * Lists the attendees whose speaker flag equals 1, sorted in place with SortOrder. It overrides
 * the superclass selection hook and reads through the inherited attendeeDAO and eventDatabase.
 */
package com.norralix.expogrow;

import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.Sort.SortOrder;

import java.util.ArrayList;
import java.util.Collections;

public class MapSpeakersFragment extends MapAttendeeListFragment {

    @Override
    protected ArrayList<Attendee> selectAttendees() {
        ArrayList<Attendee> speakers = new ArrayList<>();
        for (Attendee attendee : attendeeDAO.select(eventDatabase)){
            if (attendee.getSpeaker() == 1){
                speakers.add(attendee);
            }
        }
        Collections.sort(speakers, new SortOrder());
        return speakers;
    }
}
