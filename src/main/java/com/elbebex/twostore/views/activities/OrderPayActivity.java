/*
 * Shows the order summary for a cart passed in the launching Intent and submits its payment as a
 * form POST through Volley. onCreate reads the cart and the payment-type extras, then init fills
 * the views, computes the displayed total and calls fillProducts to build one row per product.
 * deactivateCoupon asks the campaign service to drop the applied coupon and rewrites the totals
 * from the cart the server returns. payCart builds its form fields with generarJsonParam and posts
 * them; on an accepted reply paySuccess closes the earlier checkout screens through their static
 * references and opens the order detail. The coupon id, the activity instance and several views
 * are public static fields, so code outside this activity can read or change them.
 */
package com.elbebex.twostore.views.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.elbebex.twostore.BO.Address;
import com.elbebex.twostore.BO.Campaign;
import com.elbebex.twostore.BO.Order;
import com.elbebex.twostore.BO.OrgClassifier;
import com.elbebex.twostore.BO.Product;
import com.elbebex.twostore.BO.ShippingCart;
import com.elbebex.twostore.BO.ShippingMethod;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.GenericUtils;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.ws.WSCampaigns;
import com.elbebex.twostore.ws.core.VolleySingleton;
import com.elbebex.twostore.ws.core.WebConstants;
import com.elbebex.twostore.ws.core.WebServiceProtocol;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayActivity extends AppCompatActivity {

    final String TAG=getClass().getSimpleName();
    RequestQueue queue;
    ProgressDialog pDialog;

    /**
     * Set to the newest instance in onCreate and never cleared here.
     */
    public static OrderPayActivity orderPayActivity;
    DAOConfig daoConfig;

    ShippingCart carrito;
    ArrayList<Product> products;
    Address address;
    ShippingMethod metodoEnvio;

    TextView txtShippingMethod,txtTotalShippingPay;
    /**
     * Assigned in init and rewritten by the deactivateCoupon callback, so they always point at the
     * views of the most recently initialized instance.
     */
    public static TextView txtSubtotalCart,txtTotalPay,
           txtNameCoupon,txtcouponDiscount,txtSeleccionarCoupon,txtDeactivateCoupon;

    TextView txtDireccionPay;

    /**
     * Id of the applied coupon: copied from the cart's coupon in init, sent by deactivateCoupon,
     * and set to 0 once the server confirms the removal.
     */
    public static int cupon_id;
    SharedPreferencesUtil spu;
    Campaign cupon;
    public static LinearLayout layoutSectionCoupon;

    /**
     * Set on any payment reply and cleared only when that reply carries an error code; while true,
     * payCart returns before showing the progress dialog.
     */
    boolean pagado=false;
    LinearLayout listaProductosLayout;
    ImageView imgShippingMethod;
    TextView txtNumberCardPayment;
    SharedPreferencesUtil sputils ;
    boolean isCash,isterminal;

    String labelMethodPay="";
    TextView txtPhone;
    /**
     * True while a payment request sits in the Volley queue; payCart adds a request only when it
     * is false.
     */
    boolean hayPeticion=false;

    /**
     * Extra cost of the selected delivery zone; used only when the shipping method has no cost of
     * its own.
     */
    double costo_zona=0;
    /**
     * Value sent as payment_method for terminal payments; defaults to 1, the same code the card
     * path sends, when the extra is missing.
     */
    int codeTerminal=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        setToolbar();
        sputils = new SharedPreferencesUtil(this);
        setTitle("Pagar Pedido");
        orderPayActivity=this;
        queue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
        spu = new SharedPreferencesUtil(this);
        // Without the "carrito" extra, init never runs, so the cart, the address and every view
        // field stay null.
        if(getIntent().hasExtra("carrito")){
            carrito = (ShippingCart)getIntent().getSerializableExtra("carrito");
            cupon = carrito.getCoupon();
            // Missing boolean extras default to false, which selects the card path in both init
            // and generarJsonParam.
            isCash=getIntent().getBooleanExtra("cash",false);
            isterminal= getIntent().getBooleanExtra("terminal",false);
            codeTerminal = getIntent().getIntExtra("codeTerminal",1);
            labelMethodPay=getIntent().getStringExtra("nameMethodPay");
            init();
        }
        // These two flags are written on every creation, whether or not a cart arrived.
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(this);
        sharedPreferencesUtil.saveBooleanSharedPreference("updateCart",true);
        sharedPreferencesUtil.saveBooleanSharedPreference("reloadOrders",true);
    }

    public void init() {
        daoConfig = new DAOConfig();
        metodoEnvio = carrito.getShippingMethodSelected();
        address = carrito.getShippingAddress();
        listaProductosLayout=(LinearLayout)findViewById(R.id.orderListProducts);
        layoutSectionCoupon=(LinearLayout)findViewById(R.id.layoutSectionCoupon);
        products=carrito.getProducts();
        txtShippingMethod = (TextView)findViewById(R.id.txtOrderSelectedPay);
        txtSubtotalCart = (TextView)findViewById(R.id.txtSubtotalCart);
        txtSeleccionarCoupon = (TextView)findViewById(R.id.txtSeleccionarCoupon);
        txtDireccionPay = (TextView)findViewById(R.id.txtDireccionPay);
        txtDeactivateCoupon = (TextView)findViewById(R.id.txtDeactivateCoupon);
        txtTotalShippingPay= (TextView)findViewById(R.id.txtTotalShippingPay);
        txtcouponDiscount= (TextView)findViewById(R.id.txtcouponDiscount);
        txtNameCoupon = (TextView)findViewById(R.id.txtNameCoupon);
        txtTotalPay = (TextView)findViewById(R.id.txtTotalPay);
        txtPhone = (TextView)findViewById(R.id.txtPhone);
        txtPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        txtNumberCardPayment= (TextView)findViewById(R.id.txtNumberCardPayment);
        imgShippingMethod= (ImageView)findViewById(R.id.imgOrderSelectedPay);
        // Image load errors are swallowed, leaving the shipping-method image empty.
        try {
            Picasso.with(this).load(metodoEnvio.getThumbnail()).fit().into(imgShippingMethod);
        }catch (Exception e){}
            String name = metodoEnvio.getName();
            layoutSectionCoupon.setVisibility(View.GONE);
            // Names over 30 characters keep their first 30 and gain " ...": a 35-character name is
            // shown as 34 characters.
            if(name.length()>30)
                name=metodoEnvio.getName().substring(0,30)+" ...";
            // The cart carries its amount as a string; a non-numeric value makes parseDouble throw
            // NumberFormatException.
            Double total = Double.parseDouble(carrito.getTotalAmount());
            txtShippingMethod.setText(name);
            txtSubtotalCart.setText(GenericUtils.getCurrencyNumber(total));

            // A coupon counts as applied when its campaign name is non-null; the discount text
            // then comes from the cart's coupon_discount string, not from the coupon object.
            if(cupon.getCampaign_name()!=null){
                cupon_id=cupon.getCampaign_id();
                txtNameCoupon.setText(cupon.getCampaign_name());
                txtSeleccionarCoupon.setVisibility(View.GONE);
                layoutSectionCoupon.setVisibility(View.VISIBLE);
                txtcouponDiscount.setVisibility(View.VISIBLE);
                txtcouponDiscount.setText(GenericUtils.getCurrencyNumber(Double.parseDouble(carrito.getCoupon_discount())));
                txtDeactivateCoupon.setVisibility(View.VISIBLE);
            }else{
                txtDeactivateCoupon.setVisibility(View.GONE);
                layoutSectionCoupon.setVisibility(View.GONE);
                txtSeleccionarCoupon.setVisibility(View.VISIBLE);
            }
           // Cash and terminal both show the label passed as "nameMethodPay"; only the card path
           // masks the number down to its last four digits.
           if(isCash){
                txtNumberCardPayment.setText("Pago: "+labelMethodPay);
            }else if(isterminal){
                txtNumberCardPayment.setText("Pago: "+labelMethodPay);
            }else{
                txtNumberCardPayment.setText("Pago: "+"XXXX-XXXX-XXXX-"+carrito.getCard().getLast4());
            }
            // Prefilled from the preference that generarJsonParam overwrites on every payment
            // attempt, so the last number used reappears next time.
            String phoneNumber  = spu.getStringSharedPreference("phone_number");
            txtPhone.setText(phoneNumber);
            // Shipping cost precedence: the method's own cost when with_cost is set, else the
            // zone's additional cost, else nothing. Example: subtotal 200 and method cost "50"
            // give a total of 250 and the shipping text "$50".
            if(metodoEnvio.isWith_cost()){
                total=total+Double.parseDouble(metodoEnvio.getCost());
                txtTotalShippingPay.setText("$"+metodoEnvio.getCost());
            }else if(carrito.getZone_selected()!=null){
                costo_zona=carrito.getZone_selected().getAdditional_cost();
                total=total+costo_zona;
                txtTotalShippingPay.setText("$"+costo_zona);
            }else{
                txtTotalShippingPay.setText("");
            }
            // Parts are joined in a fixed order with their own prefixes; street "Juarez", exterior
            // "10" and interior "B" give "Calle Juarez Ext.10 Int.B".
            String txtFullAddress = "";
            if(address.getStreet()!=null && !address.getStreet().isEmpty())
                txtFullAddress+="Calle "+address.getStreet();
            if(address.getExterior()!=null && !address.getExterior().isEmpty())
                txtFullAddress+=" Ext."+address.getExterior();

            if(address.getInterior()!=null && !address.getInterior().isEmpty())
                txtFullAddress+=" Int."+address.getInterior();

            if(address.getCrossings()!=null && !address.getCrossings().isEmpty())
                txtFullAddress+=" ,"+address.getCrossings();

            if(address.getSuburb()!=null)
                txtFullAddress+=" "+address.getSuburb();

            if(address.getLocality()!=null)
                txtFullAddress+=" "+address.getLocality();

            if(address.getMunicipality()!=null)
                txtFullAddress+=" "+address.getMunicipality();

            if(address.getReference()!=null)
                txtFullAddress+=address.getReference();

           // A pickup place replaces the built delivery address in the text; the place's address
           // is added in parentheses only when it is non-empty.
           if(address.isWithPlace()){
               if(!address.getPlaceSelected().getPlace_address().isEmpty()){
                txtDireccionPay.setText("Recoger en sucursal: "+address.getPlaceSelected().getPlace_name()+" ("+address.getPlaceSelected().getPlace_address()+")");
                }else{
                   txtDireccionPay.setText("Recoger en sucursal: "+address.getPlaceSelected().getPlace_name());
               }
            }else{
                txtDireccionPay.setText("Envío: "+txtFullAddress);
            }



           txtTotalPay.setText("Total: "+GenericUtils.getCurrencyNumber(total));
        fillProducts();


    }

    /**
     * Starts the coupon list with startActivity, so no result comes back to this method.
     */
    public void myCoupons(View view) {
        Intent intent = new Intent(this,MyCouponsActivity.class);
        startActivity(intent);
    }

    /**
     * Posts the config JSON plus campaign_id and return_cart=1. Only status 202 updates the
     * screen, taking the new amounts from c.obj of the reply; failures are only logged.
     */
    public void deactivateCoupon(View v){
        try{
            Log.d("ejemplo","deactivate");
            JSONObject params = daoConfig.getConfigJson();
            WSCampaigns wsCampaigns = new WSCampaigns(new WebServiceProtocol() {
                @Override
                public void connectionDidFinishInLoading(int statusCode, String response, String typeProcess) {
                    Log.d("DidFinishInLoading", response);
                    // Any status other than 202 reaching this callback leaves the views and
                    // cupon_id unchanged.
                    switch (statusCode){
                        case 202:
                            try {
                                JSONObject jObject = new JSONObject(response);
                                jObject = jObject.getJSONObject("c");
                                jObject = jObject.getJSONObject("obj");
                                Double subtotal_amount =  jObject.getDouble("subtotal_amount");
                                Double coupon_discount =  jObject.getDouble("coupon_discount");
                                Double total_amount =  jObject.getDouble("total_amount");
                                txtTotalPay.setText("Total: "+GenericUtils.getCurrencyNumber(total_amount));
                                txtSubtotalCart.setText(GenericUtils.getCurrencyNumber(subtotal_amount));
                                txtcouponDiscount.setText(GenericUtils.getCurrencyNumber(coupon_discount));
                                txtSeleccionarCoupon.setVisibility(View.VISIBLE);
                                layoutSectionCoupon.setVisibility(View.GONE);
                                // Reset only after the server's totals are applied, so a failed
                                // call keeps the coupon id for another attempt.
                                cupon_id = 0;

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }

                @Override
                public void connectionDidFailWithError(int statusCode, String response, String typeProcess) {
                    Log.d("DidFailWithError", response);
                }
            },this);

            params.put("campaign_id",cupon_id);
            params.put("return_cart",1);
            wsCampaigns.deactivateCoupon(params);

        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Clears the product list and inflates one row per product in the cart, posting the work with
     * runOnUiThread so it can be called from a non-UI thread.
     */
    public void fillProducts(){
           runOnUiThread(new Runnable() {

               @Override
               public void run() {
                   listaProductosLayout.removeAllViews();
                   for(final Product p : products){
                       LinearLayout layoutOrderBoxPay = (LinearLayout)View.inflate(OrderPayActivity.this, R.layout.order_pay_product,null);
                       ImageView imgProduct = (ImageView) layoutOrderBoxPay.findViewById(R.id.imgProductPayment);
                       try{
                          // Missing gallery data or load errors are swallowed; the row keeps the
                          // placeholder drawable.
                          Picasso.with(OrderPayActivity.this).load(p.getGallery().getMain_image().getUrl()).placeholder(R.drawable.placeholder).into(imgProduct);
                       }catch(Exception ignored){}
                       TextView txtName = (TextView) layoutOrderBoxPay.findViewById(R.id.txtOrderProductName);
                       TextView txtDetail = (TextView) layoutOrderBoxPay.findViewById(R.id.txtOrderProductDetail);
                       txtName.setText(p.getName());
                       txtDetail.setText("Cantidad: "+p.getQuantity());
                       // A long press lists each selected classifier as "classifier: option" on
                       // its own line and shows it under the product name.
                       layoutOrderBoxPay.setOnLongClickListener(new View.OnLongClickListener() {
                           @Override
                           public boolean onLongClick(View v) {
                               String message = "";
                               for (OrgClassifier classifier_s : p.getSelected_classifiers()) {
                                   message+=classifier_s.getClassifier().getName() + ": " +classifier_s.getName() + "\n";
                               }
                               messageDialog(p.getName(),message);
                               return true;
                           }
                       });
                       listaProductosLayout.addView(layoutOrderBoxPay);
                   }
               }
           });
    }

    /**
     * Two guards stop a second charge. "pagado" is set as soon as any server reply arrives, and
     * "hayPeticion" is set when the request is queued. A refused or failed payment resets both, so
     * the user can try again.
     */
    public void payCart(View view){
        Log.d("payCart","Entra ");
        if(txtPhone.getText().toString().isEmpty()){
            messageDialog("", "Porfavor instroduzca un número telefónico");
        }else{
            // A reply already received blocks new attempts entirely; only an error-code reply
            // clears this flag.
            if(pagado){
                return;
            }
            // The progress dialog is shown before the queue check below, so it also appears when a
            // request is already in flight.
            pDialog = ProgressDialog.show(this, "", getResources().getString(R.string.savingPayment), true);
            // The JSON from generarJsonParam is turned into a map by
            // WebConstants.generarParametros and returned from getParams as the POST form body.
            final Map Mapparams =WebConstants.generarParametros(generarJsonParam());
            StringRequest request = new StringRequest(Request.Method.POST, WebConstants.URL_BASE+WebConstants.URL_PAY_CART,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // This is set before the body is parsed; a reply with an error code
                            // resets it below.
                            pagado=true;
                            try{
                                JSONObject jResp=new JSONObject(response);
                                // Any reply whose "m.code" is below 400 counts as a successful
                                // order. Codes of 400 and above show the failure dialog. A
                                // non-numeric code throws NumberFormatException, which the
                                // JSONException catch below does not handle.
                                if(Integer.parseInt(jResp.getJSONObject("m").getString("code")) <400){
                                    paySuccess("",jResp);
                                }else{
                                    pagado=false;
                                    hayPeticion=false;
                                    pDialog.cancel();
                                    AlertDialog.Builder builder;
                                        builder = new AlertDialog.Builder(OrderPayActivity.this);
                                    builder.setMessage("¡Ups! No hemos podido completar tu pedido, verifica tus datos e intenta de nuevo por favor.");
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }

                            }catch(JSONException e){
                                e.printStackTrace();
                            }
                            // Runs after every parsed reply, including success; the confirmation
                            // dialog from paySuccess stays open.
                            pDialog.cancel();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // pagado is untouched here because onResponse never ran for this
                            // request, so only the queue guard needs resetting.
                            hayPeticion=false;
                            pDialog.cancel();
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(OrderPayActivity.this);
                            builder.setMessage("¡Ups! No hemos podido completar tu pedido, verifica tus datos e intenta de nuevo por favor.");
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }) {

                @Override
                protected Map<String,String> getParams(){
                    return Mapparams;
                }
            };
            // The first argument is the initial timeout in milliseconds, set to 0, with Volley's
            // default retry count and backoff multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Checked after the request is built, so a second tap while one is pending builds a
            // request that is never sent.
            if(!hayPeticion){
                hayPeticion=true;
                VolleySingleton.getInstance(this).addToRequestQueue(request);
            }
        }
    }

    /**
     * Shows the confirmation and clears the cart badge; the real work happens when the dialog is
     * dismissed, and it needs jObject to hold the created order under c.obj.
     */
    public void paySuccess(String order,final JSONObject jObject){
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderPayActivity.this);
        builder.setMessage("¡Listo! Tu pedido va en camino, estamos preparando todo para que llegue a tus manos.")
                .setTitle("Información");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        GenericUtils.setCartBadges(this,0);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    // The earlier checkout screens are closed through their static references;
                    // which address screen is closed depends on the address kind: location, pickup
                    // place, or typed address. If any step throws, the outer catch skips
                    // everything after it, including opening the order detail.
                    ShippingMethodsActivity.shippingMethodsActivity.finish();
                    PaymentMethodActivity.paymentMethodActivity.finish();

                    if(OrderPayActivity.this.address.isWithLocation()){
                        MapActivity.mapActivity.finish();
                    }else if(OrderPayActivity.this.address.isWithPlace()){
                        PlaceListActivity.placeListActivity.finish();
                    }else {
                        AddressActivity.addressActivity.finish();
                    }
                    CartActivity.cartActivity.finish();
                    OrderPayActivity.this.finish();
                    Intent order_detail = new Intent(OrderPayActivity.this,OrderDetailActivity.class);
                    // Written before the order is parsed, so it is set even if the c.obj lookup
                    // below fails.
                    spu.saveBooleanSharedPreference("refreshCoupons",true);
                    try {
                        JSONObject jObjects =  jObject.getJSONObject("c");
                               jObjects = jObjects.getJSONObject("obj");
                               Gson gson = new Gson();
                        // Gson maps the c.obj object of the payment reply onto Order, which is
                        // passed to OrderDetailActivity as the "order" extra.
                        Order compra = gson.fromJson(jObjects.toString(),Order.class);
                        order_detail.putExtra("order",compra);
                        startActivity(order_detail);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds the payment fields on top of the config JSON. If getConfigJson throws, an empty
     * object is returned; a later failure returns the fields added up to that point.
     */
    public JSONObject generarJsonParam(){
        JSONObject params= new JSONObject();

        try {
            params =daoConfig.getConfigJson();

            String email  = sputils.getStringSharedPreference("emailLogin");
            if(!TextUtils.isEmpty(email)){
                params.put("email", email);
            }
            params.put("shipping_method_id",carrito.getShippingMethodSelected().getId());
            // The trimmed number is sent, while the line below saves the text as typed.
            params.put("phone_number",txtPhone.getText().toString().trim());
            if(carrito.getZone_selected()!=null){
            params.put("zone_id",carrito.getZone_selected().getId());
            }
            spu.saveStrSharedPreference("phone_number", txtPhone.getText().toString());
            // Address kind precedence: coordinates first, then a pickup place, then the typed
            // street address with its parts and country code.
            if(address.isWithLocation()){
                params.put("latitude",address.getLatitude());
                params.put("longitude",address.getLongitude());
                params.put("reference",address.getReference());
            }else if(address.isWithPlace()){
                params.put("place_id",address.getPlaceSelected().getPlace_id());
            }else{
                params.put("street",address.getStreet());
                params.put("outside_number",address.getExterior());
                params.put("inside_number", address.getInterior());
                params.put("crossing_one",address.getCrossings());
                params.put("country_code_2", GenericUtils.getCountryCode(OrderPayActivity.this));
                params.put("state_code_2",address.getState());
                params.put("town",address.getMunicipality());
                params.put("locality",address.getLocality());
                params.put("suburb",address.getSuburb());
                params.put("zip_code",address.getPostalCode());
            }

            // payment_method codes: 0 for cash, codeTerminal for terminal, 1 for card; only the
            // card path also sends the card id as conektaTokenId.
            if(isCash){
                params.put("payment_method",0);
            }else if(isterminal){
                params.put("payment_method",codeTerminal);
            }else{
                params.put("payment_method",1);//CODIGO METODO para pago CON TARJETA
                params.put("conektaTokenId",carrito.getCard().getId());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }


    /**
     * The toolbar's home/up button behaves exactly like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Installs the layout toolbar as the action bar and shows the back arrow when the action bar
     * exists.
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Uses the framework AlertDialog with no buttons, so the user closes it with back or by
     * tapping outside it.
     */
    public void messageDialog(String mTitle, String mMessage) {
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
        alertDialog.setTitle(mTitle);
        alertDialog.setMessage(mMessage);
        alertDialog.show();
    }

}
