/*
 * Fills a list of message-board posts, with one row per post. Each row shows the post's text, a
 * localized date and time, the like state and count, and a reply action. It also shows the author,
 * looked up off the UI thread, and a nested list of replies. getView binds each row from
 * messageBoardArrayList by position and passes like, reply and author taps to the
 * OnItemClickListener supplied by the host. The author lookup runs in select_attendess, which uses
 * the row's tag to drop results for a message the row no longer shows. parseDate, parseDateTimes
 * and getMonth turn the parsed date string into a day label and an hours:minutes label.
 */
package com.norralix.expogrow.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norralix.expogrow.R;
import com.norralix.expogrow.api.ParseLocalTime;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.MessageBoard;
import com.norralix.expogrow.sqlite.EventDatabase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class BoardMessageAdapter extends BaseAdapter {

    private ArrayList<MessageBoard> messageBoardArrayList;
    private Activity activity;
    private LayoutInflater inflater;
    private int item_layout;
    /**
     * Receives every tap from these rows and from the nested reply lists.
     */
    private final OnItemClickListener listener;
    /**
     * Compared with 1 in getView: exactly 1 hides the reply action and its spacer, and any other
     * value shows them.
     */
    private int chatDisable;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;


    /**
     * The list is kept by reference, so edits the caller makes later show up in the rows once the
     * adapter is notified.
     */
    public BoardMessageAdapter(Activity activity, int chatDisable, ArrayList<MessageBoard> messageBoardArrayList, int item_layout, OnItemClickListener listener,
                               AttendeeDAOImplem attendeeDAOImplem , EventDatabase eventDatabase){
        this.activity=activity;
        this.messageBoardArrayList=messageBoardArrayList;
        this.item_layout=item_layout;
        this.inflater = (LayoutInflater) activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.chatDisable = chatDisable;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.eventDatabase = eventDatabase;
    }


    @Override
    public int getCount() {
        return messageBoardArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageBoardArrayList.get(position);
    }

    /**
     * Uses the message's own id as the row id, so ids follow messages rather than positions.
     */
    @Override
    public long getItemId(int position) {
        return messageBoardArrayList.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // Rows are inflated only when no recycled view is passed in, so each field below is set on
        // both branches of its condition to overwrite what a previous message left.
        if (convertView==null){
            convertView= inflater.inflate(item_layout, null);

        }
        final MessageBoard msg = messageBoardArrayList.get(position);
        TextView messageBoardtxt = (TextView) convertView.findViewById(R.id.itenMessageBoard);
        TextView space_reply = (TextView) convertView.findViewById(R.id.space_reply);
        TextView dateMessageBoard = (TextView) convertView.findViewById(R.id.dateMessageBoard);
        TextView dateMessageBoardTime = (TextView) convertView.findViewById(R.id.dateMEssageBoardTime);
        TextView reply = (TextView) convertView.findViewById(R.id.replyMessageBoard);
        TextView attendeeBoard = (TextView) convertView.findViewById(R.id.attendeeBoard);
        ImageView attendeeBoardImg = (ImageView) convertView.findViewById(R.id.itemImageBoard);
        TextView message_board_times_liked = (TextView) convertView.findViewById(R.id.message_board_times_liked);
        ImageView message_board_like = (ImageView) convertView.findViewById(R.id.message_board_like);


        if (chatDisable == 1) {
            reply.setVisibility(View.GONE);
            space_reply.setVisibility(View.GONE);
        } else {
            reply.setVisibility(View.VISIBLE);
            space_reply.setVisibility(View.VISIBLE);
        }

        // Zero likes shows an empty counter instead of "0"; for example, 3 likes show "3".
        if (msg.getTimes_liked() == 0) {
            message_board_times_liked.setText("");
        } else {
            message_board_times_liked.setText("" + msg.getTimes_liked());
        }

        // liked acts as a flag: 0 shows the unliked icon, and any other value shows the liked one.
        if (msg.getLiked() == 0) {
            message_board_like.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_like_no_board));
        } else {
            message_board_like.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_like_board));
        }

        messageBoardtxt.setText(messageBoardArrayList.get(position).getMessage().trim());
        // Both labels come from the same parsed string: parseDate builds the month-and-day part
        // and parseDateTimes the hours and minutes.
        dateMessageBoard.setText(parseDate(ParseLocalTime.parseDateTime(messageBoardArrayList.get(position).getDate())));
        dateMessageBoardTime.setText(parseDateTimes(ParseLocalTime.parseDateTime(messageBoardArrayList.get(position).getDate())));

        // Like and reply fetch the message by position at click time, while the avatar tap uses
        // msg as captured at bind time.
        message_board_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.likeMessage(messageBoardArrayList.get(position));
            }
        });

        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.replyMessage(messageBoardArrayList.get(position));
            }
        });

        attendeeBoardImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(msg);
            }
        });

        // Tagging the name view with this message lets the lookup task check, when it finishes,
        // that the row still shows the same message.
        attendeeBoard.setTag(msg);
        // Running on the thread pool lets lookups for several visible rows proceed concurrently
        // instead of queueing on AsyncTask's default serial executor.
        new select_attendess(msg,eventDatabase,attendeeDAOImplem,attendeeBoardImg,attendeeBoard).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        RecyclerView messageboardreply = (RecyclerView) convertView.findViewById(R.id.listMessagesReplyBoard);
        RecyclerView.LayoutManager mLayoutManager2;
        // A new layout manager and reply adapter are built on every bind, because the recycled row
        // may have held another message's replies.
        mLayoutManager2 = new LinearLayoutManager(activity);
        RecyclerView.Adapter adapter2 = new BoardMessageReplyAdapter2(activity, msg.getBoardsReply(),
                new BoardMessageReplyAdapter2.OnItemClickListener() {
                    @Override
                    public void onItemClick(MessageBoard messageBoard) {
                        listener.onItemClick(messageBoard);
                    }

                    @Override
                    public void likeMessage(MessageBoard item) {
                        listener.likeMessage(item);
                    }
                },attendeeDAOImplem,eventDatabase);
        // Turning off nested scrolling keeps the reply list from scrolling on its own inside the
        // outer board list.
        messageboardreply.setNestedScrollingEnabled(false);
        messageboardreply.setLayoutManager(mLayoutManager2);
        messageboardreply.setAdapter(adapter2);

        return convertView;
    }

    /**
     * Expects a date part and a time part separated by a space, with the time split by colons; for
     * example, a time part "14:30:05" gives "14:30".
     */
    private String parseDateTimes(String date){
        String dateSplit[] = date.split(" ")[1].split(":");
        return dateSplit[0] +":"+ dateSplit[1];
    }

    /**
     * Takes the part before the space and splits it on hyphens into year, month and day; for
     * example, month "03" and day "05" give the marzo string followed by ", 05 · ". Indexes 1 and
     * 2 must both be present.
     */
    private String parseDate(String date){
        String dateSplit[] = date.split(" ")[0].split("-");
        String dateS = getMonth(dateSplit[1]) + ", " + dateSplit[2] + " \u00b7 ";
        return dateS;
    }

     /**
      * Maps a two-digit month to its localized name. Any value outside "01" to "12", such as "3"
      * without its leading zero, yields an empty string.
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
       * Looks up a message's author in the local event database on a background thread. On the UI
       * thread it then fills in the name and avatar, but only if the row still belongs to that
       * message.
       */
      private class select_attendess extends AsyncTask<String, String, Attendee> {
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

        /**
         * The string arguments are ignored; the lookup key is the message's user.
         */
        @Override
        protected Attendee doInBackground(String... strings) {
            return attendeeDAOImplem.selectAttendee(eventDatabase, messageBoard.getUser());
        }

        @Override
        protected void onPostExecute(Attendee attendee) {
            super.onPostExecute(attendee);
            // The row was reused for another message meanwhile
            if (textView.getTag() != messageBoard) {
                return;
            }
            // A non-empty image address is loaded through ImageLoader, and an empty one shows the
            // default avatar. A null one shows the default avatar and replaces the name with the
            // deleted-attendee text.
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

            // Repeats the avatar action set in getView, now that the author is known.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(messageBoard);
                }
            });
        }
    }



    public interface OnItemClickListener {
        void onItemClick(MessageBoard messageBoard);
        void replyMessage(MessageBoard messageBoard);
        void likeMessage(MessageBoard messageBoard);
    }

}
