/*
 * Start-up screen that routes to the next activity. It records the display design and multisite
 * mode from resources, and in single-site mode it also resets store data and stores the push id in
 * the config. It then syncs the client id into the config, starts the home or store activity and
 * finishes itself. It keeps the isOpenApp flag in shared preferences true only while it is
 * resumed.
 */
package com.elbebex.twostore.views.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.elbebex.twostore.BO.Config;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.SharedPreferencesUtil;

public class MainActivity extends AppCompatActivity {
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    final String TAG = "SPLASH";
    SharedPreferencesUtil sharedPreferencesUtil;
    DAOConfig daoConfig;
    /**
     * ITDisplayDesign stays LIST if the resource lookup throws; regid is empty when no usable push
     * id is stored.
     */
    String regid, ITDisplayDesign = "LIST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sharedPreferencesUtil = new SharedPreferencesUtil(this);
        daoConfig = new DAOConfig();
        regid = getRegistrationId(this);

        try {
            ITDisplayDesign = getString(R.string.ITDisplayDesign);
        } catch (Exception ex){

        }

        sharedPreferencesUtil.saveStrSharedPreference("ITDisplayDesign", ITDisplayDesign);
        Intent main = null;

        // The multisite resource is parsed with Boolean.parseBoolean, so any text other than true,
        // in any letter case, selects single-site mode.
        if (Boolean.parseBoolean(getResources().getString(R.string.multisite))) {
            sharedPreferencesUtil.saveBooleanSharedPreference("multisite", true);

            // In multisite mode the home activity opens until a store is selected; after that the
            // store activity opens directly.
            if (!sharedPreferencesUtil.getBooleanSharedPreference("store_selected")) {
                main = new Intent(this, HomeActivity.class);
            } else {
                main = new Intent(this, MainStoreActivity.class);
            }
        } else {
            sharedPreferencesUtil.saveBooleanSharedPreference("multisite", false);
            // Single-site mode clears the public key, organization logo and name entries, and the
            // store selection.
            sharedPreferencesUtil.saveStrSharedPreference("public_key_conekta", "");
            sharedPreferencesUtil.saveStrSharedPreference("logo_org", "");
            sharedPreferencesUtil.saveStrSharedPreference("name_org", "");
            sharedPreferencesUtil.saveBooleanSharedPreference("store_selected", false);

            // Any exception in this block is swallowed, and start-up goes on to validateConfig.
            try {
                // A missing config comes back new, and is saved with the id.
                Config config = daoConfig.getConfig();
                config.setRegistration_id(regid);
                daoConfig.saveConfig(config);
            }catch(Exception ex){
            }

            main = new Intent(this, MainStoreActivity.class);
        }

        // validateConfig runs before the next activity starts; finish() removes this screen from
        // the back stack.
        validateConfig();
        startActivity(main);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        sharedPreferencesUtil.saveBooleanSharedPreference(getString(R.string.isOpenApp), false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        sharedPreferencesUtil.saveBooleanSharedPreference(getString(R.string.isOpenApp), false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        sharedPreferencesUtil.saveBooleanSharedPreference(getString(R.string.isOpenApp), true);
    }

    /**
     * Returns the stored push id, or an empty string when none is saved or the saved version
     * differs from the current versionCode.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // A stored id saved under another app version is ignored.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
                Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Reads the preferences file named after the store activity class, which LoginEmailActivity
     * also reads.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences(MainStoreActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Copies the client_id resource into the stored config and saves only when it differs; with no
     * stored config, a new Config is saved without setting the client id.
     */
    public void validateConfig() {
        String public_key_conekta = sharedPreferencesUtil.getStringSharedPreference("public_key_conekta");
        String client_id = getResources().getString(R.string.client_id);

        Config config = daoConfig.getConfig();

        if (config != null) {
            if (!client_id.equals(config.getClient_id())) {
                config.setClient_id(client_id);
                config.save();
            }
        } else {
            config = new Config();
            daoConfig.saveConfig(config);
        }

        if (public_key_conekta.isEmpty()) {
            sharedPreferencesUtil.saveStrSharedPreference("public_key_conekta", "");
        }
    }
}
