/*
 * Wraps one private SharedPreferences file for typed reads and writes. Each save uses commit(),
 * which writes synchronously before returning. Lists are stored as JSON text, and the registration
 * id is read from a second, separate file.
 */
package com.elbebex.twostore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elbebex.twostore.Application.AppTwoStore;
import com.elbebex.twostore.views.activities.MainStoreActivity;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The app's preferences in one file. A missing string reads "", a missing int -1 and a missing
 * boolean false.
 */
public class SharedPreferencesUtil {
    private static final String PREFERENCES = "TwoStorePreferences";
    Context context;
    SharedPreferences preferences;

    public SharedPreferencesUtil(Context context) {
        this.context = context;
        // Every instance opens the same file named by PREFERENCES, so all of them read and write
        // the same store.
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void saveStrSharedPreference(String key, String value) {
        // commit() writes on the calling thread. Its true or false result is not returned to
        // callers.
        preferences.edit().putString(key, value).commit();
    }

    public String getStringSharedPreference(String key) {
        return preferences.getString(key, "");
    }

    public void saveIntSharedPreference(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public int getIntSharedPreference(String key) {
        // -1 also means missing, so a stored -1 cannot be told apart from no value.
        return preferences.getInt(key, -1);
    }

    public void saveBooleanSharedPreference(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public boolean getBooleanSharedPreference(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * The list is kept as a JSON array of strings.
     */
    public void saveArraySharedPreference(ArrayList<String> list, String key) {
        // For the list ["a","b"], the stored text is ["a","b"]. Saving replaces whatever string
        // was under the key.
        preferences.edit().putString(key, new JSONArray(list).toString()).commit();
    }

    public ArrayList<String> getArraySharedPreference(String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // A missing key parses as "[]" and gives an empty list. Text that is not a JSON array
            // throws JSONException; after the stack trace, the elements read so far are returned.
            // A non-string value under the key throws ClassCastException, which this catch does
            // not handle.
            JSONArray array = new JSONArray(preferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public boolean isMultisite() {
        // Reads the boolean under the key multisite, so it is false until true is saved.
        return getBooleanSharedPreference("multisite");
    }

    /**
     * The push token, from the file AppTwoStore writes it to (named after MainStoreActivity).
     */
    public String getRegistrationId() {
        // This file is separate from PREFERENCES. A missing token reads "".
        return context.getSharedPreferences(MainStoreActivity.class.getSimpleName(), Context.MODE_PRIVATE)
                .getString(AppTwoStore.PROPERTY_REG_ID, "");
    }
}
