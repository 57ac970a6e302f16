/*
 * Renders DynamicMenu entries as icon-and-name rows and forwards taps on a row to the supplied
 * listener. onCreateViewHolder inflates the home row layout, and the holder caches the icon and
 * name views. onBindViewHolder fills those views and rebinds the click handler for the item at
 * that position. Item count and contents come from the list passed to the constructor, which is
 * kept by reference.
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
import com.norralix.expogrow.model.DynamicMenu;

import java.util.ArrayList;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<DynamicMenu> dynamicMenuArrayList;


    public interface OnItemClickListener {
        void onItemClick(DynamicMenu item);
    }

    private final OnItemClickListener listener;

    public HomeAdapter(Context mContext, ArrayList<DynamicMenu> mDynamicMenuArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.dynamicMenuArrayList = mDynamicMenuArrayList;
        this.listener = listener;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_home, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Rebinding on each call means a recycled row reports the menu entry it currently shows.
        holder.bind(dynamicMenuArrayList.get(position),listener);

        DynamicMenu dynamicMenu = dynamicMenuArrayList.get(position);
        // getIcon goes to setImageResource, so it must be a drawable resource id.
        holder.icon.setImageResource(dynamicMenu.getIcon());
        holder.name.setText(dynamicMenu.getName());

    }

    @Override
    public int getItemCount() {
        return dynamicMenuArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;

        public MyViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.home_icon);
            name = (TextView) v.findViewById(R.id.home_name);

        }

        /**
         * The anonymous handler closes over the item, and a later bind on the same holder
         * overwrites it.
         */
        public void bind(final DynamicMenu item, final OnItemClickListener listener){
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }

    }
}
