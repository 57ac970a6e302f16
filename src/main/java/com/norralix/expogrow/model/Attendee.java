/*
 * Holds one attendee's profile for an event as a serializable bean of int flags and text fields,
 * most of which default to the empty string. Two fields hold encoded data that methods decode on
 * demand. `subroles` is a bracketed list of integers turned into a list by `getSubrolesArray`.
 * `fields` is a JSON array of `Join` entries parsed with the shared Gson instance.
 * `getDynamicField` and `getMain` match each parsed entry against the event-wide `Join`
 * definitions from `DynamicFieldsSingleton` to find which definition it belongs to. Equality is by
 * `id` alone, and the static constants give the SQL table and column names.
 */
package com.norralix.expogrow.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norralix.expogrow.DynamicJoin.Join;
import com.norralix.expogrow.DynamicJoin.JoinOption;
import com.norralix.expogrow.singleton.DynamicFieldsSingleton;
import com.norralix.expogrow.singleton.GsonSingleton;

import java.io.Serializable;
import java.util.ArrayList;

public class Attendee implements Serializable {
    /**
     * These three are stored under the `noRead`, `score` and `orderTime` columns declared at the
     * end of the class, so the `order` field does not share its column's name.
     */
    private int noRead;
    private int score;
    private int order;

    public int getIsOrganizer() { return isOrganizer; }

    public void setIsOrganizer(int isOrganizer) { this.isOrganizer = isOrganizer; }

    public int getSponsor_category() { return sponsor_category; }

    public void setSponsor_category(int sponsor_category) { this.sponsor_category = sponsor_category; }

    public void setLastname(String lastname) { this.lastname = lastname; }

    public int getNoRead() {
        return noRead;
    }

