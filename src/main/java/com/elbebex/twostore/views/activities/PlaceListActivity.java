/*
 * Lists store branches with their distance from the device and lets the user pick one, then opens
 * PaymentMethodActivity with the cart. The GoogleApiClient is connected in onStart and
 * disconnected in onStop. Each successful connection reads the last known location and calls
 * getPlaces, and a failed connection calls it too, without coordinates. getPlaces posts the
 * coordinates through WSStore and stores the parsed branches in place_list, which fillBranches
 * turns into rows. Tapping a row writes the branch into an Address and that Address into the cart.
 */
package com.elbebex.twostore.views.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elbebex.twostore.BO.Address;
import com.elbebex.twostore.BO.Place;
import com.elbebex.twostore.BO.ShippingCart;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.GenericUtils;
import com.elbebex.twostore.ws.WSStore;
import com.elbebex.twostore.ws.core.WebServiceProtocol;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity que obtiene la lista de Places o de sucursales, con su distancia
 * a la ubicación actual del dispositivo.
 *
 */

public class PlaceListActivity extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    private static final String TAG = "PlaceList";
    LinearLayout contentBranch;
    TextView txtShippingMethodName;

    static public PlaceListActivity placeListActivity;
    /**
     * Cart taken from the 'carrito' extra. A row click sets its shipping address and forwards it,
     * so the extra must be present before a row is tapped.
     */
    ShippingCart carrito;
    DAOConfig daoConfig;
    /**
     * A single Address, marked with setWithPlace(true) in onCreate, is reused for every selection;
     * each click replaces its selected place.
     */
    Address address;

    /**
     * Each successful fetch replaces this list as a whole, and fillBranches reads it on the UI
     * thread.
     */
    ArrayList<Place> place_list = new ArrayList<>();

    private Location mLocation;
    private GoogleApiClient mGoogleApiClient;

    /**
     * parametros para la latitud anlongitud
     */
    String latitude,longitude;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_list);
        daoConfig = new DAOConfig();
        address = new Address();
        address.setWithPlace(true);
        placeListActivity = this;
        contentBranch = (LinearLayout) findViewById(R.id.contentBranch);
        txtShippingMethodName = (TextView) findViewById(R.id.txtShippingMethodName);

        if(getIntent().hasExtra("carrito")){
            carrito = (ShippingCart) getIntent().getSerializableExtra("carrito");

            // A null shipping method name is shown as an empty string.
            txtShippingMethodName.setText(carrito.getShippingMethodSelected().getName() == null ? "" : carrito.getShippingMethodSelected().getName());
        }

        // Only the location API is requested, and the connection callbacks go to this activity;
        // connect() is called in onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(PlaceListActivity.this)
                .addConnectionCallbacks(PlaceListActivity.this)
                .addOnConnectionFailedListener(PlaceListActivity.this)
                .addApi(LocationServices.API)
                .build();

        setToolbar();
        setTitle("Seleccionar Sucursal");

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
     * Para instaciar la toolbar y agregar propiedas a esta misma
     *
     */
    private void setToolbar() {
        //toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        //obtener
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void getPlaces(){

        try {

            JSONObject configJson = daoConfig.getConfigJson();
            // Known coordinates are sent as strings, and missing ones as the number 0. For
            // example, no fix sends latitude 0 and longitude 0, while a fix sends strings such as
            // '19.4' and '-99.1'.
            configJson.put("latitude", latitude == null ? 0 : latitude);
            configJson.put("longitude", longitude == null ? 0 : longitude);
            configJson.put("for_map", 0);

            WSStore wsStore = new WSStore(new WebServiceProtocol() {
                @Override
                public void connectionDidFinishInLoading(int operationCode, String responseString, String typeProcess) {

                    Log.d(TAG,responseString);

                    // Any exception while parsing, such as a missing c.obj, is logged and leaves
                    // place_list and the rows unchanged.
                    try {

                        JSONObject response = new JSONObject(responseString);
                        JSONArray jsonArrayObjects = response.getJSONObject("c").getJSONArray("obj");

                        Gson gson = new Gson();
                        Type type = new TypeToken<Collection<Place>>() {}.getType();
                        place_list = gson.fromJson(jsonArrayObjects.toString(), type);

                        fillBranches();

                    } catch (Exception e) {
                        Log.e(TAG,e.getMessage());
                    }
                }

                @Override
                public void connectionDidFailWithError(int operationCode, String responseString, String typeProcess) {
                    // Failures are only logged, and the screen keeps whatever rows it had.
                    Log.d(TAG, responseString);
                }
            },this);

            wsStore.getPlaceList(configJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Llenar LinearLayout con los componentes visuales de los Places o sucursales
     *
     */
    public void fillBranches(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Clears the old rows so each new fetch, such as after the client reconnects,
                // replaces the list instead of adding to it.
                contentBranch.removeAllViews();

                for (final Place place : place_list) { //se itera el arreglo de los place o sucursales

                    LinearLayout item = (LinearLayout)View.inflate(PlaceListActivity.this, R.layout.branch_item, null);

                    TextView txtNameBranch = (TextView) item.findViewById(R.id.txtNameBranch);
                    TextView txtDistanceBranch = (TextView) item.findViewById(R.id.txtDistanceBranch);

                    txtNameBranch.setText(place.getPlace_name());
                    // The distance string from the server is parsed as a float and formatted by
                    // GenericUtils.Distance, which gives text of the form 'a <distance> de ti'.
                    txtDistanceBranch.setText("a " + GenericUtils.Distance( Float.parseFloat( place.getDistance() ) ) + " de ti");

                    contentBranch.addView(item);

                    //Long-Press para mostrar un mensaje con la direccion completa
                    item.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {

                            messageDialog("Información de sucursal", place.getPlace_address());

                            // Returning true keeps the normal click from also running.
                            return true;
                        }
                    });

                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The shared Address gets this place, and the cart's shipping address
                            // is set to that Address before the cart goes to
                            // PaymentMethodActivity.
                            address.setPlaceSelected(place);
                            carrito.setShippingAddress(address);

                            Intent i = new Intent(PlaceListActivity.this,PaymentMethodActivity.class);
                            i.putExtra("carrito",carrito);

                            startActivity(i);

                        }
                    });

                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because the client connects here, onConnected, and with it getPlaces, runs every time
        // the activity starts again, which refreshes the list.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // disconnect is skipped when the client is not connected, for example after a failed
        // connection.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

    }

    /**
     * Conectar API Client para saber la ubicación del dispositivo
     *
     */
    @Override
    public void onConnected(Bundle bundle) {

        // getLastLocation can return null when no location is cached. Both branches still fetch
        // the places, and in the null case zeros are sent.
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLocation != null) {
            latitude = String.valueOf(mLocation.getLatitude());
            longitude = String.valueOf(mLocation.getLongitude());

            getPlaces();

        } else {
           getPlaces();  // Si no hay ubicación se envian 0's
        }
    }

    public void messageDialog(String title, String message){

        AlertDialog alertDialog = new AlertDialog.Builder(PlaceListActivity.this).create();

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.show();
    }

    @Override
    public void onConnectionSuspended(int i) {

        Log.i(TAG, "Connection Suspended");
        // Reconnecting after a suspension leads back to onConnected, which fetches the places
        // again.
        mGoogleApiClient.connect();

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // With no location the places are fetched from 0,0, as in onConnected.
        Log.i(TAG, "Connection failed. Error: " + connectionResult.getErrorCode());
        getPlaces();
    }

}
