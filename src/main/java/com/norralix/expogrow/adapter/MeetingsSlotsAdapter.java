/*
 * Shows meeting slots and header rows in one RecyclerView, choosing the row type from each slot's
 * status. A header row shows only the slot's comment. A meeting row looks up the other attendee in
 * the local database through the DAO and shows their name, company and avatar, then the time
 * range, location and comment. Its buttons pass the slot to the listener given at construction,
 * and the adapter changes no data itself. Accept and decline appear only on pending requests the
 * user did not send; message appears only on status 1.
 */
package com.norralix.expogrow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norralix.expogrow.CustomView.RoundedBitmap;
import com.norralix.expogrow.R;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.MeetingSlot;
import com.norralix.expogrow.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MeetingsSlotsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type constants: getItemViewType returns them and onCreateViewHolder picks the layout
     * from them.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MEETING = 1;

    private ArrayList<MeetingSlot> meetingArrayList;
    private Context context;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;

    /**
     * Each callback receives the slot bound to the row whose view was clicked.
     */
    public interface OnItemClickListener {
        void onItemClick(MeetingSlot item);
        void acceptClick(MeetingSlot item);
        void declineClick(MeetingSlot item);
        void messagesClick(MeetingSlot item);
    }

    private final OnItemClickListener listener;

    public MeetingsSlotsAdapter(ArrayList<MeetingSlot> meetingArrayList, Context c, AttendeeDAOImplem attendeeDAOImplem,
                                EventDatabase eventDatabase, final OnItemClickListener listener) {
        this.meetingArrayList = meetingArrayList;
        this.context = c;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.eventDatabase = eventDatabase;
        this.listener = listener;
    }

    // status 8 = cabecera de sección, 9 = cabecera de fecha (texto en comment)
    @Override
    public int getItemViewType(int position) {
        int status = meetingArrayList.get(position).getStatus();
        // Any other status, including the 0 and 1 tested in onBindViewHolder, gives a meeting row.
        return status == 8 || status == 9 ? TYPE_HEADER : TYPE_MEETING;
    }

    @Override
    public int getItemCount() {
        return meetingArrayList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            // attachToRoot is false because RecyclerView adds the row to its parent itself.
            return new HeaderViewHolder(inflater.inflate(R.layout.item_recycler_meeting_header, parent, false));
        }
        return new MyViewHolder(inflater.inflate(R.layout.item_recycler_meeting_slot, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final MeetingSlot meeting = meetingArrayList.get(position);

        // Header rows return early, so they get no attendee lookup and no click listeners.
        if (viewHolder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) viewHolder).header.setText(meeting.getComment());
            return;
        }

        MyViewHolder holder = (MyViewHolder) viewHolder;
        // Listeners are set again on every bind, so a recycled holder reports the slot now at this
        // position, not the one it was first bound to.
        holder.bind(meeting, listener);

        // One database query runs for each meeting row every time it is bound, including while
        // scrolling.
        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser());
        holder.name.setText(attendee.getName() + " " + attendee.getLastName());
        holder.company.setText(attendee.getCompany());
        // An empty image string means no avatar. The earlier Picasso load on this recycled view is
        // cancelled so it cannot overwrite the default avatar.
        if (!attendee.getImg().equals("")) {
            Picasso.with(context).load(attendee.getImg()).transform(new RoundedBitmap.BitmapTransform()).into(holder.image);
        } else {
            Picasso.with(context).cancelRequest(holder.image);
            holder.image.setImageResource(R.mipmap.ic_flat_avatar);
        }

        // Seconds are dropped from both ends, e.g. "09:30:00" and "10:00:00" give "09:30 - 10:00".
        holder.time.setText(parseTime(meeting.getTime_start()) + " - " + parseTime(meeting.getTime_end()));
        holder.location.setText(meeting.getLocation());
        // An empty location hides its view instead of leaving a blank line.
        holder.location.setVisibility(meeting.getLocation().equals("") ? View.GONE : View.VISIBLE);
        holder.comment.setText(meeting.getComment());

        // sender = quien pidió la reunión; solo el invitado acepta o rechaza
        boolean incoming = !meeting.getSender().equals(PreferencesNorralix.getId(context));
        // The buttons show only when the status is 0 and the sender differs from the id saved in
        // preferences. Status 0 from another user shows both buttons; the same slot sent by the
        // user, or any status-1 slot, hides them.
        int answer = meeting.getStatus() == 0 && incoming ? View.VISIBLE : View.GONE;
        holder.accept.setVisibility(answer);
        holder.decline.setVisibility(answer);
        holder.message.setVisibility(meeting.getStatus() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps the first two colon-separated parts; a time with no colon makes t[1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private String parseTime(String time) {
        String[] t = time.split(":");
        return t[0] + ":" + t[1];
    }

    /**
     * Holder for header rows; it carries only the header text.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView header;

        public HeaderViewHolder(View view) {
            super(view);
            header = (TextView) view.findViewById(R.id.meeting_header);
        }
    }

    /**
     * Looks up the row's views once per inflation, so binds reuse them without calling
     * findViewById again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView image;
        public TextView name, company, time, location, comment;
        public Button accept, decline, message;

        public MyViewHolder(View view) {
            super(view);
            image = (CircleImageView) view.findViewById(R.id.itemImageContactAdapter);
            name = (TextView) view.findViewById(R.id.itemNameContactAttendee);
            company = (TextView) view.findViewById(R.id.itemCompanyContact);
            time = (TextView) view.findViewById(R.id.meeting_time);
            location = (TextView) view.findViewById(R.id.meeting_location);
            comment = (TextView) view.findViewById(R.id.meeting_comment);
            accept = (Button) view.findViewById(R.id.meeting_accept);
            decline = (Button) view.findViewById(R.id.meeting_decline);
            message = (Button) view.findViewById(R.id.meeting_message);
        }

        /**
         * Each listener captures the slot passed in; calling bind again replaces all four.
         */
        public void bind(final MeetingSlot item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.acceptClick(item);
                }
            });
            decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.declineClick(item);
                }
            });
            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.messagesClick(item);
                }
            });
        }
    }
}
