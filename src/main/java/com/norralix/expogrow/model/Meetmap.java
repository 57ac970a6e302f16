/*
 * Holds one event's record as plain values. Public string constants give the table name and its
 * column names. Private fields store the values, each with a getter and setter that copy the value
 * in or out without checks. Most flags are ints, not booleans. mapPointArrayList is the only
 * method with logic: it parses the packed map_points text into MapPoint objects, building a new
 * list on every call.
 */
package com.norralix.expogrow.model;

import java.util.ArrayList;

public class Meetmap {

    /**
     * The constant names and their strings do not always read alike (COLUMN_DESC holds
     * "description", for example), so code elsewhere should refer to the constant rather than
     * retype the string.
     */
    public static final String TABLE_NAME = "Meetmap";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_JOIN_MODE = "join_mode";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_SUBTITLE = "subtitle";
    public static final String COLUMN_EVENT_CODE = "event_code";
    public static final String COLUMN_WEB = "web";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_CITY = "city";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_COLOR = "color";
    public static final String COLUMN_LOGO = "logo";
    /**
     * The start and end columns pair with the String fields dateStart and dataEnd; nothing in this
     * class parses or compares them as dates.
     */
    public static final String COLUMN_DATA_START = "data_start";
    public static final String COLUMN_DATA_END = "data_end";
    public static final String COLUMN_CLOSED = "closed";
    public static final String COLUMN_BACKGROUND = "background";
    public static final String COLUMN_PERMS_AGENDA = "perms_agenda";
    public static final String COLUMN_PERMS_BOARDS = "perms_boards";
    public static final String COLUMN_PERMS_MESSAGES = "perms_messages";
    public static final String COLUMN_PERMS_SPONSORS = "perms_sponsors";
    public static final String COLUMN_PERMS_SPEAKERS = "perms_speakers";
    public static final String COLUMN_PERMS_GALLERY = "perms_gallery";
    public static final String COLUMN_PERMS_MEETING = "perms_meeting";
    public static final String COLUMN_PERMS_MEETING_SLOTS = "perms_meeting_slots";
    public static final String COLUMN_PERMS_NETWORK = "perms_network";
    public static final String COLUMN_PERMS_CONTACT = "perms_contact";
    public static final String COLUMN_PERMS_DOCUMENTS = "perms_documents";
    public static final String COLUMN_PERMS_SCANNER = "perms_scaner";
    public static final String COLUMN_PERMS_MAP_EXHIBITOR = "perms_map_exhibitor";
    public static final String COLUMN_PERMS_LIST_EXHIBITOR = "perms_list_exhibitor";
    public static final String COLUMN_PERMS_NOTIS = "perms_notis";
    public static final String COLUMN_PERMS_COMPANIES = "perms_companies";
    public static final String COLUMN_PERMS_DELEGATES = "perms_delegates";
    /**
     * The int field dateDisabled sits beside this constant; the class gives no meaning to its
     * values.
     */
    public static final String COLUMN_DATA_DISABLE = "data_disable";
    public static final String COLUMN_JOINED = "joined";
    public static final String COLUMN_LOGO_BALL = "logo_ball";
    public static final String COLUMN_CONTACT_TEXT = "contact_text";

    /**
     * This column holds the packed text that mapPointArrayList splits into points, in the format
     * described on that method.
     */
    public static final String COLUMN_MAP_POINTS = "map_points";

    public static final String COLUMN_URL_LINKEDIN = "url_linkedin";
    public static final String COLUMN_URL_TWITTER = "url_twitter";
    public static final String COLUMN_URL_INSTAGRAM = "url_intagram";
    public static final String COLUMN_URL_FACEBOOK = "url_facebook";
    public static final String COLUMN_PERMS_TWITTER = "perms_twitter";
    public static final String COLUMN_PERMS_INSTAGRAM = "perms_instagram";

    public static final String COLUMN_URL_YOUTUBE = "url_youtube";
    public static final String COLUMN_PERMS_YOUTUBE = "perms_yotube";
    public static final String COLUMN_URL_PERISCOPE = "url_periscope";
    public static final String COLUMN_PERMS_PERISCOPE = "perms_periscope";
    public static final String COLUMN_PERMS_FACEBOOK = "perms_facebook";
    public static final String COLUMN_PERMS_SURVEYS = "perms_surveys";

