/*
 * Holds the service host, a log identifier and the endpoint paths as constants, plus a helper that
 * turns a flat JSONObject into string request parameters. The constructor keeps its listener in a
 * static field shared by all instances.
 */
package com.elbebex.twostore.ws.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class API {

    private static final String HOST_SION = "https://www.shopfront.example/api";

    private static final String LOGSERVICE = "shopfront.services";

    //Bill Board
    public static final String URL_BILLBOARD = "/campaign/list/";
    //Security
    public static final String URL_LOGIN = "/security/login/";
    public static final String URL_REGISTER = "/security/register/";
    public static final String URL_REFRESH_DEVICE = "/security/refresh-device/";
    public static final String URL_UPDATE_ACCOUNT = "/account/update/info/";
    //Business
    public static final String URL_PLACE_DETAIL = "/business/place/";
    public static final String URL_PLACES_LIST = "/business/place/list/";
    public static final String URL_PLACES_MOST_VISITED = "/business/place/most/visited/";
    //Timeline
    public static final String URL_TIMELINE = "/timeline/";
    //Beacon Service
    public static final String URL_GET_BEACON = "/beacon/beacon/";
    public static final String URL_CHECKIN_SAVE = "/checkin/save/";
    //Account
    public static final String URL_NOTIFICATIONS = "/account/notifications/";
    public static final String URL_ACCOUNTVISITS = "/account/visits/";
    //Search
    public static final String URL_SEARCH_PLACE = "/search/";
    //Connection
    Context context;
    /**
     * Static, so constructing any API replaces the listener for every instance, and the last one
     * built wins.
     */
    private static WebConnectionProtocol listener;

    public API(final WebConnectionProtocol listener, Context context) {
        API.listener = listener;
        this.context = context;
    }

    /**
     * Copies each top-level key of jsonParams, with its getString value, into a new map. A
     * JSONException stops the loop, and the map is returned with only the pairs copied before the
     * failure. An empty object yields an empty map, and a null argument throws at keys().
     */
    private HashMap<String, String> generarParametros(JSONObject jsonParams) {
        HashMap<String, String> params;

        params = new HashMap<>();

        Iterator<String> iter = jsonParams.keys();
        try {
            while(iter.hasNext()) {
                String jsonKey = iter.next();
                params.put(jsonKey, jsonParams.getString(jsonKey));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }


}
