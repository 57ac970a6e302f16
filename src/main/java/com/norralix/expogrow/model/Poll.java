/*
 * Holds one poll row, with column constants and accessors. The answers are stored as a JSON string
 * and decoded into PollAnswer objects only when getAnswersArrayList is called, through the
 * instance GsonSingleton returns. Other poll values such as state, closed, results and vote counts
 * are plain ints, and nothing here checks or links them, so counts and the caller's vote are set
 * by outside code.
 */
package com.norralix.expogrow.model;

import com.google.gson.reflect.TypeToken;
import com.norralix.expogrow.singleton.GsonSingleton;

import java.io.Serializable;
import java.util.ArrayList;

public class Poll implements Serializable {

    public static final String TABLE_NAME = "poll";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_PLAY = "play";
    public static final String COLUMN_QUESTION = "question";
    public static final String COLUMN_SCREEN = "screen";
    public static final String COLUMN_RESULTS = "results";
    public static final String COLUMN_CLOSED = "closed";
    /**
     * The constant names total votes but maps to the column "votes", while the field is
     * total_votes.
     */
    public static final String COLUMN_TOTAL_VOTES = "votes";
    public static final String COLUMN_MY_VOTE = "my_vote";
    public static final String COLUMN_ANSWERS = "answers";

    private int id;
    private int state;
    private int play;
    private String question;
    private int screen;
    private int results;
    private int closed;
    private int total_votes;
    private int my_vote;
    /**
     * This holds JSON text for a list of PollAnswer. setAnswers stores it without parsing, so bad
     * JSON shows up only when getAnswersArrayList is called.
     */
    private String answers;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getScreen() {
        return screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public int getResults() {
        return results;
    }

    public void setResults(int results) {
        this.results = results;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPlay() {
        return play;
    }

    public void setPlay(int play) {
        this.play = play;
    }

    public int getTotal_votes() {
        return total_votes;
    }

    public void setTotal_votes(int total_votes) {
        this.total_votes = total_votes;
    }

    public int getMy_vote() {return my_vote; }

    public void setMy_vote(int my_vote) { this.my_vote = my_vote; }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    /**
     * Each call parses answers again and returns a new list, so edits to that list never reach the
     * answers string.
     */
    public ArrayList<PollAnswer> getAnswersArrayList() {

        // The anonymous TypeToken subclass keeps the generic type ArrayList<PollAnswer>, so Gson
        // builds PollAnswer elements instead of generic maps. Malformed text makes Gson throw its
        // JsonSyntaxException.
        return GsonSingleton.getInstance().fromJson(getAnswers(),
                new TypeToken<ArrayList<PollAnswer>>(){}.getType());
    }
}
