/*
 * Lets the shopper pick a delivery point on a Google map and checks it against the shipping zones
 * of the selected shipping method before moving on to payment. A map tap, the first location fix
 * or the my-location button stores the point in myLatitude/myLongitude, then calls centerMap and
 * getReverseLocalization. centerMap clears the map and calls addPolygons, which redraws every zone
 * polygon, runs the ray-crossing test on the stored point and sets insidePolygon, zone_selected
 * and the cost and time labels. The reverse-geocoding reply writes the address in parentheses into
 * the reference field. The continue button needs a non-empty reference and insidePolygon true.
 */
package com.elbebex.twostore.views.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.elbebex.twostore.BO.Address;
import com.elbebex.twostore.BO.ShippingCart;
import com.elbebex.twostore.BO.ShippingMethod;
import com.elbebex.twostore.BO.Zone;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.GenericUtils;
import com.elbebex.twostore.ws.core.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    SupportMapFragment mapFragment;
    final String TAG = getClass().getSimpleName();
    RequestQueue queue;
    /**
     * Coordinates of the last chosen point; both the zone test in centerMap and the Address passed
     * on to payment read these, not the marker position.
     */
    double myLatitude;
    double myLongitude;
    EditText txtReferencia;
    TextView txtContinue;
    TextView txtAdditionalCost, txtTimeEstimate;
    ShippingCart carrito;
    /**
     * Makes only the first location fix move the map, so later GPS updates don't override a point
     * the user tapped.
     */
    boolean is_first_view = true;
    private static final int REQUEST_GEO = 0;
    /**
     * insidePolygon is rewritten on each addPolygons call; firstAddPoligons lets the poligons list
     * be filled on the first call only.
     */
    boolean insidePolygon, firstAddPoligons = true;
    ArrayList<Polygon> poligons;
    /**
     * Zones of the selected shipping method; addPolygons reads zones.get(j) for polygon j, so this
     * list must be in the same order as getPolygons() and at least as long.
     */
    ArrayList<Zone> zones;
    FrameLayout imgBack;
    Zone zone_selected;

    /**
     * Static handle set to the most recently created instance in onCreate.
     */
    public static MapActivity mapActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);


        queue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        txtReferencia = (EditText) findViewById(R.id.txtReferenciaMap);
        txtContinue = (TextView) findViewById(R.id.txtMapContinue);
        txtAdditionalCost = (TextView) findViewById(R.id.txtAdditionalCost);
        txtTimeEstimate = (TextView) findViewById(R.id.txtTimeEstimate);
        imgBack = (FrameLayout) findViewById(R.id.imgBack);
        mapActivity = this;
        insidePolygon = false;

        // Checks run in order: an empty reference is reported first, then a point outside every
        // zone; only when both pass are the address and zone put into the cart and the cart sent
        // to PaymentMethodActivity.
        txtContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (txtReferencia.getText().toString().isEmpty()) {
                    Toast.makeText(MapActivity.this, "Por favor indícanos una referencia", Toast.LENGTH_LONG).show();
                } else {

                    if (insidePolygon) {
                        Address address = new Address();
                        address.setLatitude(myLatitude);
                        address.setLongitude(myLongitude);
                        address.setReference(txtReferencia.getText().toString());
                        address.setWithLocation(true);
                        carrito.setShippingAddress(address);
                        carrito.setZone_selected(zone_selected);
                        Intent intent = new Intent(MapActivity.this, PaymentMethodActivity.class);
                        intent.putExtra("carrito", carrito);
                        startActivity(intent);
                    } else {
                        String msg = getResources().getString(R.string.pointInPolygon);
                        Toast.makeText(MapActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        setTitle("Seleccionar ubicación de envío");

        // When GenericUtils.isVersionM() is true and fine location isn't granted yet, the map is
        // loaded from requestPermission or from onRequestPermissionsResult instead of here.
        if (GenericUtils.isVersionM()) {

            if (ContextCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mapFragment.getMapAsync(MapActivity.this);
            } else {
                requestPermission();
            }

        } else {
            mapFragment.getMapAsync(MapActivity.this);
        }

        // The cart, and with it zones and the poligons list, exist only when the intent has a
        // "carrito" extra; centerMap and addPolygons read both, so the map depends on this extra.
        if (getIntent().hasExtra("carrito")) {
            carrito = (ShippingCart) getIntent().getSerializableExtra("carrito");

            zones = carrito.getShippingMethodSelected().getZones();
            poligons = new ArrayList<Polygon>();
        }

    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {

        mMap = googleMap;


        // Padding in pixels (left, top, right, bottom), so the camera and map controls keep clear
        // of those edges of the view.
        mMap.setPadding(80, 400, 20, 10);
        // Fixed starting point, shown with an animated zoom before any location is known; at this
        // point myLatitude/myLongitude are still 0, so the zone test runs on (0, 0).
        LatLng latLng = new LatLng(19.830125, -90.534909);
        centerMap(latLng, true, true);

        setMapClickListener();
        if (ContextCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);

            // On the first fix only, the fix becomes the chosen point, is geocoded and the camera
            // animates to it.
            mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    if (is_first_view) {

                        myLatitude = location.getLatitude();
                        myLongitude = location.getLongitude();
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        getReverseLocalization();
                        centerMap(latLng, true, true);

                        is_first_view = false;
                    }
                }
            });

            // Uses the map's current location as the chosen point; if there is none yet, a toast
            // is shown and nothing changes.
            mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    if (mMap.getMyLocation() == null) {
                        Toast.makeText(MapActivity.this, "Es posible que no tenga habilitado la geolocalización en su dispositivo", Toast.LENGTH_SHORT).show();
                    } else {
                        myLatitude = mMap.getMyLocation().getLatitude();
                        myLongitude = mMap.getMyLocation().getLongitude();
                        LatLng latLng = new LatLng(myLatitude, myLongitude);
                        getReverseLocalization();
                        centerMap(latLng, false, false);

                    }
                    // Returning false lets the map run its default action too, which moves the
                    // camera to the user's location; centerMap is called without moving the camera
                    // for that reason.
                    return false;
                }
            });
        }

    }

    public void requestPermission() {
        // If a rationale should be shown, the map loads at once and the snackbar's button asks for
        // the permission; otherwise the system dialog is shown straight away.
        if (ActivityCompat.shouldShowRequestPermissionRationale(MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            mapFragment.getMapAsync(MapActivity.this);
            Snackbar.make(txtReferencia, "Queremos mejorar nuestro servicio, compártenos tu ubicación.",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("Aceptar", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(MapActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_GEO);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(MapActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_GEO);
        }
    }

    public void setMapClickListener() {


        // A tap makes the tapped point the chosen point; the camera stays where it is and only the
        // marker, polygons and reference text change.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                myLatitude = latLng.latitude;
                myLongitude = latLng.longitude;
                centerMap(latLng, false, false);
                getReverseLocalization();
            }
        });
    }

    /**
     * Asks the Geocoding web service for the address at myLatitude/myLongitude and merges the
     * first result's formatted_address into the reference field; a status other than OK leaves the
     * field unchanged.
     */
    public void getReverseLocalization() {
        String baseUrl = "https://maps.googleapis.com/maps/api/geocode/json";
        Uri uri = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("latlng", String.valueOf(myLatitude) + "," + String.valueOf(myLongitude))
                .appendQueryParameter("sensor", "true")
                .build();
        String url = uri.toString();

        StringRequest jsonReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responsejson = new JSONObject(response);
                            if (responsejson.getString("status").equals("OK")) {
                                JSONArray array = responsejson.getJSONArray("results");
                                JSONObject propiedades = array.getJSONObject(0);
                                String referencia = propiedades.getString("formatted_address");

                                // Keeps the user's own text and replaces only the address in
                                // parentheses, e.g. "near gate" becomes "(X) near gate", and a
                                // later reply Y turns that into "(Y) near gate".
                                if (!TextUtils.isEmpty(txtReferencia.getText())) {
                                    String reference = txtReferencia.getText().toString();
                                    String newReference;

                                    // A "(" with no ")" after it counts as no address yet, so the
                                    // new address is put in front of the text.
                                    if (!reference.contains("(") || reference.indexOf(')', reference.indexOf('(')) < 0) {
                                        newReference = "(" + referencia + ") " + reference;
                                    } else {
                                        int firstIndex = reference.indexOf('(');
                                        int lastIndex = reference.indexOf(')', firstIndex) + 1;
                                        Log.d("firstindex", String.valueOf(firstIndex));
                                        Log.d("lastindex", String.valueOf(lastIndex));
                                        String sub = reference.substring(firstIndex, lastIndex);
                                        // String.replace swaps every occurrence of the first
                                        // "(...)" span, not just the first one.
                                        newReference = reference.replace(sub, "(" + referencia + ")");
                                    }
                                    txtReferencia.setText(newReference);
                                } else {
                                    txtReferencia.setText("(" + referencia + ")");
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP failure shows a short toast; the reference text stays as it
                // was.
                Toast.makeText(MapActivity.this, "error", Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(jsonReq);

    }

    /**
     * Redraws the map for a new point: clearing removes the old marker and polygons, so both are
     * added again. With animateView false the camera doesn't move; with it true, isZoom picks a
     * 2-second animation to zoom 15.5 that keeps bearing and tilt, or an instant jump to zoom 17.
     */
    public void centerMap(LatLng latLng, boolean animateView, boolean isZoom) {
        //PRIMERO LIMPIAR EL MAPA
        mMap.clear();
        // The zone test uses the stored coordinates, not the latLng argument; callers set
        // myLatitude/myLongitude first so both match, except for the fixed starting point in
        // onMapReady.
        addPolygons(carrito.getShippingMethodSelected().getPolygons(), new LatLng(myLatitude, myLongitude));

        mMap.addMarker(new MarkerOptions().position(latLng).title("Aquí estoy"));

        if (animateView) {
            CameraPosition currentCameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(15.5f)
                    .bearing(mMap.getCameraPosition().bearing)
                    .tilt(mMap.getCameraPosition().tilt)
                    .build();

            if (isZoom) {
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentCameraPosition), 2000, null);
            } else {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f));
            }
        }
    }

    /**
     * Draws each polygon, given as a list of LatLongItem vertices, and tests the point against it
     * until the first hit. The hit polygon's index picks the zone whose cost, the method's
     * delivery time range and zone_selected are shown; with no hit, a no-coverage message replaces
     * the cost and the time label is emptied.
     */
    public void addPolygons(ArrayList<ArrayList<ShippingMethod.LatLongItem>> polygons, LatLng latLng) {
        insidePolygon = false;

        poligons.clear();
        PolygonOptions polygonOptions;
        for (int j = 0; j < polygons.size(); j++) {
            ArrayList<ShippingMethod.LatLongItem> points = polygons.get(j);
            polygonOptions = new PolygonOptions();
            for (int k = 0; k < points.size(); k++) {
                ShippingMethod.LatLongItem point = points.get(k);
                polygonOptions.add(new LatLng(point.getLatitude(), point.getLongitude()));
            }
            polygonOptions.strokeColor(Color.LTGRAY)
                    .fillColor(Color.parseColor("#3e92e7b4"));
            Polygon polygon = mMap.addPolygon(polygonOptions);
            if (firstAddPoligons) poligons.add(polygon);
            // Once a zone matches, later polygons are still drawn but not tested, so when zones
            // overlap the first one in the list wins.
            if (!insidePolygon) {
                if (pointInPolygon(latLng, polygon)) {
                    insidePolygon = true;
                    Zone zone = zones.get(j);
                    String additionalCost = "Costo de envío en esta zona $" + zone.getAdditional_cost();
                    String timeEstimate = "LLegada aproximada: " + carrito.getShippingMethodSelected().getMin_delivery_time() + "-" + carrito.getShippingMethodSelected().getMax_delivery_time() + " " + carrito.getShippingMethodSelected().getDelivery_period().getName();
                    zone_selected = zone;
                    txtAdditionalCost.setText(additionalCost);
                    txtTimeEstimate.setText(timeEstimate);

                }
            }

        }
        if (!insidePolygon) {
            String noCoverage = "Tu ubicación está fuera de nuestra zona de servicio para este método de envío";
            txtAdditionalCost.setText(noCoverage);
            txtTimeEstimate.setText("");
        }
        firstAddPoligons = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Loads the map whatever the result; onMapReady checks the permission again and turns on
        // the location features only if it was granted.
        mapFragment.getMapAsync(MapActivity.this);

    }


    /**
     * Returns true if the given point is contained inside the polygon, counting ray crossings.
     *
     * @param test    The point to be tested.
     * @param polygon The polygon whose points are checked (last and first should be same!)
     * @return true if the point is inside the polygon, false otherwise.
     */
    public boolean pointInPolygon(LatLng test, Polygon polygon) {
        // The last vertex is dropped because the ring repeats the first point at the end; the
        // wraparound index below adds the closing edge back, so it is counted once.
        List<LatLng> vertices = polygon.getPoints();
        vertices.remove(vertices.size() - 1);
        int intersectCount = 0;
        for (int j = 0; j < vertices.size(); j++) {
            LatLng a = vertices.get(j);
            // For the last vertex the neighbour is vertex 0, which closes the ring.
            LatLng b = vertices.get(j + 1 >= vertices.size() ? 0 : j + 1);
            if (rayCrossesSegment(test, a, b)) {
                intersectCount++;
            }
        }
        return ((intersectCount % 2) == 1); // odd = inside, even = outside;
    }


    /**
     * Returns whether a ray going east (increasing longitude) from point crosses segment a-b. E.g.
     * point (lat 1, lon 0.5), a (0, 0), b (2, 2): the latitude band and longitude checks pass, red
     * = 2/2 = 1, blue = 1/0.5 = 2, and 2 >= 1 gives true.
     */
    public boolean rayCrossesSegment(LatLng point, LatLng a, LatLng b) {
        double px = point.longitude, py = point.latitude,
                ax = a.longitude, ay = a.latitude,
                bx = b.longitude, by = b.latitude;
        // Orders the ends so that a is the lower one in latitude; the band check and slopes below
        // depend on this.
        if (ay > by) {
            ax = b.longitude;
            ay = b.latitude;
            bx = a.longitude;
            by = a.latitude;
        }
//alter longitude to cater for 180 degree crossings
        if (px < 0 || ax < 0 || bx < 0) {
            // If any longitude is negative, all three shift by 360 together, so e.g. -90.5 becomes
            // 269.5 and the order of longitudes between them is kept.
            px += 360;
            ax += 360;
            bx += 360;
        }

        // Moves a point level with a vertex slightly north, so a ray through a shared vertex is
        // counted for only one of the two edges.
        if (py == ay || py == by) py += 0.00000001;
        // Outside the segment's latitude band, or east of both ends, the eastward ray can't reach
        // the segment.
        if ((py > by || py < ay) || (px > Math.max(ax, bx))) return false;
        // West of both ends and inside the band, the ray must cross.
        if (px < Math.min(ax, bx)) return true;
        // Otherwise the crossing is decided by comparing the slope of a-b (red) with the slope
        // from a to the point (blue); a vertical segment or point gets an infinite slope.
        double red = (ax != bx) ? ((by - ay) / (bx - ax)) : Double.POSITIVE_INFINITY;
        double blue = (ax != px) ? ((py - ay) / (px - ax)) : Double.POSITIVE_INFINITY;
        // blue >= red means the point lies west of the segment at its latitude, so the ray crosses
        // it.
        return (blue >= red);

    }

}
