/*
 * Holds one notification as a serializable value whose field names match JSON keys for Gson. The
 * fields are package-private, so classes in this package can also read and write them directly.
 */
package com.elbebex.twostore.BO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Notification implements Serializable {
    boolean all_users;
    String cat;
    String movil_os;
    String n;
    /**
     * Gson reads and writes this field under the JSON key obj_id instead of the field name.
     */
    @SerializedName("obj_id")
    String id;
    String date;
    String cda;
    String loc_key;
    String action_loc_key;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Every field starts null except all_users, which starts false.
     */
    public Notification(){}

    /**
     * Sets every field except id, which stays null until setId is called or Gson fills it from
     * obj_id.
     */
    public Notification(boolean all_users, String cat, String movil_os, String n,
                       String date, String cda, String loc_key, String action_loc_key){
        this.all_users = all_users;
        this.cat = cat;
        this.movil_os = movil_os;
        this.n = n;
        this.date = date;
        this.cda = cda;
        this.loc_key = loc_key;
        this.action_loc_key = action_loc_key;
    }

    public boolean isAll_users() {
        return all_users;
    }

    public void setAll_users(boolean all_users) {
        this.all_users = all_users;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getMovil_os() {
        return movil_os;
    }

    public void setMovil_os(String movil_os) {
        this.movil_os = movil_os;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCda() {
        return cda;
    }

    public void setCda(String cda) {
        this.cda = cda;
    }

    public String getLoc_key() {
        return loc_key;
    }

    public void setLoc_key(String loc_key) {
        this.loc_key = loc_key;
    }

    public String getAction_loc_key() {
        return action_loc_key;
    }

    public void setAction_loc_key(String action_loc_key) {
        this.action_loc_key = action_loc_key;
    }
}
