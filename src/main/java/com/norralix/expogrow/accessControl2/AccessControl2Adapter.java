/*
 * Shows a list of AccessControl2Info entries in a RecyclerView, one row per entry with the
 * person's full name and mail address, and reports a tap on a row to the listener the caller
 * supplies. The adapter keeps the list reference it was given rather than a copy, so the row count
 * and binding always read that same list. Each row's holder gets the adapter's single listener
 * when it is bound to a position.
 */
package com.norralix.expogrow.accessControl2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norralix.expogrow.R;

import java.util.ArrayList;

public class AccessControl2Adapter extends RecyclerView.Adapter<AccessControl2Adapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<AccessControl2Info> accessControlArrayList;
    /**
     * One listener is shared by every row, and it is handed to each holder in bind rather than
     * stored in the holder.
     */
    private final OnItemClickListener listener;

    public interface OnItemClickListener{
        void onItemClick(AccessControl2Info accessControl);
    }

    public AccessControl2Adapter(Context mContext, ArrayList<AccessControl2Info> accessControlArrayList, OnItemClickListener listener){
        this.mContext = mContext;
        this.accessControlArrayList = accessControlArrayList;
        this.listener = listener;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, mail;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.access_control2_name);
            mail = (TextView) view.findViewById(R.id.access_control2_mail);
        }

        /**
         * Sets the click handler on the whole row view each time the holder is bound, so a
         * recycled view reports the entry it shows now and not the one it showed before.
         */
        public void bind(final AccessControl2Info accessControl2, final OnItemClickListener listener){
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(accessControl2);
                }
            });
        }
    }

    @Override
    public AccessControl2Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is still
        // passed so the row gets layout params from it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_access_control2, parent, false);
        return new MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(final AccessControl2Adapter.MyViewHolder holder, int position) {

        holder.bind(accessControlArrayList.get(position), listener);

        AccessControl2Info a = accessControlArrayList.get(position);
        // First and last name are joined with one space, e.g. "Ana" and "Ruiz" give "Ana Ruiz"; a
        // null part is shown as the text "null" by Java string concatenation.
        holder.name.setText(a.getName() + " " + a.getLast_name());
        holder.mail.setText(a.getMail());

    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so that list must not be null.
        return accessControlArrayList.size();
    }
}
