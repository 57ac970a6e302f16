/*
 * Orders attendees by ascending getOrder(): orders 2 and 5 give -3, so 2 comes first.
 */
package com.norralix.expogrow.model.Sort;

import com.norralix.expogrow.model.Attendee;

import java.util.Comparator;

public class SortOrder implements Comparator<Attendee> {

    @Override
    public int compare(Attendee a1, Attendee a2) {
        return a1.getOrder() - a2.getOrder();
    }
}
