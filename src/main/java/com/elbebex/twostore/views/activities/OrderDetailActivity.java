/*
 * Shows the details of one order. onCreate reads a serialized Order from the "order" intent extra,
 * keeps its id and shipping type code, and asks the web service for the full order. The success
 * callback replaces the order and shippingMethod fields with the parsed response, then fills the
 * text views through setDataTxt and the product rows through fillProducts. Shipping type codes 1
 * and 2 set flags that make setDataTxt start the MapView, and onMapReady then reads the marker
 * position from the same reloaded order.
 */
package com.elbebex.twostore.views.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.elbebex.twostore.BO.Address;
import com.elbebex.twostore.BO.Order;
import com.elbebex.twostore.BO.OrgClassifier;
import com.elbebex.twostore.BO.Product;
import com.elbebex.twostore.BO.ShippingMethod;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.GenericUtils;
import com.elbebex.twostore.ws.WSStore;
import com.elbebex.twostore.ws.core.WebServiceProtocolOrder;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that mapView.getMapAsync(this) in setDataTxt delivers the map
 * to onMapReady.
 */
public class OrderDetailActivity extends AppCompatActivity implements OnMapReadyCallback{
    final String TAG = getClass().getSimpleName();

    /**
     * Supplies the base JSON object that getOrderDetail extends with the order id before sending
     * the request.
     */
    DAOConfig daoConfig;

    LinearLayout linearLayoutContent;
    TextView txtNumOrderDetail, txtDateOrderDetail, txtTypePaymentOrderDetail,
            txtPagadoOrderDetail, txtReferenceOrderDetail, txtShippingTypeOrderDetail,
            txtPeriodOrderDetail,txtStatusOrderDetail, txtReasonCancel, txtLabelType,
            txtShippingTrackingCode;

    /**
     * Starts as an empty object and is replaced by the reloaded order's shipping method, so the
     * delivery period shown by setDataTxt comes from the server response and not from the intent
     * order.
     */
    ShippingMethod shippingMethod;

    Order order;
    String order_id;
    LinearLayout layoutContentProducts, layoutTrackingCode;
    LinearLayout reasonCancelView;
    View progressBar;
    /**
     * This screen's own map, started in setDataTxt and destroyed with the screen.
     */
    public MapView mapView;
    public GoogleMap mMap;

    /**
     * Set at most one at a time in onCreate from tipoEnvio; withLocation for code 1 and withPlace
     * for code 2.
     */
    boolean withLocation, withPlace;
    Address address;
    /**
     * Stays -1 when the shipping type code could not be read from the intent order; setDataTxt
     * uses -1 to skip the reference and shipping type texts.
     */
    int tipoEnvio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        setToolbar();
        daoConfig = new DAOConfig();
        order = new Order();
        shippingMethod = new ShippingMethod();
        linearLayoutContent = (LinearLayout) findViewById(R.id.contentDetailOrder);
        // Kept hidden until the request succeeds; the success callback makes it visible.
        linearLayoutContent.setVisibility(View.GONE);
        layoutContentProducts = (LinearLayout) findViewById(R.id.layoutContentProducts);
        layoutTrackingCode = (LinearLayout) findViewById(R.id.layoutTrackingCode);
        reasonCancelView = (LinearLayout) findViewById(R.id.reasonCancelView);
        progressBar = findViewById(R.id.orderdetail_progress);
        txtNumOrderDetail = (TextView) findViewById(R.id.txtNumOrderDetail);
        txtShippingTrackingCode = (TextView) findViewById(R.id.txtShippingTrackingCode);
        txtDateOrderDetail = (TextView) findViewById(R.id.txtDateOrderDetail);
        txtLabelType = (TextView) findViewById(R.id.txtLabelType);
        txtPeriodOrderDetail = (TextView) findViewById(R.id.txtPeriodOrderDetail);
        txtStatusOrderDetail = (TextView) findViewById(R.id.txtStatusOrderDetail);
        txtTypePaymentOrderDetail = (TextView) findViewById(R.id.txtTypePaymentOrderDetail);
        txtPagadoOrderDetail = (TextView) findViewById(R.id.txtPagadoOrderDetail);
        txtShippingTypeOrderDetail = (TextView) findViewById(R.id.txtShippingTypeOrderDetail);
        txtReferenceOrderDetail = (TextView) findViewById(R.id.txtReferenceOrderDetail);
        txtReasonCancel = (TextView) findViewById(R.id.txtReasonCancel);
        mapView = (MapView) findViewById(R.id.map_view);

        address = new Address();

