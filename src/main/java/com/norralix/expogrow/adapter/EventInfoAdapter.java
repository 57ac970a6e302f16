/*
 * Shows a list of InfoCell entries as RecyclerView rows, each with an icon, a title and a value,
 * and reports taps back to the caller. onCreateViewHolder inflates the row layout, and
 * MyViewHolder looks up its three views once. onBindViewHolder then fills those views from the
 * cell at that position and has the holder attach a click handler. The constructor keeps the list
 * by reference, so getItemCount and binding read its current contents.
 */
package com.norralix.expogrow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norralix.expogrow.R;
import com.norralix.expogrow.model.InfoCell;

import java.util.ArrayList;

public class EventInfoAdapter extends RecyclerView.Adapter<EventInfoAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<InfoCell> infoCellArrayList;


    public interface OnItemClickListener {
        void onItemClick(InfoCell item);
    }

    /**
     * Called with the bound cell whenever a row is tapped; every click handler calls it directly,
     * so it must be non-null while rows can be tapped.
     */
    private final OnItemClickListener listener;

    public EventInfoAdapter(ArrayList<InfoCell> mInfoCellArrayList, Context mContext, final OnItemClickListener listener) {
        this.infoCellArrayList = mInfoCellArrayList;
        this.mContext = mContext;
        this.listener = listener;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_event_info, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Binding runs again on every rebind, so a recycled row's handler is replaced and reports
        // the cell it now shows, not the one it held before.
        holder.bind(infoCellArrayList.get(position),listener);

        InfoCell infoCell = infoCellArrayList.get(position);
        // getIcon is passed to setImageResource, so it must hold a drawable resource id.
        holder.icon.setImageResource(infoCell.getIcon());
        holder.title.setText(infoCell.getTitle());
        holder.value.setText(infoCell.getValue());

    }

    @Override
    public int getItemCount() {
        return infoCellArrayList.size();
    }

    /**
     * Caches the row's views so that each bind skips the findViewById lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView title, value;

        public MyViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.event_info_icon);
            title = (TextView) v.findViewById(R.id.event_info_title);
            value = (TextView) v.findViewById(R.id.event_info_value);

        }

        /**
         * The anonymous listener captures the item, and setOnClickListener replaces any earlier
         * handler on the same row view.
         */
        public void bind(final InfoCell item, final OnItemClickListener listener){
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }

    }
}
