/*
 * Holds one agenda entry as a mutable Serializable record of plain fields with getters and
 * setters, so an instance can be passed whole where Java serialization is used. Speakers are kept
 * in two forms: speakers as free text, and list_speakers as comma-separated attendee ids.
 * getArrayListSpeakers resolves those ids one by one through the DAO and database the caller
 * passes in.
 */
package com.norralix.expogrow.model;

import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.io.Serializable;
import java.util.ArrayList;

public class Agenda implements Serializable {

    private int id;
    private String name;
    private String desc;
    private String location;
    private String speakers;
    /**
     * date and time_start are plain text that SortAgenda compares with String.compareTo, character
     * by character. They therefore sort in time order only when written in a fixed-width form,
     * where "09:30" sorts before "10:00" but "9:30" would sort after it.
     */
    private String date;
    private String time_start;
    private String time_end;
    private int my;
    private String categories;
    private String url;
    private double rated;
    private int times_rated;
    private int my_rate;
    private int limited;
    private int capacity;
    private int assistants;
    /**
     * Comma-separated attendee ids read by getArrayListSpeakers; it must not be null when that
     * method is called.
     */
    private String list_speakers;
    private int position;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSpeakers() {
        return speakers;
    }

    public void setSpeakers(String speakers) {
        this.speakers = speakers;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public int getMy() {
        return my;
    }

    public void setMy(int my) {
        this.my = my;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public double getRated() {
        return rated;
    }

    public void setRated(double rated) {
        this.rated = rated;
    }

    public int getTimes_rated() {
        return times_rated;
    }

    public void setTimes_rated(int times_rated) {
        this.times_rated = times_rated;
    }

    public int getMy_rate() {
        return my_rate;
    }

    public void setMy_rate(int my_rate) {
        this.my_rate = my_rate;
    }

    public int getLimited() {
        return limited;
    }

    public void setLimited(int limited) {
        this.limited = limited;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getAssistants() {
        return assistants;
    }

    public void setAssistants(int assistants) {
        this.assistants = assistants;
    }

    public String getList_speakers() {
        return list_speakers;
    }

    public void setList_speakers(String list_speakers) {
        this.list_speakers = list_speakers;
    }

    /**
     * position has no setter in this class, so a newly constructed Agenda reports 0.
     */
    public int getPosition() {
        return position;
    }

    /**
     * Splits list_speakers on commas, skips empty pieces and looks up each remaining id in list
     * order. For example "3,,7" splits to "3", "" and "7", giving two lookups. An empty string
     * splits to one empty piece and returns an empty list. A piece such as " 3" makes parseInt
     * throw NumberFormatException.
     */
    public ArrayList<Attendee> getArrayListSpeakers(EventDatabase eventDatabase, AttendeeDAOImplem attendeeDAOImplem) {
        ArrayList<Attendee> speakersList = new ArrayList<>();
        for (String idSpeaker : list_speakers.split(",")) {
            if (!idSpeaker.equals("")) {
                speakersList.add(attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(idSpeaker)));
            }
        }
        return speakersList;
    }
}
