/*
 * Shows one coupon campaign fetched by id and lets the user either save it or apply it to the
 * order being paid. onCreate reads the intent extras, picks which action button is visible and
 * calls getInfoCupon. Its callback parses the server object with Gson into the campaign field and
 * then calls init, which fills the product or category grid and builds the benefit, restriction
 * and validity texts. saveCupon and usarCupon both send the loaded campaign's id with the
 * DAOConfig JSON, so they need getInfoCupon to have succeeded first. Applying a coupon writes the
 * new totals straight into OrderPayActivity's static views and sets SharedPreferences flags before
 * the screen finishes.
 */
package com.elbebex.twostore.views.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elbebex.twostore.BO.Campaign;
import com.elbebex.twostore.BO.CampaignScheduling;
import com.elbebex.twostore.BO.Product;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.R;
import com.elbebex.twostore.listeners.RecyclerItemClickListener;
import com.elbebex.twostore.utils.GenericUtils;
import com.elbebex.twostore.utils.ImageUtils;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.views.adapters.CuponProductAdapter;
import com.elbebex.twostore.ws.WSCampaigns;
import com.elbebex.twostore.ws.core.WebServiceProtocol;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CuponActivity extends AppCompatActivity {
    /**
     * Built from the runtime class's simple name and used as the log tag in getInfoCupon.
     */
    public final String TAG = getClass().getSimpleName();
    /**
     * Static and assigned only in init; setupList and setActionItems read it, so init must set it
     * before calling either.
     */
    public static RecyclerView recyclerView;
    public static final int COLUMNS_PRODUCTS = 3;
    public static ArrayList<Product> product_list;
    GridLayoutManager mgridLayoutManager;
    CuponProductAdapter adapter;
    TextView txtCuponName;
    TextView txtTitleCupon;
    TextView txtAplicapara;
    TextView txtDateCupon;
    RoundedImageView imgBackCupon;
    ImageUtils imgUtils;
    ProgressDialog pDialog;
    ImageView imgCompany;
    Button btnSaveCoupon;
    Button btnUsarCoupon;
    /**
     * Comes from the cupon_id extra, which onCreate reads only after checking that the extra
     * exists, and is sent as campaign_id in getInfoCupon.
     */
    int cupon_id;
    /**
     * Stays null until getInfoCupon's success callback parses it; init, the grid's click handler,
     * saveCupon and usarCupon all dereference it.
     */
    Campaign campaign;
    private TextView  txtRestriccion;
    DAOConfig daoConfig;
    private SharedPreferencesUtil sputils;
    /**
     * Set when the screen was opened from the saved-coupon list, so the use button is shown
     * instead of the save button.
     */
    boolean from_couponlist = false;
    /**
     * When true, a successful apply also sets the updateCart flag and opens CartActivity.
     */
    boolean from_couponlistside = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cupon);
        setToolbar();
        setTitle("¡Descubre!");

        mgridLayoutManager = new GridLayoutManager(this, COLUMNS_PRODUCTS);
        txtCuponName = (TextView) findViewById(R.id.txtNameCupon);
        txtTitleCupon = (TextView) findViewById(R.id.txtTitleCupon);
        txtAplicapara = (TextView)findViewById(R.id.txtAplicapara);
        imgCompany = (ImageView)findViewById(R.id.imgEmpresa);

        imgBackCupon = (RoundedImageView)findViewById(R.id.imgBackCupon);
        txtDateCupon = (TextView)findViewById(R.id.txtDateCupon);

        txtRestriccion = (TextView)findViewById(R.id.txtRestriccion);
        btnSaveCoupon = (Button)findViewById(R.id.btnSaveCoupon);
        btnUsarCoupon = (Button)findViewById(R.id.btnUsarCoupon);

        imgUtils = new ImageUtils();
        sputils = new SharedPreferencesUtil(this);
        daoConfig = new DAOConfig();

        // Without a cupon_id extra nothing is fetched, init never runs and the views keep their
        // layout content.
        if (getIntent().hasExtra("cupon_id")) {
            cupon_id = getIntent().getIntExtra("cupon_id", -1);
            from_couponlist = getIntent().getBooleanExtra("from_couponlist", false);
            // From the list, the save button is hidden and the use button shown; otherwise only
            // the use button is hidden and save keeps its layout visibility.
            if(from_couponlist){
                btnSaveCoupon.setVisibility(View.GONE);
                btnUsarCoupon.setVisibility(View.VISIBLE);
            } else {
                btnUsarCoupon.setVisibility(View.GONE);
            }

            getInfoCupon();
        }
        // Read independently of cupon_id and used only after usarCupon succeeds.
        if (getIntent().hasExtra("from_couponlistside")) {
            from_couponlistside = getIntent().getBooleanExtra("from_couponlistside", false);

        }
    }

    /**
     * Adds a new touch listener on every call, so it must run once per list setup; init does
     * exactly that in each applicable branch. A "category" type opens ProductListActivity for the
     * tapped category, and any other value opens ProductDetailActivity for the tapped product.
     */
    public void setActionItems(final String type) {
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, final int position) {

                        // The position indexes the campaign's category or product list directly,
                        // so it must match the list handed to the adapter in init.
                        if (type.equals("category")) {

                            Intent i = new Intent(CuponActivity.this, ProductListActivity.class);
                            i.putExtra("category", campaign.getProduct_categories().get(position));
                            startActivity(i);

                        } else {

                            Intent i = new Intent(CuponActivity.this, ProductDetailActivity.class);
                            i.putExtra("product", campaign.getProducts().get(position));
                            startActivity(i);

                        }
                    }

                    @Override
                    public void onItemLongClick(View childView, int position) {
                    }
                }));
    }

    /**
     * The View parameter matches the signature Android uses for layout onClick handlers; it simply
     * forwards the loaded campaign.
     */
    public void usarCupon(View view){
        usarCupon(campaign);
    }

    /**
     * Applies the coupon server-side with return_cart set to 1, then pushes the returned totals
     * into the OrderPayActivity screen through its static fields.
     */
    public void usarCupon(Campaign campaign){
        // The dialog is cancelled first thing in both callbacks, so it closes whatever the
        // outcome.
        pDialog = ProgressDialog.show(this, "", "Aplicando cupón", true);
        try {
            JSONObject params = daoConfig.getConfigJson();
            final WSCampaigns campaigns = new WSCampaigns(new WebServiceProtocol() {
                @Override
                public void connectionDidFinishInLoading(int statusCode, String response, String typeProcess) {
                    pDialog.cancel();
                    Log.d("", response);
                    // Only 202 is handled; any other success status just closes the dialog without
                    // a message.
                    if(statusCode == 202){
                        try {
                            JSONObject mainJson = new JSONObject(response);
                            JSONObject cJson = mainJson.getJSONObject("c");
                            JSONObject objJson = cJson.getJSONObject("obj");
                            // Each getDouble, getJSONObject or getString throws JSONException on a
                            // missing key, which skips the rest of this block, including finish.
                            Double subtotal = objJson.getDouble("subtotal_amount");
                            Double coupon_discount = objJson.getDouble("coupon_discount");
                            Double total_amount = objJson.getDouble("total_amount");
                            JSONObject couponObject = objJson.getJSONObject("coupon");
                            String campaign_name = couponObject.getString("campaign_name");
                            int orderCupon_id = couponObject.getInt("campaign_id");
                            // Exceptions from OrderPayActivity's static views, such as a
                            // NullPointerException when that screen has not set them, are
                            // swallowed so the flags, finish and toast below still run.
                            try{
                                OrderPayActivity.txtTotalPay.setText("Total: " + GenericUtils.getCurrencyNumber(total_amount));
                                OrderPayActivity.txtSubtotalCart.setText(GenericUtils.getCurrencyNumber(subtotal));
                                OrderPayActivity.txtNameCoupon.setText(campaign_name);
                                OrderPayActivity.txtcouponDiscount.setText(GenericUtils.getCurrencyNumber(coupon_discount));
                                OrderPayActivity.txtSeleccionarCoupon.setVisibility(View.GONE);
                                OrderPayActivity.layoutSectionCoupon.setVisibility(View.VISIBLE);
                                OrderPayActivity.cupon_id = orderCupon_id;
                            }catch (Exception e){

                            }
                            sputils.saveBooleanSharedPreference("close_cupons", true);
                            // finish does not end this method, so the toast, the refresh flag and
                            // the cart launch still run afterwards.
                            finish();
                            Toast.makeText(CuponActivity.this, "Tu cupón ha sido aplicado", Toast.LENGTH_SHORT).show();
                            sputils.saveBooleanSharedPreference("refreshCoupons", true);
                            // Coming from the side list, the cart is flagged for update and
                            // reopened so it shows the new totals.
                            if(from_couponlistside){

                                new SharedPreferencesUtil(CuponActivity.this).saveBooleanSharedPreference("updateCart", true);
                                Intent intent = new Intent(CuponActivity.this, CartActivity.class);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void connectionDidFailWithError(int statusCode, String response, String typeProcess) {
                    pDialog.cancel();
                    Toast.makeText(CuponActivity.this, "Hubo un error al aplicar el cupón", Toast.LENGTH_SHORT).show();
                }

            }, this);
            // The request fields are added after the callback is built but before the call;
            // return_cart is 1 for this apply request.
            params.put("campaign_id", campaign.getCampaign_id());
            params.put("return_cart", 1);
            campaigns.applyCoupon(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from getInfoCupon's success callback once campaign is set; the recycler view must be
     * found and given its adapter before setActionItems attaches a listener to it.
     */
    public void init() {

        recyclerView = (RecyclerView) findViewById(R.id.recycler_product_list_cupon);

        adapter = new CuponProductAdapter(this);

        setupList();

        // The label's current text is kept and extended, so a label reading L becomes "L Productos
        // específicos." for type 0; running init twice would append again.
        String cuponAplicaApara = txtAplicapara.getText().toString();
        // Type 0 lists the campaign's products and taps open product detail; types 1 and 2 list
        // categories and taps open the category's product list; any other value clears the label,
        // fills no list and adds no click listener.
        switch (campaign.getCampaign_discount().getApplicable_type()){
            case 0:
                //Para productos especificos
                adapter.replace(campaign.getProducts());
                txtAplicapara.setText(cuponAplicaApara + " Productos específicos.");
                setActionItems("product");
                break;
            case 1:
                //Para categorias especificas
                adapter.replaceCat(campaign.getProduct_categories());
                txtAplicapara.setText(cuponAplicaApara + " Categorías específicas.");
                setActionItems("category");
                break;
            case 2:
                //Para cualquier producto
                adapter.replaceCat(campaign.getProduct_categories());
                txtAplicapara.setText(cuponAplicaApara +  " Todos los productos.");
                setActionItems("category");
                break;
            default:
                txtAplicapara.setText("");
                break;
        }
        // The blurred background is made from a bundled drawable, not from the company logo loaded
        // below.
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.branch_logo);
        Bitmap blur = imgUtils.fastblur(icon, 1, 50);
        imgBackCupon.setImageBitmap(blur);

        // The title is the benefit amount plus a suffix chosen by benefit_type: 0 adds " gratis",
        // 1 adds "% de descuento", 3 adds the benefit product's name and " gratis", and other
        // types leave the amount alone. For example, amount 15 with type 1 gives "15% de
        // descuento".
        StringBuilder nameCupon = new StringBuilder();
        nameCupon.append(campaign.getCampaign_discount().getBenefit_amount());

        if(campaign.getCampaign_discount().getBenefit_type() == 0){
            nameCupon.append(" gratis");
        } else if(campaign.getCampaign_discount().getBenefit_type() == 1){
            nameCupon.append("% de descuento");
        } else if(campaign.getCampaign_discount().getBenefit_type() == 3){
            nameCupon.append(" ");
            nameCupon.append(campaign.getBenefit_product().getName());
            nameCupon.append(" gratis");
        } else{
            nameCupon.append("");
        }

        StringBuilder valExtra = new StringBuilder();
        // restriction_amount is a string, so it is parsed here and a non-numeric value throws
        // NumberFormatException; amounts below 1 leave the restriction text empty.
        if(Double.parseDouble(campaign.getCampaign_discount().getRestriction_amount()) < 1){
            valExtra.append("");
        } else {
            // Type 0 counts pieces and shows the raw string; type 1 is money and is formatted as
            // currency. The repeat flag picks "Por cada"/"En cada" over "Agregando"/"Desde". For
            // example, type 1, amount "200", no repeat and applicable type 2 give "Desde " plus
            // the formatted 200, then " de compra de cualquier producto.".
            if(campaign.getCampaign_discount().getRestriction_type() == 0){
                String Cantidad = campaign.getCampaign_discount().getRestriction_amount();
                if (campaign.getCampaign_discount().isRestriction_repeat()) {
                    valExtra.append("Por cada ");
                    valExtra.append(Cantidad);
                    valExtra.append(" pieza(s) que agregues a tu carrito");
                } else {
                    valExtra.append("Agregando ");
                    valExtra.append(Cantidad);
                    valExtra.append(" pieza(s) a tu carrito");
                }
            } else if(campaign.getCampaign_discount().getRestriction_type() == 1){
                String Cantidad = GenericUtils.getCurrencyNumber(Double.parseDouble(campaign.getCampaign_discount().getRestriction_amount()));
                if (campaign.getCampaign_discount().isRestriction_repeat()) {
                    valExtra.append("En cada ");
                    valExtra.append(Cantidad);
                    valExtra.append(" de compra");
                } else {
                    valExtra.append("Desde ");
                    valExtra.append(Cantidad);
                    valExtra.append(" de compra");
                }
            }
            // Added for any restriction type, so a type other than 0 or 1 leaves only this suffix.
            if(campaign.getCampaign_discount().getApplicable_type() == 0){
                valExtra.append(" de productos aplicables.");
            }else if(campaign.getCampaign_discount().getApplicable_type() == 1){
                valExtra.append(" de categorías aplicables.");
            }else if(campaign.getCampaign_discount().getApplicable_type() == 2){
                valExtra.append(" de cualquier producto.");
            }else {
                valExtra.append(".");
            }
        }

        txtRestriccion.setText(valExtra);

        txtCuponName.setText(nameCupon);
        txtTitleCupon.setText(campaign.getOrganization().getOrganization_name());
        // Picasso loads the organization logo URL asynchronously into the company image.
        Picasso.with(this).load(campaign.getOrganization().getOrganization_logo()).into(imgCompany);

        CampaignScheduling campaignScheduling = campaign.getCampaign_scheduling();

        // Permanent campaigns hide the date line; otherwise the from and to strings are shown as
        // the server sent them.
        if(campaignScheduling.is_permanent()){
            txtDateCupon.setVisibility(View.GONE);
        } else {
            String dateDesde = campaignScheduling.getFrom_date();
            String dateHasta = campaignScheduling.getTo_date();
            txtDateCupon.setText("Válido de " + dateDesde + " al " + dateHasta);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Uses the layout's toolbar as the action bar and shows the back arrow as the up indicator.
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            //upNavigation
            int icon = R.drawable.abc_ic_ab_back_material;
            actionBar.setHomeAsUpIndicator(icon);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * recyclerView must already be assigned; init does that just before calling this.
     */
    private void setupList() {
        recyclerView.setLayoutManager(mgridLayoutManager);
        recyclerView.setAdapter(adapter);
    }


    /**
     * 202 saves and finishes, 207 shows the server's c.message and finishes, and any other success
     * status shows a generic error while the screen stays open.
     */
    public void saveCupon(View view){
        pDialog = ProgressDialog.show(this, "", "Guardando cupón..", true);

        final WSCampaigns campaigns = new WSCampaigns(new WebServiceProtocol() {
            @Override
            public void connectionDidFinishInLoading(int statusCode, String response, String typeProcess) {
                try {
                    JSONObject mainJson = new JSONObject(response);
                    // "c" is read before the status is checked, so a body without it throws and
                    // shows no message, though the dialog is still cancelled below.
                    JSONObject cJson = mainJson.getJSONObject("c");
                    if(statusCode == 202){
                        Toast.makeText(CuponActivity.this, "¡Cupón guardado! Podrás utilizarlo al pagar tu pedido.", Toast.LENGTH_LONG).show();
                        finish();
                        sputils.saveBooleanSharedPreference("refreshCoupons", true);
                    }else if(statusCode == 207){
                        Toast.makeText(CuponActivity.this, cJson.getString("message"), Toast.LENGTH_LONG).show();
                        finish();
                    }else {
                        Toast.makeText(CuponActivity.this, "Hubo un error al guardar el cupón, por favor intenta nuevamente", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Cancelled after the try block so the dialog also closes when parsing fails.
                pDialog.cancel();
            }

            @Override
            public void connectionDidFailWithError(int statusCode, String response, String typeProcess) {
                pDialog.cancel();
                // A null body or status 0 shows the generic server error. Otherwise, a 406 or a
                // missing session opens LoginActivity with the loginRequired extra and type
                // "saveCupon", and any other status shows the server's m.detail.
                if(response != null) {
                    try {
                        JSONObject mainJson = new JSONObject(response);
                        if(statusCode != 0){

                            //--Verifica si el usuario ha iniciado sesion, mostrando un mensaje de error o la opcion de hacer Login si no lo ha hecho--
                            if (statusCode != 406 && isLogin()){
                                Toast.makeText(CuponActivity.this, mainJson.getJSONObject("m").getString("detail"), Toast.LENGTH_LONG).show();
                            } else {
                                Intent intent = new Intent(CuponActivity.this, LoginActivity.class);
                                intent.putExtra(getString(R.string.loginRequired), true);
                                intent.putExtra("type", "saveCupon");
                                startActivity(intent);
                            }
                        }else {
                            Toast.makeText(CuponActivity.this, getString(R.string.errorServer), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(CuponActivity.this, getString(R.string.errorServer), Toast.LENGTH_LONG).show();
                }
            }
        }, this);

        try {
            JSONObject jsonObject = daoConfig.getConfigJson();
            jsonObject.put("campaign_id", campaign.getCampaign_id());
            campaigns.saveCupon(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the campaign by cupon_id with with_investment set to 0. The success callback does
     * not check the status code, and init runs inside the try, so a parse error skips init while
     * the dialog is still cancelled.
     */
    public void getInfoCupon() {

        pDialog = ProgressDialog.show(this, "", "Consultando información", true);
        final WSCampaigns campaignsWS = new WSCampaigns(new WebServiceProtocol() {
            @Override
            public void connectionDidFinishInLoading(int statusCode, String response, String typeProcess) {
                Log.d(TAG, response);
                try {
                    JSONObject mainJson = new JSONObject(response);
                    Gson gson = new Gson();
                    JSONObject objJson = mainJson.getJSONObject("c").getJSONObject("obj");
                    // Gson maps the obj fields onto Campaign; the JSON object is turned back into
                    // a string because Gson parses text.
                    campaign = gson.fromJson(String.valueOf(objJson), Campaign.class);
                    init();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pDialog.cancel();
            }

            @Override
            public void connectionDidFailWithError(int statusCode, String response, String typeProcess) {
                // Status 0 may come with no body at all, so only a server reply is parsed; a
                // non-JSON one shows no message.
                Log.d(TAG, String.valueOf(response));
                pDialog.cancel();
                try {
                    if(statusCode != 0){
                        JSONObject mainJson = new JSONObject(response);
                        Toast.makeText(CuponActivity.this, mainJson.getJSONObject("m").getString("detail"), Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(CuponActivity.this, getString(R.string.errorServer), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, this);
        try {
            JSONObject jsonConf = daoConfig.getConfigJson();
            jsonConf.put("campaign_id", cupon_id);
            jsonConf.put("with_investment", 0);
            campaignsWS.getCampaignInfo(jsonConf);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the session flag stored under the spSession string resource; saveCupon uses it to
     * choose between showing the error and asking for login.
     */
    public boolean isLogin() {
        return sputils.getBooleanSharedPreference(getString(R.string.spSession));
    }
}
