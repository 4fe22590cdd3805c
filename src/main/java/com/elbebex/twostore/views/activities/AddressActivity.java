/*
 * Collects ten address fields, of which only street is required. It copies them into a new Address
 * on the cart received in the Intent, then starts PaymentMethodActivity with that cart. The cart
 * arrives as a Serializable extra, so this screen edits its own deserialized copy and passes that
 * copy on, leaving the earlier screen's cart unchanged.
 */
package com.elbebex.twostore.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.elbebex.twostore.BO.Address;
import com.elbebex.twostore.BO.ShippingCart;
import com.elbebex.twostore.R;

/**
 * The delivery address form of the home shipping method. It sets the address on the cart and
 * goes on to the payment method, as the map and branch screens do. The static instance lets the
 * pay screen close it once the order is placed.
 */
public class AddressActivity extends AppCompatActivity {

    /**
     * This is set in onCreate and never cleared here, so it points at the most recently created
     * instance.
     */
    public static AddressActivity addressActivity;
    private ShippingCart carrito;
    private EditText txtStreet, txtExterior, txtInterior, txtCrossings, txtSuburb, txtLocality, txtMunicipality,
            txtState, txtPostalCode, txtReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        addressActivity = this;
        // This is null if the starting Intent had no carrito extra; next() would then throw
        // NullPointerException at setShippingAddress.
        carrito = (ShippingCart) getIntent().getSerializableExtra("carrito");
        txtStreet = (EditText) findViewById(R.id.txtStreet);
        txtExterior = (EditText) findViewById(R.id.txtExterior);
        txtInterior = (EditText) findViewById(R.id.txtInterior);
        txtCrossings = (EditText) findViewById(R.id.txtCrossings);
        txtSuburb = (EditText) findViewById(R.id.txtSuburb);
        txtLocality = (EditText) findViewById(R.id.txtLocality);
        txtMunicipality = (EditText) findViewById(R.id.txtMunicipality);
        txtState = (EditText) findViewById(R.id.txtState);
        txtPostalCode = (EditText) findViewById(R.id.txtPostalCode);
        txtReference = (EditText) findViewById(R.id.txtReference);
        setToolbar();
    }

    private void setToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Dirección de entrega");
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void next(View v) {
        // Only street is required. trim() makes an entry of only spaces count as empty; the error
        // shows on that field and nothing is sent on.
        if (TextUtils.isEmpty(txtStreet.getText().toString().trim())) {
            txtStreet.setError(getString(R.string.msjError));
            return;
        }
        Address address = new Address();
        // Values are stored untrimmed, unlike the check above, and empty optional fields become ""
        // rather than null.
        address.setStreet(txtStreet.getText().toString());
        address.setExterior(txtExterior.getText().toString());
        address.setInterior(txtInterior.getText().toString());
        address.setCrossings(txtCrossings.getText().toString());
        address.setSuburb(txtSuburb.getText().toString());
        address.setLocality(txtLocality.getText().toString());
        address.setMunicipality(txtMunicipality.getText().toString());
        address.setState(txtState.getText().toString());
        address.setPostalCode(txtPostalCode.getText().toString());
        address.setReference(txtReference.getText().toString());
        // This replaces any address set before, so going back and pressing next again overwrites
        // it. Latitude, longitude and the place fields keep their defaults.
        carrito.setShippingAddress(address);
        Intent intent = new Intent(this, PaymentMethodActivity.class);
        intent.putExtra("carrito", carrito);
        // This screen is not finished, so pressing back on the payment screen returns here with
        // the fields still filled.
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts as the back button, closing this screen rather than
            // opening a parent.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
