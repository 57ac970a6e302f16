/*
 * Shows one label per list item. A Roles item becomes a chip with its name on a rounded background
 * in the role's own colour; any other item shows its String.valueOf text.
 */
package com.norralix.expogrow.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norralix.expogrow.R;
import com.norralix.expogrow.model.Roles;

import java.util.List;

public class RolesSelectedAdapter extends RecyclerView.Adapter<RolesSelectedAdapter.MyViewHolder> {

    /**
     * The wildcard lets callers pass either roles or plain strings; the adapter only reads from
     * the list.
     */
    private List<?> items;

    // Items: Roles (chip con su color) o String
    public RolesSelectedAdapter(List<?> items, Context context) {
        // The context argument is not stored.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_subroles_selected, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof Roles) {
            GradientDrawable drawable = new GradientDrawable();
            // getColor must be a string Color.parseColor accepts, such as a #RRGGBB value;
            // anything else throws IllegalArgumentException during the bind.
            drawable.setColor(Color.parseColor(((Roles) item).getColor()));
            // The radius is in pixels, so corners look smaller on denser screens.
            drawable.setCornerRadius(7);
            holder.textView.setBackgroundDrawable(drawable);
            holder.textView.setText(((Roles) item).getName());
        } else {
            holder.textView.setText(String.valueOf(item));
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public MyViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.listSubrole);

        }
    }
}
