/*
 * Passes a list of Roles to RolesSelectedAdapter, so each role shows as a chip in its own colour.
 */
package com.norralix.expogrow.adapter;

import android.content.Context;

import com.norralix.expogrow.model.Roles;

import java.util.ArrayList;

public class DetailBoardRolesAdapter extends RolesSelectedAdapter {

    public DetailBoardRolesAdapter(Context context, ArrayList<Roles> items) {
        super(items, context);
    }
}
