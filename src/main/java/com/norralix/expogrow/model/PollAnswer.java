/*
 * Serializable answer holding an id, answer text and votes. There are no setters or constructor,
 * so code can only read these fields.
 */
package com.norralix.expogrow.model;

import java.io.Serializable;

// Gson-mapped from Poll.answers
public class PollAnswer implements Serializable {

    private int id;
    private String answer;
    private int votes;

    public int getId() {
        return id;
    }

    public String getAnswer() {
        return answer;
    }

    public int getVotes() {
        return votes;
    }
}
