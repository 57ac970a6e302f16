/*
 * Lists surveys by name and description and reports taps with the tapped Survey.
 * onCreateViewHolder inflates the survey row, and MyViewHolder caches the two text views.
 * onBindViewHolder fills those views and reattaches the click handler for the current position,
 * reading from the list given to the constructor.
 */
package com.norralix.expogrow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norralix.expogrow.R;
import com.norralix.expogrow.model.Survey;

import java.util.ArrayList;

public class SurveysAdapter extends RecyclerView.Adapter<SurveysAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Survey> surveyArrayList;

    public interface OnItemClickListener {
        void onItemClick(Survey item);
    }

    private final OnItemClickListener listener;

    public SurveysAdapter(Context mContext, ArrayList<Survey> mSurveyArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.surveyArrayList = mSurveyArrayList;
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

        // Rebinding each time keeps a recycled row's handler pointing at the survey it now shows.
        holder.bind(surveyArrayList.get(position), listener);

        Survey survey = surveyArrayList.get(position);
        holder.name.setText(survey.getName());
        holder.desc.setText(survey.getDesc());
    }

    @Override
    public int getItemCount() {
        return surveyArrayList.size();
    }

    /**
     * Looks up the name and description views once for each created row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name, desc;

        public MyViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.survey_name);
            desc = (TextView) v.findViewById(R.id.survey_desc);
        }

        /**
         * The anonymous handler captures the item and the listener, and a later bind on the same
         * row replaces it.
         */
        public void bind(final Survey item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }
    }
}
