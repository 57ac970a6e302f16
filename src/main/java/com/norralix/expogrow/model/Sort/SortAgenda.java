/*
 * Orders agendas by date text, then by start-time text when the dates are equal, both using
 * String.compareTo.
 */
package com.norralix.expogrow.model.Sort;

import com.norralix.expogrow.model.Agenda;

import java.util.Comparator;

public class SortAgenda implements Comparator<Agenda> {

    @Override
    public int compare(Agenda a1, Agenda a2) {
        int byDate = a1.getDate().compareTo(a2.getDate());
        return byDate != 0 ? byDate : a1.getTime_start().compareTo(a2.getTime_start());
    }
}
