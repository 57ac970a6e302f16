/*
 * Orders agendas by date text only; same-day entries compare equal, so a stable sort keeps their
 * order.
 */
package com.norralix.expogrow.model.Sort;

import com.norralix.expogrow.model.Agenda;

import java.util.Comparator;

public class SortDateAgenda implements Comparator<Agenda> {

    @Override
    public int compare(Agenda a1, Agenda a2) {
        return a1.getDate().compareTo(a2.getDate());
    }
}
