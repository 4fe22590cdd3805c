/*
 * Shows a loyalty card, passed in the intent as a JSON string under "lealtad", with the holder's
 * first and last name, the card id and a QR image built from the card id. goProfile opens the
 * profile editor, taking the stored profile or building one from shared preferences.
 */
package com.elbebex.twostore.views.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbebex.twostore.BO.Perfil;
import com.elbebex.twostore.DAO.DAOPerfil;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.json.JSONException;
import org.json.JSONObject;

public class QRLealtadActivity extends AppCompatActivity {
    ImageView imgMainQR;
    TextView txtFirstName, txtLastName, txtcard_id;
    SharedPreferencesUtil sputils;
    Target targetBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrlealtad);
        txtcard_id = (TextView) findViewById(R.id.txtcard_id);
        imgMainQR = (ImageView) findViewById(R.id.imgMainQR);
        txtLastName = (TextView) findViewById(R.id.txtLastName);
        txtFirstName = (TextView) findViewById(R.id.txtFirstName);
        sputils = new SharedPreferencesUtil(this);
        setToolbar();


        // Without the extra, or with text that is not valid JSON, the screen stays empty except
        // for the toolbar.
        if (getIntent().hasExtra("lealtad")) {
            try {
                init(new JSONObject(getIntent().getStringExtra("lealtad")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    private void setToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * The View parameter matches the signature Android needs for a click handler declared in a
     * layout.
     */
    public void goProfile(View view) {
        DAOPerfil daoPerfil = new DAOPerfil();
        Perfil perfil = daoPerfil.getPerfil();
        // When no profile is stored, one is built from shared preferences keyed by string
        // resources, and the display name is set to the first name.
        if(perfil == null){
            perfil  = new Perfil();
            perfil.setFirst_name(sputils.getStringSharedPreference(getResources().getString(R.string.fnameprofile)));
            perfil.setLast_name(sputils.getStringSharedPreference(getResources().getString(R.string.lnameprofile)));
            perfil.setName(perfil.getFirst_name());
            perfil.setEmail(sputils.getStringSharedPreference(getResources().getString(R.string.emailprofile)));
            perfil.setGender(sputils.getStringSharedPreference(getResources().getString(R.string.genderprofile)));
        }

        Intent intent = new Intent(QRLealtadActivity.this, EditProfileActivity.class);
        intent.putExtra("perfil", perfil);
        startActivity(intent);
    }

    public void init(JSONObject jsonObject) {

        try {

            // All three keys are required; a missing one raises JSONException and nothing on the
            // screen is filled.
            final String card_id = jsonObject.getString("card_id");
            final String first_name = jsonObject.getString("first_name");
            final String last_name = jsonObject.getString("last_name");
            txtcard_id.setText(card_id);
            txtFirstName.setText(first_name);
            txtLastName.setText(last_name);

            // Only a successful load changes the image; a failure leaves the ImageView as it was.
            // Picasso holds a target weakly, so the screen keeps it in a field.
            targetBitmap = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    imgMainQR.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            // Puts the card id into the [[text]] placeholder of the chart-service request, so the
            // QR image is generated remotely from the card id.
            String urlQR = "https://chart.googleapis.com/chart?chs=300x300&cht=qr&chl=[[text]]&choe=UTF-8".replace("[[text]]", card_id);
            Picasso.with(this).load(urlQR).into(targetBitmap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
