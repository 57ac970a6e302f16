/*
 * Shows a list of BlankPage items as rows whose title text comes from each item, and reports a
 * tapped row's item to the listener supplied at construction.
 */
package com.norralix.expogrow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norralix.expogrow.R;
import com.norralix.expogrow.model.BlankPage;

import java.util.ArrayList;

public class BlankPageAdapter extends RecyclerView.Adapter<BlankPageAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Kept by reference from the caller, so changes to that list show up only after the caller
     * notifies the adapter.
     */
    private ArrayList<BlankPage> blankPageArrayList;


    public interface OnItemClickListener {
        void onItemClick(BlankPage item);
    }

    private final OnItemClickListener listener;

    public BlankPageAdapter(Context mContext, ArrayList<BlankPage> mBlankPageArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.blankPageArrayList = mBlankPageArrayList;
        this.listener = listener;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing parent with attachToRoot false gives the row the parent's layout params while
        // leaving attachment to the RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_blank_page, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Recycled holders are rebound here, so the click handler is reset each time to report the
        // item now at this position.
        holder.bind(blankPageArrayList.get(position),listener);

        BlankPage blankPage = blankPageArrayList.get(position);
        holder.title.setText(blankPage.getTitle());

    }

    @Override
    public int getItemCount() {
        return blankPageArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public MyViewHolder(View v) {
            super(v);
            // Looked up once per holder, so binding only sets text.
            title = (TextView) v.findViewById(R.id.blank_page_title);

        }

        public void bind(final BlankPage item, final OnItemClickListener listener){
            // Setting a new listener replaces the one from the holder's previous binding.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }

    }
}
