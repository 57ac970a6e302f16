/*
 * Fills ListView rows for agenda sessions. Each row shows the start time cut to hours and minutes
 * on a badge tinted with the stored preference color, the session name, a marker icon when getMy()
 * is 1, the location when it is not empty, the speakers and a grid of category circles. Speakers
 * load off the UI thread in the inner select_speakers task. Because rows are reused while
 * scrolling, the task writes back only if the row's speaker view still carries the same Agenda as
 * its tag. Categories are found by reading every CatAgenda from the database on each getView call
 * and keeping those whose id appears in the agenda's bracketed, comma-separated category string.
 */
package com.norralix.expogrow.adapter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class AgendaAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Agenda> agendaArrayList;
    private LayoutInflater inflater;
    private EventDatabase eventDatabase;
    /**
     * Shared with every select_speakers task, together with eventDatabase, so speaker lookups on
     * worker threads use the same database and DAO as the adapter.
     */
    private AttendeeDAOImplem attendeeDAOImplem;

    /**
     * Layout resource inflated for each new row; it must contain every id looked up in getView.
     */
    private int item_layout;

    public AgendaAdapter(Activity activity, ArrayList<Agenda> agendaArrayList, int item_layout,
                         EventDatabase eventDatabase, AttendeeDAOImplem attendeeDAOImplem){

        this.activity = activity;
        this.agendaArrayList = agendaArrayList;
        this.item_layout = item_layout;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.eventDatabase = eventDatabase;
        this.attendeeDAOImplem = attendeeDAOImplem;

    }

    @Override
    public int getCount() {
        return agendaArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return agendaArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow the list order rather than the session.
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row accepts clicks and selection.
        return true ;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A recycled row is rebound in place. A new row is inflated with no parent, so layout
        // params declared on its root are not applied.
        if(view==null) view = inflater.inflate(item_layout, null);
        TextView txtName = (TextView) view.findViewById(R.id.agendaName);
        TextView txtTimeStart = (TextView) view.findViewById(R.id.agendaTimeStart);
        TextView txtSpekaer = (TextView) view.findViewById(R.id.agendaSpeaker);
        TextView txtLocation = (TextView) view.findViewById(R.id.agendaLocation);
        ImageView imageView = (ImageView) view.findViewById(R.id.agendaMy);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.layoutSpeakerAgenda);
        LinearLayout linearLayoutLocation = (LinearLayout) view.findViewById(R.id.layoutLocationAgenda);



        int iColor = PreferencesNorralix.getColor(activity);
        // The time badge's background must be a GradientDrawable, or the cast throws
        // ClassCastException. Its fill is set again on every bind.
        GradientDrawable bgShape = (GradientDrawable)txtTimeStart.getBackground();
        bgShape.setColor(iColor);


        Agenda agenda = agendaArrayList.get(i);

        if(agendaArrayList.get(i).getMy() == 1) {
            imageView.setImageResource(R.drawable.ic_agenda_my);
        }else{
            imageView.setImageResource(0);
        }
        txtTimeStart.setText(parseDateStart(agendaArrayList.get(i).getTime_start()));
        txtName.setText(agendaArrayList.get(i).getName());
        if(agendaArrayList.get(i).getMy() == 1) {
            imageView.setImageResource(R.drawable.ic_agenda_my);
        }else{
            imageView.setImageResource(0);
        }
        txtTimeStart.setText(parseDateStart(agendaArrayList.get(i).getTime_start()));


        // The speaker text is cleared before the task starts because onPostExecute appends names
        // to whatever text is there. The tag records which Agenda this row now shows. The thread
        // pool executor lets several rows load at once instead of queueing on the default serial
        // executor.
        txtSpekaer.setText("");
        txtSpekaer.setTag(agenda);
        new select_speakers(txtSpekaer, agenda, linearLayout).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // getLocation() must not be null. An empty location hides the whole location block, and a
        // recycled row is made visible again when it has one.
        if(agendaArrayList.get(i).getLocation().equals("")){
            linearLayoutLocation.setVisibility(View.GONE);
        }else{
            linearLayoutLocation.setVisibility(View.VISIBLE);
            txtLocation.setText(agendaArrayList.get(i).getLocation());
        }

        // Create Layout Categories
        ArrayList<CatAgenda> catAgendaSelected = new ArrayList<>();
        ArrayList<CatAgenda> catAgendaList = new ArrayList<>();

        // Reads every category through the DAO on the UI thread for each row that is bound.
        catAgendaList.addAll(new DAOFactory().createCatAgendaDAOImplem().select(eventDatabase));

        if(catAgendaList.size()>0){
            // Strips the brackets and splits on commas. For example, "[2, 5]" becomes "2, 5", then
            // "2" and " 5", and each piece is trimmed before parsing. "[]" yields one empty piece,
            // which the check below skips. A piece that is not a number throws
            // NumberFormatException.
            String catStr = agendaArrayList.get(i).getCategories().replace("[", "").replace("]", "").trim();
            String[] catIndex = catStr.split(",");

            // Because the categories form the outer loop, selected circles follow database order,
            // not the order in the string. An id listed twice adds its category twice.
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

        RecyclerView recyclerCat = (RecyclerView) view.findViewById(R.id.listCatAgendaCircle);
        RecyclerView.LayoutManager mLayoutManager;

        // Column count: none selected gives 1, since GridLayoutManager needs at least one span.
        // One to three gives that many columns. More than three caps at 3, so 5 categories make 3
        // columns over 2 rows.
        if(catAgendaSelected.size() == 0){
            mLayoutManager = new GridLayoutManager(activity, 1) ;
        }else if(catAgendaSelected.size() > 3){
            mLayoutManager = new GridLayoutManager(activity, 3) ;
        }else{
            mLayoutManager = new GridLayoutManager(activity, catAgendaSelected.size()) ;
        }

        recyclerCat.setLayoutManager(mLayoutManager);
        // A new layout manager and circle adapter are built on every bind, so a recycled row never
        // keeps the previous session's categories.
        final CategoriaCircleAdapter adapter = new CategoriaCircleAdapter(catAgendaSelected, activity);

        recyclerCat.setAdapter(adapter);

        return view;
    }


    /**
     * Keeps the first two colon-separated parts, so "09:30:00" gives "09:30". Input with no colon
     * throws ArrayIndexOutOfBoundsException.
     */
    private String parseDateStart(String data){

        String[] d = data.split(":");
        String d2 = d[0]+":"+d[1];

        return d2;

    }



    /**
     * One-shot task per bind. It holds the row's views and the Agenda it was started for.
     */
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
            // Runs on a worker thread. It asks the agenda for its speaker attendees using the
            // adapter's database and DAO.
            return agenda.getArrayListSpeakers(eventDatabase, attendeeDAOImplem);
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> listaAttendees) {
            super.onPostExecute(listaAttendees);
            // The row now shows another session
            if (speakers.getTag() != agenda) {
                return;
            }

            // A non-empty speakers string on the agenda is shown as is. An empty one falls back to
            // the loaded attendees.
            if (agenda.getSpeakers().equals("")) {

                // With no attendees the speaker block is hidden.
                if (listaAttendees.size() == 0) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                    for (Attendee b : listaAttendees) {
                        // Attendees with id 0 are skipped. Each remaining name is appended with a
                        // trailing ", ", so two speakers read "A B, C D, ".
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
}
