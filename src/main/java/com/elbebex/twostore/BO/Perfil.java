/*
 * Stores the user's profile as a Sugar ORM row. It keeps names, email, gender, a picture address,
 * id_fb with an access token, and birthday, country code, locale and time zone. Fields are plain
 * text and are written through setters before the record is saved.
 */
package com.elbebex.twostore.BO;

import com.orm.SugarRecord;
import java.io.Serializable;

/**
 * The logged-in user, kept in Sugar's table perfil. It declares no id of its own: SugarRecord's is
 * the row id.
 */
public class Perfil extends SugarRecord<Perfil> implements Serializable {
    private String name;
    private String first_name;
    private String last_name;
    private String email;
    private String gender;
    private String urlImage;
    /**
     * id_fb and accessToken are kept as two separate text fields; nothing here ties one to the
     * other.
     */
    private String id_fb;
    private String accessToken;
    /**
     * birthday, country_code, locale and timeZone have setters but no getters, so this class
     * offers no way to read them back.
     */
    private String birthday;
    private String country_code;
    private String locale;
    private String timeZone;

    /**
     * Sugar needs this no-argument constructor to build the objects it loads from the table.
     */
    public Perfil() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public String getId_fb() {
        return id_fb;
    }

    public void setId_fb(String id_fb) {
        this.id_fb = id_fb;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
