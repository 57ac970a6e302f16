/*
 * Displays a chat thread in which each Message becomes a text bubble, an image bubble or a date
 * separator row. getItemViewType reduces the message type to one of three view types,
 * onCreateViewHolder picks a layout for each view type, and onBindViewHolder fills only the views
 * that layout uses. Non-separator rows are aligned by comparing the sender with the user id stored
 * in PreferencesNorralix, and their time label is cut down to hours and minutes. Only image rows
 * get a click handler, which passes the message to the listener.
 */
package com.norralix.expogrow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norralix.expogrow.R;
import com.norralix.expogrow.api.ParseLocalTime;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.model.Message;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Messages2Adapter extends RecyclerView.Adapter<Messages2Adapter.MyViewHolder> {

    /**
     * These values match Message.getType codes: TYPE_DATE and TYPE_IMAGE pass through
     * getItemViewType unchanged, and any other code falls back to TYPE_TEXT.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_DATE = 8;

    private ArrayList<Message> messageArrayList;
    private Context mContext;

    public interface OnItemClickListener {
        void onItemClick(Message item);
    }

    private final OnItemClickListener listener;

    public Messages2Adapter(ArrayList<Message> messageArrayList, Context mContext, final OnItemClickListener listener) {
        this.messageArrayList = messageArrayList;
        this.mContext = mContext;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        int type = messageArrayList.get(position).getType();
        // For example, a type of 8 yields TYPE_DATE and 1 yields TYPE_IMAGE, while 0, 2 or any
        // unknown code yields TYPE_TEXT, so onCreateViewHolder only ever receives these three
        // values.
        return type == TYPE_DATE || type == TYPE_IMAGE ? type : TYPE_TEXT;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The nested conditional gives TYPE_DATE and TYPE_IMAGE their own layouts and sends every
        // other view type to the plain message layout.
        int layout = viewType == TYPE_DATE ? R.layout.item_recycler_message_date
                : viewType == TYPE_IMAGE ? R.layout.item_recycler_message_image : R.layout.item_recycler_message;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        Message message = messageArrayList.get(position);

        // Separator rows show the message text and return here, so they get no alignment, no time
        // and no click handler.
        if (getItemViewType(position) == TYPE_DATE) {
            holder.text.setText(message.getMessage());
            return;
        }

        // outgoing messages to the right
        boolean outgoing = message.getSender().equals(PreferencesNorralix.getId(mContext));
        ((LinearLayout) holder.itemView).setGravity(outgoing ? Gravity.END : Gravity.START);
        // The output of parseDateTime is trimmed by parseDateTimes, so it must contain a space
        // followed by a colon-separated time.
        holder.time.setText(parseDateTimes(ParseLocalTime.parseDateTime(message.getDate())));

        if (getItemViewType(position) == TYPE_IMAGE) {
            // Picasso loads the file URL into the holder's ImageView, and text rows skip this
            // branch entirely.
            Picasso.with(mContext).load(message.getFile()).into(holder.image);
            holder.bind(message, listener);
        } else {
            holder.text.setText(message.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return messageArrayList.size();
    }

    /**
     * Takes the part after the first space, splits it on colons and joins the first two pieces, so
     * "x 14:05:33" becomes "14:05". A string without a space or without a colon in that part
     * throws ArrayIndexOutOfBoundsException.
     */
    private String parseDateTimes(String date) {
        String dateSplit[] = date.split(" ")[1].split(":");
        return dateSplit[0] + ":" + dateSplit[1];
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView text, time;
        public ImageView image;

        /**
         * An id missing from the inflated layout leaves its field null, so each bind branch
         * touches only its own views: text for separators, text and time for text rows, image and
         * time for image rows.
         */
        public MyViewHolder(View v) {
            super(v);
            text = (TextView) v.findViewById(R.id.message_text);
            time = (TextView) v.findViewById(R.id.message_time);
            image = (ImageView) v.findViewById(R.id.message_image);
        }

        /**
         * The listener sits on the image view rather than the whole row, so only taps on the
         * picture report the message.
         */
        public void bind(final Message item, final OnItemClickListener listener) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }

    }
}
