/*
 * Loads the user's coupons from the campaigns web service, draws one inflated card per coupon, and
 * applies a chosen coupon to the cart. onCreate reads the fromMainCart extra, sets up the toolbar
 * and calls getMyCoupons. Its callback parses the response into Campaign objects and hands them to
 * fillCoupons. On each card, the button calls usarCupon and a tap anywhere else opens
 * CuponActivity. usarCupon either just closes the screen or writes the returned totals into
 * OrderPayActivity's static fields before closing; the shared pDialog field spans both requests,
 * and onResume closes the screen when the close_cupons preference is set.
 */
package com.elbebex.twostore.views.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elbebex.twostore.BO.Campaign;
import com.elbebex.twostore.BO.CategoryProduct;
import com.elbebex.twostore.BO.Product;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.GenericUtils;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.ws.WSCampaigns;
import com.elbebex.twostore.ws.core.WebServiceProtocol;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponsActivity extends AppCompatActivity {

    /**
     * Supplies the base JSON for both requests through getConfigJson; each request then adds its
     * own fields to it.
     */
    DAOConfig daoConfig;

    LinearLayout layoutCoupons;
    /**
     * Holds the list most recently parsed by getMyCoupons; each load replaces it rather than
     * merging into it.
     */
    ArrayList<Campaign> cupon_list;

    /**
     * Shared by loading and applying, so each callback cancels whichever dialog was shown last.
     */
    ProgressDialog pDialog;

    /**
     * Shown when the server answers 207 or the load fails, and hidden at the start of every load
     * response.
     */
    TextView txtnoCupon;

    //swich para rehusar el activity
    boolean fromMainCart=false;

    /**
     * Used by onResume to read and clear the close_cupons flag.
     */
    private SharedPreferencesUtil sputils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupons);

        daoConfig = new DAOConfig();
        cupon_list = new ArrayList<>();
        txtnoCupon = (TextView) findViewById(R.id.txtNoCupon);
        layoutCoupons = (LinearLayout) findViewById(R.id.layoutMyCoupons);
        sputils = new SharedPreferencesUtil(MyCouponsActivity.this);

        // A missing extra counts as false, so only callers that pass true skip the
        // OrderPayActivity update in usarCupon.
        if(getIntent().getBooleanExtra("fromMainCart",false)){
            fromMainCart = true;
        }else{
            fromMainCart = false;
        }

        setTitle("Mis cupones");
        setToolbar();
        // The load runs only from onCreate, so each new instance fetches the list once; onResume
        // does not reload it.
        getMyCoupons();
    }

    private void setToolbar(){
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like the back button, so it returns to whichever screen launched
            // this one.
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the list from scratch: old cards are removed, then one my_coupon_item is inflated
     * per campaign in the given order. An empty list leaves the container empty. Inflation and
     * view setup run inside runOnUiThread because the caller is a web service callback.
     */
    public void fillCoupons(final ArrayList<Campaign> campaigns){
        layoutCoupons.removeAllViews();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (final Campaign campaign : campaigns) {
                    LinearLayout ventana =
                            (LinearLayout) View.inflate(MyCouponsActivity.this, R.layout.my_coupon_item, null);

                    ImageView imgEmpresa;
                    TextView txtTitle;
                    TextView txtDate;
                    TextView txtName;
                    TextView txtAplicaPara;
                    Button btnUtilizar;
                    TextView txtRestriccion;

                    imgEmpresa = (ImageView) ventana.findViewById(R.id.imgEmpresa);
                    txtTitle = (TextView) ventana.findViewById(R.id.txtTitleCupon);
                    txtDate = (TextView) ventana.findViewById(R.id.txtDateCupon);
                    txtName = (TextView) ventana.findViewById(R.id.txtNameCupon);
                    txtAplicaPara = (TextView) ventana.findViewById(R.id.txtAplicapara);
                    btnUtilizar = (Button) ventana.findViewById(R.id.btnUtilizar);
                    txtRestriccion = (TextView) ventana.findViewById(R.id.txtRestriccion);

                    Picasso.with(MyCouponsActivity.this).load(campaign.getOrganization().getOrganization_logo()).into(imgEmpresa);
                    txtTitle.setText(campaign.getOrganization().getOrganization_name());
                    // This text is overwritten further down by the benefit text, so the campaign
                    // name is not what stays on screen.
                    txtName.setText(campaign.getCampaign_name());

                    // The layout's own label text serves as the prefix, and each card is freshly
                    // inflated, so the prefix never piles up; applicable types outside 0 to 2
                    // leave the label unchanged.
                    String tmpAplicapara = txtAplicaPara.getText().toString();
                    String lstProductApplicables = "";

                    switch (campaign.getCampaign_discount().getApplicable_type()) {
                        case 0: //PRODUCTOS ESPECIFICOS
                            for (Product product : campaign.getProducts()) {
                                lstProductApplicables+=product.getName()+",";
                            }
                            // A non-empty list drops only the trailing comma, so "A,B," becomes
                            // "A,B"; an empty one gives an empty list.
                            txtAplicaPara.setText(tmpAplicapara + " " + lstProductApplicables.substring(0, Math.max(0, lstProductApplicables.lastIndexOf(","))) + ".");
                            break;
                        case 1: //CATEGORIA DE PRODUCTOS ESPECIFICOS
                            for (CategoryProduct productCategory : campaign.getProduct_categories()) {
                                lstProductApplicables+=productCategory.getName()+",";
                            }
                            // Same rule as for products.
                            txtAplicaPara.setText(tmpAplicapara + " " + lstProductApplicables.substring(0, Math.max(0, lstProductApplicables.lastIndexOf(","))) + ".");
                            break;
                        case 2: //TODOS LOS PRODUCTOS
                            txtAplicaPara.setText(tmpAplicapara + " " + "Todos los productos.");
                            break;
                    }
                    StringBuilder strBuilder = new StringBuilder();
                    // The amount comes first. With amount 15, type 1 gives "15% de descuento",
                    // type 0 gives "15 gratis", type 3 gives "15 <benefit product name> gratis",
                    // and any other type leaves just "15".
                    strBuilder.append(campaign.getCampaign_discount().getBenefit_amount());

                    //tipo de beneficio
                    if (campaign.getCampaign_discount().getBenefit_type() == 0) { //gratuito!
                        strBuilder.append(" gratis");
                    } else if (campaign.getCampaign_discount().getBenefit_type() == 1) { //Descuento en %
                        strBuilder.append("% de descuento");
                    } else if (campaign.getCampaign_discount().getBenefit_type() == 3) { //Producto gratis
                        strBuilder.append(" ");
                        strBuilder.append(campaign.getBenefit_product().getName());
                        strBuilder.append(" gratis");
                    } else { //Envio gratis
                        strBuilder.append("");
                    }

                    //Restricciones del cupón
                    StringBuilder txtRestrictionBuilder = new StringBuilder();
                    // Amounts below 1 leave the restriction empty. Otherwise the text is a lead-in
                    // chosen by restriction type and repeat flag, plus a suffix chosen by
                    // applicable type. Example: amount "3", type 0, repeat true, applicable type 2
                    // gives "Por cada 3 pieza(s) que agregues a tu carrito de cualquier producto."
                    Double quantityCompra = Double.parseDouble(campaign.getCampaign_discount().getRestriction_amount());
                    if (quantityCompra < 1) {
                        txtRestrictionBuilder.append("");
                    } else {

                        if (campaign.getCampaign_discount().getRestriction_type() == 0) {//por cantidad de objetos
                            String strQuantity = campaign.getCampaign_discount().getRestriction_amount();

                            if (campaign.getCampaign_discount().isRestriction_repeat()) {//debe ser acumulativo
                                txtRestrictionBuilder.append("Por cada ").append(strQuantity).append(" pieza(s) que agregues a tu carrito");
                            } else {
                                txtRestrictionBuilder.append("Agregando ").append(strQuantity).append(" pieza(s) a tu carrito");
                            }
                        } else if (campaign.getCampaign_discount().getRestriction_type() == 1) {//por cantidad de $$$

                            // For money restrictions the amount is parsed again and formatted by
                            // GenericUtils.getCurrencyNumber; a restriction type other than 0 or 1
                            // adds no lead-in, only the suffix below.
                            String strQuantity = GenericUtils.getCurrencyNumber(Double.parseDouble(campaign.getCampaign_discount().getRestriction_amount()));

                            if (campaign.getCampaign_discount().isRestriction_repeat()) {//debe ser acumulativo
                                txtRestrictionBuilder.append("En cada ").append(strQuantity).append(" de compra");
                            } else {
                                txtRestrictionBuilder.append("Desde ").append(strQuantity).append(" de compra");
                            }
                        }

                        if (campaign.getCampaign_discount().getApplicable_type() == 0) {//puede ser de productos
                            txtRestrictionBuilder.append(" de productos aplicables.");
                        } else if (campaign.getCampaign_discount().getApplicable_type() == 1) {//puede ser de categoria
                            txtRestrictionBuilder.append(" de categorías aplicables.");
                        } else if (campaign.getCampaign_discount().getApplicable_type() == 2) {//puede ser de todo
                            txtRestrictionBuilder.append(" de cualquier producto.");
                        } else {//puede ser envio gratis (no se aplica ni algun productop
                            txtRestrictionBuilder.append(".");
                        }
                    }

                    txtRestriccion.setText(txtRestrictionBuilder);
                    txtName.setText(strBuilder);

                    // Permanent campaigns hide the date line; all others show the from and to
                    // dates exactly as the scheduling object returns them.
                    if (campaign.getCampaign_scheduling().is_permanent()) {
                        txtDate.setVisibility(View.GONE);
                    } else {
                        txtDate.setText("Válido de " + campaign.getCampaign_scheduling().getFrom_date() + " al " + campaign.getCampaign_scheduling().getTo_date());
                    }

                    // The button applies the coupon at once; tapping elsewhere on the card opens
                    // its detail in CuponActivity, flagged as coming from this list.
                    btnUtilizar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            usarCupon(campaign);

                        }
                    });
                    ventana.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), CuponActivity.class);
                            intent.putExtra("cupon_id", campaign.getCampaign_id());
                            intent.putExtra("from_couponlist", true);
                            startActivity(intent);
                        }
                    });

                    layoutCoupons.addView(ventana);
                }
            }
        });
    }

    /**
     * Sends campaign_id with return_cart=1 to apply the coupon. On success, unless the screen came
     * from the main cart, it copies the returned totals into the OrderPayActivity fields.
     */
    public void usarCupon(final Campaign campaign){
        // The dialog text is a fixed string, not a resource.
        pDialog = ProgressDialog.show(MyCouponsActivity.this, "", "Aplicando cupón", true);
        try {
            JSONObject json = daoConfig.getConfigJson();
            WSCampaigns wsCampaigns = new WSCampaigns(new WebServiceProtocol() {
                @Override
                public void connectionDidFinishInLoading(int statusCode, String response, String typeProcess) {
                    pDialog.cancel();
                    Log.d("", response);
                    // Only 202 counts as applied; any other finish status just closes the dialog
                    // and leaves the screen open with no message.
                    if (statusCode == 202) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // When opened from the main cart the screen only closes, and the
                            // success toast below still shows.
                            if(fromMainCart){
                                finish();
                            }else{
                                // The totals come from c.obj, and the coupon's name and id from
                                // its nested coupon object.
                                jsonObject = jsonObject.getJSONObject("c").getJSONObject("obj");
                                Double subTotal = jsonObject.getDouble("subtotal_amount");
                                Double cuponDiscount = jsonObject.getDouble("coupon_discount");
                                Double totalPay = jsonObject.getDouble("total_amount");
                                String couponName = jsonObject.getJSONObject("coupon").getString("campaign_name");
                                int couponId = jsonObject.getJSONObject("coupon").getInt("campaign_id");

                                // Writes straight into OrderPayActivity's static views and
                                // cupon_id, so that screen shows the applied coupon when it
                                // returns to the front: the selector is hidden, and the coupon
                                // section and deactivate control are shown.
                                OrderPayActivity.txtTotalPay.setText("Total: " + GenericUtils.getCurrencyNumber(totalPay));
                                OrderPayActivity.txtSubtotalCart.setText(GenericUtils.getCurrencyNumber(subTotal));
                                OrderPayActivity.txtNameCoupon.setText(couponName);
                                OrderPayActivity.txtcouponDiscount.setText(GenericUtils.getCurrencyNumber(cuponDiscount));
                                OrderPayActivity.txtSeleccionarCoupon.setVisibility(View.GONE);
                                OrderPayActivity.layoutSectionCoupon.setVisibility(View.VISIBLE);
                                OrderPayActivity.txtDeactivateCoupon.setVisibility(View.VISIBLE);
                                OrderPayActivity.cupon_id = couponId;


                            }

                            finish();
                            Toast.makeText(MyCouponsActivity.this, "Tu cupón ha sido aplicado", Toast.LENGTH_SHORT).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void connectionDidFailWithError(int statusCode, String response, String typeProcess) {
                    pDialog.cancel();
                    Toast.makeText(MyCouponsActivity.this, "Hubo un error al aplicar el cupón", Toast.LENGTH_SHORT).show();
                }
            }, MyCouponsActivity.this);
            // campaign_id and return_cart are added to the config JSON only after the callback is
            // built, just before the request is sent.
            json.put("campaign_id", campaign.getCampaign_id());
            json.put("return_cart", 1);
            wsCampaigns.applyCoupon(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Another screen can set close_cupons to make this list close itself the next time it
        // comes back to the foreground.
        if(sputils.getBooleanSharedPreference("close_cupons")){
            // The flag is cleared before finishing, so it closes the screen only once.
            sputils.saveBooleanSharedPreference("close_cupons", false);
            finish();
        }
    }

    public void getMyCoupons() {
        // Uses the same pDialog field as usarCupon.
        pDialog = ProgressDialog.show(MyCouponsActivity.this, "", getResources().getString(R.string.loadingCart), true);

        try {
            JSONObject json = daoConfig.getConfigJson();
            WSCampaigns wsCampaigns = new WSCampaigns(new WebServiceProtocol() {
                @Override
                public void connectionDidFinishInLoading(int statusCode, String response, String typeProcess) {
                    pDialog.cancel();
                    // Hidden first so an earlier empty state does not linger behind a fresh list.
                    txtnoCupon.setVisibility(View.GONE);

                    switch (statusCode) {
                        // 207 is treated as having no coupons: the message shows and any existing
                        // cards stay as they are.
                        case 207:
                            txtnoCupon.setVisibility(View.VISIBLE);
                            break;

                        // Every other status expects c.obj to be a JSON array of campaigns, which
                        // Gson turns into Campaign objects.
                        default:
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                jsonObject = jsonObject.getJSONObject("c");
                                JSONArray jsonArray = jsonObject.getJSONArray("obj");

                                Type type = new TypeToken<Collection<Campaign>>(){}.getType();
                                ArrayList<Campaign> list = new Gson().fromJson(jsonArray.toString(),type);
                                cupon_list = list;
                                fillCoupons(cupon_list);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;

                    }
                }

                @Override
                public void connectionDidFailWithError(int statusCode, String response, String typeProcess) {
                    pDialog.cancel();
                    // A failed request is shown the same way as an empty list.
                    txtnoCupon.setVisibility(View.VISIBLE);
                }
            }, MyCouponsActivity.this);

            wsCampaigns.getMyCoupons(json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
