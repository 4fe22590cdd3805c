/*
 * First registration step: it collects first name, last name, a gender switch and, when enabled, a
 * referral code. These are packed into a JSON string that goes to Register2Activity as the
 * "jsonRegister" extra. When a Perfil extra arrives, its values prefill the form and the Perfil is
 * passed on to the next step. The static instance field lets the last step finish this screen once
 * sign-up succeeds.
 */
package com.elbebex.twostore.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.elbebex.twostore.BO.Perfil;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Register1Activity extends AppCompatActivity {
	EditText txtNameRegistro;
	EditText txtLastNameRegistro;
	EditText txtCodeRefer;
	TextView txtTextCode;
	SharedPreferencesUtil spu;
	/**
	 * Set to the live instance in onCreate so Register3Activity.closeRegisterWindows can finish
	 * this screen from outside.
	 */
	public static Register1Activity register1Activity;
	Perfil perfil;
	/**
	 * Holds 0 while the switch is off and 1 while it is on, and is sent as "gender" in the JSON.
	 */
	int gender;
	JSONObject jsonRegister;
	Switch switchGender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register1);

		txtNameRegistro=(EditText)findViewById(R.id.txtNameRegister);
		txtLastNameRegistro=(EditText)findViewById(R.id.txtLastNameRegister);
		txtTextCode=(TextView)findViewById(R.id.txtTextCode);
		txtCodeRefer=(EditText)findViewById(R.id.txtCodeRefer);
		switchGender=(Switch)findViewById(R.id.switchGender);
		spu=new SharedPreferencesUtil(this);
		register1Activity=this;


		// Validar si se ingrese el code refer
		if(spu.getBooleanSharedPreference("invite_refer")){
			// The referral field shows only when the boolean preference "invite_refer" is true;
			// next still reads the field when it is hidden and sends its text, usually empty, as
			// refer_code.
			txtCodeRefer.setVisibility(View.VISIBLE);
			txtTextCode.setVisibility(View.VISIBLE);
		}else {
			txtCodeRefer.setVisibility(View.GONE);
			txtTextCode.setVisibility(View.GONE);
		}


		// This default covers the case with no Perfil; from here on the listener keeps gender in
		// step with the switch.
		gender=0;
		switchGender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					gender = 1;
				} else {
					gender = 0;
				}

				Log.d("switch", String.valueOf(gender));

			}
		});

		if(getIntent().hasExtra("perfil")){
			perfil=(Perfil)getIntent().getSerializableExtra("perfil");
			txtNameRegistro.setText(perfil.getFirst_name());
			txtLastNameRegistro.setText(perfil.getLast_name());
			// The profile's gender must be a numeric string or parseInt throws. Only 1 turns the
			// switch on, and that fires the listener, which sets 1 again. Any other number, e.g.
			// 2, leaves the switch off while gender keeps 2 until the user toggles it.
			gender=Integer.parseInt(perfil.getGender());
			if(gender==1){
				switchGender.setChecked(true);
			}

		}



		setToolbar();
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

	/**
	 * Takes a View so it can act as a click handler. It checks the names, builds the JSON and
	 * starts step two.
	 */
	public void next(View v){
		Intent intent=new Intent(this, Register2Activity.class);
		String firstName=txtNameRegistro.getText().toString();
		String lastName=txtLastNameRegistro.getText().toString();
		String referCode=txtCodeRefer.getText().toString();
		jsonRegister=new JSONObject();

		// This checks for exactly empty text, so "Ana" with "" shows the toast and stays here,
		// while a name of only spaces passes.
		if(firstName.equals("") || lastName.equals("")){
			Toast.makeText(this, "Información incompleta", Toast.LENGTH_SHORT).show();
		}else{
			try {
				jsonRegister.put("first_name",firstName);
				jsonRegister.put("last_name",lastName);
				jsonRegister.put("gender",gender);

				jsonRegister.put("refer_code",referCode);
				intent.putExtra("jsonRegister",jsonRegister.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(getIntent().hasExtra("perfil")){
				// Forwarded so Register2Activity can prefill the email from the same profile.
				intent.putExtra("perfil",perfil);

			}
			startActivity(intent);
			// Forward moves use left_out/left_in and onBackPressed uses right_in/right_out, so the
			// slide direction shows the way through the steps.
			overridePendingTransition(R.anim.left_out, R.anim.left_in);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so this transition replaces the default back animation.
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	/**
	 * Installs the layout toolbar as the action bar with a back arrow; the home item is routed to
	 * onBackPressed so it gets the same animation as the hardware back key.
	 */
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

}
