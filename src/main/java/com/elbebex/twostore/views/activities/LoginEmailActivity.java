/*
 * Signs a user in with email and password. The button handler checks both fields, and login()
 * posts them with the stored config and the push registration id. A 201 reply's profile then
 * replaces the stored profile and config. On success it writes session, profile and reload flags
 * to shared preferences, pushes a session JSON to the home or store screen through an Observable,
 * then closes this screen and the login screen. Error replies are shown in a warning dialog, and
 * current_org_id, read in onCreate, carries a selected store's organization id into the new
 * config.
 */
package com.elbebex.twostore.views.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.elbebex.twostore.BO.Config;
import com.elbebex.twostore.BO.Perfil;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.DAO.DAOPerfil;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.AlertDialogUtils;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.ws.WSSecurity;
import com.elbebex.twostore.ws.core.WebServiceProtocolSecurity;

import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginEmailActivity extends AppCompatActivity {

    final String TAG = getClass().getSimpleName();

    EditText txtEmail, txtPassword;

    DAOConfig daoConfig;
    DAOPerfil daoPerfil;

    MainStoreActivity mainStoreActivity = new MainStoreActivity();
    HomeActivity mainHomeActivity = new HomeActivity();

    /**
     * Holds -1 unless, at creation, the app is multisite and a store is selected; any other value
     * is copied into the config saved after login.
     */
    int current_org_id;
    SharedPreferencesUtil spu;

    /**
     * Keys into the push-registration preferences read by getRegistrationId; MainActivity reads
     * the same keys from the same file.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_email);

        current_org_id = -1;

        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtPassword = (EditText) findViewById(R.id.txtPassword);

        spu = new SharedPreferencesUtil(this);
        daoConfig = new DAOConfig();
        daoPerfil = new DAOPerfil();

        if(spu.getBooleanSharedPreference("multisite")){
            if(spu.getBooleanSharedPreference("store_selected")){

                current_org_id = daoConfig.getConfig().getOrganization_id();
            }
        }
    }

    public void goRegister(View view){

        Intent intent = new Intent(this, Register1Activity.class);
        startActivity(intent);
    }

    /**
     * Click handler: email is checked before password, so with both empty only the email field
     * shows an error; login() runs only when both fields hold text.
     */
    public void loginEmail(View view){


        String email = txtEmail.getText().toString();
        String password = txtPassword.getText().toString();

        boolean cancel   = false;

        if (TextUtils.isEmpty(email)) {
            cancel = true;
            txtEmail.setError("Es requerido el correo electrónico");
        } else if (TextUtils.isEmpty(password)) {
            cancel = true;
            txtPassword.setError("Es requerido el password");
        }

        if (!cancel) {
            login();
        }
    }

    /**
     * Builds the request from the config JSON plus the trimmed password, email and registration
     * id, then sends it; a JSONException while building skips the request and only prints the
     * trace.
     */
    public void login() {
        JSONObject postData = null;
        String email = null;
        try {

            // This Config only feeds the request body; the one saved later is built from the
            // reply.
            Config config = new Config(txtEmail.getText().toString().trim(),this);

            postData = daoConfig.getConfigJson(config);
            postData.put("password", txtPassword.getText().toString().trim());
            email = txtEmail.getText().toString().trim();
            postData.put("email", email);
            postData.put("registration_id", getRegistrationId(this));


            WSSecurity wsPerfil = new WSSecurity(new WebServiceProtocolSecurity() {
                @Override
                public void connectionDidFinishInLoading(int statusCode, String response, String typeProcess) {
                    Log.d(TAG, response);
                    // Only status 201 counts as success; any other code reaching this callback is
                    // logged and otherwise ignored.
                    if (statusCode == 201) {
                        try {

                            JSONObject jsonResult = new JSONObject(response);
                            // The profile sits at c.obj in the reply; a missing key throws
                            // JSONException and ends the handler with nothing saved.
                            JSONObject jsonC = jsonResult.getJSONObject("c");
                            JSONObject jsonObj = jsonC.getJSONObject("obj");

                            boolean invite_refer = jsonObj.getBoolean("invite_refer");
                            // The whole profile object is also kept as a string under invitejson,
                            // next to its invite_refer flag.
                            spu.saveStrSharedPreference("invitejson", jsonObj.toString());
                            spu.saveBooleanSharedPreference("invite_refer", invite_refer);

                            Gson gson = new Gson();
                            try {
                                final Perfil perfil = gson.fromJson(jsonObj.toString(), Perfil.class);
                                // Stored profiles are cleared before the parsed one is saved.
                                daoPerfil.deleteAllPerfil();
                                perfil.save();

                                Config config = new Config(perfil.getEmail(), LoginEmailActivity.this);
                                config.setEmail(perfil.getEmail());

                                spu.saveStrSharedPreference("emailLogin", perfil.getEmail());

                                // Example: with a selected store whose organization id is 7,
                                // current_org_id is 7 and the new config keeps 7; at -1 the id is
                                // left unset here.
                                if (current_org_id != -1)
                                    config.setOrganization_id(current_org_id);

                                // The stored config is replaced only once the login succeeds.
                                daoConfig.deleteConfig();
                                daoConfig.saveConfig(config);

                                ObservLogin observLogin = new ObservLogin();

                                // Raise reload flags for cart and orders; reloadFavorite is set
                                // only in single-site mode.
                                spu.saveBooleanSharedPreference("updateCart", true);
                                spu.saveBooleanSharedPreference("reloadOrders", true);

                                // The observer is the home activity field in multisite mode and
                                // the store activity field otherwise, so only one of them gets the
                                // session JSON.
                                if (spu.isMultisite())
                                    observLogin.addObserver(mainHomeActivity);
                                else
                                {
                                    spu.saveBooleanSharedPreference("reloadFavorite", true);
                                    observLogin.addObserver(mainStoreActivity);
                                }

                                // Observable.notifyObservers does nothing unless the changed flag
                                // is set, so this call must come before the notify below.
                                observLogin.setChanged();

                                JSONObject jsonObjSession =  new JSONObject();

                                jsonObjSession.put("type", getString(R.string.spSession));

                                // A non-null name is used as is; otherwise the name is first plus
                                // last name, with a null last name read as empty, so a lone first
                                // name gets a trailing space.
                                if (perfil.getName() != null) {
                                    jsonObjSession.put("name", perfil.getName());
                                    spu.saveStrSharedPreference(getResources().getString(R.string.fnameprofile), perfil.getName());
                                } else {
                                    String last_name = perfil.getLast_name() != null ? perfil.getLast_name() : "";
                                    jsonObjSession.put("name", perfil.getFirst_name() + " " + last_name);
                                    spu.saveStrSharedPreference(getResources().getString(R.string.fnameprofile), perfil.getFirst_name());
                                    spu.saveStrSharedPreference(getResources().getString(R.string.lnameprofile), perfil.getLast_name());
                                }

                                jsonObjSession.put("email", perfil.getEmail());
                                jsonObjSession.put("image", perfil.getUrlImage());
                                // A null gender or the text None is stored as "0"; any other value
                                // is stored unchanged.
                                if (perfil.getGender() == null)
                                    spu.saveStrSharedPreference(getResources().getString(R.string.genderprofile), "0");
                                else if (perfil.getGender().equals("None"))
                                    spu.saveStrSharedPreference(getResources().getString(R.string.genderprofile), "0");
                                else
                                    spu.saveStrSharedPreference(getResources().getString(R.string.genderprofile),perfil.getGender());
                                spu.saveStrSharedPreference(getResources().getString(R.string.emailprofile), perfil.getEmail());
                                spu.saveStrSharedPreference(getResources().getString(R.string.imageprofile), perfil.getUrlImage());
                                // Observers receive the session JSON with type, name, email and
                                // image; successLogin then ends both login screens.
                                observLogin.notifyObservers(jsonObjSession);


                                successLogin();


                            } catch (Exception e) {
                                // Any failure while saving or notifying is only logged, so
                                // successLogin is not reached and the screens stay open.
                                String error = e.getMessage();
                                Log.d("error", error);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void connectionDidFailWithError(int statusCode, String response, String typeProcess) {
                    try {
                        // Status 0 gets the generic server error text; other codes show m.detail
                        // from the body, and if that cannot be parsed no dialog appears.
                        if (statusCode != 0) {
                            JSONObject jsonResult = new JSONObject(response);
                            String message = jsonResult.getJSONObject("m").getString("detail");
                            messageDialog("", message);
                        } else {
                            messageDialog("", getString(R.string.errorServer));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, this);
            wsPerfil.login(postData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored push id, or an empty string when none is saved or it was saved under
     * another versionCode; a missing stored version reads as Integer.MIN_VALUE and so counts as a
     * mismatch.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i("", "Registration not found.");
            return "";
        }

        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("", "App version changed.");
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
            // A failed lookup of the app's own package is turned into an unchecked exception.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private SharedPreferences getGCMPreferences(Context context) {
        // The file is named after the store activity class, the same file MainActivity reads.
        return getSharedPreferences(MainStoreActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    public void messageDialog(String title, String message) {
        AlertDialogUtils.showWarning(this, title, message);
    }

    public void successLogin() {
        // The session flag is saved before the static LoginActivity reference and this activity
        // are finished.
        spu.saveBooleanSharedPreference(getResources().getString(R.string.spSession), true);
        LoginActivity.loginActivity.finish();
        finish();
    }

    /**
     * setChanged is protected in Observable; overriding it here makes it callable from the
     * enclosing activity.
     */
    public class ObservLogin extends Observable {

        @Override
        protected void setChanged() {
            super.setChanged();
        }
    }

}
