/*
 * Collects card details, checks that each field is filled, turns the card into a Conekta token,
 * and sends the token id to the cart web service. init sets the Conekta public key from shared
 * preferences and runs in onCreate, before any card can be tokenized. addCard validates the fields
 * and builds the Card; the token listener passes the token id to saveCard, which posts it through
 * WSCart with this activity as the callback. The result arrives in the two connection methods, and
 * a 202 leaves a fromNewCard flag set and closes the screen.
 */
package com.elbebex.twostore.views.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.ws.WSCart;
import com.elbebex.twostore.ws.core.WebServiceProtocol;

import io.conekta.conektasdk.Card;
import io.conekta.conektasdk.Conekta;
import io.conekta.conektasdk.Token;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCardActivity extends AppCompatActivity implements WebServiceProtocol {

    /**
     * The log tag is the class's simple name.
     */
    final String TAG = getClass().getSimpleName();

    EditText txtCVV, txtNumCard, txtMonth, txtYear, txtTitular;
    /**
     * Keeps this activity for the Conekta calls that need an Activity.
     */
    private Activity activity;
    SharedPreferencesUtil sharedPreferencesUtil;
    /**
     * Holds the card built on the last valid attempt.
     */
    Card card;
    ProgressDialog pDialog;
    DAOConfig daoConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_card);
        txtCVV = (EditText) findViewById(R.id.txtCVVCard);
        txtNumCard = (EditText) findViewById(R.id.txtCardNumber);
        txtMonth = (EditText) findViewById(R.id.txtCardMonth);
        txtYear = (EditText) findViewById(R.id.txtCardYear);
        txtTitular = (EditText) findViewById(R.id.txtTitular);
        activity = this;
        sharedPreferencesUtil = new SharedPreferencesUtil(this);
        daoConfig = new DAOConfig();
        init();
    }

    /**
     * Reads the public_key_conekta preference as the Conekta public key and has the SDK collect
     * device data.
     */
    public void init() {
        Conekta.setPublicKey(sharedPreferencesUtil.getStringSharedPreference("public_key_conekta"));
        Conekta.collectDevice(activity);
    }
    // Add a card

    public void addCard(View v) {

        // Set when any field is empty; it blocks tokenizing but not the listener setup below.
        boolean cancel = false;

        // Clears errors from a previous attempt, so only the current first empty field shows one.
        txtNumCard.setError(null);
        txtTitular.setError(null);
        txtCVV.setError(null);
        txtYear.setError(null);
        txtMonth.setError(null);

        String mensajeError = getResources().getString(R.string.msjError);

        // Only the first empty field gets an error
        //VALIDACION TITULAR
        if (TextUtils.isEmpty(txtTitular.getText().toString())) {
            txtTitular.setError(mensajeError);
            cancel = true;
        }

        //VALIDACION NUMERO DE TARJETA
        else if (TextUtils.isEmpty(txtNumCard.getText().toString())) {
            txtNumCard.setError(mensajeError);
            cancel = true;
        }

        //VALIDACION NUMERO DE MES
        else if (TextUtils.isEmpty(txtMonth.getText().toString())) {
            txtMonth.setError(mensajeError);
            cancel = true;
        }

        //VALIDACION AÑO
        else if (TextUtils.isEmpty(txtYear.getText().toString())) {
            txtYear.setError(mensajeError);
            cancel = true;
        }

        //VALIDACION CVV
        else if (TextUtils.isEmpty(txtCVV.getText().toString())) {
            txtCVV.setError(mensajeError);
            cancel = true;
        }

        // The listener is attached on every call, but token.create runs only when validation
        // passed. A token without a readable id closes the dialog and shows a toast.
        final Token token = new Token(activity);
        token.onCreateTokenListener(new Token.CreateToken() {

            @Override
            public void onCreateTokenReady(JSONObject data) {

                try {
                    saveCard(data.getString("id"));
                } catch (Exception e) {

                    Log.d("Error: ", e.toString());
                    pDialog.cancel();

                    Toast.makeText(NewCardActivity.this, "Error al agregar, por favor verifique sus datos", Toast.LENGTH_SHORT).show();
                }
            }
        });

        if (!cancel) {
            // all data correct, create card and save
            try {


                pDialog = ProgressDialog.show(this, "", getResources().getString(R.string.msjAddCartDialog), true);

                // Card takes holder, number, CVV, month and year in that order, passed exactly as
                // typed; the only check is that none is empty.
                card = new Card(
                        txtTitular.getText().toString(),
                        txtNumCard.getText().toString(),
                        txtCVV.getText().toString(),
                        txtMonth.getText().toString(),
                        txtYear.getText().toString()
                );

                token.create(card);
            } catch (Exception e) {

                // Any exception while building or tokenizing the card shows a generic error toast.
                Toast.makeText(this, "Ups! algo ha fallado, por favor intenta mas tarde", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Adds conektaTokenId to the config JSON and posts it through WSCart with this activity as the
     * callback.
     */
    public void saveCard(String conektaTokenId) {
        try {
            JSONObject json = daoConfig.getConfigJson();
            json.put("conektaTokenId", conektaTokenId);

            WSCart wsCart = new WSCart(NewCardActivity.this, this);
            wsCart.addCard(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connectionDidFinishInLoading(int statusCode, String response, String typeProcess) {
        // Only 202 closes the screen, after storing fromNewCard as true in shared preferences;
        // other statuses close just the dialog.
        pDialog.cancel();
        Log.d(TAG, response);
        switch (statusCode) {
            case 202:
                Toast.makeText(this, "Agregado correctamente", Toast.LENGTH_LONG).show();
                SharedPreferencesUtil sputils = new SharedPreferencesUtil(this);
                sputils.saveBooleanSharedPreference("fromNewCard", true);
                finish();
                break;
        }
    }

    @Override
    public void connectionDidFailWithError(int statusCode, String response, String typeProcess) {
        pDialog.cancel();
        JSONObject jsonObject;
        try {
            // The body is parsed before the switch, so even status 0 needs valid JSON; a body that
            // does not parse only prints the exception and shows no toast.
            jsonObject = new JSONObject(response);
            switch (statusCode) {
                case 0:
                    Toast.makeText(this, getString(R.string.errorServer), Toast.LENGTH_LONG).show();
                    break;
                default:
                    // Other statuses show the server's message from m.detail.
                    Toast.makeText(this, jsonObject.getJSONObject("m").getString("detail"), Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
