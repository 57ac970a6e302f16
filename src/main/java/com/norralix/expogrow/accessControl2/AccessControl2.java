/*
 * Plain data holder for a person's id, token, name and email, with no validation.
 * AccessControl2Scan extends it, so any field added here also appears on every scan record.
 */
package com.norralix.expogrow.accessControl2;

public class AccessControl2 {

    private int id;
    private String token;
    private String name;
    private String email;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
