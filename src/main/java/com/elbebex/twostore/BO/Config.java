/*
 * Builds the request settings for this app. The organization id, client id and email come from
 * string resources, device_id from a per-installation value in the preferences, and the token from
 * email plus device id. The first two constructors set device_id before calling generateToken,
 * because it reads getDevice_id(). The email constructor also takes the registration id from
 * SharedPreferencesUtil. The full-argument constructor stores everything as given and leaves
 * organization_id at the resource value.
 */
package com.elbebex.twostore.BO;

import android.content.Context;
import android.content.res.Resources;

import com.elbebex.twostore.Application.AppTwoStore;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.UUID;

public class Config extends SugarRecord<Config> implements Serializable {
    /**
     * Read when the class loads, so AppTwoStore.getSugarContext() must already return a context by
     * then; every field initializer and constructor below depends on it.
     */
    private static Resources res = AppTwoStore.getSugarContext().getResources();
    /**
     * Integer.parseInt throws NumberFormatException if the org_id resource is not a decimal
     * integer, and that would make every constructor fail.
     */
    private int organization_id = Integer.parseInt(res.getString(R.string.org_id));

    private String token = "";
    private String registration_id = "";
    private String client_id = res.getString(R.string.client_id);
    private String device_kind = "1";
    private String device_id = "YOUR_DEVICE_ID";
    private String email = res.getString(R.string.public_email);

    private String latitude = "";
    private String longitude = "";
    private String distance = "1000000000000";

    /**
     * Field initializers run first, then this body repeats most of them and replaces device_id.
     * The token is computed last, once email and device_id hold their final values.
     */
    public Config(){
        client_id = res.getString(R.string.client_id);
        device_kind = "1";
        device_id = installationId();
        token = "";
        registration_id = "";
        email =  res.getString(R.string.public_email);
        organization_id = Integer.parseInt(res.getString(R.string.org_id));
        setToken(generateToken(email, getDevice_id()));

        latitude = "";
        longitude = "";
    }

    /**
     * The context is used only to read the registration id; the device id still comes from the
     * application context.
     */
    public Config(String email, Context ctx){
        client_id = res.getString(R.string.client_id);
        device_kind = "1";
        device_id = installationId();
        token = "";
        registration_id = "";
        organization_id = Integer.parseInt(res.getString(R.string.org_id));
        this.email = email;

        SharedPreferencesUtil util = new SharedPreferencesUtil(ctx);

        setToken(generateToken(email, getDevice_id()));
        setRegistration_id(util.getRegistrationId());
    }

    /**
     * A random id made once for this installation and kept in the preferences, so a token can't be
     * worked out from the email alone; the backend knows it from the login.
     */
    private static String installationId() {
        // Reads the value back after saving rather than returning the new UUID, so both paths
        // return what the preferences hold.
        SharedPreferencesUtil util = new SharedPreferencesUtil(AppTwoStore.getSugarContext());
        if (util.getStringSharedPreference("device_id").isEmpty()) {
            util.saveStrSharedPreference("device_id", UUID.randomUUID().toString());
        }
        return util.getStringSharedPreference("device_id");
    }

    // Hex-encodes email + device id and keeps the second half as the token
    public static String generateToken(String email, String deviceId) {
        // Example: email "a" and device id "b" give hex "6162"; half of its length 4 is 2, so the
        // token is "62". Each char gives as many hex digits as it needs, with no padding, so the
        // total can be odd; for length 5 the cut is at index 2 and three digits remain.
        char[] chars = (email+deviceId).toCharArray();
        StringBuffer toRet = new StringBuffer();
        for(int i = 0; i < chars.length; i++){
            toRet.append(Integer.toHexString(chars[i]));
        }
        String subToken = toRet.toString();
        int start_size = subToken.length()/2;
        String fnltoken = subToken.substring(start_size);

        return fnltoken;
    }


    /**
     * No token is generated here: the token passed in is stored as it is, and organization_id
     * keeps the value read from resources.
     */
    public Config(String token, String registration_id, String client_id, String device_kind, String device_id,
                  String email, String latitude, String longitude){
        this.token = token;
        this.registration_id = registration_id;
        this.client_id = client_id;
        this.device_kind = device_kind;
        this.device_id = device_id;
        this.email = email;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRegistration_id() {
        return registration_id;
    }

    public void setRegistration_id(String registration_id) {
        this.registration_id = registration_id;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getDevice_kind() {
        return device_kind;
    }

    public void setDevice_kind(String device_kind) {
        this.device_kind = device_kind;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getOrganization_id() {
        return organization_id;
    }

    public void setOrganization_id(int organization_id) {
        this.organization_id = organization_id;
    }
}
