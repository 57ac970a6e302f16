/*
 * Common contract of the table classes here: read all rows, add one, or clear the table.
 */
package com.norralix.expogrow.dao;

import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public interface GenericDAO<T> {

	ArrayList<T> select(EventDatabase database);
    boolean insert(T t, EventDatabase database);
    boolean delete(EventDatabase database);

}
