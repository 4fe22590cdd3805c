/*
 * Shows the cart as a list with its total, any active coupon and a button to go on to shipping.
 * onCreateView first tries to draw the cart passed in the "carrito" argument. If any step of that
 * throws, it asks the cart web service instead, whose reply comes back through
 * connectionDidFinishInLoading or connectionDidFailWithError and rebuilds product_list,
 * totalAmount and the coupon on carrito. The adapter reports taps and progress requests through
 * extraAction. goShopping hands carrito, refreshed with the current list and total, to the
 * shipping screen, and onResume reloads when the shared "updateCart" flag is set.
 */
package com.elbebex.twostore.views.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elbebex.twostore.BO.Campaign;
import com.elbebex.twostore.BO.CategoryProduct;
import com.elbebex.twostore.BO.OrgClassifier;
import com.elbebex.twostore.BO.Product;
import com.elbebex.twostore.BO.ShippingCart;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.R;
import com.elbebex.twostore.listeners.RecyclerItemClickListener;
import com.elbebex.twostore.utils.GenericUtils;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.views.activities.MyCouponsActivity;
import com.elbebex.twostore.views.activities.ProductDetailActivity;
import com.elbebex.twostore.views.activities.ShippingMethodsActivity;
import com.elbebex.twostore.views.adapters.CartAdapter;
import com.elbebex.twostore.ws.WSCampaigns;
import com.elbebex.twostore.ws.WSCartProduct;
import com.elbebex.twostore.ws.core.WebServiceProtocol;
import com.elbebex.twostore.ws.core.WebServiceProtocolCart;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartFragment extends Fragment implements WebServiceProtocolCart {

    RecyclerView recyclerView;
    DAOConfig daoConfig;
    TextView txtTotalCart,txtCuponSelect, txtNoProducts, txtCuponActivo,
    txtCuponDescription,txtdescuento,
            labelQuitarCupon;
    Button btnSelectShippingMethod;
    CartAdapter adapter;
    LinearLayoutManager mlayoutManager;
    final String TAG = getClass().getSimpleName();
    SwipeRefreshLayout mswipeRefreshLayout;
    ProgressDialog pDialog;
    /**
     * The list shown by the adapter and sent to shipping; each reply replaces it as a whole rather
     * than editing it.
     */
    ArrayList<Product> product_list;
    /**
     * Holds the coupon and coupon discount from the latest reply; products and total are copied
     * into it only in goShopping.
     */
    ShippingCart carrito ;

    /**
     * Decides in onCreateView whether the shipping button shows, and goShopping writes it into
     * carrito as a string, e.g. 350.0 becomes "350.0".
     */
    Double totalAmount = 0.0;
    RelativeLayout layoutSelectCupon;
    ArrayList<OrgClassifier> selected_classifiers;
    LinearLayout sectionCupon;
    /**
     * Stores the cart under the key "carrito", which onCreateView reads back with getSerializable.
     */
    public static ShoppingCartFragment newInstance(ShippingCart carrito) {
        ShoppingCartFragment fragment = new ShoppingCartFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("carrito", carrito );
        fragment.setArguments( bundle );
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
        daoConfig = new DAOConfig();
        txtTotalCart = (TextView) v.findViewById(R.id.txtTotalCart);
        sectionCupon =(LinearLayout)v.findViewById(R.id.sectionCupon);
        txtCuponActivo =(TextView)v.findViewById(R.id.txtCuponActivo);
        txtNoProducts = (TextView) v.findViewById(R.id.txtNoProductsCart);
        txtCuponDescription = (TextView) v.findViewById(R.id.txtCuponDescription);
        labelQuitarCupon = (TextView) v.findViewById(R.id.labelQuitarCupon);
        txtdescuento =(TextView) v.findViewById(R.id.txtdescuento);

        txtCuponSelect = (TextView)v.findViewById(R.id.txtCuponSelect);
        btnSelectShippingMethod = (Button) v.findViewById(R.id.btnShipping);
        btnSelectShippingMethod.setTypeface(null, Typeface.BOLD);
        layoutSelectCupon = (RelativeLayout) v.findViewById(R.id.layoutSelectCupon);
        // Starts from an empty cart; the argument read below replaces it when getArguments()
        // returns a bundle.
        carrito = new ShippingCart();
        btnSelectShippingMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goShopping();
            }
        });
        selected_classifiers = new ArrayList<>();
        // Must run before the try block, which uses mswipeRefreshLayout and adapter created here.
        init(v);
        // This dialog is closed at the end of the try block on success, or else by the service
        // reply handlers.
        pDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loadingCart), true);
        // Any exception here sends the screen to the service, including no arguments, a cart
        // without a coupon object (getCoupon() returns null), or a total that does not parse as a
        // number.
        try{
            carrito = (ShippingCart) getArguments().getSerializable("carrito");
            product_list = carrito.getProducts();
            totalAmount = Double.valueOf(carrito.getTotalAmount());
            mswipeRefreshLayout.setRefreshing(false);
            if( carrito.getCoupon().getCampaign_name() != null){
                sectionCupon.setVisibility(View.VISIBLE);
                layoutSelectCupon.setVisibility(View.GONE);


                // A missing discount counts as 0; with "50" the label reads "Cupón: " + name + "
                // MXN " + the formatted 50.
                double descuento = carrito.getCoupon_discount() == null ? 0 : Double.parseDouble(carrito.getCoupon_discount());
                txtCuponActivo.setText("Cupón: " + carrito.getCoupon().getCampaign_name() +" MXN " + GenericUtils.getCurrencyNumber(descuento));
            }else{
                sectionCupon.setVisibility(View.GONE);
                layoutSelectCupon.setVisibility(View.VISIBLE);
            }
            txtTotalCart.setText("MXN " + GenericUtils.getCurrencyNumber(Double.parseDouble(carrito.getTotalAmount())));
            adapter.replace(product_list);
            // A total of zero or less is taken as an empty cart: the empty message shows and
            // coupon selection is hidden.
            if(totalAmount > 0){
                btnSelectShippingMethod.setVisibility(View.VISIBLE);
            }else{
                txtNoProducts.setVisibility(View.VISIBLE);
                layoutSelectCupon.setVisibility( View.GONE );
            }
            pDialog.cancel();
        }catch (Exception e){
            // recuperar el carrito del servicio
            getCartDetail();
        }

        layoutSelectCupon.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Opens the coupon list, marked with "fromMainCart" so that screen knows it came
                // from the cart.
                Intent intent = new Intent( getActivity(), MyCouponsActivity.class );
                intent.putExtra( "fromMainCart", true );
                startActivity(intent);
            }
        } );
        labelQuitarCupon.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                mswipeRefreshLayout.setRefreshing(true);
                // With no coupon on carrito, getCoupon() returns null and the call throws; the
                // catch then only resets the coupon views locally without asking the service.
                try{
                    deactivateCoupon( carrito.getCoupon().getCampaign_id() );
                }catch (Exception e){
                    sectionCupon.setVisibility(View.GONE);
                    layoutSelectCupon.setVisibility(View.VISIBLE);
                    mswipeRefreshLayout.setRefreshing(false);
                }

            }
        } );
        return v;

    }
    /**
     * Passes this fragment as the callback, so the answer arrives in connectionDidFinishInLoading
     * or connectionDidFailWithError; a JSON error building the params is only printed and leaves
     * the refresh spinner running.
     */
    public void getCartDetail(){
        try {
            mswipeRefreshLayout.setRefreshing(true);
            JSONObject params = daoConfig.getConfigJson();
            WSCartProduct wsCartProduct = new WSCartProduct(this, getActivity());
            wsCartProduct.getCartDetail(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks the campaign service to drop the coupon with return_cart set to 1; this anonymous
     * handler, not the fragment, receives that reply.
     */
    public void deactivateCoupon( int campaign_id){
        try {
            JSONObject params = daoConfig.getConfigJson();
            WSCampaigns wsCampaigns = new WSCampaigns(new WebServiceProtocol() {
                @Override
                public void connectionDidFinishInLoading(int code, String result, String typeProcess) {
                    // A reply that comes after the screen went away has nowhere to show.
                    if (getActivity() == null) {
                        return;
                    }
                    Log.d("DidFinishInLoading", result);
                    // Only code 202 counts as removed; after clearing the coupon it reloads the
                    // cart so the total is recomputed without the discount.
                    if( code == 202 ){
                        mswipeRefreshLayout.setRefreshing(false);
                        //Se quito correctamente el cupon y obtenemos el total
                        try{
                            sectionCupon.setVisibility(View.GONE);
                            layoutSelectCupon.setVisibility(View.VISIBLE);
                            txtCuponActivo.setText("");
                            carrito.setCoupon(null);
                            getCartDetail();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    }

                    // A failure only stops the spinner and shows a message; carrito keeps its
                    // coupon.
                    @Override
                    public void connectionDidFailWithError(int code, String result, String typeProcess) {
                        if (getActivity() == null) {
                            return;
                        }

                        mswipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), "Hubo un error al desactivar el cupón, por favor intenta mas tarde", Toast.LENGTH_SHORT).show();
                    }
            }, getActivity());
            // The params object is filled after the service is built but before deactivateCoupon
            // sends it.
            params.put("campaign_id", campaign_id);
            params.put("return_cart", 1);
            wsCampaigns.deactivateCoupon(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Does nothing when there is no list or it is empty. Otherwise it copies the latest list and
     * total into carrito so the shipping screen sees the values of the last reply, not the ones
     * from the arguments.
     */
    public void goShopping(){
        if(product_list != null && product_list.size() >0) {
            Intent completeOrder = new Intent(getActivity(), ShippingMethodsActivity.class);
            carrito.setProducts(product_list);
            carrito.setTotalAmount(String.valueOf(totalAmount));
            completeOrder.putExtra("carrito", carrito);
            startActivity(completeOrder);
            getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }
    /**
     * The adapter gets this fragment as its callback, which is how its events reach extraAction.
     */
    public void init(View v){
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_cart);
        adapter = new CartAdapter(getActivity(), this);
        mlayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        mswipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_cart);
        mswipeRefreshLayout.setColorSchemeResources(R.color.primaryApp);

        // Pulling down reloads the whole cart from the service.
        mswipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCartDetail();
            }
        });
        // mostar loading al cargar el carrito por primera vez
        mswipeRefreshLayout.setRefreshing(true);
        setupList();
    }
    /**
     * Sends the product and its list position to the detail screen.
     */
    public void goProductDetail(Product selectedProduct,  int position){
        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
        intent.putExtra("product", selectedProduct);
        intent.putExtra("position", position);
        startActivity(intent);
    }
    @Override
    public void onResume(){
        super.onResume();
        // Reload the cart only when it was flagged as changed, then clear the flag
        SharedPreferencesUtil mySessionSharedPreferencesUtil = new SharedPreferencesUtil(getActivity());
        if(mySessionSharedPreferencesUtil.getBooleanSharedPreference("updateCart")){
            mswipeRefreshLayout.setRefreshing(true);
            getCartDetail();
            // The flag is cleared right after the reload starts, so later resumes skip the reload
            // until a reply sets it again.
            mySessionSharedPreferencesUtil.saveBooleanSharedPreference("updateCart", false);
        }
    }
    public void setupList(){
        recyclerView.setLayoutManager(mlayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Item count from the last parsed reply; zero hides both coupon sections and sets the cart
     * badge.
     */
    private int totalItems = 0;

    @Override
    public void connectionDidFinishInLoading(int code, String result, String typeProcess) {
        if (getActivity() == null) {
            return;
        }
        // Closes whichever dialog is current, whether from onCreateView or from a progress request
        // in extraAction.
        pDialog.cancel();



        if (code == 207) {
            // The cart held before is gone, so nothing of it goes on to shipping.
            product_list = new ArrayList<Product>();
            totalAmount = 0D;
            adapter.replace(product_list);
            txtTotalCart.setText("MXN " + GenericUtils.getCurrencyNumber(0D));
            btnSelectShippingMethod.setVisibility(View.GONE);
            GenericUtils.setCartBadges(getActivity(), 0);

            txtNoProducts.setVisibility(View.VISIBLE);
            layoutSelectCupon.setVisibility(View.GONE);
        } else {
            try {
                // Expects the shape c.obj with detail, total_amount, total_items, coupon and
                // coupon_discount; any missing key throws and lands in the catch at the end, which
                // clears the list view and shows a zero total.
                JSONObject json = new JSONObject(result);
                JSONObject c = json.getJSONObject("c");
                JSONObject obj = c.getJSONObject("obj");
                JSONArray detail = obj.getJSONArray("detail");

                // The TypeToken keeps the element type that generics erase, so Gson builds Product
                // objects; for a Collection target Gson creates an ArrayList, which allows the
                // cast.
                Type typeProducts = new TypeToken<Collection<Product>>() {
                }.getType();
                Gson gson = new Gson();
                ArrayList<Product> objects = gson.fromJson(detail.toString(), typeProducts);

                totalAmount = obj.getDouble("total_amount");
                totalItems = obj.getInt("total_items");

                txtTotalCart.setText("MXN " + GenericUtils.getCurrencyNumber(totalAmount));

                txtTotalCart.setTypeface(null, Typeface.BOLD);

                JSONObject couponJson = obj.getJSONObject("coupon");
                Campaign coupon = gson.fromJson(couponJson.toString(), Campaign.class);
                carrito.setCoupon(coupon);
                carrito.setCoupon_discount( obj.getString("coupon_discount"));


                product_list = objects;
                // A coupon object whose campaign name is null means no coupon is active.
                if (coupon.getCampaign_name() == null) {
                    sectionCupon.setVisibility(View.GONE);
                    layoutSelectCupon.setVisibility(View.VISIBLE);
                } else {
                    sectionCupon.setVisibility(View.VISIBLE);
                    layoutSelectCupon.setVisibility(View.GONE);
                    String coupon_discount = carrito.getCoupon_discount();

                    txtCuponActivo.setText(coupon.getCampaign_name());
                    String list_add ="";

                    if(coupon.getCampaign_description()!=null){
                        txtCuponDescription.setText(coupon.getCampaign_description());
                    }
                    StringBuilder description = new StringBuilder();

                    // A restriction amount below 1 means no condition, so the description stays
                    // empty. For example, type 0 with amount "3", repeat true and applicable type
                    // 2 gives "Por cada 3 pieza(s) que agregues a tu carrito de cualquier
                    // producto."
                    if(Double.parseDouble(coupon.getCampaign_discount().getRestriction_amount()) < 1){
                        description.append("");
                    }else{
                        // restriction type 0: item count
                        if(coupon.getCampaign_discount().getRestriction_type()==0){
                            String restriction_amount = coupon.getCampaign_discount().getRestriction_amount();
                            if(coupon.getCampaign_discount().isRestriction_repeat()==true){
                                description.append("Por cada ")
                                        .append(restriction_amount).append(" pieza(s) que agregues a tu carrito");
                            }else{
                                description.append("Agregando ").append(restriction_amount)
                                        .append(" pieza(s) a tu carrito");
                            }
                        // restriction type 1: purchase amount
                        }else if (coupon.getCampaign_discount().getRestriction_type() == 1){
                            String restriction_amount = GenericUtils.getCurrencyNumber( Double.parseDouble(coupon.getCampaign_discount().getRestriction_amount()));
                            if(coupon.getCampaign_discount().isRestriction_repeat()==true){
                                description.append("En cada ")
                                        .append(restriction_amount).append(" de compra");
                            }else{
                                description.append("Desde ").append(restriction_amount)
                                        .append(" de compra");
                            }
                        }

                        // applicable type 0: products, 1: categories, 2: any product
                        if(coupon.getCampaign_discount().getApplicable_type()==0){
                            // Names are joined with commas, and the trailing comma is cut before
                            // the period, e.g. "A,B," becomes "A,B"; an empty list gives "".
                            for(Product product : coupon.getProducts()){
                                list_add = list_add + product.getName() + ",";

                            }
                            description.append(" de ").append(list_add.substring(0,Math.max(0, list_add.lastIndexOf(","))))
                                        .append(".");

                        } else if(coupon.getCampaign_discount().getApplicable_type()==1){
                            for(CategoryProduct category : coupon.getProduct_categories()){
                                list_add = list_add + category.getName() + ",";

                            }
                            description.append(" de ").append(list_add.substring(0,Math.max(0, list_add.lastIndexOf(","))))
                                    .append(".");
                        }else if( coupon.getCampaign_discount().getApplicable_type()==2 ){

                            description.append(" de cualquier producto" ).append(".");
                        }else{
                            description.append(".");
                        }
                    }

                    txtCuponDescription.setText(description);
                    // The amount text uses the coupon_discount string read from the reply; a null
                    // discount hides the amount view instead.
                    if(carrito.getCoupon_discount() != null){
                        txtdescuento.setText("MX"
                                + GenericUtils.getCurrencyNumber(Double.parseDouble(coupon_discount)) );
                    }else{
                        txtdescuento.setVisibility(View.GONE);
                    }

                }
                adapter.replace(product_list);
                if (product_list.size() > 0) {
                    txtNoProducts.setVisibility(View.GONE);
                    btnSelectShippingMethod.setVisibility(View.VISIBLE);

                }else {
                    txtNoProducts.setVisibility(View.VISIBLE);
                    btnSelectShippingMethod.setVisibility(View.GONE);
                }
                // Codes 202 and 206 are add and remove replies that also carry the updated cart,
                // so the same parsing serves them and only the message differs.
                if (code == 202) {
                    Toast.makeText(getActivity(), "Agregado correctamente", Toast.LENGTH_SHORT).show();
                }
                if (code == 206) {
                    Toast.makeText(getActivity(), "Eliminado correctamente", Toast.LENGTH_SHORT).show();
                }

                // Marks the cart as changed so onResume reloads it; any error while saving the
                // flag is ignored.
                try {
                    SharedPreferencesUtil mySessionSharedPreferences = new SharedPreferencesUtil(getActivity());
                    mySessionSharedPreferences.saveBooleanSharedPreference("updateCart", true);

                } catch (Exception e) {
                }
                // Zero items hides both coupon sections even when a coupon was parsed above.
                if(totalItems == 0){
                    layoutSelectCupon.setVisibility( View.GONE );
                    sectionCupon.setVisibility( View.GONE );
                }
                GenericUtils.setCartBadges(getActivity(), totalItems);
            } catch (JSONException e) {
                e.printStackTrace();
                adapter.replace(new ArrayList<Product>());
                txtTotalCart.setText("MXN " + GenericUtils.getCurrencyNumber(0D));
            }
        }

        // Reached on every path, including the 207 case and a failed parse, so the spinner always
        // stops.
        mswipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void connectionDidFailWithError(int code, String result, String typeProcess) {
        if (getActivity() == null) {
            return;
        }
        pDialog.cancel();
        try {
            if (code != 0) {
                JSONObject json = new JSONObject(result);

                // On 207 the list view and total are cleared, but product_list and totalAmount
                // keep their old values.
                if (code == 207) {
                    adapter.replace(new ArrayList<Product>());
                    txtTotalCart.setText("MXN " + GenericUtils.getCurrencyNumber(0D));
                } else {
                    Toast.makeText(getActivity(), json.getJSONObject("m").getString("detail"), Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.errorServer), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mswipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void extraAction(String action, Object request) {
        if (action.equals("goProductDetalle")) {
            int position = (int) request;


            Product selectedProduct = product_list.get(position);
            goProductDetail(selectedProduct, position);
        } else if (action.equals("showProgressAdd")) {
            pDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.msjAddCartDialog), true);
        } else if (action.equals("showProgressDel")) {
            pDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.msjRemoveCartDialog), true);
        }
    }
}
