/*
 * Shows one place on a map with a scaled logo marker and, if location permission is granted, fits
 * the camera to both the place and the user's first location fix. The place comes from a
 * serialized "place" intent extra or, given only "place_id", is fetched from the web service and
 * parsed with Gson. In both cases init fills the description text and starts loading the map;
 * onMapReady then adds the marker and sets up the camera move.
 */
package com.elbebex.twostore.views.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.elbebex.twostore.BO.Place;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.R;
import com.elbebex.twostore.ws.WSBusiness;
import com.elbebex.twostore.ws.core.WebServiceProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class MapPlaceActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    TextView txtDescriptionPlaceDetail;
    Place place;
    DAOConfig daoConfig;
    /**
     * Logo bitmap scaled in init; onMapReady uses it as the marker icon, so init must run before
     * the map is requested.
     */
    Bitmap bmMarkerScaled;

    double myLatitude, myLongitude;
    final int MY_LOCATION_REQUEST_CODE = -1;
    boolean is_first_view = true;
    /**
     * Bounds builder shared by onMapReady and the location listener; it collects the place and,
     * once, the user's location.
     */
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_place);
        daoConfig = new DAOConfig();
        // Without either extra nothing is shown, as init is never called.
        if (getIntent().hasExtra("place")) {
            place = (Place) getIntent().getSerializableExtra("place");
            init();
        } else if (getIntent().hasExtra("place_id")) {
            getPlaceDetail(getIntent().getIntExtra("place_id", -1));
        }
    }

    /**
     * Sends the DAOConfig settings JSON plus place_id; a reply with op 203 is parsed from c.obj
     * into a Place and init is run. Other op codes are ignored, and a failure is only logged.
     */
    public void getPlaceDetail(int place_id) {
        WSBusiness wsBusiness = new WSBusiness(new WebServiceProtocol() {
            @Override
            public void connectionDidFinishInLoading(int op, String result, String typeProcess) {
                Log.d(TAG, result);
                switch (op) {

                    case 203:
                        try {
                            JSONObject responsejson = new JSONObject(result);
                            JSONObject content = responsejson.getJSONObject("c");
                            Gson gson = new Gson();
                            JSONObject jsonObject = content.getJSONObject("obj");
                            place = gson.fromJson(jsonObject.toString(), Place.class);
                            init();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }

            }

            @Override
            public void connectionDidFailWithError(int op, String result, String typeProcess) {
                Log.d(TAG, result);
            }
        }, this);


        try {
            JSONObject daoConfigJson = daoConfig.getConfigJson();
            daoConfigJson.put("place_id", place_id);
            wsBusiness.getPlaceDetail(daoConfigJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void init() {

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        txtDescriptionPlaceDetail = (TextView) findViewById(R.id.txtDescriptionPlaceDetail);

        // Title falls back to the description when the name is empty; the text shown is the title
        // over the address, or just the address if the title is empty too, e.g. "Branch A\nMain St
        // 5".
        String descriptionTitle = place.getPlace_name().isEmpty() ?
                place.getPlace_description() : place.getPlace_name();

        String descriptionPlace = descriptionTitle.isEmpty() ?
                place.getPlace_address() : descriptionTitle + "\n" + place.getPlace_address();

        txtDescriptionPlaceDetail.setText(descriptionPlace);
        Bitmap bmImg = BitmapFactory.decodeResource(getResources(), R.drawable.branch_logo);
        // Scaled to 80x80 pixels without filtering.
        bmMarkerScaled = Bitmap.createScaledBitmap(bmImg, 80, 80, false);
        try {
            mapFragment.getMapAsync(MapPlaceActivity.this);

        } catch (Exception e) {
        }

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Bottom padding of 180 pixels keeps the marker and fitted bounds above the bottom of the
        // view.
        mMap.setPadding(10, 10, 10, 180);
        // Latitude and longitude are stored as strings and parsed here; a non-numeric value throws
        // NumberFormatException.
        LatLng placeMarker = new LatLng(Double.parseDouble(place.getPlace_latitude()), Double.parseDouble(place.getPlace_longitude()));

        MarkerOptions markerOptions = new MarkerOptions()
                .position(placeMarker)
                .title(place.getPlace_name())
                .icon(BitmapDescriptorFactory.fromBitmap(bmMarkerScaled));

        builder.include(placeMarker);
        mMap.addMarker(markerOptions);
        //ZOOMAR EL MARCADOR AL MOMENTO DE CARGAR EL MAPA
        final int width = getResources().getDisplayMetrics().widthPixels;
        final int height = getResources().getDisplayMetrics().heightPixels;
        // Padding for the bounds fit is 12% of the screen width, plus 20 when used: on a
        // 1080-pixel-wide screen, 129 + 20 = 149 pixels.
        final int padding = (int) (width * 0.12);


        if (ContextCompat.checkSelfPermission(MapPlaceActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            mMap.setMyLocationEnabled(true);

            mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    // Only the first fix adds the user's location to the bounds; the camera then
                    // moves after the map has finished loading, sized to the full screen.
                    if (is_first_view) {
                        //Zom a mi ubicacion y al market
                        is_first_view = false;
                        myLatitude = location.getLatitude();
                        myLongitude = location.getLongitude();
                        LatLng locationUser = new LatLng(location.getLatitude(), location.getLongitude());

                        builder.include(locationUser);
                        //Creación de los límites dentro de la vista de mi Mapa
                        final LatLngBounds bounds = builder.build();
                        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                            @Override
                            public void onMapLoaded() {
                                //Actualización de la cámara al terminar de cargar el mapa
                                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding + 20));
                            }
                        });
                    }
                }
            });
        } else {

            // Without permission the bounds hold only the place marker, fitted with no padding.
            final LatLngBounds bounds = builder.build();
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    //Actualización de la cámara al terminar de cargar el mapa
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
                }
            });
        }
    }


}
