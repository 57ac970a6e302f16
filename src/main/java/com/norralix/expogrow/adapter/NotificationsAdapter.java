/*
 * Lists notifications with the sending attendee's name and avatar, the message and a formatted
 * date. The constructor creates an attendee DAO and gets the EventDatabase instance once. Each
 * bind then looks up the sender by notification.getUser() in the local database, falls back to a
 * deleted-attendee label or a default avatar where needed, and reformats the timestamp through
 * ParseLocalTime and parseDate. Tapping a row passes its Notification to the listener.
 */
package com.norralix.expogrow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norralix.expogrow.CustomView.RoundedBitmap;
import com.norralix.expogrow.R;
import com.norralix.expogrow.api.ParseLocalTime;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.Notification;
import com.norralix.expogrow.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Notification> notificationArrayList;
    /**
     * Created once in the constructor and reused for every bind, so each bound row costs one
     * attendee query on the UI thread.
     */
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;

    public interface OnItemClickListener {
        void onItemClick(Notification item);
    }

    private final OnItemClickListener listener;

    public NotificationsAdapter(Context mContext, ArrayList<Notification> notificationArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.notificationArrayList = notificationArrayList;
        this.listener = listener;
        attendeeDAOImplem = new DAOFactory().createAttendeeDAO();
        eventDatabase = EventDatabase.getInstance(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_notification, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        Notification notification = notificationArrayList.get(position);
        // The handler is rebound each time, so a recycled row reports the notification it now
        // shows.
        holder.bind(notification, listener);

        Attendee sender = attendeeDAOImplem.selectAttendee(eventDatabase, notification.getUser());
        // A sender with id 0 is shown with the attendee_deleted string instead of a name.
        if (sender.getId() == 0) {
            holder.name.setText(mContext.getResources().getString(R.string.attendee_deleted));
        } else {
            // Both name parts are trimmed before being joined with a single space, so " X " and "Y
            // " give "X Y".
            holder.name.setText(sender.getName().trim() + " " + sender.getLastName().trim());
        }

        // A null or empty image URL falls through to the default avatar. Setting that avatar
        // explicitly also replaces any picture left on a recycled row.
        if (sender.getImg() != null && !sender.getImg().equals("")) {
            // The downloaded bitmap passes through RoundedBitmap.BitmapTransform before Picasso
            // places it in the CircleImageView.
            Picasso.with(mContext)
                    .load(sender.getImg())
                    .transform(new RoundedBitmap.BitmapTransform())
                    .into(holder.image);
        } else {
            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }

        holder.message.setText(notification.getMessage());
        // ParseLocalTime.parseDateTime must return a date and a time separated by a space, which
        // parseDate then reorders.
        holder.date.setText(parseDate(ParseLocalTime.parseDateTime(notification.getDate())));
    }

    @Override
    public int getItemCount() {
        return notificationArrayList.size();
    }

    /**
     * Splits on the space, splits the date on hyphens and reverses its three parts, then appends
     * the first five characters of the time, so a value shaped "Y-M-D hh:mm:ss" becomes "D/M/Y
     * hh:mm". Input with fewer parts, or a time shorter than five characters, throws an exception.
     */
    private String parseDate(String date) {
        String dateTime[] = date.split(" ");
        String dateSplit[] = dateTime[0].split("-");
        return dateSplit[2] + "/" + dateSplit[1] + "/" + dateSplit[0] + " " + dateTime[1].substring(0, 5);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView image;
        public TextView name, message, date;

        public MyViewHolder(View v) {
            super(v);
            image = (CircleImageView) v.findViewById(R.id.notification_image);
            name = (TextView) v.findViewById(R.id.notification_name);
            message = (TextView) v.findViewById(R.id.notification_message);
            date = (TextView) v.findViewById(R.id.notification_date);
        }

        public void bind(final Notification item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }

    }
}
