/*
 * Second registration step: it takes email and password, checks the email format with
 * GenericUtils.validarEmail, and adds both to the JSON from step one before starting
 * Register3Activity. The JSON arrives as a string extra, is parsed in init, and is passed on as a
 * string again. An incoming Perfil prefills the email. Two handlers open TermsActivity with the
 * terms or privacy URL resource.
 */
package com.elbebex.twostore.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elbebex.twostore.BO.Perfil;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.GenericUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Register2Activity extends AppCompatActivity {
	EditText txtEmail;
	EditText txtPassword;
	JSONObject jsonRegister;
	/**
	 * Set in onCreate so Register3Activity can finish this screen after sign-up.
	 */
	public static Register2Activity register2Activity;
	Perfil perfil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register2);

		register2Activity=this;
		txtEmail=(EditText)findViewById(R.id.txtEmailRegister);
		txtPassword=(EditText)findViewById(R.id.txtPasswordRegister);

		setToolbar();
		// Runs after the views are bound because init writes the profile email into txtEmail.
		init();
	}


	public void init(){
		if(getIntent().hasExtra("perfil")) {
			perfil = (Perfil) getIntent().getSerializableExtra("perfil");
			txtEmail.setText(perfil.getEmail());
		}
		try {
			// Register1Activity puts this extra before starting this screen. If parsing fails,
			// jsonRegister stays null.
			jsonRegister=new JSONObject(getIntent().getStringExtra("jsonRegister"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Click handler. The emptiness check runs before the format check, so an empty email shows
	 * "Información incompleta" and never reaches validarEmail.
	 */
	public void next2(View v){
		Intent intent=new Intent(this, Register3Activity.class);
		String email=txtEmail.getText().toString();
		String password=txtPassword.getText().toString();

		if(email.equals("") || password.equals("")){
			Toast.makeText(this, "Información incompleta", Toast.LENGTH_SHORT).show();
		}else{
			try {
				if (!GenericUtils.validarEmail(txtEmail.getText().toString())){

					txtEmail.setError("Email no válido");
					Toast.makeText(Register2Activity.this, "Email no válido", Toast.LENGTH_SHORT).show();
				}else {
					// Clears any error left on the field by an earlier invalid attempt.
					txtEmail.setError(null);
					jsonRegister.put("password",password);
					jsonRegister.put("email",email);
					// At this point the JSON holds first_name, last_name, gender, refer_code,
					// password and email, which is everything the last step reads.
					intent.putExtra("jsonRegister",jsonRegister.toString());

					startActivity(intent);
					overridePendingTransition(R.anim.left_out, R.anim.left_in);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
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
	 * goTerms and goPrivacity differ only in the string resource passed as "url" to TermsActivity.
	 */
	public void goTerms(View v){
		Intent intent=new Intent(this, TermsActivity.class);
		intent.putExtra("url",getString(R.string.url_terms));
		startActivity(intent);
	}

	public void goPrivacity(View v){
		Intent intent=new Intent(this, TermsActivity.class);
		intent.putExtra("url",getString(R.string.url_privacity));
		startActivity(intent);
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
}
