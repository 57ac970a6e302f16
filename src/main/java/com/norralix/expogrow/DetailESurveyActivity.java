/*
 * Shows one survey from the "esurvey" extra; a closed survey shows only a closed notice, otherwise
 * its questions are fetched and built as views at run time. Each question becomes a label plus an
 * answer view, either an EditText or a RadioGroup whose button ids are option ids. questionIds and
 * answerViews are filled together, so index i pairs a question id with its answer view.
 * sendESurvey reads them back into a JSON array and sendAnswers posts it; the activity finishes
 * only when the server accepts the answers.
 */
package com.norralix.expogrow;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.model.ESurvey;
import com.norralix.expogrow.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailESurveyActivity extends AppCompatActivity {

    private ESurvey eSurvey;
    private LinearLayout questionsLayout;
    private Button button;
    private SpinKitView spinKitView;
    private ArrayList<Integer> questionIds = new ArrayList<>();
    private ArrayList<View> answerViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_esurvey);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        eSurvey = (ESurvey) getIntent().getSerializableExtra("esurvey");
        setTitle(eSurvey.getName());

        questionsLayout = findViewById(R.id.esurvey_questions);
        button = findViewById(R.id.esurvey_send);
        spinKitView = findViewById(R.id.spin_kit_esurvey);
        ((TextView) findViewById(R.id.esurvey_desc)).setText(eSurvey.getDesc());

        // When closed is 1 no questions are requested, so no answer views exist to send.
        if (eSurvey.getClosed() == 1) {
            findViewById(R.id.esurvey_closed).setVisibility(View.VISIBLE);
        } else {
            spinKitView.setVisibility(View.VISIBLE);
            getQuestions();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity and still falls through to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests this survey's questions; the spinner is hidden on any reply, and a reply that fails
     * to parse is reported like a network failure.
     */
    private void getQuestions() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        spinKitView.setVisibility(View.GONE);
                        try {
                            parseJSONgetQuestions(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        spinKitView.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "survey_get_questions");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("survey", String.valueOf(eSurvey.getId()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    // type 0 = texto libre (EditText), 1 = una opción (RadioGroup, id de cada RadioButton = id de la opción)
    private void parseJSONgetQuestions(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // error, error_name and total are read before error is checked, so a reply missing any of
        // them throws JSONException, which getQuestions reports as no internet.
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if (error == 0) {
            JSONArray results = jsonObject.getJSONArray("results");
            // The loop runs total times, so total must not exceed results.length(), because
            // getJSONObject throws for an index past the end.
            for (int i = 0; i < total; i++) {
                JSONObject result = results.getJSONObject(i);
                TextView question = new TextView(this);
                question.setText(result.getString("question"));
                // 32 px of top padding separates each question from the previous answer.
                question.setPadding(0, 32, 0, 0);
                questionsLayout.addView(question);

                View answer;
                // Any type other than 1 falls back to a free-text field.
                if (result.getInt("type") == 1) {
                    RadioGroup radioGroup = new RadioGroup(this);
                    JSONArray options = result.getJSONArray("options");
                    for (int j = 0; j < options.length(); j++) {
                        RadioButton radioButton = new RadioButton(this);
                        // The option id becomes the view id, so the checked id read in sendESurvey
                        // is the option id itself.
                        radioButton.setId(options.getJSONObject(j).getInt("id"));
                        radioButton.setText(options.getJSONObject(j).getString("value"));
                        radioGroup.addView(radioButton);
                    }
                    answer = radioGroup;
                } else {
                    answer = new EditText(this);
                }
                questionsLayout.addView(answer);
                // Added after the view is placed, so both lists grow in step.
                questionIds.add(result.getInt("id"));
                answerViews.add(answer);
            }
            // The send button appears only after all questions are built.
            button.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds [{"question": id, "value": text}, ...] in question order; e.g. option 14 checked on
     * question 3 gives {"question":3,"value":"14"}. Every answer is required: the first empty one,
     * with no button checked or only spaces typed, shows a toast and stops before anything is
     * sent.
     */
    public void sendESurvey(View view) {
        JSONArray answers = new JSONArray();
        try {
            for (int i = 0; i < answerViews.size(); i++) {
                View answerView = answerViews.get(i);
                String value;
                if (answerView instanceof RadioGroup) {
                    int checked = ((RadioGroup) answerView).getCheckedRadioButtonId();
                    // -1 means no button in the group is checked.
                    value = checked == -1 ? "" : String.valueOf(checked);
                } else {
                    value = ((EditText) answerView).getText().toString().trim();
                }
                if (value.equals("")) {
                    Toast.makeText(this, getResources().getString(R.string.required_fields), Toast.LENGTH_SHORT).show();
                    return;
                }
                answers.put(new JSONObject().put("question", questionIds.get(i)).put("value", value));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Hiding the button prevents a second submit while the request runs.
        button.setVisibility(View.GONE);
        spinKitView.setVisibility(View.VISIBLE);
        sendAnswers(answers.toString());
    }

    /**
     * Posts the whole answer array as one form field; on a network failure or an unparseable reply
     * the button comes back so the user can retry.
     */
    private void sendAnswers(final String answers) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONsendAnswers(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            button.setVisibility(View.VISIBLE);
                            spinKitView.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        button.setVisibility(View.VISIBLE);
                        spinKitView.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "survey_answer");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("survey", String.valueOf(eSurvey.getId()));
                params.put("answers", answers);
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONsendAnswers(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        // Success confirms and closes; a server error keeps the typed answers and restores the
        // button.
        if (error == 0) {
            Toast.makeText(this, getResources().getString(R.string.esurvey_sent), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
            button.setVisibility(View.VISIBLE);
            spinKitView.setVisibility(View.GONE);
        }
    }
}
