/*
 * Binds surveys to RecyclerView rows in item_recycler_survey, each showing name, description and a
 * closed marker. A tap anywhere on the row is reported to the listener given at construction.
 * MyViewHolder looks up the three text views once per inflated row. onBindViewHolder rebinds the
 * click handler and fills the views for the survey at that position.
 */
package com.norralix.expogrow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norralix.expogrow.R;
import com.norralix.expogrow.model.ESurvey;

import java.util.ArrayList;

public class ESurveysAdapter extends RecyclerView.Adapter<ESurveysAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<ESurvey> eSurveyArrayList;

    public interface OnItemClickListener {
        void onItemClick(ESurvey item);
    }

    private final OnItemClickListener listener;

    public ESurveysAdapter(Context mContext, ArrayList<ESurvey> mESurveyArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.eSurveyArrayList = mESurveyArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_survey, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        holder.bind(eSurveyArrayList.get(position), listener);

        ESurvey eSurvey = eSurveyArrayList.get(position);
        holder.name.setText(eSurvey.getName());
        holder.desc.setText(eSurvey.getDesc());
        // Only a closed value of exactly 1 shows the marker; any other value hides it. Visibility
        // is set either way because rows are recycled.
        holder.closed.setVisibility(eSurvey.getClosed() == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return eSurveyArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name, desc, closed;

        public MyViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.survey_name);
            desc = (TextView) v.findViewById(R.id.survey_desc);
            closed = (TextView) v.findViewById(R.id.survey_closed);
        }

        /**
         * Attaches to itemView, the whole row, and is redone on each bind so that a recycled row
         * reports its current survey.
         */
        public void bind(final ESurvey item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }
    }
}
