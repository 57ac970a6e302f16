/*
 * Shows one agenda session passed in the "agenda" extra and fills its header, categories,
 * speakers, documents, rating and my-agenda controls from the local event database. The rating and
 * my-agenda controls post to the events API through Volley. A successful reply copies the server's
 * values into the agenda field and goes through saveAgenda, which writes the session to the
 * database, replaces the matching entry in MapAgendaFragment.agendas and redraws through
 * showState. Speakers are loaded off the main thread by select_speakers and added as rows to
 * layoutSpeakers.
 */
package com.norralix.expogrow;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.expogrow.CustomView.SimpleDividerItemDecoration;
import com.norralix.expogrow.adapter.AttendeeAdapter;
import com.norralix.expogrow.adapter.CategoriaCircleAdapter;
import com.norralix.expogrow.adapter.DocumentsAdapter;
import com.norralix.expogrow.api.AccesPageAPI;
import com.norralix.expogrow.api.ParseLocalTime;
import com.norralix.expogrow.api.PreferencesApp;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.AgendaDAOImplem;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Agenda;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.CatAgenda;
import com.norralix.expogrow.model.Document;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AgendaDetailActivity extends AppCompatActivity {

    /**
     * Session being shown; every later step reads it, and server replies update it in place before
     * saveAgenda persists it.
     */
    private Agenda agenda;
    /**
     * Views that showState rewrites after every change to the session.
     */
    private TextView capacity, rated, speakers;
    private Button my;
    private RatingBar ratingBar;
    private LinearLayout layoutSpeakers;

    /**
     * Local storage handles; eventDatabase is passed into each DAO call below.
     */
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AgendaDAOImplem agendaDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_detail);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Elevation zero removes the shadow between the bar and the header below, which are
            // both painted in the event colour.
            getSupportActionBar().setElevation(0f);
        }
        // Title left blank; the session name goes into the header text view instead.
        setTitle("");

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        // The caller must supply the session under "agenda".
        agenda = (Agenda) getIntent().getExtras().getSerializable("agenda");

        TextView name = findViewById(R.id.agenda_detail_name);
        TextView date = findViewById(R.id.agenda_detail_date);
        TextView location = findViewById(R.id.agenda_detail_location);
        TextView desc = findViewById(R.id.agenda_detail_desc);
        TextView url = findViewById(R.id.agenda_detail_url);
        RecyclerView recyclerCat = findViewById(R.id.agenda_detail_categories);
        RecyclerView recyclerDocuments = findViewById(R.id.agenda_detail_documents);
        LinearLayout layoutRate = findViewById(R.id.layout_agenda_detail_rate);
        LinearLayout layoutDocuments = findViewById(R.id.layout_agenda_detail_documents);
        capacity = findViewById(R.id.agenda_detail_capacity);
        rated = findViewById(R.id.agenda_detail_rated);
        speakers = findViewById(R.id.agenda_detail_speakers);
        my = findViewById(R.id.agenda_detail_my);
        ratingBar = findViewById(R.id.agenda_detail_rate);
        layoutSpeakers = findViewById(R.id.layout_agenda_detail_speakers);

        findViewById(R.id.agenda_detail_header).setBackgroundColor(PreferencesNorralix.getColor(this));

        name.setText(agenda.getName());
        // Day label from ParseLocalTime, the raw date, then start and end times cut to their first
        // five characters, e.g. "10:00:00" and "11:30:00" give "10:00 - 11:30"; both times need at
        // least five characters or substring throws.
        date.setText(ParseLocalTime.parseDateAgenda(agenda.getDate(), this) + " " + agenda.getDate() + "  "
                + agenda.getTime_start().substring(0, 5) + " - " + agenda.getTime_end().substring(0, 5));
        location.setText(agenda.getLocation());
        // Location and URL rows are hidden when their value is the empty string.
        location.setVisibility(agenda.getLocation().equals("") ? View.GONE : View.VISIBLE);
        desc.setText(agenda.getDesc());

        url.setText(agenda.getUrl());
        url.setVisibility(agenda.getUrl().equals("") ? View.GONE : View.VISIBLE);
        url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferencesApp.openUrl(agenda.getUrl(), AgendaDetailActivity.this);
            }
        });

        // Categories
        ArrayList<CatAgenda> catAgendaSelected = new ArrayList<>();
        // Categories arrive as a text list such as "[2, 5]"; stripping the brackets and splitting
        // on commas gives "2" and " 5", which are trimmed before comparison. Empty entries, as
        // from "[]", are skipped so parseInt never sees "", but any other non-numeric entry throws
        // NumberFormatException.
        String[] catIndex = agenda.getCategories().replace("[", "").replace("]", "").split(",");
        // Every stored category is checked against every index, so matches follow database order
        // and an index listed twice adds the same category twice.
        for (CatAgenda catCat : daoFactory.createCatAgendaDAOImplem().select(eventDatabase)) {
            for (String catIn : catIndex) {
                if (!catIn.trim().equals("") && Integer.parseInt(catIn.trim()) == catCat.getId()) {
                    catAgendaSelected.add(catCat);
                }
            }
        }
        // Column count is the number of matches clamped to 1..3: none or one match gives 1 column,
        // two give 2, five give 3.
        recyclerCat.setLayoutManager(new GridLayoutManager(this, Math.max(1, Math.min(3, catAgendaSelected.size()))));
        recyclerCat.setAdapter(new CategoriaCircleAdapter(catAgendaSelected, this));

        // Speakers
        new select_speakers().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Documents
        ArrayList<Document> documents = daoFactory.createDocumentsDAOImplem().selectAgendaDocuments(eventDatabase, agenda.getId());
        // The documents section is hidden when no document is linked to this session in the local
        // database.
        layoutDocuments.setVisibility(documents.size() == 0 ? View.GONE : View.VISIBLE);
        recyclerDocuments.setLayoutManager(new LinearLayoutManager(this));
        recyclerDocuments.addItemDecoration(new SimpleDividerItemDecoration(this));
        // A tap hands the file URI to whatever app handles ACTION_VIEW; the click is counted
        // through AccesPageAPI only after startActivity returns without throwing.
        recyclerDocuments.setAdapter(new DocumentsAdapter(this, documents, new DocumentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Document document) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(document.getFile()));
                    startActivity(i);
                    new AccesPageAPI(getApplicationContext(), document.getId()).addClickDoc();
                }
                catch (Exception ignored) {

                }
            }
        }));

        // Rating
        if (daoFactory.createMeetmapDAO().selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(this)).getPermsAgendaRating() == 1) {
            // The rating row is shown only when the current event's meetmap record has
            // permsAgendaRating equal to 1.
            layoutRate.setVisibility(View.VISIBLE);
        } else {
            layoutRate.setVisibility(View.GONE);
        }
        // Pre-fills the user's own earlier rate; the listener is attached afterwards, so this call
        // sends nothing.
        ratingBar.setRating(agenda.getMy_rate());
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only touches by the user send a rate; setRating from showState reports fromUser
                // false, and a rating below 1 is ignored. The float is truncated, e.g. 3.5 sends
                // 3.
                if (fromUser && rating >= 1) {
                    rateSession((int) rating);
                }
            }
        });

        // My agenda
        my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for the opposite of the current flag: 1 asks to remove, any other value
                // asks to add. The local flag changes only when the server replies.
                setMySession(agenda.getMy() == 1 ? 0 : 1);
            }
        });

        showState();
    }

    /**
     * Renders the values that server replies can change; it runs at the end of onCreate, after
     * each successful reply through saveAgenda, and after failed rating requests to reset the bar.
     */
    private void showState() {
        my.setText(agenda.getMy() == 1 ? R.string.agenda_remove_my : R.string.agenda_add_my);

        // Assistants and capacity are shown only for limited sessions, where limited is 1.
        if (agenda.getLimited() == 1) {
            capacity.setVisibility(View.VISIBLE);
            capacity.setText(getResources().getString(R.string.agenda_capacity, agenda.getAssistants(), agenda.getCapacity()));
        } else {
            capacity.setVisibility(View.GONE);
        }

        // Average to one decimal followed by the vote count, e.g. rated 4.25 with 8 votes gives
        // "4.3 (8)" in a locale that uses a dot.
        rated.setText(String.format(Locale.getDefault(), "%.1f (%d)", agenda.getRated(), agenda.getTimes_rated()));
        // Resets the bar to the stored own rate, so a rejected or failed rating returns to the
        // previous value.
        ratingBar.setRating(agenda.getMy_rate());
    }

    // Saves the session in the Agenda table and in the list shown by MapAgendaFragment
    private void saveAgenda() {
        agendaDAOImplem.insert(agenda, eventDatabase);
        // The static list may be null when that fragment has not loaded; any entry with this
        // session's id is replaced by this object.
        if (MapAgendaFragment.agendas != null) {
            for (int i = 0; i < MapAgendaFragment.agendas.size(); i++) {
                if (MapAgendaFragment.agendas.get(i).getId() == agenda.getId()) {
                    MapAgendaFragment.agendas.set(i, agenda);
                }
            }
        }
        showState();
    }

    /**
     * Posts the user's rate. With error 0, the reply's result holds the new average, vote count
     * and own rate, which are stored and shown. A server error shows error_name, and a network
     * failure shows the no-internet text; both call showState to undo the bar. A reply that is not
     * the expected JSON is only printed.
     */
    private void rateSession(final int rate) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("error") == 0) {
                                JSONObject result = jsonObject.getJSONObject("result");
                                agenda.setRated(result.getDouble("rated"));
                                agenda.setTimes_rated(result.getInt("times_rated"));
                                agenda.setMy_rate(result.getInt("my_rate"));
                                saveAgenda();
                            } else {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("error_name"), Toast.LENGTH_SHORT).show();
                                showState();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        showState();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Event id and token come from preferences; session is the agenda id and rate is
                // the whole-star value.
                Map<String, String> params = new HashMap<>();
                params.put("action", "session_rate");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("session", String.valueOf(agenda.getId()));
                params.put("rate", String.valueOf(rate));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Same request shape as rateSession with action session_set_my. Success stores the new flag
     * and assistant count, which change both the button label and the capacity text. Failures only
     * show a toast, because nothing local changed before the reply.
     */
    private void setMySession(final int mySession) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("error") == 0) {
                                JSONObject result = jsonObject.getJSONObject("result");
                                agenda.setMy(result.getInt("my"));
                                agenda.setAssistants(result.getInt("assistants"));
                                saveAgenda();
                            } else {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("error_name"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "session_set_my");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("session", String.valueOf(agenda.getId()));
                params.put("my", String.valueOf(mySession));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Reads the session's speakers as attendees from the database on a pool thread and drops
     * entries whose id is 0.
     */
    private class select_speakers extends AsyncTask<Integer, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(Integer... integers) {
            ArrayList<Attendee> listaAttendees = new ArrayList<>();
            for (Attendee b : agenda.getArrayListSpeakers(eventDatabase, attendeeDAOImplem)) {
                if (b.getId() != 0) {
                    listaAttendees.add(b);
                }
            }
            return listaAttendees;
        }

        @Override
        protected void onPostExecute(final ArrayList<Attendee> listaAttendees) {
            super.onPostExecute(listaAttendees);

            // With no linked speakers, shows the plain speakers text instead, and hides the whole
            // section when that text is empty too.
            if (listaAttendees.size() == 0) {
                speakers.setText(agenda.getSpeakers());
                layoutSpeakers.setVisibility(agenda.getSpeakers().equals("") ? View.GONE : View.VISIBLE);
                return;
            }

            // Otherwise the plain text is hidden and each attendee row is built by the adapter's
            // getView and added directly to layoutSpeakers.
            speakers.setVisibility(View.GONE);
            AttendeeAdapter attendeeAdapter = new AttendeeAdapter(AgendaDetailActivity.this, listaAttendees, R.layout.item_listview_contacts, AgendaDetailActivity.this);
            for (int x = 0; x < listaAttendees.size(); x++) {
                // Captured per row so the click opens DetailAttendeeActivity at that speaker with
                // the whole list, matching the "listaAttendees" and "indexAttendee" extras it
                // reads.
                final int indexAttendee = x;
                View row = attendeeAdapter.getView(x, null, layoutSpeakers);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(AgendaDetailActivity.this, DetailAttendeeActivity.class);
                        i.putExtra("listaAttendees", listaAttendees);
                        i.putExtra("indexAttendee", indexAttendee);
                        startActivity(i);
                    }
                });
                layoutSpeakers.addView(row);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
