/*
 * Shows message board replies in a RecyclerView, one row per message with its text, a date line, a
 * time, a like count and like icon, and the author's name and avatar. Each bind looks up the
 * author synchronously through the attendee DAO against the event database. It then loads the
 * avatar with Picasso or falls back to a default image. Taps on the avatar and like icon go to the
 * OnItemClickListener with that row's message. Row ids come from message ids, with stable ids
 * switched on in the constructor.
 */
package com.norralix.expogrow.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norralix.expogrow.CustomView.RoundedBitmap;
import com.norralix.expogrow.R;
import com.norralix.expogrow.api.ParseLocalTime;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.MessageBoard;
import com.norralix.expogrow.sqlite.EventDatabase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.List;

@SuppressWarnings("unchecked")
public class BoardMessageReplyAdapter2 extends RecyclerView.Adapter<BoardMessageReplyAdapter2.MyViewHolder> {

    /**
     * Kept by reference, so a caller that changes this list must notify the adapter before the
     * next layout.
     */
    private List<MessageBoard> messageBoardArrayList;
    private Context activity;
    /**
     * Must not be null: the click handlers set in bind call it without a check.
     */
    private final OnItemClickListener listener;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;

    public BoardMessageReplyAdapter2(Context activity, List<MessageBoard> messageBoardArrayList,
                                     OnItemClickListener listener, AttendeeDAOImplem attendeeDAOImplem , EventDatabase eventDatabase) {
        this.activity = activity;
        this.messageBoardArrayList = messageBoardArrayList;
        this.listener = listener;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.eventDatabase = eventDatabase;
        // Stable ids require getItemId to give each message its own unchanging id; duplicate
        // message ids would mix up view reuse and change animations.
        setHasStableIds(true);
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_message_board_reply, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Listeners are reattached on every bind so a recycled holder reports the message now at
        // this position, not the one it showed before.
        holder.bind(messageBoardArrayList.get(position),listener);

        MessageBoard msg = messageBoardArrayList.get(position);

        // A count of zero shows an empty label rather than "0".
        if (msg.getTimes_liked() == 0) {
            holder.times_liked.setText("");
        } else {
            holder.times_liked.setText("" + msg.getTimes_liked());
        }

        // Only 0 picks the outline icon; any other value shows the filled one.
        if (msg.getLiked()==0) {
            holder.liked.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_like_no_board));
        } else {
            holder.liked.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_like_board));
        }

        holder.messageBoard.setText(messageBoardArrayList.get(position).getMessage().trim());
        // Both helpers split the parsed string on a space into a hyphenated date part and a
        // colon-separated time part, and throw if either part is missing.
        holder.dateAttendee.setText(parseDate(ParseLocalTime.parseDateTime(messageBoardArrayList.get(position).getDate())));
        holder.dateAttendeeTimes.setText(parseDateTimes(ParseLocalTime.parseDateTime(messageBoardArrayList.get(position).getDate())));

        // Runs a database query on every bind, including when scrolling brings a row back.
        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, msg.getUser());
        holder.nameAttendee.setText(attendee.getName());
        // A null image marks a deleted attendee, so the name set above is replaced with the
        // deleted-attendee text; an empty image keeps the name and only swaps in the default
        // avatar.
        if (attendee.getImg() != null) {
            if (!attendee.getImg().equals("")) {
                // Picasso loads asynchronously and crops through the rounded transform.
                Picasso.with(activity)
                        .load(attendee.getImg())
                        .transform(new RoundedBitmap.BitmapTransform())
                        .into(holder.attendeeBoard);

            } else {
                // Setting the default here also clears any avatar left on this recycled holder by
                // an earlier bind.
                holder.attendeeBoard.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
            }
        } else {
            holder.attendeeBoard.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
            holder.nameAttendee.setText(activity.getResources().getString(R.string.attendee_deleted));
        }
    }

    @Override
    public int getItemCount() {
        return messageBoardArrayList.size();
    }

    @Override
    public long getItemId(int position) {
        // Used as the stable id, so it must stay the same for a message across list updates.
        return messageBoardArrayList.get(position).getId();
    }

    /**
     * Looks up every child view once when the row is created, so binding does no view searches.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView messageBoard, dateAttendee, dateAttendeeTimes,nameAttendee, times_liked;
        public ImageView attendeeBoard, liked;

        public MyViewHolder(View view) {
            super(view);
            messageBoard = (TextView) view.findViewById(R.id.itenMessageBoard);
            dateAttendee = (TextView) view.findViewById(R.id.dateMessageBoard);
            dateAttendeeTimes = (TextView) view.findViewById(R.id.dateMEssageBoardTime);
            nameAttendee = (TextView) view.findViewById(R.id.attendeeBoard);
            attendeeBoard = (ImageView) view.findViewById(R.id.itemImageBoard);
            times_liked = (TextView) view.findViewById(R.id.message_board_times_liked);
            liked = (ImageView) view.findViewById(R.id.message_board_like);
        }

        public void bind(final MessageBoard messageBoard, final OnItemClickListener listener) {
            attendeeBoard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(messageBoard);
                }
            });

            liked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.likeMessage(messageBoard);
                }
            });
        }


    }

    /**
     * Does the same author lookup off the main thread: the DAO query runs in doInBackground and
     * the name and avatar are applied in onPostExecute. It loads the avatar with Universal Image
     * Loader instead of Picasso, keeps the same null and empty image rules, and ignores its
     * params.
     */
    private class select_attendess extends AsyncTask<Integer, String, Attendee> {
        private ImageView imageView;
        private TextView textView;
        private MessageBoard messageBoard;
        private EventDatabase eventDatabase;
        private AttendeeDAOImplem attendeeDAOImplem;

        public select_attendess(MessageBoard messageBoard, EventDatabase eventDatabase, AttendeeDAOImplem attendeeDAOImplem,ImageView imageView, TextView textView) {
            this.messageBoard = messageBoard;
            this.eventDatabase = eventDatabase;
            this.attendeeDAOImplem = attendeeDAOImplem;
            this.imageView = imageView;
            this.textView = textView;
        }

        @Override
        protected Attendee doInBackground(Integer... params) {
            return attendeeDAOImplem.selectAttendee(eventDatabase, messageBoard.getUser());
        }

        @Override
        protected void onPostExecute(Attendee attendee) {
            super.onPostExecute(attendee);
            textView.setText(attendee.getName());

            if (attendee.getImg() != null) {
                if (!attendee.getImg().equals("")) {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(attendee.getImg(), imageView);
                } else {
                    imageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                }
            } else {
                imageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                textView.setText(activity.getResources().getString(R.string.attendee_deleted));
            }
        }
    }

    /**
     * Keeps the hours and minutes of the part after the first space and drops the seconds;
     * "14:05:30" becomes "14:05".
     */
    private String parseDateTimes(String date){
        String dateSplit[] = date.split(" ")[1].split(":");
        return dateSplit[0] +":"+ dateSplit[1];
    }

    /**
     * The month is at index 1 and the day at index 2. A date part with month 03 and day 07 gives
     * the marzo string, then ", 07 · ". The trailing dot joins this text to the time shown beside
     * it.
     */
    private String parseDate(String date){
        String dateSplit[] = date.split(" ")[0].split("-");
        String dateS = getMonth(dateSplit[1]) + ", " + dateSplit[2] + " \u00b7 ";
        return dateS;
    }

    /**
     * Matches only two-digit, zero-padded months; "3" or "13" falls through every case and returns
     * an empty string.
     */
    private String getMonth(String month){
        String getMonth = "";
        switch (month){
            case "01":
                getMonth = activity.getResources().getString(R.string.enero);
                break;
            case "02":
                getMonth = activity.getResources().getString(R.string.febrero);
                break;
            case "03":
                getMonth = activity.getResources().getString(R.string.marzo);
                break;
            case "04":
                getMonth = activity.getResources().getString(R.string.abril);
                break;
            case "05":
                getMonth = activity.getResources().getString(R.string.mayo);
                break;
            case "06":
                getMonth = activity.getResources().getString(R.string.junio);
                break;
            case "07":
                getMonth = activity.getResources().getString(R.string.julio);
                break;
            case "08":
                getMonth = activity.getResources().getString(R.string.agosto);
                break;
            case "09":
                getMonth = activity.getResources().getString(R.string.setiembre);
                break;
            case "10":
                getMonth = activity.getResources().getString(R.string.octubre);
                break;
            case "11":
                getMonth = activity.getResources().getString(R.string.noviembre);
                break;
            case "12":
                getMonth = activity.getResources().getString(R.string.diciembre);
                break;
        }
        return getMonth;
    }


    /**
     * onItemClick fires on an avatar tap and likeMessage on a like-icon tap; each receives the
     * message bound to that row.
     */
    public interface OnItemClickListener {
        void onItemClick(MessageBoard messageBoard);
        void likeMessage(MessageBoard messageBoard);
    }
}
