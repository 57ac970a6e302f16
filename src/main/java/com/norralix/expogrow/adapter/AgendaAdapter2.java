/*
 * Binds agenda sessions into a RecyclerView. onCreateViewHolder inflates item_listview_agenda,
 * MyViewHolder looks up the row's views once, and onBindViewHolder fills them for a position.
 * Binding shows the tinted start-time badge, the marker icon when getMy() is 1, the name, the
 * location, speakers loaded by the select_speakers task and a grid of matching category circles.
 * Each bind also sets a click handler that passes the bound Agenda to the OnItemClickListener
 * given at construction. The list, database and DAO are shared with the background speaker tasks.
 */
package com.norralix.expogrow.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norralix.expogrow.R;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Agenda;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.CatAgenda;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class AgendaAdapter2 extends RecyclerView.Adapter<AgendaAdapter2.MyViewHolder> {

    private ArrayList<Agenda> agendaArrayList;
    private Context context;
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;

    /**
     * Callback fired with the Agenda of a row the user taps.
     */
    public interface OnItemClickListener {
        void onItemClick(Agenda agenda);
    }

    /**
     * Fixed at construction and handed to each holder on every bind.
     */
    private final OnItemClickListener listener;

    public AgendaAdapter2(ArrayList<Agenda> agendaArrayList, Context c, EventDatabase eventDatabase,
                          AttendeeDAOImplem attendeeDAOImplem, final OnItemClickListener listener){

        this.agendaArrayList = agendaArrayList;
        this.context = c;
        this.listener = listener;
        this.eventDatabase = eventDatabase;
        this.attendeeDAOImplem = attendeeDAOImplem;

    }

    @Override
    public int getItemCount() {
        return agendaArrayList.size();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating against the parent applies its layout params, and false leaves attaching the
        // view to the RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_agenda, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AgendaAdapter2.MyViewHolder holder, final int position) {

        final Agenda agenda = agendaArrayList.get(position);
        // Replaces the row's click handler on each bind, so a reused holder reports the session it
        // now shows, not the one it was created for.
        holder.bind(agenda,listener);

        int iColor = PreferencesNorralix.getColor(context);
        // The time badge's background must be a GradientDrawable, or the cast throws
        // ClassCastException.
        GradientDrawable bgShape = (GradientDrawable)holder.timeStart.getBackground();
        bgShape.setColor(iColor);


        if(agendaArrayList.get(position).getMy() == 1) {
            holder.imageView.setImageResource(R.drawable.ic_agenda_my);
        }else{
            holder.imageView.setImageResource(0);
        }
        holder.timeStart.setText(parseDateStart(agendaArrayList.get(position).getTime_start()));
        holder.name.setText(agendaArrayList.get(position).getName());
        if(agendaArrayList.get(position).getMy() == 1) {
            holder.imageView.setImageResource(R.drawable.ic_agenda_my);
        }else{
            holder.imageView.setImageResource(0);
        }
        holder.timeStart.setText(parseDateStart(agendaArrayList.get(position).getTime_start()));


        // Cleared first because onPostExecute appends to the current text. The tag lets a finished
        // task tell whether the holder has since been rebound to another session.
        holder.speakers.setText("");
        holder.speakers.setTag(agenda);
        // Runs on the thread pool so rows being bound load their speakers in parallel.
        new select_speakers(holder.speakers, agenda, holder.linearLayout).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // getLocation() must not be null. Empty hides the location block, and non-empty shows it
        // again on a reused holder.
        if(agendaArrayList.get(position).getLocation().equals("")){
            holder.linearLayoutLocation.setVisibility(View.GONE);
        }else{
            holder.linearLayoutLocation.setVisibility(View.VISIBLE);
            holder.location.setText(agendaArrayList.get(position).getLocation());
        }

        // Create Layout Categories
        ArrayList<CatAgenda> catAgendaSelected = new ArrayList<>();
        ArrayList<CatAgenda> catAgendaList = new ArrayList<>();

        // Every category is read from the database on the UI thread for each bind.
        catAgendaList.addAll(new DAOFactory().createCatAgendaDAOImplem().select(eventDatabase));

        if(catAgendaList.size()>0){
            // Strips brackets and splits on commas. For example, "[1, 4]" gives "1" and " 4",
            // which are trimmed before parsing. "[]" leaves one empty piece, which is skipped. A
            // non-numeric piece throws NumberFormatException.
            String catStr = agenda.getCategories().replace("[", "").replace("]", "").trim();
            String[] catIndex = catStr.split(",");

            // Matches keep database order. An id repeated in the string adds the category twice.
            for(CatAgenda catCat : catAgendaList){
                for (String catIn : catIndex){
                    if (!catIn.equals("")) {
                        if(Integer.parseInt(catIn.trim()) == catCat.getId()){
                            catAgendaSelected.add(catCat);
                        }
                    }
                }
            }
        }

        RecyclerView.LayoutManager mLayoutManager;

        // None selected uses 1 column, because a span count must be at least 1. One to three use
        // one column each. Over three wraps at 3 columns, so 4 categories fill a 3-then-1 grid.
        if(catAgendaSelected.size() == 0){
            mLayoutManager = new GridLayoutManager(context, 1) ;
        }else if(catAgendaSelected.size() > 3){
            mLayoutManager = new GridLayoutManager(context, 3) ;
        }else{
            mLayoutManager = new GridLayoutManager(context, catAgendaSelected.size()) ;
        }

        holder.recyclerCat.setLayoutManager(mLayoutManager);
        // A new circle adapter replaces whatever the reused holder showed before.
        final CategoriaCircleAdapter adapter = new CategoriaCircleAdapter(catAgendaSelected, context);

        holder.recyclerCat.setAdapter(adapter);

    }


    /**
     * Returns the first two colon-separated parts, so "14:05:00" becomes "14:05". A string without
     * a colon throws ArrayIndexOutOfBoundsException.
     */
    private String parseDateStart(String data){

        String[] d = data.split(":");
        String d2 = d[0]+":"+d[1];

        return d2;

    }



    private class select_speakers extends AsyncTask<Integer, String, ArrayList<Attendee>> {

        private TextView speakers;
        private Agenda agenda;
        private LinearLayout linearLayout;

        public select_speakers(TextView speakers, Agenda agenda, LinearLayout linearLayout){
            this.speakers = speakers;
            this.agenda = agenda;
            this.linearLayout = linearLayout;
        }

        @Override
        protected ArrayList<Attendee> doInBackground(Integer... integers) {
            // Worker-thread lookup of the agenda's speaker attendees.
            return agenda.getArrayListSpeakers(eventDatabase, attendeeDAOImplem);
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> listaAttendees) {
            super.onPostExecute(listaAttendees);
            // The row now shows another session
            if (speakers.getTag() != agenda) {
                return;
            }

            // The agenda's own speakers string wins when not empty. Otherwise the loaded attendee
            // names are listed.
            if (agenda.getSpeakers().equals("")) {

                if (listaAttendees.size() == 0) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                    for (Attendee b : listaAttendees) {
                        // Skips id 0 and appends each name with a trailing ", ".
                        if (b.getId() != 0) {
                            speakers.setText(speakers.getText().toString() + b.getName() + " " + b.getLastName() + ", ");
                        }
                    }
                }

            } else {
                linearLayout.setVisibility(View.VISIBLE);
                speakers.setText(agenda.getSpeakers());
            }
        }
    }

    /**
     * Holds one row's views so binding avoids repeated findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name,timeStart,speakers,location;
        public ImageView imageView;
        public LinearLayout linearLayout,linearLayoutLocation;
        public RecyclerView recyclerCat;

        public MyViewHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.agendaName);
            timeStart = (TextView) view.findViewById(R.id.agendaTimeStart);
            speakers = (TextView) view.findViewById(R.id.agendaSpeaker);
            location = (TextView) view.findViewById(R.id.agendaLocation);
            imageView = (ImageView) view.findViewById(R.id.agendaMy);
            linearLayout = (LinearLayout) view.findViewById(R.id.layoutSpeakerAgenda);
            linearLayoutLocation = (LinearLayout) view.findViewById(R.id.layoutLocationAgenda);
            recyclerCat = (RecyclerView) view.findViewById(R.id.listCatAgendaCircle);

        }

        /**
         * Must run on every bind so the click reports the current Agenda.
         */
        public void bind(final Agenda agenda, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onItemClick(agenda);
                }
            });
        }
    }

}
