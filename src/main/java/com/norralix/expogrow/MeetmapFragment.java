/*
 * Holds only a listener interface, which reports either a tapped bubble's index with its attendee
 * list or a middle bubble's URL.
 */
package com.norralix.expogrow;

import com.norralix.expogrow.model.Attendee;

import java.util.ArrayList;

public class MeetmapFragment {

    public interface OnBubbleClickedListener {
        void onBubbleClicked(int indexClickedBubble, ArrayList<Attendee> attendeeArrayList);
        void onMidBubbleClicked(String url);
    }
}