        // Without the "order" extra no request is made and the content stays hidden.
        if (getIntent().hasExtra("order")) {
            order = (Order) getIntent().getSerializableExtra("order");
            order_id = order.getId();
            tipoEnvio = -1;
            // Any null link in the shipping method chain throws, is swallowed here, and leaves
            // tipoEnvio at -1.
            try {
                tipoEnvio = order.getShipping_method().getShipping_type().getCode();
            } catch (Exception e){}

            // Example: code 1 keeps the map visible and sets withLocation, code 0 hides the map,
            // and any other code sets neither flag.
            if (tipoEnvio == 0) {
                //A Domicilio
                mapView.setVisibility(View.GONE);
            } else if (tipoEnvio == 1){
                withLocation = true;
            } else if (tipoEnvio == 2) {
                withPlace = true;
            }


            // Uses order_id from the intent order; the reply replaces the whole order object.
            getOrderDetail();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (withPlace || withLocation) {
            mapView.onDestroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the toolbar back arrow enabled in setToolbar by behaving like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Only called from the success callback, after order and shippingMethod hold the reloaded
     * data; tipoEnvio and the flags still come from the intent order.
     */
    public void setDataTxt() {
        txtNumOrderDetail.setText(" " + order.getConsecutive());
        txtDateOrderDetail.setText(" " + order.getDate());

        // Codes 0, 2 and 3 get fixed texts; any other code, for example 1, shows the name the
        // server sent for the payment method.
        int paymentCode = order.getPayment_method().getCode();

        if (paymentCode == 0)
            txtTypePaymentOrderDetail.setText(" Efectivo");
        else if (paymentCode == 2)
            txtTypePaymentOrderDetail.setText(getResources().getString(R.string.terminal));
        else if (paymentCode == 3)
            txtTypePaymentOrderDetail.setText(getResources().getString(R.string.terminalAmex));
        else
            txtTypePaymentOrderDetail.setText(order.getPayment_method().getName());

        String str_refencia = "", tracking_code = "";
        // With -1 there may be no shipping method to name.
        String tipo_envio = tipoEnvio != -1 ? order.getShipping_method().getName() : "";


        String shipping;

        // With -1 the billing address chain is not read here, and the reference and shipping type
        // views keep their layout text.
        if (tipoEnvio != -1){
            str_refencia = order.getShipping_method().getBilling_address().getReference();
            txtReferenceOrderDetail.setText(" " + str_refencia);
            txtShippingTypeOrderDetail.setText(" " + tipo_envio);
        }

        // Home delivery builds one address line from the non-empty parts, for example street
        // "Juárez" and exterior "12" with nothing else set give "Calle Juárez Ext.12".
        if (tipoEnvio == 0){
            shipping = "Dirección";
            txtLabelType.setText(shipping);
            address = order.getShipping_method().getBilling_address();

            String direccion = "";

            if (address.getStreet() != null && !address.getStreet().isEmpty())
                direccion += "Calle " + address.getStreet();
            if(address.getExterior() != null && !address.getExterior().isEmpty())
                direccion += " Ext." + address.getExterior();
            if (address.getInterior() != null && !address.getInterior().isEmpty())
                direccion += " Int." + address.getInterior();
            if (address.getCrossings() != null && !address.getCrossings().isEmpty())
                direccion += " ," + address.getCrossings();
            // Suburb, locality and municipality are only null-checked, so an empty value still
            // adds a space; the reference is appended with no separator.
            if (address.getSuburb()!= null)
                direccion +=  " " + address.getSuburb();
            if (address.getLocality()!= null)
                direccion +=  " " + address.getLocality();
            if (address.getMunicipality()!= null)
                direccion +=  " " + address.getMunicipality();
            if (address.getReference()!= null)
                direccion +=  address.getReference();

            // Overwrites the plain reference set above with the full address line.
            txtReferenceOrderDetail.setText(" " + direccion);

            tracking_code = order.getShipping_method().getTracking_code();
            txtShippingTrackingCode.setText(tracking_code);
        } else {
            // The tracking code row is shown only for home delivery.
            layoutTrackingCode.setVisibility(View.GONE);
        }

        txtStatusOrderDetail.setText(order.getStrStatus());

        // A non-empty cancellation reason shows its row and turns the status text red.
        if (!TextUtils.isEmpty(order.getCancellation_reason())) {
            txtReasonCancel.setText(order.getCancellation_reason());
            reasonCancelView.setVisibility(View.VISIBLE);
            txtStatusOrderDetail.setTextColor(Color.RED);
        }

        txtPagadoOrderDetail.setText(GenericUtils.getCurrencyNumber(order.getPayment_amount()));

        // The map is started by hand here; of the other lifecycle calls the activity forwards
        // only onDestroy to the MapView.
        if (withPlace || withLocation) {
            mapView.getMapAsync(this);
            mapView.onCreate(null);
            mapView.onResume();
        }

        // Pickup at a place shows the place name instead of the reference, without the leading
        // space used elsewhere.
        if (withPlace){
            txtShippingTypeOrderDetail.setText(tipo_envio);
            txtReferenceOrderDetail.setText(order.getShipping_method().getBilling_address().getPlace().getPlace_name());
        }


        // No shipping method or both times zero hide the period row; otherwise min 2, max 5 and
        // period name "días" give "De 2 a 5 días".
        if (shippingMethod == null || shippingMethod.getMax_delivery_time() == 0 && shippingMethod.getMin_delivery_time() == 0)
            txtPeriodOrderDetail.setVisibility(View.GONE);
        else
            txtPeriodOrderDetail.setText("De "+shippingMethod.getMin_delivery_time()+" a "+shippingMethod.getMax_delivery_time()+" "+shippingMethod.getDelivery_period().getName());
    }

    public void fillProducts() {
        // Posts the work to the UI thread, and clears the container first so that a repeated call
        // does not duplicate rows.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layoutContentProducts.removeAllViews();

                for (final Product product : order.getProducts()) {
                    final LinearLayout linearLayout = (LinearLayout) View.inflate(OrderDetailActivity.this,
                            R.layout.product_order_detail_item, null);

                    final ImageView imgProductOrder = (ImageView) linearLayout.findViewById(R.id.imgProductOrderItem);
                    // Without a gallery the image view keeps what the item layout defines.
                    if (product.getGallery() != null) {
                        Picasso.with(OrderDetailActivity.this)
                                .load(product.getGallery().getMain_image().getThumbnail())
                                .into(imgProductOrder);
                    }

                    TextView txtNameProductOrder, txtClassifiers;
                    txtNameProductOrder = (TextView) linearLayout.findViewById(R.id.txtNameProductOrderItem);
                    txtClassifiers = (TextView) linearLayout.findViewById(R.id.txtClassifiers);
                    txtNameProductOrder.setText(product.getName());

                    String classifiers_str = "";

                    // Each selected classifier adds one line in the form "group: value".
                    for (OrgClassifier classifier : product.getSelected_classifiers()){
                        classifiers_str +=  classifier.getClassifier().getName() + ": "+ classifier.getName() + "\n";
                    }


                    // A null user comment throws here and is caught, so the row is still built
                    // without the comment line.
                    try {
                        if (!product.getUser_comment().isEmpty()) {
                            classifiers_str += "Comentario: "+ product.getUser_comment() + "\n";
                        }
                    } catch (Exception e){}

                    txtClassifiers.setText(classifiers_str);

                    // Tapping a row opens ProductDetailActivity with the product's id under
                    // "id_product".
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(OrderDetailActivity.this, ProductDetailActivity.class);
                            intent.putExtra("id_product", product.getIdProduct());
                            startActivity(intent);
                        }
                    });

                    layoutContentProducts.addView(linearLayout);
                }
            }
        });
    }

    /**
     * Sends the order id to the web service; the result arrives in one of the two callbacks below,
     * which hide the progress bar either way.
     */
    public void getOrderDetail() {
        WSStore wsStore = new WSStore(new WebServiceProtocolOrder() {
            @Override
            public void connectionDidFinishInLoading(int flag_response, String response, String typeProcess) {
                progressBar.setVisibility(View.GONE);
                linearLayoutContent.setVisibility(View.VISIBLE);
                try {
                    // The order sits under "c" then "obj" in the reply and is mapped by Gson onto
                    // Order, replacing the intent order.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject cJson = jsonObject.getJSONObject("c");
                    JSONObject objJson = cJson.getJSONObject("obj");
                    Gson gson = new Gson();
                    order = gson.fromJson(objJson.toString(), Order.class);
                    shippingMethod = order.getShipping_method();

                    setDataTxt();
                    fillProducts();
                } catch (JSONException | JsonSyntaxException e) {
                    e.printStackTrace();
                    Toast.makeText(OrderDetailActivity.this, getString(R.string.errorServer), Toast.LENGTH_LONG).show();
                }
            }
            // A nonzero flag shows the server's "m.detail" text; a zero flag or an unparsable body
            // shows the generic server error.
            @Override
            public void connectionDidFailWithError(int flag_response, String response, String typeProcess)
            {
                progressBar.setVisibility(View.GONE);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    if (flag_response != 0) {
                        JSONObject error_object = jsonObject.getJSONObject("m");
                        Toast.makeText(OrderDetailActivity.this, error_object.getString("detail"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(OrderDetailActivity.this, getString(R.string.errorServer), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(OrderDetailActivity.this, getString(R.string.errorServer), Toast.LENGTH_LONG).show();
                }
            }
        }, this);

        // If adding the id fails, no request is sent and the progress bar stays visible.
        try {
            JSONObject jsonObject = daoConfig.getConfigJson();
            jsonObject.put("order_id", order_id);
            wsStore.getOrderDetail(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        double lat = 0, lon = 0;
        String name_location = "";

        if (withLocation) {
            lat = order.getShipping_method().getBilling_address().getLatitude();
            lon = order.getShipping_method().getBilling_address().getLongitude();
        } else if (withPlace) {
            lat = Double.parseDouble(order.getShipping_method().getBilling_address().getPlace().getPlace_latitude());
            lon = Double.parseDouble(order.getShipping_method().getBilling_address().getPlace().getPlace_longitude());
            name_location = order.getShipping_method().getBilling_address().getPlace().getPlace_name();
        }

        // Without either flag the position stays at 0, 0, but this callback is never requested in
        // that case.
        LatLng latLng = new LatLng(lat, lon);

        // For zooming automatically to the location of the marker
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        // For dropping a marker at a point on the Map
        mMap.addMarker(new MarkerOptions().position(latLng).title(name_location));


    }



}
