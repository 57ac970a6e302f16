/*
 * Displays AccessControlInfo entries in a RecyclerView, one item_recycler_access_control row per
 * entry showing a name and a time, and forwards row taps to a listener given at construction. The
 * adapter keeps a reference to the supplied list, so the item count and row contents follow that
 * list. Binding a row both sets its text and rebinds its click handler to the entry at that
 * position.
 */
package com.norralix.expogrow.accessControl;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norralix.expogrow.R;

import java.util.ArrayList;

public class AccessControlAdapter extends RecyclerView.Adapter<AccessControlAdapter.MyViewHolder> {


    private Context mContext;
    private ArrayList<AccessControlInfo> accessControlInfos;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Both views are found once per inflated row and reused each time the row is recycled.
         */
        public TextView name, hour;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.access_control_name);
            hour = (TextView) view.findViewById(R.id.access_control_hour);
        }

        /**
         * The handler is replaced on each bind, so a reused row reports the entry it now shows.
         */
        public void bind(final AccessControlInfo accessControlInfo, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(accessControlInfo);
                }
            });
        }
    }

    /**
     * A single listener is shared by all rows and passed into every bind.
     */
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(AccessControlInfo accessControlInfo);
    }

    public AccessControlAdapter(Context mContext, ArrayList<AccessControlInfo> accessControlInfos, OnItemClickListener listener) {
        this.mContext = mContext;
        this.accessControlInfos = accessControlInfos;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_access_control, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.bind(accessControlInfos.get(position), listener);

        AccessControlInfo accessControlInfo = accessControlInfos.get(position);
        holder.name.setText(accessControlInfo.getName());
        // The entry's date value is what fills the hour view.
        holder.hour.setText(accessControlInfo.getDate());
    }

    @Override
    public int getItemCount() {
        // The count is read from the held list each time, so rows added to or removed from it show
        // up after the adapter is notified.
        return accessControlInfos.size();
    }

}
