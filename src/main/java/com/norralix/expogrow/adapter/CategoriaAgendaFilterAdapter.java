/*
 * Shows a list of agenda categories as labels, each with its name on a rounded background in that
 * category's colour. There is one label per entry in the list given at construction, and each row
 * is built from item_listview_subroles_selected.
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
import com.norralix.expogrow.model.CatAgenda;

import java.util.List;

public class CategoriaAgendaFilterAdapter extends RecyclerView.Adapter<CategoriaAgendaFilterAdapter.MyViewHolder> {

    private List<CatAgenda> items;
    private Context context;

    public CategoriaAgendaFilterAdapter(List<CatAgenda> items, Context context) {
        this.items = items;
        this.context = context;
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
        // A new drawable is made on each bind, so a recycled label never keeps the previous
        // category's colour. getColor must return a string Color.parseColor accepts, such as
        // "#RRGGBB". The corner radius of 7 is in pixels.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(items.get(position).getColor()));
        drawable.setCornerRadius(7);
        holder.textView.setBackgroundDrawable(drawable);
        holder.textView.setText(items.get(position).getName());
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public MyViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.listSubrole);

        }
    }
}
