/*
 * Loads coupons from the campaigns web service and shows each campaign as a card built from its
 * organization, discount, restriction and schedule. From a card the user can open the coupon's
 * detail screen or apply the coupon to the cart. onCreateView wires the views and always starts a
 * load; swipe-to-refresh starts another, and so does onResume when the shared "refreshCoupons"
 * preference is set. getMyCoupons parses the reply and hands the list to fillCoupons, which
 * rebuilds every card from scratch. usarCupon applies a coupon; on success it sets "updateCart" in
 * shared preferences and opens the cart. Both requests share the single pDialog field for their
 * progress dialog.
 */
package com.elbebex.twostore.views.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.elbebex.twostore.utils.ImageUtils;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.views.activities.CartActivity;
import com.elbebex.twostore.views.activities.CuponActivity;
import com.elbebex.twostore.ws.WSCampaigns;
import com.elbebex.twostore.ws.core.WebServiceProtocol;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class MyCouponsFragment extends Fragment {


    public MyCouponsFragment() {
        // Required empty public constructor
    }

    /**
     * Source of the base request JSON that each request adds its own fields to.
     */
    DAOConfig daoConfig;
    /**
     * Last list received from the server; replaced whole on each successful load and emptied when
     * the server answers 207.
     */
    ArrayList<Campaign> cupon_list;
    LinearLayout layoutCoupons;
    ImageUtils imgUtils;
    private SwipeRefreshLayout mswipeRefreshLayout;
    /**
     * Starts true and is set false in onCreateView, so once a view exists it no longer blocks the
     * refresh check in onResume.
     */
    boolean  is_firstview=true;
    /**
     * Holds the most recently shown progress dialog; each callback cancels whatever this field
     * holds when its reply arrives.
     */
    ProgressDialog pDialog;
    SharedPreferencesUtil spu;
    /**
     * Empty-state label: shown on a 207 reply or a failed request, and hidden when any other
     * finished reply arrives.
     */
    TextView txtnoCupon;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_my_coupons, container, false);
        // These fields must be set before init and getMyCoupons below, which dereference them.
        daoConfig = new DAOConfig();
        cupon_list= new ArrayList<>();
        imgUtils = new ImageUtils();
        txtnoCupon =(TextView) view.findViewById(R.id.txtNoCupon);
        layoutCoupons = (LinearLayout) view.findViewById(R.id.layoutMyCoupons);
        mswipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_coupns);
        spu = new SharedPreferencesUtil(getActivity());
         is_firstview=false;
        init();
        // Loads on every view creation, so a recreated view never shows a stale list; this load
        // is fresh, so a pending "refreshCoupons" is done with and onResume doesn't load again.
        getMyCoupons();
        spu.saveBooleanSharedPreference("refreshCoupons",false);
        return view;
    }

    /**
     * Hooks swipe-to-refresh to a full reload; the spinner is stopped by the callbacks in
     * getMyCoupons, not here.
     */
    public void init(){
        mswipeRefreshLayout.setColorSchemeResources(R.color.primaryApp);
        mswipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                getMyCoupons();

            }
        });
    }

    /**
     * Reads the session flag kept in shared preferences under the key from the spSession string
     * resource; fillCoupons renders nothing while it is false.
     */
    public boolean islogin(){
       return spu.getBooleanSharedPreference(getActivity().getString(R.string.spSession));
    }

    /**
     * Sends an apply-coupon request for one campaign behind a modal progress dialog. The body is
     * the config JSON with campaign_id and return_cart set to 1. Only status 202 counts as
     * applied: it sets the "updateCart" preference and opens CartActivity, while any other
     * finished status just closes the dialog. A JSONException while building the body is only
     * logged.
     */
    public void usarCupon(final Campaign campaign){

        pDialog = ProgressDialog.show(getActivity(),"","Aplicando cupón",true);
        try {
            JSONObject json = daoConfig.getConfigJson();

            WSCampaigns wsCampaigns = new WSCampaigns(new WebServiceProtocol() {
                @Override
                public void connectionDidFinishInLoading(int statusCode, String response, String typeProcess) {
                    // A reply that comes after the screen went away has nowhere to show.
                    if (getActivity() == null) {
                        return;
                    }
                    pDialog.cancel();
                    Log.d("",response);
                    if(statusCode ==202){
                        SharedPreferencesUtil sp= new SharedPreferencesUtil(getActivity());
                        sp.saveBooleanSharedPreference("updateCart",true);
                        Intent intent = new Intent(getActivity(), CartActivity.class);
                        startActivity(intent);
                    }
                }

                @Override
                public void connectionDidFailWithError(int statusCode, String response, String typeProcess) {
                    if (getActivity() == null) {
                        return;
                    }
                    pDialog.cancel();
                    Toast.makeText(getActivity(),"Hubo un error al aplicar el cupón",Toast.LENGTH_SHORT).show();
                }
            },getActivity());
            // The body must be complete before applyCoupon sends it, so these puts come after the
            // callback is built but before the call.
            json.put("campaign_id",campaign.getCampaign_id());
            json.put("return_cart",1);
            wsCampaigns.applyCoupon(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every card first. Then, only when logged in, it inflates one my_coupon_item per
     * campaign on the UI thread and appends them in list order. An empty list or a logged-out
     * session leaves the container empty.
     */
    public void fillCoupons(final ArrayList<Campaign> campaigns) {
        layoutCoupons.removeAllViews();
        if (islogin()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (final Campaign campaign : campaigns) {
                        LinearLayout cellView = (LinearLayout) View.inflate(getActivity(), R.layout.my_coupon_item, null);
                        ImageView imgEmpresa = (ImageView) cellView.findViewById(R.id.imgEmpresa);
                        TextView txtTitleCupon = (TextView) cellView.findViewById(R.id.txtTitleCupon);
                        TextView txtDateCupon = (TextView) cellView.findViewById(R.id.txtDateCupon);
                        TextView txtNameCupon = (TextView) cellView.findViewById(R.id.txtNameCupon);
                        TextView txtAplicapara = (TextView) cellView.findViewById(R.id.txtAplicapara);
                        Button btnUtilizar = (Button) cellView.findViewById(R.id.btnUtilizar);
                        RoundedImageView imgblur = (RoundedImageView) cellView.findViewById(R.id.imgblurcupon);
                        TextView txtRestriccion = (TextView) cellView.findViewById(R.id.txtRestriccion);
                        LinearLayout imgbackCouponItem = (LinearLayout) cellView.findViewById(R.id.imgbackCouponItem);
                        FrameLayout backMyyCoupon = (FrameLayout) cellView.findViewById(R.id.backMyyCoupon);


                        // Picasso loads the organization logo asynchronously, while the blurred
                        // backdrop is always the bundled branch_logo. Any exception here is logged
                        // and the rest of the card is still built.
                        try {
                            Picasso.with(getActivity()).load(campaign.getOrganization().getOrganization_logo()).into(imgEmpresa);
                            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.branch_logo);
                            imgblur.setImageBitmap(imgUtils.fastblur(mBitmap, 1.0f, 50));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        txtTitleCupon.setText(campaign.getOrganization().getOrganization_name());

                        txtNameCupon.setText(campaign.getCampaign_name());
                        String aux = "";
                        // The applicability label keeps its layout text and gains a suffix. Type 0
                        // lists product names, type 1 lists category names, type 2 says all
                        // products, and any other type leaves the label unchanged. With products A
                        // and B it reads "<label> A,B.".
                        switch (campaign.getCampaign_discount().getApplicable_type()) {
                            case 0:
                                for (final Product product : campaign.getProducts()) {
                                    // Builds "A,B," and the substring below drops the last comma,
                                    // giving "A,B"; an empty list gives "".
                                    aux += product.getName() + ",";
                                }
                                txtAplicapara.setText(txtAplicapara.getText().toString() + " " + aux.substring(0, Math.max(0, aux.lastIndexOf(","))) + ".");
                                break;
                            case 1:
                                for (final CategoryProduct product : campaign.getProduct_categories()) {
                                    aux += product.getName() + ",";
                                }
                                txtAplicapara.setText(txtAplicapara.getText().toString() + " " + aux.substring(0, Math.max(0, aux.lastIndexOf(","))) + ".");
                                break;
                            case 2:
                                txtAplicapara.setText(txtAplicapara.getText().toString() + " " + "Todos los productos.");
                                break;
                            default:
                                break;
                        }

                        // The benefit text is the amount plus a suffix chosen by benefit type: 0
                        // adds " gratis", 1 adds "% de descuento", 3 adds the benefit product's
                        // name and " gratis", and any other type leaves the bare amount. For
                        // example, amount 15 with type 1 gives "15% de descuento". This text later
                        // replaces the campaign name set above on txtNameCupon.
                        StringBuilder descuentoabllicable = new StringBuilder();
                        descuentoabllicable.append(campaign.getCampaign_discount().getBenefit_amount());
                        if (campaign.getCampaign_discount().getBenefit_type() == 0)
                            descuentoabllicable.append(" gratis");
                        else if (campaign.getCampaign_discount().getBenefit_type() == 1)
                            descuentoabllicable.append("% de descuento");
                        else if (campaign.getCampaign_discount().getBenefit_type() == 3)
                            descuentoabllicable.append(" " + campaign.getBenefit_product().getName() + " gratis");
                        else
                            descuentoabllicable.append("");
                        StringBuilder restriccion = new StringBuilder();

                        // The restriction amount arrives as a string and must parse as a number,
                        // or parseDouble throws. A value below 1 means no restriction, so the text
                        // stays empty.
                        if (Double.parseDouble(campaign.getCampaign_discount().getRestriction_amount()) < 1)
                            restriccion.append("");
                        else {

                            // Type 0 counts pieces and type 1 formats the amount as currency. The
                            // repeat flag picks the per-each wording over the minimum-amount
                            // wording. A restriction type other than 0 or 1 gets only the suffix
                            // below.
                            if (campaign.getCampaign_discount().getRestriction_type() == 0) {
                                String restri_amount = campaign.getCampaign_discount().getRestriction_amount();
                                if (campaign.getCampaign_discount().isRestriction_repeat())
                                    restriccion.append("Por cada " + restri_amount + " pieza(s) que agregues a tu carrito");
                                else
                                    restriccion.append("Agregando " + restri_amount + " pieza(s) a tu carrito");

                            } else if (campaign.getCampaign_discount().getRestriction_type() == 1) {
                                String currency_amount = GenericUtils.getCurrencyNumber(Double.parseDouble(campaign.getCampaign_discount().getRestriction_amount()));
                                if (campaign.getCampaign_discount().isRestriction_repeat())
                                    restriccion.append("En cada " + currency_amount + " de compra");
                                else
                                    restriccion.append("Desde " + currency_amount + " de compra");

                            }
                            // The suffix follows the applicable type. For example, restriction
                            // type 1, amount 500, no repeat and applicable type 2 gives "Desde "
                            // plus the formatted 500 plus " de compra de cualquier producto.".
                            if (campaign.getCampaign_discount().getApplicable_type() == 0)
                                restriccion.append(" de productos aplicables.");
                            else if (campaign.getCampaign_discount().getApplicable_type() == 1)
                                restriccion.append(" de categorías aplicables.");
                            else if (campaign.getCampaign_discount().getApplicable_type() == 2)
                                restriccion.append(" de cualquier producto.");
                            else
                                restriccion.append(".");
                        }

                        txtRestriccion.setText(restriccion);
                        txtNameCupon.setText(descuentoabllicable);

                        // Permanent campaigns hide the date line; all others show the from–to
                        // range.
                        if (campaign.getCampaign_scheduling().is_permanent())
                            txtDateCupon.setVisibility(View.GONE);
                        else {
                            txtDateCupon.setText("Válido de " + campaign.getCampaign_scheduling().getFrom_date() + " al " + campaign.getCampaign_scheduling().getTo_date());
                        }

                        cellView.setPadding(10, 10, 10, 15);
                        // Tapping the card opens the coupon detail screen with the campaign id and
                        // two flags marking the coupon list as the origin.
                        cellView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), CuponActivity.class);
                                intent.putExtra("cupon_id", campaign.getCampaign_id());
                                intent.putExtra("from_couponlist", true);
                                intent.putExtra("from_couponlistside", true);
                                startActivity(intent);
                            }
                        });
                        // The button applies the coupon straight from this list, without opening
                        // the detail screen.
                        btnUtilizar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                usarCupon(campaign);
                            }
                        });


                        layoutCoupons.addView(cellView);
                    }
                }
            });
        }
    }

    /**
     * Reloads only when the "refreshCoupons" preference is true, then clears it, so each time the
     * flag is set causes one reload. onCreateView already cleared it, so the resume right after
     * creation does not load a second time.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(spu.getBooleanSharedPreference("refreshCoupons") && !is_firstview){
            getMyCoupons();
            spu.saveBooleanSharedPreference("refreshCoupons",false);
        }
    }

    /**
     * Fetches the coupon list behind a modal progress dialog; it runs on view creation, on
     * swipe-to-refresh and from onResume. Status 207 clears the cards and shows the empty-state
     * label. Any other finished status is parsed from c.obj and rendered; a JSONException there is
     * logged and the old cards stay. A failed request shows the empty-state label but keeps the
     * existing cards.
     */
    public void getMyCoupons(){
         pDialog = ProgressDialog
                .show(getActivity(), "", getResources().getString(R.string.loadingCart), true);
        try {
            JSONObject json= daoConfig.getConfigJson();
            WSCampaigns wsCampaigns= new WSCampaigns(new WebServiceProtocol() {
                @Override
                public void connectionDidFinishInLoading(int statusCode, String response, String typeProcess) {
                    if (getActivity() == null) {
                        return;
                    }
                    pDialog.cancel();
                    // Hidden first, so that only the 207 branch shows it again.
                    txtnoCupon.setVisibility(View.GONE);
                    if(statusCode!=207) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonCoupons = jsonObject.getJSONObject("c").getJSONArray("obj");
                            // The anonymous TypeToken subclass keeps the generic element type that
                            // Gson needs to build Campaign objects rather than plain maps.
                            Type listType = new TypeToken<Collection<Campaign>>() {
                            }.getType();
                            ArrayList<Campaign> coupons = new Gson().fromJson(jsonCoupons.toString(), listType);
                            cupon_list=coupons;
                            fillCoupons(cupon_list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else{
                        cupon_list= new ArrayList<>();
                        fillCoupons(cupon_list);
                        txtnoCupon.setVisibility(View.VISIBLE);
                    }

                    // Runs after the try, so the swipe spinner stops even when parsing fails.
                    mswipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void connectionDidFailWithError(int statusCode, String response, String typeProcess) {
                    if (getActivity() == null) {
                        return;
                    }
                    pDialog.cancel();
                    txtnoCupon.setVisibility(View.VISIBLE);
                    mswipeRefreshLayout.setRefreshing(false);

                }
            },getActivity());

            wsCampaigns.getMyCoupons(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
