/*
 * Shows the current event's surveys in a list, fetching them from a web endpoint and caching them
 * in the local event database. On first open, while the surveys-open flag is false, it posts a
 * request through Volley. A background task then parses the JSON, replaces the stored surveys and
 * sets the flag on success. Both the success and the error path call loadSurveys while the
 * fragment is still attached, and loadSurveys reads the database and refills the static list the
 * adapter displays. Pulling to refresh repeats the network fetch.
 */
package com.norralix.expogrow;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.expogrow.CustomView.SimpleDividerItemDecoration;
import com.norralix.expogrow.adapter.SurveysAdapter;
import com.norralix.expogrow.api.PreferencesApp;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.SurveysDAOImplem;
import com.norralix.expogrow.model.Survey;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class MapSurveysFragment extends Fragment {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager lManager;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private SurveysDAOImplem surveysDAOImplem;
    /**
     * Reassigned in each onCreateView and handed to the adapter as its data, so parseLoadSurveys
     * mutates this same object with clear and addAll instead of replacing it, keeping the adapter
     * bound to the current rows.
     */
    public static ArrayList<Survey> surveyArrayList;
    private SurveysAdapter surveysAdapter;
    private EmptyPage emptyPage;
    private SpinKitView spinKitView;

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh indicator when paused so a swipe refresh that is still pending does
        // not keep animating after the fragment comes back.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Enabling the options menu makes onPrepareOptionsMenu run, where the menu is cleared,
        // leaving this screen with no option items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_map_surveys, container, false);
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        surveysDAOImplem = daoFactory.createSurveysDAOImplem();
        surveyArrayList = new ArrayList<>();
        emptyPage = (EmptyPage) v.findViewById(R.id.no_surveys);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_surveys);
        spinKitView = (SpinKitView) v.findViewById(R.id.spin_kit_surveys);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshSurveys);
        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);
        // Tapping a row opens that survey's uri through PreferencesApp.openUrl.
        surveysAdapter = new SurveysAdapter(getActivity(), surveyArrayList, new SurveysAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Survey item) {
                PreferencesApp.openUrl(item.getUri(), getActivity());
            }
        });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(surveysAdapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSurveys();
            }
        });
        // The flag is set only after a successful parse, so cached rows are shown without a
        // network call once a fetch has worked; until then the spinner is shown and a fetch is
        // started.
        if (PreferencesApp.getSurveysOpen(getActivity())) {
            loadSurveys();
        } else {
            spinKitView.setVisibility(View.VISIBLE);
            getSurveys();
        }
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void loadSurveys() {
        // Hides the first-load spinner. parseLoadSurveys does nothing in the background, so the
        // database read in its onPostExecute runs on the main thread once the task has been
        // queued.
        spinKitView.setVisibility(View.GONE);
        new parseLoadSurveys().execute();
    }

    private void getSurveys() {
        // Sends a form POST built from getParams; the raw response string is handed to
        // parseSurveys so parsing and database writes happen off the main thread.
        StringRequest sr = new StringRequest(Request.Method.POST, "https://surveys.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new parseSurveys().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The callback can arrive after the fragment is detached, so the activity is used
                // only while attached; on failure the rows already stored are still shown through
                // loadSurveys.
                if (MapSurveysFragment.this.isAdded() && getActivity() != null) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet) + "", Toast.LENGTH_SHORT).show();
                    loadSurveys();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meetmap_get_surveys");
                // The event id and token are read from PreferencesNorralix when Volley builds the
                // request body.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    private boolean parseJSONgetSurveys(String response) throws JSONException {

        JSONObject reader = new JSONObject(response);
        // The reads of error, error_name and total throw JSONException when a key is missing,
        // which parseSurveys catches and treats as failure.
        int error = reader.getInt("error");
        reader.getString("error_name");
        int total = reader.getInt("total");
        if (error == 0) {
            ArrayList<Survey> surveys = new ArrayList<>();
            JSONArray jArray = reader.getJSONArray("results");
            // Iterates as many entries as the server's total reports; a results array shorter than
            // total makes getJSONObject throw before the database is touched.
            for (int i = 0; i < total; i++) {
                Survey survey = new Survey();
                JSONObject jObject = jArray.getJSONObject(i);
                int _id = jObject.getInt("id");
                String _name = jObject.getString("name");
                String _desc = jObject.getString("description");
                String _uri = jObject.getString("uri");
                survey.setId(_id);
                survey.setName(_name);
                survey.setDesc(_desc);
                survey.setUri(_uri);
                surveys.add(survey);
            }
            // All entries are parsed before the delete, so a malformed entry leaves the stored
            // surveys as they were; on success the table is replaced as a whole, for example 3
            // stored rows and a response with total 2 leave exactly 2 rows.
            surveysDAOImplem.delete(eventDatabase);
            for (Survey survey : surveys)
                surveysDAOImplem.insert(survey, eventDatabase);
        }
        // A nonzero error code skips parsing and storage and returns false, so the database keeps
        // its old contents.
        return error == 0;
    }

    private class parseSurveys extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Returns "ok" only when the server reported error 0; a server error or a JSON
                // failure yields null.
                if (parseJSONgetSurveys(params[0])) {
                    return "ok";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The list is reloaded whatever the outcome, but the flag is set only on success, so a
            // failed first fetch is tried again the next time the view is created.
            if (MapSurveysFragment.this.isAdded() && getActivity() != null) {
                loadSurveys();
                if (result != null) {
                    PreferencesApp.setSurveysOpen(getActivity(), true);
                }
            }
        }
    }

    private class parseLoadSurveys extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (MapSurveysFragment.this.isAdded() && getActivity() != null) {
                // Refills the shared list from the database, then shows the empty page when no
                // surveys are stored before notifying the adapter.
                surveyArrayList.clear();
                surveyArrayList.addAll(surveysDAOImplem.select(eventDatabase));
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                if (surveyArrayList.size() == 0) {
                    emptyPage.setVisibility(View.VISIBLE);
                } else {
                    emptyPage.setVisibility(View.GONE);
                }
                surveysAdapter.notifyDataSetChanged();
            }
        }
    }
}