    public static final String COLUMN_DESC = "description";

    /**
     * The access code flag and the access code string are separate columns; nothing here checks
     * one against the other.
     */
    public static final String COLUMN_PERMS_ACCESS_CODE = "perms_access_code";
    public static final String COLUMN_ACCESS_CODE = "access_code";

    public static final String COLUMN_PERMS_AGENDA_RATING = "perms_agenda_rating";

    public static final String COLUMN_PERMS_HOME = "perms_home";

    public static final String COLUMN_PERMS_BADGE = "perms_badge";

    public static final String COLUMN_PERMS_POLLS = "perms_polls";
    public static final String COLUMN_PERMS_QA = "perms_qa";


    /**
     * Until a setter runs, int fields read 0 and String fields read null, except map_points.
     */
    private int id;
    private int joined;
    private int join_mode;
    /**
     * admin has a getter and setter but no COLUMN constant in this class.
     */
    private int admin;
    private String title;
    private String subtitle;
    private String eventCode;
    private String web;
    private String location;
    private String city;
    private String address;
    private String color;
    private String logo;
    private String dataEnd;
    private int closed;
    private String background;
    /**
     * Every perms field is a plain int; this class attaches no meaning to 0 or other values and
     * never checks the range, so callers decide what counts as enabled.
     */
    private int permsAgenda;
    private int permsCompanies;
    private int permsBoards;
    private int permsMessages;
    private int permsSponsors;
    private int permsSpeakers;
    private int permsGallery;
    private int permsMeeting;
    private int permsContact;
    private int permsDocuments;
    private int permsMapExhibitor;
    private int permsListExhibitor;
    private int permsDelegates;
    private int dateDisabled;
    private String dateStart;
    private String logo_ball;

    private String urlTwitter;
    private String urlLinkedin;
    private String urlFacebook;
    private String urlInstagram;
    private String description;
    /**
     * The empty default means mapPointArrayList on a fresh instance gets past split and returns an
     * empty list instead of failing on a null string.
     */
    private String map_points = "";
    private int permsTwitter;
    private int permsInstagram;
    private String urlYoutube;
    private int permsYoutube;
    private String urlPeriscope;
    private int permsPeriscope;

    private int permsFacebook;
    private int permsMeetingSlots;
    private int permsSurveys;
    private int permsNetwork;

    private int permsAccessCode;
    private String accessCode;

    private int permsAgendaRating;

    private int permsHome;
    private int permsBadge;

    private String contact_text;

    private int permsNotis;

    private int permsScanner;

    private int permsPolls;
    private int permsQA;


    /**
     * The getters return the stored field directly and the setters store the argument as given, so
     * a String field can be set to null or any text.
     */
    public int getPermsMeeting() {
        return permsMeeting;
    }

    public void setPermsMeeting(int permsMeeting) {
        this.permsMeeting = permsMeeting;
    }

    public int getPermsMeetingSlots() {
        return permsMeetingSlots;
    }

    public void setPermsMeetingSlots(int permsMeetingSlots) {
        this.permsMeetingSlots = permsMeetingSlots;
    }

    public int getPermsContact() {
        return permsContact;
    }

    public void setPermsContact(int permsContact) {
        this.permsContact = permsContact;
    }

    public int getPermsDocuments() {
        return permsDocuments;
    }

    public void setPermsDocuments(int permsDocuments) {
        this.permsDocuments = permsDocuments;
    }

    public int getPermsSurveys() {
        return permsSurveys;
    }

    public void setPermsSurveys(int permsSurveys) {
        this.permsSurveys = permsSurveys;
    }

    public int getPermsTwitter() {
        return permsTwitter;
    }

    public void setPermsTwitter(int permsTwitter) {
        this.permsTwitter = permsTwitter;
    }

    public int getPermsInstagram() {
        return permsInstagram;
    }

    public void setPermsInstagram(int permsInstagram) {
        this.permsInstagram = permsInstagram;
    }

    public String getLogo_ball() {
        return logo_ball;
    }

    public void setLogo_ball(String logo_ball) {
        this.logo_ball = logo_ball;
    }

    public String getUrlLinkedin() {
        return urlLinkedin;
    }

