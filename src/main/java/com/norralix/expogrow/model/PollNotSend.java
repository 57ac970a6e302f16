/*
 * Pairs a poll id, an answer and a send value as three ints, with column constants for its table.
 * toString prints all three, for example PollNotSend{poll=3, answer=1, send=0}.
 */
package com.norralix.expogrow.model;

public class PollNotSend {

    public static final String TABLE_NAME = "pollNotSend";

    public static final String COLUMN_POLL = "poll";
    public static final String COLUMN_ANSWER = "answer";
    public static final String COLUMN_SEND = "send";

    /**
     * These explicit zeros match the int defaults, so a new instance reads 0 for all three values.
     */
    private int poll = 0;
    private int answer = 0;
    private int send = 0;

    public int getPoll() {
        return poll;
    }

    public void setPoll(int poll) {
        this.poll = poll;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
    }

    @Override
    public String toString() {
        return "PollNotSend{" +
                "poll=" + poll +
                ", answer=" + answer +
                ", send=" + send +
                '}';
    }
}
