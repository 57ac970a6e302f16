/*
 * Shows one row per subrole with its name and a Spinner of that subrole's items, preselecting the
 * item the attendee already has. The ids of the attendee's chosen items come in as a list at
 * construction. For each row, onBindViewHolder builds an array of item names and picks the
 * matching position. A tap on the row reports the subrole to the listener.
 */
package com.norralix.expogrow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.norralix.expogrow.R;
import com.norralix.expogrow.model.Subrole;

import java.util.ArrayList;

public class EditSubrolesAdapter extends RecyclerView.Adapter<EditSubrolesAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Subrole> subroleArrayList;
    /**
     * Ids of the items the attendee already holds; each subrole item id is checked against this
     * list with contains.
     */
    private ArrayList<Integer> attendeeSubroleIds;

    public interface OnItemClickListener {
        void onItemClick(Subrole item);
    }

    private final OnItemClickListener listener;

    public EditSubrolesAdapter(Context mContext, ArrayList<Subrole> subroleArrayList, ArrayList<Integer> attendeeSubroleIds, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.subroleArrayList = subroleArrayList;
        this.attendeeSubroleIds = attendeeSubroleIds;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_edit_subrole, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        Subrole subrole = subroleArrayList.get(position);
        holder.bind(subrole, listener);
        holder.name.setText(subrole.getName());

        // the spinner positions are the item positions: MapProfileFragment reads getItems().get(position)
        String[] itemStrings = new String[subrole.getItems().size()];
        // Defaults to 0, so a subrole with none of its items chosen shows its first item. If
        // several items match, the loop keeps the last: if the items at positions 1 and 3 both
        // match, position 3 is selected.
        int indexItem = 0;
        for (int i = 0; i < subrole.getItems().size(); i++) {
            itemStrings[i] = subrole.getItems().get(i).getName();
            if (attendeeSubroleIds.contains(subrole.getItems().get(i).getId())) {
                indexItem = i;
            }
        }

        // item_spinner_filter_profile styles the closed spinner, and item_spinner_filter_content
        // styles the rows of the open drop-down.
        ArrayAdapter<String> adapterItems = new ArrayAdapter<String>(mContext, R.layout.item_spinner_filter_profile, itemStrings);
        adapterItems.setDropDownViewResource(R.layout.item_spinner_filter_content);
        holder.spinner.setAdapter(adapterItems);
        // Must follow setAdapter so that the position applies to this row's new items and not to
        // the adapter left by a recycled row.
        holder.spinner.setSelection(indexItem);
    }

    @Override
    public int getItemCount() {
        return subroleArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public Spinner spinner;

        public MyViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.edit_subrole_name);
            spinner = (Spinner) v.findViewById(R.id.edit_subrole_spinner);
        }

        public void bind(final Subrole item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }

    }
}
