/*
 * Shows agenda categories as small coloured dots, one for each entry in the list given at
 * construction. Each dot is painted with its category's colour, and no text is set on it.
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

public class CategoriaCircleAdapter extends RecyclerView.Adapter<CategoriaCircleAdapter.MyViewHolder> {

    private List<CatAgenda> items;
    private Context context;

    public CategoriaCircleAdapter(List<CatAgenda> items, Context context) {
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
                .inflate(R.layout.item_listview_cat_agenda_circle, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Builds a 15 by 15 pixel oval in the category colour and sets it as the view's
        // background. That size is only the drawable's intrinsic size, so the view's bounds can
        // still stretch it.
        GradientDrawable drawable = new GradientDrawable();
        // If any step inside fails, for example on a colour string Color.parseColor rejects, the
        // exception is swallowed. The background is then left as it was, which on a recycled
        // holder is the previous item's dot.
        try {
            drawable.setColor(Color.parseColor(items.get(position).getColor()));
            drawable.setSize(15, 15);
            drawable.setShape(GradientDrawable.OVAL);
            holder.textView.setBackgroundDrawable(drawable);
        } catch (Exception e) {
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public MyViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.agendaCatCircle);

        }
    }
}
