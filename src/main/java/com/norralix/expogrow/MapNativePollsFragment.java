/*
 * Fetches the current event's polls from the server, stores them in the local database, and draws
 * each one as a bold question followed by one button per answer. A successful fetch runs in a
 * background task that replaces the stored polls. That task's post-execute step then reloads
 * pollArrayList from the database before showPolls rebuilds the layout. If the fetch fails, the
 * user sees a toast and the stored polls are shown unchanged. Voting posts the chosen answer; on
 * success the whole list is fetched again. On a network failure the vote is queued locally, the
 * poll is marked as voted, and the layout is redrawn.
 */
package com.norralix.expogrow;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.PollsDAOImplem;
import com.norralix.expogrow.dao.PollsNotSendDAOImplem;
import com.norralix.expogrow.model.Poll;
import com.norralix.expogrow.model.PollAnswer;
import com.norralix.expogrow.model.PollNotSend;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class MapNativePollsFragment extends Fragment {

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private PollsDAOImplem pollsDAOImplem;
    private PollsNotSendDAOImplem pollsNotSendDAOImplem;
    /**
     * Holds the polls read back from the database. It is refilled only in loadPolls.onPostExecute
     * and read only by showPolls.
     */
    private ArrayList<Poll> pollArrayList;
    private LinearLayout pollsLayout;
    private EmptyPage emptyPage;
    private SpinKitView spinKitView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Asking for an options menu makes onPrepareOptionsMenu run, and that method clears the
        // menu so this screen shows no items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The field is assigned only in onCreateView, so it is still null if the view was never
        // created.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_native_polls, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        pollsDAOImplem = daoFactory.createPollsDAOImplem();
        pollsNotSendDAOImplem = daoFactory.createPollsNotSendDAOImplem();
        pollArrayList = new ArrayList<>();

        pollsLayout = rootView.findViewById(R.id.polls_layout);
        emptyPage = rootView.findViewById(R.id.empty_polls);
        spinKitView = rootView.findViewById(R.id.spin_kit_polls);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshPolls);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull starts the same request as the first load; loadPolls.onPostExecute turns
                // the refresh indicator off again.
                getPolls();
            }
        });

        getPolls();
        return rootView;
    }

    private void getPolls() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley can deliver the response after the fragment has detached, and
                        // loadPolls needs the fragment's activity and views.
                        if (getActivity() != null && isAdded()) {
                            new loadPolls().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null && isAdded()) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            // Executing with no arguments makes doInBackground skip parsing, so
                            // only the polls already stored are shown.
                            new loadPolls().execute();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "poll_get_all");
                // The event id and token are read from stored preferences when Volley builds the
                // request body, not when the request is created.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Runs on the AsyncTask background thread. A missing key or a non-numeric field throws
     * JSONException, which doInBackground catches.
     */
    private void parseJSONgetPolls(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if (error == 0) {
            // All stored polls are deleted before any insert, so polls the server no longer
            // returns disappear. If a later entry fails to parse, the table keeps only the polls
            // inserted before it.
            pollsDAOImplem.delete(eventDatabase);
            JSONArray results = jsonObject.getJSONArray("results");
            // The loop runs for the server's total count and reads entry i of results for each
            // pass.
            for (int i = 0; i < total; i++) {
                JSONObject result = results.getJSONObject(i);
                Poll poll = new Poll();
                poll.setId(result.getInt("id"));
                poll.setQuestion(result.getString("question"));
                poll.setScreen(result.getInt("screen"));
                poll.setResults(result.getInt("results"));
                poll.setClosed(result.getInt("closed"));
                poll.setState(result.getInt("state"));
                poll.setPlay(result.getInt("play"));
                poll.setTotal_votes(result.getInt("votes"));
                String my_vote = result.getString("my_vote");
                // Sin voto en el servidor: el voto en cola (pollNotSend) si lo hay, si no 0
                poll.setMy_vote(my_vote.equals("") ? pollsNotSendDAOImplem.selectPoll(eventDatabase, poll.getId()).getAnswer() : Integer.parseInt(my_vote));
                // The answers are stored as the JSON array text; the model turns them into
                // PollAnswer objects when showPolls calls getAnswersArrayList.
                poll.setAnswers(result.getJSONArray("answers").toString());
                pollsDAOImplem.insert(poll, eventDatabase);
            }
        }
    }

    /**
     * The background step only writes the server data to the database; the UI step reads it back,
     * so both the success path and the failure path end at the same screen.
     */
    private class loadPolls extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            if (params.length > 0) {
                try {
                    parseJSONgetPolls(params[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The result is unused because onPostExecute reads the database itself.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The fragment may have detached while the background step ran, and the view fields
            // would then belong to a dead view.
            if (isAdded() && getActivity() != null) {
                // The list is cleared and refilled in place, so it always matches the current
                // database contents.
                pollArrayList.clear();
                pollArrayList.addAll(pollsDAOImplem.select(eventDatabase));
                spinKitView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                showPolls();
            }
        }
    }

    private void showPolls() {
        // Old rows are removed first because this method is called again after a refresh and after
        // an offline vote.
        pollsLayout.removeAllViews();
        emptyPage.setVisibility(pollArrayList.size() == 0 ? View.VISIBLE : View.GONE);
        for (final Poll poll : pollArrayList) {
            TextView question = new TextView(getActivity());
            question.setText(poll.getQuestion());
            question.setTypeface(null, Typeface.BOLD);
            // The padding values are in pixels: 32 above each question and 8 below it.
            question.setPadding(0, 32, 0, 8);
            pollsLayout.addView(question);

            // Vote counts are shown when the poll's results flag is 1 or the user has voted. For
            // example, with results 0 and my_vote 0 the counts are hidden; with my_vote 5 they
            // appear.
            boolean showVotes = poll.getResults() == 1 || poll.getMy_vote() != 0;
            for (final PollAnswer pollAnswer : poll.getAnswersArrayList()) {
                Button answer = new Button(getActivity());
                // A check mark goes on the answer whose id equals my_vote. If my_vote is 12,
                // answer 12 with 4 votes and counts shown reads "✓ Yes (4)".
                answer.setText((pollAnswer.getId() == poll.getMy_vote() ? "✓ " : "") + pollAnswer.getAnswer()
                        + (showVotes ? " (" + pollAnswer.getVotes() + ")" : ""));
                // 0 in my_vote means no vote, so buttons work only while the poll is open and the
                // user has not voted yet.
                answer.setEnabled(poll.getClosed() == 0 && poll.getMy_vote() == 0);
                answer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        votePoll(poll, pollAnswer.getId());
                    }
                });
                pollsLayout.addView(answer);
            }
        }
    }

    private void votePoll(final Poll poll, final int answer) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null && isAdded()) {
                            try {
                                // parseJSONvotePoll either reloads everything or shows the
                                // server's error text; the local poll is not changed on this path.
                                parseJSONvotePoll(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Sin conexión: queda en pollNotSend y MapNorralixActivity lo reenvía
                        PollNotSend pollNotSend = new PollNotSend();
                        // The vote is queued with send 0; the existing comment names the activity
                        // that resends it. The queue and the local poll are written even if the
                        // fragment has detached; only the redraw is guarded.
                        pollNotSend.setPoll(poll.getId());
                        pollNotSend.setAnswer(answer);
                        pollNotSend.setSend(0);
                        pollsNotSendDAOImplem.insert(pollNotSend, eventDatabase);
                        // A nonzero my_vote makes showPolls disable this poll's buttons and mark
                        // the chosen answer, matching what a successful vote would show.
                        poll.setMy_vote(answer);
                        pollsDAOImplem.updatePoll(poll, eventDatabase);
                        if (getActivity() != null && isAdded()) {
                            showPolls();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "poll_vote");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("poll", String.valueOf(poll.getId()));
                params.put("answer", String.valueOf(answer));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONvotePoll(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            // On success the list is fetched again, so the vote and the new counts come from the
            // server.
            getPolls();
        } else {
            // A server-side error keeps the poll enabled and shows the server's error_name.
            Toast.makeText(getActivity(), error_name, Toast.LENGTH_SHORT).show();
        }
    }
}
