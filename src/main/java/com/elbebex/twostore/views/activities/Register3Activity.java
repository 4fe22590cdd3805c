/*
 * Final registration step: it fills a country spinner and, straight from onCreate, sends the
 * sign-up request through WSSecurity.register. The request body is a Gson-serialized Config plus
 * the fields gathered in the earlier steps. A 202 response replaces the stored Perfil and Config,
 * writes profile preferences and notifies MainStoreActivity with a session JSON through
 * ObservLogin. It then finishes the registration screens and the login screen. On failure it
 * clears Config, shows a dialog and finishes itself.
 */
package com.elbebex.twostore.views.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elbebex.twostore.BO.Config;
import com.elbebex.twostore.BO.Perfil;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.DAO.DAOPerfil;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.ws.WSSecurity;
import com.elbebex.twostore.ws.core.WebServiceProtocolSecurity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class Register3Activity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

	/**
	 * ISO country code sent to the server; init sets it to "MX" and onItemSelected replaces it.
	 */
	String countryCode;
	String[] isoCountries;
	String countryCodeInit;
	/**
	 * Maps each display name to its ISO code; a spinner position is turned into a code through
	 * nameCountries, then this map.
	 */
	Map<String, String> countries;
	public SharedPreferencesUtil spUtils;
	JSONObject jsonRegister;

	ArrayList<String> nameCountries=new ArrayList<String>();

	public static Register3Activity register3Activity;
	ProgressDialog pDialog;

	Config config;

	DAOConfig daoConfig=new DAOConfig();
	DAOPerfil daoPerfil=new DAOPerfil();

	MainStoreActivity mainStoreActivity=new MainStoreActivity();



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register3);

		isoCountries = Locale.getISOCountries();
		spUtils=new SharedPreferencesUtil(this);


		register3Activity=this;
		setToolbar();
		// init must run before register, because register reads jsonRegister and countryCode,
		// which init sets.
		init();
		register();

	}


	public void init(){
		countryCode="MX";
		try {
			jsonRegister=new JSONObject(getIntent().getStringExtra("jsonRegister"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		countryCodeInit = "México";
		countries = new HashMap<String, String>();

		for (String s : isoCountries) {
			Locale locale = new Locale("", s);

			// Display names come from the device's default locale. If two codes share a name, the
			// map keeps the later code while the list holds the name twice.
			countries.put(locale.getDisplayCountry(), s);

			nameCountries.add(locale.getDisplayCountry());

		}
		// Natural String order compares char codes, so a name starting with an accented capital
		// such as "Å" sorts after names starting with "Z".
		Collections.sort(nameCountries);

		setSpinner();
	}

	public void register() {
		try {
			jsonRegister.put("country_code", countryCode);
			// Kept in a field so the success path saves the same Config that was sent.
			config=new Config(jsonRegister.getString("email"),this);
			// A store picked in multisite mode is carried into the new config, as at login.
			if(spUtils.isMultisite() && spUtils.getBooleanSharedPreference("store_selected")){
				config.setOrganization_id(daoConfig.getConfig().getOrganization_id());
			}
			Gson gson=new Gson();
			JSONObject voJson=null;
			voJson=new JSONObject(gson.toJson(config));
			voJson.put("email", jsonRegister.get("email"));
			voJson.put("password", jsonRegister.get("password"));
			voJson.put("first_name", jsonRegister.get("first_name"));
			voJson.put("last_name", jsonRegister.get("last_name"));
			voJson.put("password", jsonRegister.get("password"));
			voJson.put("gender", jsonRegister.get("gender"));
			voJson.put("country_code",countryCode);
			voJson.put("refer_code", jsonRegister.get("refer_code"));
			WebServiceProtocolSecurity callback=new WebServiceProtocolSecurity() {

				@Override
				public void connectionDidFinishInLoading(int statusCode,
														 String response, String typeProcess) {
					try {
						JSONObject jResponse=new JSONObject(response);
						// Only 202 counts as success; the profile is read from the "obj" object
						// inside "c". Any other status delivered here shows the "detail" text from
						// "m" as a toast.
						if(statusCode==202){
							jResponse=new JSONObject(response);
							jResponse=jResponse.getJSONObject("c");
							jResponse=jResponse.getJSONObject("obj");
							// The new user's own referral code, as login keeps it.
							spUtils.saveStrSharedPreference("invitejson", jResponse.toString());
							spUtils.saveBooleanSharedPreference("invite_refer", jResponse.getBoolean("invite_refer"));
							Gson gson = new Gson();
							final Perfil perfil=gson.fromJson(jResponse.toString(), Perfil.class);

							// Deleting before saving leaves exactly one stored profile and one
							// config.
							daoPerfil.deleteAllPerfil();
							daoPerfil.savePerfil(perfil);
							daoConfig.deleteConfig();
							daoConfig.saveConfig(config);

							ObservLogin observLogin=new ObservLogin();
							spUtils.saveBooleanSharedPreference("updateCart",true);
							spUtils.saveBooleanSharedPreference("refreshdevice", true);
							observLogin.addObserver(mainStoreActivity);
							// Observable.notifyObservers does nothing unless the changed flag is
							// set, so setChanged must come before the notify call.
							observLogin.setChanged();
							JSONObject session=new JSONObject();
							session.put("type", getString(R.string.spSession));
							// A non-null name is preferred. Otherwise first_name is saved, and
							// last_name is saved under its own key.
							if(perfil.getName()!=null){
								session.put("name", perfil.getName());
								spUtils.saveStrSharedPreference(getResources().getString(R.string.fnameprofile), perfil.getName());
							}else{
								session.put("name", perfil.getFirst_name());
								spUtils.saveStrSharedPreference(getResources().getString(R.string.fnameprofile), perfil.getFirst_name());
								spUtils.saveStrSharedPreference(getResources().getString(R.string.lnameprofile), perfil.getLast_name());
							}

							session.put("email", perfil.getEmail());
							session.put("image", perfil.getUrlImage());

							observLogin.notifyObservers(session);
							// A missing gender is stored as "0", matching the off state of the
							// step-one switch.
							if(perfil.getGender() == null){
								spUtils.saveStrSharedPreference(getResources().getString(R.string.genderprofile),  "0");
							}else{
								spUtils.saveStrSharedPreference(getResources().getString(R.string.genderprofile),  perfil.getGender());
							}

							spUtils.saveStrSharedPreference(getResources().getString(R.string.emailprofile), perfil.getEmail());
							spUtils.saveStrSharedPreference(getResources().getString(R.string.imageprofile), perfil.getUrlImage());

							successLogin();
						}else{
							String message=jResponse.getJSONObject("m").getString("detail");
							Toast.makeText(Register3Activity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Placed after the catch so the dialog closes even when the response JSON
					// fails to parse.
					pDialog.cancel();

				}

				@Override
				public void connectionDidFailWithError(int statusCode,
													   String response, String typeProcess) {
					// Failure path: every Config row is removed and an anonymous one keeps the store.
					// A status of 0 shows the generic errorServer text; any other status shows the
					// server's "detail". The screen finishes once the message is closed.
					Log.d("errorResponse", response);
					pDialog.cancel();
					try {
						Config.deleteAll(Config.class);
						Config anonymous = new Config();
						anonymous.setOrganization_id(config.getOrganization_id());
						daoConfig.saveConfig(anonymous);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						if(statusCode==0){
							messageDialog("",getString(R.string.errorServer));
						}else{
							JSONObject messageJson=new JSONObject(response);
							String message=messageJson.getJSONObject("m").getString("detail");
							messageDialog("",message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						finish();
					}
				}
			};
			WSSecurity login=new WSSecurity(callback, this);
			login.register(voJson);
			pDialog = ProgressDialog.show(this, "", getResources().getString(R.string.registrando), true);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void messageDialog(String title,String message){
		AlertDialog alertDialog= new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		alertDialog.show();
	}

	private void setToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
			ab.setTitle("Registro");
			ab.setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * Selecting 0 first makes getSelectedView return a row that can be colored white. The final
	 * selection is the index of "México", or of "Mexico" when the locale's display name is written
	 * without the accent.
	 */
	public void setSpinner(){

		Spinner spinner=(Spinner)findViewById(R.id.spinnerCountries);
		ArrayAdapter<String> newsAdapter= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nameCountries);
		newsAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		spinner.setAdapter(newsAdapter);
		spinner.setSelection(0, true);
		View v = spinner.getSelectedView();
		((TextView)v).setTextColor(Color.WHITE);
		spinner.setOnItemSelectedListener(this);
		int index=nameCountries.indexOf(countryCodeInit);
		Log.d("index", String.valueOf(index));
		if(index == -1){
			index=nameCountries.indexOf("Mexico");
		}
		spinner.setSelection(index);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
							   long id) {
		// Recolors each newly selected row white, because the stock item layout uses the default
		// text color.
		countryCode=countries.get(nameCountries.get(position));
		((TextView) view).setTextColor(Color.WHITE);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}


	/**
	 * Overrides setChanged only so the enclosing activity can call the otherwise protected method.
	 */
	public class ObservLogin extends Observable{

		@Override
		protected void setChanged() {
			super.setChanged();
		}
	}

	/**
	 * Finishes steps one and two, the login screen and then itself. Any exception, e.g. a null
	 * static instance, skips the remaining finish calls, including this screen's.
	 */
	public void closeRegisterWindows(){
		try{
			Register1Activity.register1Activity.finish();
			Register2Activity.register2Activity.finish();
			LoginActivity.loginActivity.finish();
			finish();
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * The session flag under the spSession key is saved before the windows close.
	 */
	public void successLogin(){
		spUtils.saveBooleanSharedPreference(getResources().getString(R.string.spSession), true);
		closeRegisterWindows();
	}
}
