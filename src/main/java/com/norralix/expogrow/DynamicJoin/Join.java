/*
 * Holds one field of a dynamic form: its id, title, numeric type, ref, placeholder, the int fields
 * required, is_filter, is_main, at_join and at_edit_profile, a current value, a list of options
 * and an optional bitmap. Equality and the hash code use only the id, so two Join objects with the
 * same id count as the same in sets, map keys and list lookups, whatever their other values. The
 * strings start empty, while joinOptions and bitmap start null.
 */
package com.norralix.expogrow.DynamicJoin;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Join {

    private int id;
    /**
     * String fields start empty, so callers can compare or display them without null checks unless
     * a setter stores null.
     */
    private String title = "";
    private int type;
    private String ref = "";
    private String placeholder = "";
    private int required;
    private int is_filter;
    private int is_main;
    private String value = "";
    private int at_join;
    private int at_edit_profile;
    /**
     * Null until setJoinOptions is called, so callers must check it before iterating.
     */
    private ArrayList<JoinOption> joinOptions;
    /**
     * transient marks the bitmap as outside the serialized form, for serializers that honor the
     * modifier.
     */
    private transient Bitmap bitmap;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public int getIs_filter() {
        return is_filter;
    }

    public void setIs_filter(int is_filter) {
        this.is_filter = is_filter;
    }

    public int getIs_main() {
        return is_main;
    }

    public void setIs_main(int is_main) {
        this.is_main = is_main;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getAt_join() {
        return at_join;
    }

    public void setAt_join(int at_join) {
        this.at_join = at_join;
    }

    public int getAt_edit_profile() {
        return at_edit_profile;
    }

    public void setAt_edit_profile(int at_edit_profile) {
        this.at_edit_profile = at_edit_profile;
    }

    public ArrayList<JoinOption> getJoinOptions() {
        return joinOptions;
    }

    public void setJoinOptions(ArrayList<JoinOption> joinOptions) {
        this.joinOptions = joinOptions;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null. A Join with id 5 and title "A" equals one with id 5 and
        // title "B".
        return obj instanceof Join && id == ((Join) obj).id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps the hash consistent with equals.
        return id;
    }
}