    public void setUrlLinkedin(String urlLinkedin) {
        this.urlLinkedin = urlLinkedin;
    }

    public String getUrlTwitter() {
        return urlTwitter;
    }

    public void setUrlTwitter(String urlTwitter) {
        this.urlTwitter = urlTwitter;
    }

    public String getUrlFacebook() {
        return urlFacebook;
    }

    public void setUrlFacebook(String urlFacebook) {
        this.urlFacebook = urlFacebook;
    }

    public String getUrlInstagram() {
        return urlInstagram;
    }

    public void setUrlInstagram(String urlInstagram) {
        this.urlInstagram = urlInstagram;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public int getJoined() {
        return joined;
    }

    public void setJoined(int joined) {
        this.joined = joined;
    }

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getEventCode() {
        return eventCode;
    }
    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getWeb() {
        return web;
    }
    public void setWeb(String web) {
        this.web = web;
    }

    public String getLocation() {
        return location;
    }
    public void setLocation(String location) {
        this.location = location;
    }

    public String getCity() {
        return city;
    }
    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }

    public String getColor() {
        return color;
    }
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * dateDisabled is an int, unlike the String date fields it sits beside.
     */
    public int getDateDisabled() {
        return dateDisabled;
    }

    public void setDateDisabled(int dateDisabled) {
        this.dateDisabled = dateDisabled;
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public String getDataEnd() {
        return dataEnd;
    }
    public void setDataEnd(String dataEnd) {
        this.dataEnd = dataEnd;
    }

    public int getClosed() {
        return closed;
    }
    public void setClosed(int closed) {
        this.closed = closed;
    }

    public String getLogo() {
        return logo;
    }
    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBackground() {
        return background;
    }
    public void setBackground(String background) {
        this.background = background;
    }

    public int getPermsAgenda() {
        return permsAgenda;
    }
    public void setPermsAgenda(int permsAgenda) {
        this.permsAgenda = permsAgenda;
    }

    public int getPermsBoards() {
        return permsBoards;
    }
    public void setPermsBoards(int permsBoards) {
        this.permsBoards = permsBoards;
    }

    public int getPermsMessages() {
        return permsMessages;
    }
    public void setPermsMessages(int permsMessages) {
        this.permsMessages = permsMessages;
    }

    public int getPermsSponsors() {
        return permsSponsors;
    }
    public void setPermsSponsors(int permsSponsors) {
        this.permsSponsors = permsSponsors;
    }

    public int getPermsSpeakers() {
        return permsSpeakers;
    }
    public void setPermsSpeakers(int permsSpeakers) {
        this.permsSpeakers = permsSpeakers;
    }

    public int getPermsGallery() {
        return permsGallery;
    }
    public void setPermsGallery(int permsGallery) {
        this.permsGallery = permsGallery;
    }

    public int getPermsMapExhibitor() {
        return permsMapExhibitor;
    }

    public void setPermsMapExhibitor(int permsMapExhibitor) {
        this.permsMapExhibitor = permsMapExhibitor;
    }

    public int getPermsListExhibitor() {
        return permsListExhibitor;
    }

    public void setPermsListExhibitor(int permsListExhibitor) {
        this.permsListExhibitor = permsListExhibitor;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrlPeriscope() {
        return urlPeriscope;
    }

    public void setUrlPeriscope(String urlPeriscope) {
        this.urlPeriscope = urlPeriscope;
    }

    public int getPermsPeriscope() {
        return permsPeriscope;
    }

    public void setPermsPeriscope(int permsPeriscope) {
        this.permsPeriscope = permsPeriscope;
    }

    public int getPermsFacebook() {
        return permsFacebook;
    }

    public void setPermsFacebook(int permsFacebook) {
        this.permsFacebook = permsFacebook;
    }

    public int getPermsNetwork() {
        return permsNetwork;
    }

    public void setPermsNetwork(int permsNetwork) {
        this.permsNetwork = permsNetwork;
    }

    public String getUrlYoutube() {
        return urlYoutube;
    }

    public void setUrlYoutube(String urlYoutube) {
        this.urlYoutube = urlYoutube;
    }

    public int getPermsYoutube() {
        return permsYoutube;
    }

    public void setPermsYoutube(int permsYoutube) {
        this.permsYoutube = permsYoutube;
    }

    public int getPermsAccessCode() {
        return permsAccessCode;
    }

    public void setPermsAccessCode(int permsAccessCode) {
        this.permsAccessCode = permsAccessCode;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getContact_text() {
        return contact_text;
    }

    public void setContact_text(String contact_text) {
        this.contact_text = contact_text;
    }

    public int getPermsAgendaRating() {
        return permsAgendaRating;
    }

    public void setPermsAgendaRating(int permsAgendaRating) {
        this.permsAgendaRating = permsAgendaRating;
    }

    public int getPermsNotis() {
        return permsNotis;
    }

    public void setPermsNotis(int permsNotis) {
        this.permsNotis = permsNotis;
    }

    public int getPermsCompanies() {
        return permsCompanies;
    }

    public void setPermsCompanies(int permsCompanies) {
        this.permsCompanies = permsCompanies;
    }

    public int getPermsDelegates() {
        return permsDelegates;
    }

    public void setPermsDelegates(int permsDelegates) {
        this.permsDelegates = permsDelegates;
    }

    public int getPermsHome() {
        return permsHome;
    }

    public void setPermsHome(int permsHome) {
        this.permsHome = permsHome;
    }

    public int getPermsBadge() {
        return permsBadge;
    }

    public void setPermsBadge(int permsBadge) {
        this.permsBadge = permsBadge;
    }

    public int getPermsScanner() {
        return permsScanner;
    }

    public void setPermsScanner(int permsScanner) {
        this.permsScanner = permsScanner;
    }

    public int getJoin_mode() {
        return join_mode;
    }

    public void setJoin_mode(int join_mode) {
        this.join_mode = join_mode;
    }

    public int getPermsPolls() {
        return permsPolls;
    }

    public void setPermsPolls(int permsPolls) {
        this.permsPolls = permsPolls;
    }

    public int getPermsQA() {
        return permsQA;
    }

    public void setPermsQA(int permsQA) {
        this.permsQA = permsQA;
    }

    /**
     * Returns the raw packed text; call mapPointArrayList for the parsed points.
     */
    public String getMap_points() {
        return map_points;
    }

    /**
     * The new text affects only later calls to mapPointArrayList, which parses on each call.
     * Passing null makes a later mapPointArrayList call throw NullPointerException from split,
     * which that method does not catch.
     */
    public void setMap_points(String map_points) {
        this.map_points = map_points;
    }

    public ArrayList<MapPoint> mapPointArrayList() {
        ArrayList<MapPoint> points = new ArrayList<>();
        // toplanes holds the segments and toppoints holds the parts of the segment being read;
        // both are reassigned by the splits below.
        String[] toplanes,toppoints;

        try {
            // split takes a regular expression, but "@--@" has no special characters, so it
            // matches literally; trailing empty strings are dropped from the result.
            toplanes = map_points.split("@--@");

            // If split returns no segments (text made only of separators, for example), the loop
            // is skipped and the empty list is returned.
            if (toplanes.length>0) {
                for (String plano:toplanes) {
                    // Parts after the fourth are ignored. A segment with fewer than four parts
                    // throws ArrayIndexOutOfBoundsException at the first missing index, which ends
                    // the parse. Empty text is one such segment: "" splits to [""], so
                    // toppoints[1] throws and an empty list comes back.
                    toppoints = plano.split("l--l");

                    String name = toppoints[0];
                    String image = toppoints[1];
                    // parseDouble accepts surrounding whitespace, but a non-numeric value such as
                    // "abc" throws NumberFormatException. That is not caught here, so it leaves
                    // this method and the points parsed so far are not returned.
                    double left = Double.parseDouble(toppoints[2]);
                    double top = Double.parseDouble(toppoints[3]);

                    // The four parsed parts go to the MapPoint constructor in the order name,
                    // image, left, top.
                    MapPoint mapPoint = new MapPoint(name,image,left,top);
                    // Points are appended in the same order as their segments appear in the text.
                    points.add(mapPoint);
                }
            }
            return points;

        } catch (ArrayIndexOutOfBoundsException e){
            // The list returned here still holds every point parsed before the short segment. With
            // "Al--la.pngl--l1l--l2@--@B", point A is kept and the parse stops at segment B.
            return points;
        }
    }

}