    public void setNoRead(int noRead) {
        this.noRead = noRead;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * The `deactivated` flag is an int like the other flags, and `note` has no initializer, so it
     * stays null until set.
     */
    private int deactivated;
    private String note;

    public int getDeactivated() {
        return deactivated;
    }

    public void setDeactivated(int deactivated) {
        this.deactivated = deactivated;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Declared after its accessors near the top; its getter keeps the "Is" prefix, unlike the
     * `getVip`/`getSponsor` style used for the other flags.
     */
    private int isOrganizer;

    private int sponsor_category;


    private int id;
    private int event;
    private int role;
    /**
     * The empty-string defaults mean a freshly built attendee's text getters return "" rather than
     * null until a setter stores null; `qr_public` has no default and starts null.
     */
    private String img = "";
    private String name = "";
    private String lastname = "";
    private String company = "";
    private String position = "";
    private String contactmail = "";
    private String country = "";
    private String city = "";
    private String province = "";
    private String web = "";
    private String description = "";
    private String linkedin = "";
    private String twitter = "";
    private String facebook = "";
    private String instagram = "";
    private String youtube = "";
    private String soundCloud = "";
    private String behance = "";
    /**
     * The flags are plain ints; the setters store any value unchecked, and the getters return it
     * unchanged.
     */
    private int isVip;
    private int isSponsor;
    private int perms_leads;
    private int isExhibitor;
    private int isSpeaker;
    private int isFavorite;
    /**
     * `fields` holds JSON text of an array of `Join` entries, and `subroles` holds a bracketed
     * comma-separated integer list; both are decoded only when their parsing methods are called.
     */
    private String fields = "";
    private String qr_public;
    private String subroles = "";

    public void setSoundCloud(String soundCloud) {
        this.soundCloud = soundCloud;
    }


    public int getId() {
        return id;
    }

    public int getEvent() {
        return event;
    }

    public int getRole() {
        return role;
    }

    public int getVip() {
        return isVip;
    }

    public int getSponsor() {
        return isSponsor;
    }

    public int getSpeaker() {
        return isSpeaker;
    }

    public int getExhibitor() {
        return isExhibitor;
    }

    public int getFavorite() {
        return isFavorite;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setBehance(String behance) {
        this.behance = behance;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public void setContactmail(String contactmail) {
        this.contactmail = contactmail;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public void setVip(int vip) {
        isVip = vip;
    }

    public void setSponsor(int sponsor) {
        isSponsor = sponsor;
    }

    public void setSpeaker(int speaker) {
        isSpeaker = speaker;
    }

    public void setExhibitor(int exhibitor) {
        isExhibitor = exhibitor;
    }

    public void setFavorite(int favorite) {
        isFavorite = favorite;
    }

    public int getPerms_leads() {
        return perms_leads;
    }

    public void setPerms_leads(int perms_leads) {
        this.perms_leads = perms_leads;
    }

    public String getQr_public() {
        return qr_public;
    }

    public void setQr_public(String qr_public) {
        this.qr_public = qr_public;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public String getSubroles() {
        return subroles;
    }

    public void setSubroles(String subroles) {
        this.subroles = subroles;
    }

    /**
     * Strips every bracket, then splits on commas and parses each piece. For example, "[3,7]"
     * becomes "3,7", then ["3","7"], then [3, 7]. Both "" and "[]" yield [""], whose empty piece
     * is skipped, giving an empty list. A space after a comma, as in "[3, 7]", reaches
     * `Integer.parseInt` as " 7" and throws `NumberFormatException`, because `trim` only touches
     * the outer ends. A null `subroles` throws `NullPointerException`.
     */
    public ArrayList<Integer> getSubrolesArray() {
        ArrayList<Integer> array = new ArrayList<>();
        String onlyContent = getSubroles().replace("[", "").replace("]", "").trim();
        String[] split = onlyContent.split(",");
        for (String s : split) {
            if (!s.equals("")) {
                array.add(Integer.parseInt(s));
            }
        }
        return array;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getLastName() {
        return lastname;
    }

    public String getCompany() {
        return company;
    }

    public String getPosition() {
        return position;
    }

    public String getContactmail() {
        return contactmail;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getWeb() {
        return web;
    }

    public String getDescription() {
        return description;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getYoutube() {
        return youtube;
    }

    public String getSoundCloud() {
        return soundCloud;
    }

    public String getBehance() {
        return behance;
    }

    /**
     * Parses `fields` anew on every call, so callers get a fresh list each time. Gson returns null
     * for the empty default string, which the two lookup methods below check for. Malformed JSON
     * makes Gson throw instead.
     */
    public ArrayList<Join> getJoinArrayList() {
        Gson gson = GsonSingleton.getInstance();
        ArrayList<Join> dynamicFields =  gson.fromJson(getFields(), new TypeToken<ArrayList<Join>>(){}.getType());
        return dynamicFields;
    }

    /**
     * Attendee entries carry the values, while the event-wide definitions carry the `ref`. Each
     * attendee entry is located among the definitions through `contains`/`indexOf`, which rely on
     * `Join.equals`. The value of the first entry whose definition's `ref` equals the requested
     * one is returned. The method returns "" when there are no fields or no match.
     */
    public String getDynamicField(String ref, Context context) {

        ArrayList<Join> generalDynamicFields =  DynamicFieldsSingleton.getInstance(context);

        // This null check parses the JSON once, and the loop below parses it a second time.
        if (getJoinArrayList() == null) {
            return "";
        }

        for (Join attendeesJoin : getJoinArrayList()) {
            if (generalDynamicFields.contains(attendeesJoin)) {
                Join join = generalDynamicFields.get(generalDynamicFields.indexOf(attendeesJoin));
                if (join.getRef().equals(ref)) {
                    return attendeesJoin.getValue();
                }
            }
        }

        return "";
    }

    /**
     * Returns the display value of the first attendee entry whose definition has `is_main` equal
     * to 1. For definition type 2, the attendee's value is compared against each option id as
     * text, and the matching option's label is returned. For example, value "5" with options 4 and
     * 5 yields option 5's value. If no option matches, the loop moves on to later entries rather
     * than returning. Other types return the raw value, and "" is returned when nothing qualifies.
     */
    public String getMain(Context context) {

        ArrayList<Join> generalDynamicFields =  DynamicFieldsSingleton.getInstance(context);

        if (getJoinArrayList() == null) {
            return "";
        }

        for (Join attendeesJoin : getJoinArrayList()) {
            if (generalDynamicFields.contains(attendeesJoin)) {
                Join dynamicField = generalDynamicFields.get(generalDynamicFields.indexOf(attendeesJoin));
                if (dynamicField.getIs_main() == 1) {
                    if (dynamicField.getType() == 2) {
                        for (JoinOption joinOption : dynamicField.getJoinOptions()) {
                            if (String.valueOf(joinOption.getId()).equals(attendeesJoin.getValue())) {
                                return joinOption.getValue();
                            }
                        }
                    } else {
                        return attendeesJoin.getValue();
                    }
                }
            }
        }

        return "";
    }


    /**
     * Two attendees count as equal whenever their `id` matches, whatever their other fields hold.
     * `ArrayList.contains`, `indexOf` and `remove` on attendee lists therefore find entries by
     * `id`.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof Attendee)) {
            return false;
        }

        if (id == ((Attendee) obj).id) {
            return true;
        }

        return false;
    }

    /**
     * These are plain table-name strings; the column constants below are not tied to either table
     * anywhere in this class.
     */
    public static final String TABLE_NAME = "Attendee";
    public static final String TABLE_NAME_MESSAGES = "Attendee_messages";

    // attributes

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_EVENT = "event";

    public static final String COLUMN_ROLE = "role";
    public static final String COLUMN_IS_VIP = "is_vip";
    public static final String COLUMN_IS_SPONSOR = "is_sponsor";
    public static final String COLUMN_IS_ORGANIZER = "is_organizer";
    public static final String COLUMN_IS_PERMS_LEADS = "perms_leads";
    public static final String COLUMN_IS_SPEAKER = "is_speaker";
    public static final String COLUMN_IS_EXHIBITOR = "is_exhibitor";
    public static final String COLUMN_IS_FAVORITE = "is_favorite";
    public static final String COLUMN_DYNAMIC_FIELDS = "dynamic_fields";
    public static final String COLUMN_QR_PUBLIC = "qr_public";

    /**
     * Most column names mirror the field names, but there are exceptions. `order` is stored as
     * `orderTime`, `lastname` under `COLUMN_APELLIDO`, `fields` as `dynamic_fields`, and the `is*`
     * flags as snake_case names.
     */
    public static final String COLUMN_NO_READ = "noRead";
    public static final String COLUMN_SCORE = "score";
    public static final String COLUMN_ORDER = "orderTime";
    public static final String COLUMN_IMG = "img";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_APELLIDO = "lastname";
    public static final String COLUMN_COMPANY = "company";
    public static final String COLUMN_POSITION = "position";
    public static final String COLUMN_CONTACTMAIL = "contactmail";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_WEB = "web";
    public static final String COLUMN_LINKEDIN = "linkedin";
    public static final String COLUMN_TWITTER = "twitter";
    public static final String COLUMN_FACEBOOK = "facebook";
    public static final String COLUMN_INSTAGRAM = "instagram";
    public static final String COLUMN_YOUTUBE = "youtube";
    public static final String COLUMN_SOUNDCLOUD = "soundcloud";
    public static final String COLUMN_BEHANCE = "behance";
    public static final String COLUMN_DEACTIVATED = "deactivated";
    public static final String COLUMN_NOTE = "note";
    public static final String COLUMN_SPONSOR_CATEGORY = "sponsor_category";
    /**
     * This column holds the raw subroles text that `getSubrolesArray` later parses, so the stored
     * form must keep the comma-separated layout that method expects.
     */
    public static final String COLUMN_SUBROLES = "subroles";

}
