/*
 * Stores and loads the single app Config record through the persistence methods that Config
 * provides, and turns it into an org.json JSONObject by way of Gson.
 */
package com.elbebex.twostore.DAO;

import com.google.gson.Gson;
import com.elbebex.twostore.BO.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class DAOConfig {


    /**
     * Returns the first stored Config. If no row exists, get(0) throws, and any such failure
     * yields a fresh default Config, so the result is never null.
     */
    public Config getConfig(){
        Config config;

        try {
            config = Config.listAll(Config.class).get(0);
        }catch (Exception e){
            config = new Config();
        }

        return config;
    }

    public JSONObject getConfigJson() throws JSONException
    {
        Config config = getConfig();

        Gson gson = new Gson();
        // Gson writes the object's fields as a JSON string, and JSONObject parses that string back
        // into a mutable JSON tree.
        JSONObject json = new JSONObject(gson.toJson(config));
        return json;
    }

    public JSONObject getConfigJson(Config config) throws JSONException
    {

        Gson gson = new Gson();
        JSONObject json = new JSONObject(gson.toJson(config));
        return json;
    }

    /**
     * Removes every stored Config row and reports failure as false, not by throwing.
     */
    public boolean deleteConfig()
    {
        try {
            Config.deleteAll(Config.class);
            return true;
        }catch (Exception e){
            return  false;
        }
    }

    public boolean saveConfig(Config config)
    {
        try {
            config.save();
            return true;
        }catch (Exception e){
            return false;
        }
    }
}
