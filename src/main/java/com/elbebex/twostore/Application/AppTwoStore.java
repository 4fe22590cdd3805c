/*
 * Application object that starts Sugar ORM, resets a store-selection flag, gets the Firebase
 * messaging token and saves it with the app's version code, starts the Facebook SDK and installs a
 * process-wide crash handler. onCreate runs these steps in order on the main thread. init checks
 * Play Services first and only then reads the token. It saves a non-empty token at once and hands
 * an empty one to an AsyncTask that asks again. Token and version go to a private preferences file
 * named after MainStoreActivity, under PROPERTY_REG_ID and the appVersion key.
 */
package com.elbebex.twostore.Application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.views.activities.MainStoreActivity;
import com.orm.SugarApp;

public class AppTwoStore extends SugarApp
{
    /**
     * Static handle for code that has no Context of its own; the constructor sets it to the
     * instance and onCreate replaces it with the Sugar context.
     */
    public static Context context;

    /**
     * Latest token; written by init on the main thread and by the worker thread in
     * registerInBackground.
     */
    String regid;
    static final String TAG = "GCMAPPs";
    SharedPreferencesUtil sputils;


    public AppTwoStore()
    {
        AppTwoStore.context=this;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        context=this.getSugarContext();
        //Mantain Configuration Preferences
        sputils  = new SharedPreferencesUtil(this);
        // Resets store_selected to false on every process start, before anything else can read it.
        sputils.saveBooleanSharedPreference("store_selected",false);
        // Check device for Play Services APK.
        init();
        FacebookSdk.sdkInitialize(getApplicationContext());



        //catching exception

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
                // Every uncaught throwable on any thread ends here: its message is saved under
                // "sentry" through sputils, which onCreate assigns before installing this handler,
                // and the process then exits with status 0.
                paramThrowable.printStackTrace();
                sputils.saveStrSharedPreference("sentry",paramThrowable.getMessage());
                System.runFinalizersOnExit(true);
                System.exit(0);
            }
        });
    }

    public void init() {

        // Check device for Play Services APK.
        if (checkPlayServices()) {
            // getRegistrationId returns either the token or "", never null, so the log and the
            // isEmpty check below always get a string.
            regid = getRegistrationId(this);
            Log.d("regid", regid);
            if (regid.isEmpty()) {
                // No token yet: registerInBackground asks again off the main thread and stores
                // whatever it then gets.
                registerInBackground();
            }
            else
            {
                Log.i(TAG, regid);
                storeRegistrationId(regid);
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Returns false on any exception, so a failure showing the prompt reads as no Play Services.
     */
    private boolean checkPlayServices() {
        try {
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (resultCode == ConnectionResult.SUCCESS) {
                return true;
            }
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // No activity is running yet, so the recovery prompt is a notification.
                GooglePlayServicesUtil.showErrorNotification(resultCode, this);
            } else {
                Log.i("GCM", "This device is not supported.");
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Reads the current Firebase token; an empty token and a null one both give "", so callers
     * treat either as not registered.
     */
    private String getRegistrationId(Context context) {
        String gcmRegId = FirebaseInstanceId.getInstance().getToken();
        try {
            // A missing token (null) ends in the catch and counts as not registered
            if (gcmRegId.isEmpty()) {
                Log.i(TAG, "Registration not found.");
                return "";
            }
            return gcmRegId;
        }
        catch(Exception ex)
        {

        }
       return "";
    }

    /**
     * Checking for the app version.
     * @param context Context
     * @return Version of the App
     */
    private static int getAppVersion(Context context) {
        try {
            // versionCode of the installed package; a NameNotFoundException is rethrown unchecked,
            // so it propagates out of storeRegistrationId.
            PackageInfo packageInfo = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private SharedPreferences getGCMPreferences(Context context) {
        // The file name is MainStoreActivity's simple class name, so any code that opens that name
        // in private mode reads the same token and version entries.
        return getSharedPreferences(
                MainStoreActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }


    private void registerInBackground() {
        // Fetches the token again on a worker thread; onPostExecute only calls the superclass, so
        // the result shows up only in the log and the stored preference.
        new AsyncTask<String, String,String>() {
            @Override
            protected String doInBackground(String... params) {
                String msg = "";
                FirebaseInstanceId fii = FirebaseInstanceId.getInstance();
                String token = fii.getToken();
                Resources res = context.getResources();
                String senderId = res.getString(R.string.sender_id);
                try {
                    Log.i(TAG, senderId);
                    // The token may still be null here and is stored as it is; an exception along
                    // the way only changes the returned message.
                    regid = token;
                    msg = "Device registered, registration FCM  ID=" + regid;

                    // Persist the regID
                    Log.i(TAG, msg);

                    storeRegistrationId(regid);

                } catch (Exception ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {

                super.onPostExecute(msg);
            }
        }.execute("","","");
    }


    /**
     * Saves the token with the current versionCode; commit writes synchronously and blocks the
     * calling thread, which is the main thread when reached from init.
     */
    private void storeRegistrationId(String regid) {
        final SharedPreferences prefs = getGCMPreferences(this);
        Log.i(TAG, "Saving regId on app version ");
        int appVersion = getAppVersion(this);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regid);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Public so other classes can read the token back from the MainStoreActivity-named preferences
     * file.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

}
