/*
 * Binds a list of attendees to RecyclerView rows in the item_listview_contacts layout, each
 * showing full name, company and a round avatar. MyViewHolder looks up the three views once per
 * inflated row. onBindViewHolder fills them and rebinds the click handler for each position, so a
 * tap reports the attendee currently shown to the listener given at construction.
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
import com.norralix.expogrow.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class DetailBoardAttendeesAdapter extends RecyclerView.Adapter<DetailBoardAttendeesAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Held by reference and never copied, so later changes to the list appear only after the owner
     * calls one of RecyclerView.Adapter's notify methods.
     */
    private ArrayList<Attendee> attendeeArrayList;

    public interface OnItemClickListener {
        void onItemClick(Attendee item);
    }

    private final OnItemClickListener listener;

    public DetailBoardAttendeesAdapter(Context mContext, ArrayList<Attendee> attendeeArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_contacts, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        Attendee attendee = attendeeArrayList.get(position);
        holder.bind(attendee, listener);

        // Each part is trimmed before joining, so " A " and "B " show as "A B".
        holder.name.setText(attendee.getName().trim() + " " + attendee.getLastName().trim());

        // Visibility is set in both branches because rows are recycled: otherwise a row hidden for
        // a blank company would stay hidden when reused.
        if (attendee.getCompany().equals("")) {
            holder.company.setVisibility(View.GONE);
        } else {
            holder.company.setVisibility(View.VISIBLE);
            holder.company.setText(attendee.getCompany());
        }

        // Picasso loads the image URL in the background and applies the rounded transform. An
        // empty URL falls back to the flat avatar, which also replaces any image left from a
        // recycled row.
        if (!attendee.getImg().equals("")) {
            Picasso.with(mContext)
                    .load(attendee.getImg())
                    .transform(new RoundedBitmap.BitmapTransform())
                    .into(holder.image);
        } else {
            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }
    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView image;
        public TextView name, company;

        public MyViewHolder(View v) {
            super(v);
            image = (CircleImageView) v.findViewById(R.id.itemImageContactAdapter);
            name = (TextView) v.findViewById(R.id.itemNameContactAttendee);
            company = (TextView) v.findViewById(R.id.itemCompanyContact);
        }

        /**
         * Runs on every bind so that the click handler captures the current item and not one from
         * an earlier position.
         */
        public void bind(final Attendee item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }

    }
}
