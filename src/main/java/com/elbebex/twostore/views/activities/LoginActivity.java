/*
 * Runs the login screen: a Facebook login, with links to email login and registration. After
 * Facebook succeeds, a Graph "me" request fills an in-memory Perfil, the stored Config is
 * recreated, and doLogin sends the email, Facebook token and registration id to WSSecurity while
 * showing a progress dialog. WSSecurity answers through the WebServiceProtocolSecurity callbacks.
 * On success, the server profile is merged and saved, refresh flags and profile preferences are
 * written, the home or store activity is notified through ObservLogin, and the screen finishes. On
 * failure, the dialog closes, stored profiles are cleared, and status 402 opens registration.
 * onActivityResult must forward to callbackManager, or the Facebook result never arrives.
 */
package com.elbebex.twostore.views.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;
import com.elbebex.twostore.Application.AppTwoStore;
import com.elbebex.twostore.BO.Config;
import com.elbebex.twostore.BO.Perfil;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.DAO.DAOPerfil;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.AlertDialogUtils;
import com.elbebex.twostore.utils.GenericUtils;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.ws.WSSecurity;
import com.elbebex.twostore.ws.core.WebServiceProtocolSecurity;

import java.util.Arrays;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements WebServiceProtocolSecurity {

    SharedPreferencesUtil spu;
    /**
     * Set in onCreate to the most recently created instance, giving other code a static handle to
     * it.
     */
    public static LoginActivity loginActivity;
    CallbackManager callbackManager;
    ProgressDialog pDialog;
    WSSecurity ws;
    /**
     * Holds the same kind of helper as spu; both are built on this activity. This one is only read
     * for the multisite and store_selected checks.
     */
    SharedPreferencesUtil sharedPreferencesUtil;
    LoginButton loginButton;
    AccessToken accessToken;
    Perfil perfil;
    DAOConfig daoConfig;
    DAOPerfil daoPerfil;
    /**
     * -1 means there is no store to preserve. Otherwise the id is re-applied to each new Config,
     * because both login paths delete the stored Config before saving a fresh one.
     */
    int current_org_id;
    /**
     * These instances are the ones registered as observers of ObservLogin on a successful login.
     */
    MainStoreActivity mainStoreActivity = new MainStoreActivity();
    HomeActivity mainHomeActivity = new HomeActivity();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.current_org_id = -1;
        this.sharedPreferencesUtil = new SharedPreferencesUtil(this);
        this.perfil=new Perfil();
        this.daoConfig = new DAOConfig();
        this.daoPerfil = new DAOPerfil();
        loginActivity = this;
        spu = new SharedPreferencesUtil(this);
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // The email permission matters because the Config and the server login are both keyed by
        // the profile email.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        loginButton.setTextSize(20);
        loginButton.setPadding(15,15,15,15);
        loginButton.setHeight(60);
        loginButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        loginButton.setText("Faceboook");
        Resources resources = AppTwoStore.getSugarContext().getResources();
        final String facebook_app_id = resources.getString(R.string.facebook_app_id);
        // Hide the Facebook login when no usable app id is configured
        if(facebook_app_id.length() < 6){
            loginButton.setVisibility(View.GONE);
        }else{
            // An id equal to this fixed literal also hides the button; any other id of six or more
            // characters shows it.
            if(facebook_app_id.equals("FACEBOOK_APP_ID_PLACEHOLDER")){
                loginButton.setVisibility(View.GONE);
            }else{
                loginButton.setVisibility(View.VISIBLE);
            }
        }

        Drawable imgButton = resources.getDrawable(R.drawable.button);
        loginButton.setBackground(imgButton);
        // Must exist before registerCallback below and before onActivityResult forwards results to
        // it.
        callbackManager = CallbackManager.Factory.create();
        // Login results return through connectionDidFinishInLoading and connectionDidFailWithError
        // on this activity.
        ws = new WSSecurity(LoginActivity.this, LoginActivity.this);

        if(sharedPreferencesUtil.getBooleanSharedPreference("multisite") && sharedPreferencesUtil.getBooleanSharedPreference("store_selected")){
            // Captures the chosen organization before a login path deletes the Config that holds
            // it.
            this.current_org_id = this.daoConfig.getConfig().getOrganization_id();
        }

        final String loginRequiredText= getString(R.string.loginRequired);
        // The extra is keyed by the loginRequired string resource. type selects the explanatory
        // dialog, and an unrecognised type shows none.
        if (getIntent().hasExtra(loginRequiredText) && getIntent().getBooleanExtra(loginRequiredText,false)){
            String type =  getIntent().getStringExtra("type");

            if (type.equals("favorite")){
                messageDialog(getString(R.string.sesionInit),getString(R.string.textFavoriteSesion));
            }else if(type.equals("addCart")){
                messageDialog(getString(R.string.sesionInit),getString(R.string.textAddCartSesion));
            }else if(type.equals("saveCupon")){
                messageDialog(getString(R.string.sesionInit),getString(R.string.textSaveCuponSesion));
            }else if(type.equals("refer")){
                messageDialog(getString(R.string.sesionInit),"Para poder compartir tu código, debes iniciar sesión.");
            }
        }

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                accessToken = loginResult.getAccessToken();

                GraphRequest request = GraphRequest.newMeRequest(
                        accessToken,
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // Stored profiles are removed before the new one is filled, and
                                // any failure is ignored. The new Perfil lives only in memory
                                // until connectionDidFinishInLoading saves it.
                                try {
                                    Perfil.deleteAll(Perfil.class);
                                } catch (Exception e) {
                                }

                                    // Each field is read in its own try, so one missing Graph
                                    // field does not stop the rest. Missing fields become "",
                                    // except locale, which keeps its previous value.
                                    try {
                                        perfil.setBirthday(object.getString("birthday"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        perfil.setBirthday("");
                                    }
                                    try {
                                        perfil.setName(object.getString("name"));
                                    } catch (JSONException e) {
                                        perfil.setName("");
                                        e.printStackTrace();
                                    }
                                    try {
                                        perfil.setLast_name(object.getString("last_name"));
                                    } catch (JSONException e) {
                                        perfil.setLast_name("");
                                        e.printStackTrace();
                                    }
                                    try {
                                        perfil.setFirst_name(object.getString("first_name"));
                                    } catch (JSONException e) {
                                        perfil.setFirst_name("");
                                        e.printStackTrace();
                                    }
                                    try {
                                        perfil.setEmail(object.getString("email"));
                                    } catch (JSONException e) {
                                        perfil.setEmail("");
                                        e.printStackTrace();
                                    }
                                    try {
                                        perfil.setLocale(object.getString("locale"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                            try {
                                // Maps Graph gender to the app's codes: "male" becomes "0",
                                // "female" becomes "1", and anything else or a missing field
                                // becomes "".
                                if (object.getString("gender").equals("male")) {
                                    perfil.setGender("0");
                                }else{
                                    if (object.getString("gender").equals("female")){
                                        perfil.setGender("1");
                                    }else{
                                        perfil.setGender("");
                                    }
                                }
                            } catch (JSONException e) {
                                perfil.setGender("");
                            }
                                    // If "id" is missing, or a SQLiteException comes from the
                                    // Config steps, everything after it in this block is skipped,
                                    // including doLogin, so no server login is attempted.
                                    try {
                                        perfil.setId_fb(object.getString("id"));
                                        perfil.setGender("0");
                                        // The profile picture URL is built from the Facebook id
                                        // with a requested width of 400.
                                        String urlImagen = "https://graph.facebook.com/" + perfil.getId_fb() + "/picture?width=400";
                                        perfil.setAccessToken(AccessToken.getCurrentAccessToken().getToken());
                                        perfil.setUrlImage(urlImagen);
                                        perfil.setTimeZone(GenericUtils.getTimeZone());
                                        perfil.setCountry_code(GenericUtils.getCountryCode(LoginActivity.this));
                                        // The stored Config is replaced with one built from the
                                        // email, the store id is carried over, and the result is
                                        // read back through getConfigJson, so the login request
                                        // matches what is stored.
                                        daoConfig.deleteConfig();
                                        Config config = new Config(perfil.getEmail(), LoginActivity.this);
                                        config.setEmail(perfil.getEmail());
                                        spu.saveStrSharedPreference("emailLogin", perfil.getEmail());
                                        if (current_org_id != -1) {
                                            config.setOrganization_id(current_org_id);
                                        }
                                        daoConfig.saveConfig(config);
                                        JSONObject jsonObject = daoConfig.getConfigJson();
                                        jsonObject.put("email", perfil.getEmail());
                                        jsonObject.put("tokenFB", perfil.getAccessToken());
                                        jsonObject.put("registration_id", getRegistrationId(LoginActivity.this));
                                        // On this path the password is sent as an empty string,
                                        // and the Facebook token travels as tokenFB.
                                        jsonObject.put("password", "");
                                        doLogin(jsonObject);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (SQLiteException e) {
                                        e.printStackTrace();
                                    }



                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,link,birthday,email,last_name,first_name,gender");
                request.setParameters(parameters);
                // Asynchronous: onCompleted above runs later with the Graph response.
                request.executeAsync();

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
                // A cancelled login does nothing; a Facebook error only shows this dialog.
                messageDialog("","Hubo un error con facebook, por favor intenta mas tarde");
            }
        });
    }

    /**
     * Skipped when the activity is finishing, so no dialog is attached to a closing window.
     * pDialog is assigned here and later cancelled by both WSSecurity callbacks. Exceptions are
     * swallowed.
     */
    public void doLogin(JSONObject jsonObject){

        try{
            if(!isFinishing()){
                pDialog = ProgressDialog.show(LoginActivity.this, "", getResources().getString(R.string.dologin), true);
                ws.login(jsonObject);
            }
        }catch(Exception ex){

        }
    }
    /**
     * Returns "" when no id is stored, or when the versionCode saved with it differs from the
     * current one, e.g. stored 12 and current 13 gives "". A missing saved version defaults to
     * Integer.MIN_VALUE and is treated as a mismatch.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i("", "Registration not found.");
            return "";
        }
        // A stored registration id is only used if it was saved by the current app version
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("", "App version changed.");
            return "";
        }
        return registrationId;
    }
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * A failed lookup of the app's own package is rethrown unchecked instead of returning a
     * default.
     */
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
     * Uses the private preferences file named after MainStoreActivity's simple name; a
     * registration id is only found if it was stored there under PROPERTY_REG_ID and
     * PROPERTY_APP_VERSION.
     */
    private SharedPreferences getGCMPreferences(Context context) {

        return getSharedPreferences(MainStoreActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }
    /**
     * Opens the first registration screen without passing a profile.
     */
    public void register(View view){
        Intent iRegister = new Intent(this, Register1Activity.class);
        startActivity(iRegister);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is required so the Facebook SDK can deliver the login result to the callback
        // registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void connectionDidFinishInLoading(int statusCode, String result, String key) {
        pDialog.cancel();
        JSONObject respuesta = null;
        JSONObject c = null;
        JSONObject obj = null;
        try {
            respuesta = new JSONObject(result);
            c = respuesta.getJSONObject("c");
            obj = c.getJSONObject("obj");
            Gson gson = new Gson();
            try {
                Perfil perfil = gson.fromJson(obj.toString(), Perfil.class);
                this.perfil.setUrlImage(perfil.getUrlImage());
                this.perfil.setGender(perfil.getGender());
                this.perfil.save();
                // The Config is recreated again with the preserved store id, mirroring the
                // Facebook path.
                daoConfig.deleteConfig();
                Config config = new Config(this.perfil.getEmail(), LoginActivity.this);
                if(current_org_id != -1){
                    config.setOrganization_id(current_org_id);
                }
                daoConfig.saveConfig(config);
                LoginActivity.ObservLogin observLogin = new LoginActivity.ObservLogin();
                // These flags tell other screens to reload their data. reloadFavorite is set only
                // in single-store mode.
                spu.saveBooleanSharedPreference("updateCart", true);
                spu.saveBooleanSharedPreference("reloadOrders", true);
                spu.saveBooleanSharedPreference("refreshCoupons", true);
                // Only one observer is registered: the home activity in multisite mode, otherwise
                // the store activity.
                if (spu.isMultisite()){
                    observLogin.addObserver(mainHomeActivity);
                }else{
                    spu.saveBooleanSharedPreference("reloadFavorite", true);
                    observLogin.addObserver(mainStoreActivity);
                }
                // java.util.Observable delivers notifyObservers only after setChanged, so this
                // call must come first.
                observLogin.setChanged();
                JSONObject msgnotify= new JSONObject();
                msgnotify.put("type", getString(R.string.spSession));
                msgnotify.put("name",this.perfil.getName());
                msgnotify.put("email",this.perfil.getEmail());
                msgnotify.put("image",this.perfil.getUrlImage());
                observLogin.notifyObservers(msgnotify);
                spu.saveStrSharedPreference(getResources().getString(R.string.fnameprofile), this.perfil.getFirst_name());
                spu.saveStrSharedPreference(getResources().getString(R.string.lnameprofile), this.perfil.getLast_name());
                spu.saveStrSharedPreference(getResources().getString(R.string.emailprofile), this.perfil.getEmail());
                spu.saveStrSharedPreference(getResources().getString(R.string.imageprofile), this.perfil.getUrlImage());
                // A null gender or the string "None" is stored as "0"; any other value is stored
                // as returned.
                if(this.perfil.getGender() == null){
                    spu.saveStrSharedPreference(getResources().getString(R.string.genderprofile),"0");
                }else if(this.perfil.getGender().equals("None")){
                    spu.saveStrSharedPreference(getResources().getString(R.string.genderprofile),"0");
                }else{
                    spu.saveStrSharedPreference(getResources().getString(R.string.genderprofile),this.perfil.getGender());
                }

                successLogin();

            } catch (Exception e) {
                Log.d("error",e.getMessage());
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Closes the screen without logging in.
     */
    public void cancel(View view){
        finish();
    }

    public void loginEmail(View view){
        Intent intent = new Intent(this,LoginEmailActivity.class);
        startActivity(intent);
    }
    /**
     * The override redeclares setChanged in this package, which lets LoginActivity call it;
     * Observable's own protected method is not reachable from here.
     */
    public class ObservLogin extends Observable {
        @Override
        protected void setChanged() {
            super.setChanged();
        }
    }
    /**
     * Marks the session as active in preferences before closing the dialog and finishing.
     */
    public void successLogin(){
        spu.saveBooleanSharedPreference(getResources().getString(R.string.spSession), true);
        pDialog.cancel();
        finish();
    }

    @Override
    public void connectionDidFailWithError(int statusCode, String errorMessage, String key) {
        Log.e("error", errorMessage);
        if (statusCode == 402) {
            Intent iRegister = new Intent(this, Register1Activity.class);
            iRegister.putExtra("perfil", perfil);
            startActivity(iRegister);
        }
        pDialog.cancel();
        daoPerfil.deleteAllPerfil();
        spu.saveBooleanSharedPreference("updateCart", false);
    }
    /**
     * Thin wrapper that shows a warning dialog with the given title and text.
     */
    public void messageDialog(String title, String subtitle){

        AlertDialogUtils.showWarning(this,title,subtitle);
    }

}
