/*
 * Mutable record of a document: name, desc, file and format as text, plus int session, folder and
 * my. Unlike Agenda it is not Serializable, so it cannot be stored whole where Java serialization
 * is required. Every field starts at null or 0 and is taken as given by its setter.
 */
package com.norralix.expogrow.model;

public class Document {

    private int id;
    private String name;
    private String desc;
    private String file;
    private String format;
    private int session;
    private int folder;
    private int my;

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

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public int getFolder() {
        return folder;
    }

    public void setFolder(int folder) {
        this.folder = folder;
    }

    public int getMy() {
        return my;
    }

    public void setMy(int my) {
        this.my = my;
    }
}
