/*
 * Reuses AttendeeAdapter to build each row and adds a badge showing the count of unread messages.
 * The badge appears only when that count is not zero.
 */
package com.norralix.expogrow.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norralix.expogrow.R;
import com.norralix.expogrow.model.Attendee;

import java.util.ArrayList;

public class ChatAdapter extends AttendeeAdapter {

    public ChatAdapter(Activity activity, ArrayList<Attendee> attendeeArrayList, int item_layout) {
        super(activity, attendeeArrayList, item_layout, activity);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // The parent fills or recycles the row first, so item_layout has to contain the readedChat
        // view.
        view = super.getView(i, view, viewGroup);

        TextView txtRead = (TextView) view.findViewById(R.id.readedChat);
        int noRead = ((Attendee) getItem(i)).getNoRead();

        // GONE, unlike INVISIBLE, frees the badge's space; with 3 unread messages the badge shows
        // "3".
        if (noRead == 0) {
            txtRead.setVisibility(View.GONE);
        } else {
            txtRead.setVisibility(View.VISIBLE);
            txtRead.setText(noRead + "");
        }

        return view;
    }

}
