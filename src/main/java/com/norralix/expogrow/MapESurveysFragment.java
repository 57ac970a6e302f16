/*
 * Shows the list of e-surveys for the current event from a local database, which a POST to the
 * backend refreshes. When the view is created, a stored preference picks the path: if surveys were
 * fetched before, the list is read straight from the database; otherwise a spinner shows and the
 * network request runs. A successful response is parsed off the main thread, replaces the stored
 * surveys and sets that preference. Both success and failure then call loadSurveys if the fragment
 * is still attached, which refills the shared list from the database and redraws it.
 * Pull-to-refresh goes through the network path.
 */
package com.norralix.expogrow;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.norralix.expogrow.adapter.ESurveysAdapter;
import com.norralix.expogrow.api.PreferencesApp;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.ESurveysDAOImplem;
import com.norralix.expogrow.model.ESurvey;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class MapESurveysFragment extends Fragment{

    private RecyclerView.LayoutManager lManager;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    /**
     * The adapter is built on this same list instance, so later updates change it in place with
     * clear and addAll and then notify the adapter. It is public and static, and each onCreateView
     * replaces it with a new empty list.
     */
    public static ArrayList<ESurvey> surveyArrayList;

    private RecyclerView recyclerView;

    private EmptyPage emptyPage;

    private ESurveysAdapter eSurveysAdapter;

    private SpinKitView spinKitView;

    private ESurveysDAOImplem eSurveysDAOImplem;

    private SwipeRefreshLayout refreshLayout;

    public MapESurveysFragment(){}

    @Override
    public void onPause() {
        super.onPause();
        // Null before onCreateView has run. Turning refreshing off stops the pull-to-refresh
        // indicator from showing while the fragment is paused.
        if (refreshLayout!=null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item already in the menu, so this screen shows an empty options menu.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_map_esurveys, container, false);

        // The database and DAO must be set before the calls at the end of this method, because
        // both loading paths use them.
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        eSurveysDAOImplem = daoFactory.createESurveysDAOImplem();
        surveyArrayList = new ArrayList<ESurvey>();

        emptyPage = (EmptyPage) rootView.findViewById(R.id.no_esurveys);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_esurveys);
        spinKitView = (SpinKitView) rootView.findViewById(R.id.spin_kit_esurveys);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshESurveys);

        lManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(lManager);

        // A tapped survey is passed in the Intent as the "esurvey" extra to the detail screen.
        eSurveysAdapter = new ESurveysAdapter(getActivity(), surveyArrayList, new ESurveysAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ESurvey eSurvey) {
                Intent i = new Intent(getActivity(), DetailESurveyActivity.class);
                i.putExtra("esurvey", eSurvey);
                startActivity(i);
            }
        });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(eSurveysAdapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSurveys();
            }
        });

        // The flag is set only after a successful parse, so the network path runs until one fetch
        // has succeeded.
        if (PreferencesApp.getESurveysOpen(getActivity())) {
            loadSurveys();
        } else {
            spinKitView.setVisibility(View.VISIBLE);
            getSurveys();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Hides the spinner on every path, since every path ends here.
     */
    public void loadSurveys() {
        spinKitView.setVisibility(View.GONE);
        // The task's background step does nothing, so the database read happens in onPostExecute
        // on the main thread.
        parseLoadSurveys parseLoadSurveys = new parseLoadSurveys();
        parseLoadSurveys.execute();
    }

    private void getSurveys() {
        // Sends the form fields from getParams. The response is delivered on the main thread, so
        // parsing is handed to a background task.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/api/index.php",
            new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    Log.d("uuuuuuuuuuuuuu", "" + response);
                    parseSurveys parseSurveys = new MapESurveysFragment.parseSurveys();
                    parseSurveys.execute(response);
                }
            },
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // The callback can arrive after the fragment has been detached, so it checks
                    // first. When it is attached, it shows the error text and falls back to the
                    // stored surveys.
                    if(isAdded() && getActivity() != null) {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        loadSurveys();
                    }
                }
            }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "survey_get_event");
                // The numeric event id is sent as its decimal string.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }

        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }


    /**
     * Returns true only when the "error" field is 0. If any of the read keys is missing or of the
     * wrong type, it throws JSONException, which the caller catches.
     */
    private boolean parseJSONgetSurveys(String response) throws JSONException {
        JSONObject jresponse = new JSONObject(response);
        int error = jresponse.getInt("error");
        String error_name = jresponse.getString("error_name");
        int total = jresponse.getInt("total");


        if(error == 0) {

            // Every result is parsed before the database is touched. For example, with three
            // results where the second has no "closed" key, the throw at i = 1 happens before
            // delete, so the old rows stay.
            ArrayList<ESurvey> eSurveys = new ArrayList<>();
            JSONArray array =  jresponse.getJSONArray("results");

            for (int i = 0; i < array.length(); i++) {

                ESurvey eSurvey = new ESurvey();

                JSONObject e = array.getJSONObject(i);

                int id = e.getInt("id");
                String name = e.getString("name");
                String desc = e.getString("description");
                int closed = e.getInt("closed");

                eSurvey.setId(id);
                eSurvey.setName(name);
                eSurvey.setDesc(desc);
                eSurvey.setClosed(closed);

                eSurveys.add(eSurvey);

            }
            // The stored set is replaced in full: all rows are deleted, then each parsed survey is
            // inserted. An empty results array leaves the table empty.
            eSurveysDAOImplem.delete(eventDatabase);
            for (ESurvey eSurvey : eSurveys)
                eSurveysDAOImplem.insert(eSurvey, eventDatabase);

        }

        // When error is nonzero, the database is left unchanged.
        return error == 0;
    }


    /**
     * Runs the parsing and database writes off the main thread. It returns "ok" on success and
     * null on a JSON failure or a nonzero error code.
     */
    private class parseSurveys extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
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
            if(isAdded() && getActivity() != null) {
                // Reloads even when parsing failed, so the list still shows whatever the database
                // holds.
                loadSurveys();
                if (result != null) {
                    // Only a successful fetch marks the surveys as fetched, so later view
                    // creations skip the network.
                    PreferencesApp.setESurveysOpen(getActivity(), true);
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
            if(isAdded() && getActivity() != null) {
                // Clears and refills instead of assigning, so the adapter keeps seeing the same
                // list object.
                surveyArrayList.clear();
                surveyArrayList.addAll(eSurveysDAOImplem.select(eventDatabase));
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }

                // Shows the empty-page view when the database has no surveys for display.
                if (surveyArrayList.size() == 0) {
                    emptyPage.setVisibility(View.VISIBLE);
                } else {
                    emptyPage.setVisibility(View.GONE);
                }

                eSurveysAdapter.notifyDataSetChanged();
            }

        }
    }

}
