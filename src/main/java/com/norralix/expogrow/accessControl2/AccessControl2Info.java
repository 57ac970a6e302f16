/*
 * Plain data holder for a person's name, last name and mail.
 */
package com.norralix.expogrow.accessControl2;

public class AccessControl2Info {

    private String name;
    /**
     * There is no setter, so within this class it stays "", never null.
     */
    private String last_name = "";
    private String mail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }
}
