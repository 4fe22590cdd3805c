/*
 * Shows the detail screen for one product and lets the user pick options, like it and add it to
 * the cart. The product comes either as a serialized intent extra, drawn at once, or is fetched by
 * id through WSProducts and drawn when the response arrives. Option choices come back through the
 * static setOrgSelected methods, which update the shared static classifiers list and its parallel
 * button list and then recompute the price. Like, add-to-cart and detail requests share one
 * progress dialog and one callback pair, which branches on requestName. Static fields always point
 * at the most recently created instance.
 */
package com.elbebex.twostore.views.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.gson.Gson;
import com.elbebex.twostore.BO.Classifier;
import com.elbebex.twostore.BO.ColorProduct;
import com.elbebex.twostore.BO.Config;
import com.elbebex.twostore.BO.ImageProduct;
import com.elbebex.twostore.BO.OrgClassifier;
import com.elbebex.twostore.BO.Product;
import com.elbebex.twostore.BO.SizeProduct;
import com.elbebex.twostore.BO.Stock;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.AlertDialogUtils;
import com.elbebex.twostore.utils.GUIUtils;
import com.elbebex.twostore.utils.GenericUtils;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.views.fragments.FavoriteFragment;
import com.elbebex.twostore.ws.WSProducts;
import com.elbebex.twostore.ws.core.WebServiceProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener, WebServiceProtocol {
    /**
     * Parallel to classifiers: fillClassifiers adds one button per classifier in list order, so
     * setOrgSelected can use the same position in both lists.
     */
    public static ArrayList<Button> botonesClassifiers = new ArrayList<>();
    public static ProductDetailActivity productDetailActivity;
    /**
     * Product price with no options, reset to 0 in onCreate and set once the product is known;
     * calcularPrecio adds option prices to it.
     */
    public static double precioInicial;
    public static TextView txtPrice;
    public static ArrayList<Classifier> classifiers;
    public static Product product;
    public static Context context;
    private SliderLayout mSlider;
    ImageView imgLike, imgnoLike, imgDesc;
    ProgressDialog pDialog;
    SharedPreferencesUtil sputils;
    TextView txtNameProduct, txtDescription, txtBasePriceProductDetail;
    LinearLayout layoutClassifiersList;
    EditText txtCommentProduct;
    /**
     * Created directly and used only as Observer targets when like or favorite changes are
     * broadcast.
     */
    private ProductListActivity productListActivity = new ProductListActivity();
    private FavoriteFragment favoriteFragment = new FavoriteFragment();
    SizeProduct tallaSeleccionada = null;
    ColorProduct colorSeleccionado = null;
    boolean hasSizes = false, hasColors = false, i_like = false, with_stock;
    ArrayList<Stock> availableStock = new ArrayList<>();
    DAOConfig daoConfig = new DAOConfig();
    /**
     * Index passed in by the caller, -1 if absent, sent back as "index" in observer payloads.
     */
    int position = -1;
    /**
     * from_favorite picks what onBackPressed reports; update_cart becomes true after a 202
     * add-to-cart response.
     */
    boolean from_favorite = false, update_cart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        mSlider = (SliderLayout) this.findViewById(R.id.slider);
        productDetailActivity=this;
        precioInicial=0;
        from_favorite = getIntent().getBooleanExtra("from_favorite", false);
        position = getIntent().getIntExtra("position", -1);
        context = this;
        txtNameProduct = (TextView) findViewById(R.id.txtProductNameDetail);
        txtPrice = (TextView) findViewById(R.id.txtPriceProductDetail);
        imgLike = (ImageView) findViewById(R.id.iclike);
        imgDesc = (ImageView) findViewById(R.id.imgDesc);
        imgnoLike = (ImageView) findViewById(R.id.icnolike);
        txtDescription = (TextView) findViewById(R.id.txtDescriptionProductDetail);
        txtBasePriceProductDetail = (TextView) findViewById(R.id.txtBasePriceProductDetail);
        layoutClassifiersList = (LinearLayout) findViewById(R.id.layoutClassifiersList);
        txtCommentProduct = (EditText) findViewById(R.id.txtCommentProduct);
        // Hidden until setDataProduct finds that the product accepts comments.
        txtCommentProduct.setVisibility(View.GONE);
        sputils = new SharedPreferencesUtil(this);
        setToolbar();
        setTitle("Detalle de producto");
        // A full Product extra is rendered now; an id alone starts an async fetch whose response
        // calls setDataProduct. With neither extra nothing is loaded, and the static product keeps
        // any earlier value.
        if (getIntent().hasExtra("product")) {
            product = (Product) getIntent().getSerializableExtra("product");
            // A price string that is not numeric throws NumberFormatException here.
            precioInicial = Double.parseDouble(product.getPrice());
            setDataProduct();
        } else {
            if (getIntent().hasExtra("id_product")) {
                getDetailProdut();
            }
        }
    }

    @Override
    public void onResume() {
        // Rebuilds the menu so the cart badge reflects items added on other screens before this
        // one resumed.
        invalidateOptionsMenu();
        super.onResume();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cart, menu);
        GUIUtils.setCartBadge(menu, this, "" + GenericUtils.getCartBadges(this));
        return super.onCreateOptionsMenu(menu);
    }

    public void getDetailProdut() {
        // The dialog stays up until connectionDidFinishInLoading or connectionDidFailWithError
        // cancels it.
        pDialog = ProgressDialog.show(this, "", "Consultando información", true);
        WSProducts wsProducts = new WSProducts(this, this);
        try {
            JSONObject jsonObject = daoConfig.getConfigJson();
            // onCreate calls this only after checking id_product exists, so the -1 default is not
            // sent from there.
            jsonObject.put("product_id", getIntent().getIntExtra("id_product", -1));
            wsProducts.getProductDetail(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores a single chosen option and labels the button "Name : Option". It needs
     * fillClassifiers to have run first; a position without a button throws
     * IndexOutOfBoundsException.
     */
    public static void setOrgSelected(OrgClassifier orgClassifierSelected, int position) {
        Classifier classifier = classifiers.get(position);
        classifier.setOrgClassifier_selected(orgClassifierSelected);
        classifiers.get(position).setOrgClassifier_selected(orgClassifierSelected);
        botonesClassifiers.get(position).setText(classifier.getName() + " : " + classifier.getOrgClassifier_selected().getName());
        calcularPrecio();
    }

    /**
     * Multi-choice variant. For classifier "Extras" with "Queso" and "Tocino", the label builds
     * "Extras :Queso,Tocino," and the last character is cut off, giving "Extras :Queso,Tocino".
     * txt always starts with the name, so the isEmpty check always passes and one character is
     * always dropped.
     */
    public static void setOrgSelected(ArrayList<OrgClassifier> orgClassifiersSelected, int position) {
        Classifier classifier = classifiers.get(position);
        classifier.setOrganizationClassifieresSelected(orgClassifiersSelected);
        classifiers.get(position).setOrganizationClassifieresSelected(orgClassifiersSelected);
        Button button = botonesClassifiers.get(position);
        String txt = classifier.getName() + " :";
        for (OrgClassifier orgClassifier : orgClassifiersSelected) {
            txt += orgClassifier.getName() + ",";
        }
        if (!txt.isEmpty()) {
            txt = txt.substring(0, txt.length() - 1);
        }
        button.setText(txt);
        calcularPrecio();
    }

    /**
     * Adds the single selected option's price and every multi-selected option's price to
     * precioInicial. Example: base 100, single option 15.5, extras 10 and 5 gives 130.5 MXN. Each
     * classifier's multi-selection list is read without a null check.
     */
    public static void calcularPrecio() {
        double precio = 0;
        for (Classifier classifier : classifiers) {
            if (classifier.getOrgClassifier_selected() != null) {
                precio += Double.parseDouble(classifier.getOrgClassifier_selected().getPrice());
            }
            if (classifier.getOrganizationClassifieresSelected().size() >= 1) {
                for (OrgClassifier orgClassifier : classifier.getOrganizationClassifieresSelected()) {
                    precio += Double.parseDouble(orgClassifier.getPrice());
                }
            }
        }
        txtPrice.setText(GenericUtils.getCurrencyNumber(precioInicial + precio) + " MXN");
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The listener opens the cart for any item it receives, whatever its id.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(ProductDetailActivity.this, CartActivity.class);
                startActivity(i);
                return false;
            }
        });
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Enable the Up button
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * When there is no session, this opens LoginActivity with type "addCart". Otherwise it builds
     * the request from the stored Config plus product_id and always sends quantity 1. Exceptions
     * anywhere are swallowed by the outer catch.
     */
    public void addCart(View v) {
        try {
            if (isLogin()) {
                Config config = daoConfig.getConfig();
                Gson gson = new Gson();
                boolean all_okay = true;
                String classifier_tmp = "";
                // The dialog opens before validation, so each failed check must cancel it, as the
                // required-classifier branch does.
                pDialog = ProgressDialog.show(this, "", getResources().getString(R.string.msjAddCartDialog), true);
                try {
                    JSONObject jsonObject = new JSONObject(gson.toJson(config));
                    jsonObject.put("product_id", product.getIdProduct());
                    for (Classifier classifier : classifiers) {
                        // Required classifiers contribute their single selection and stop the loop
                        // if it is missing. Optional ones contribute their multi-selection.
                        // Required option 7 plus optional 3 and 9 gives "7,3,9" after the trailing
                        // comma is trimmed.
                        if (classifier.isRequired()) {
                            if (classifier.getOrgClassifier_selected() == null) {
                                messageDialog("Selecciona " + classifier.getName(), "");
                                pDialog.cancel();
                                all_okay = false;
                                break;
                            } else {
                                classifier_tmp += classifier.getOrgClassifier_selected().getId() + ",";
                            }
                        } else {
                            if (classifier.getOrganizationClassifieresSelected().size() >= 1) {
                                for (OrgClassifier orgClassifier : classifier.getOrganizationClassifieresSelected()) {
                                    classifier_tmp += orgClassifier.getId() + ",";
                                }
                            }
                        }
                    }
                    if (!classifier_tmp.isEmpty()) {
                        classifier_tmp = classifier_tmp.substring(0, classifier_tmp.length() - 1);
                    }
                    jsonObject.put("quantity", 1);
                    // The inner catch keeps a failure while reading the comment from aborting the
                    // request.
                    try {
                        if (product.isAccept_comments()) {
                            jsonObject.put("user_comment", txtCommentProduct.getText());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If a required option was missing, the built JSON is discarded and nothing is
                    // sent.
                    if (all_okay) {
                        jsonObject.put("org_classifiers", classifier_tmp);
                        WSProducts wsProducts = new WSProducts(this, this);
                        wsProducts.addCart(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Intent i = new Intent(this, LoginActivity.class);
                i.putExtra(getString(R.string.loginRequired), true);
                i.putExtra("type", "addCart");
                startActivity(i);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Action 1 adds a like and 0 removes it, chosen from the current i_like. i_like only changes
     * when the server answers. Without a session this opens LoginActivity with type "favorite".
     */
    public void setLike(View v) {
        if (isLogin()) {
            Config config = daoConfig.getConfig();
            Gson gson = new Gson();
            try {
                JSONObject jsonObject = new JSONObject(gson.toJson(config));
                int action;
                if (i_like) {
                    action = 0;
                    pDialog = ProgressDialog.show(this, "", getResources().getString(R.string.msjDeletingLike), true);
                } else {
                    action = 1;
                    pDialog = ProgressDialog.show(this, "", getResources().getString(R.string.msjAddingLike), true);
                }
                jsonObject.put("action", action);
                jsonObject.put("product_id", product.getIdProduct());
                WSProducts wsProducts = new WSProducts(this, this);
                wsProducts.setLikeProduct(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Intent i = new Intent(this, LoginActivity.class);
            i.putExtra(getString(R.string.loginRequired), true);
            i.putExtra("type", "favorite");
            startActivity(i);
        }
    }

    /**
     * Runs on the UI thread. It clears both the button list and the layout first, so repeated
     * calls do not duplicate buttons. Each click opens OrgClassifierListActivity with the product,
     * the clicked classifier, the whole list and its index, which come back as the position in
     * setOrgSelected.
     */
    public void fillClassifiers(final ArrayList<Classifier> classifiers) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                botonesClassifiers.clear();
                layoutClassifiersList.removeAllViews();
                for (final Classifier classifier : classifiers) {
                    LinearLayout item = (LinearLayout) View.inflate(ProductDetailActivity.this, R.layout.classifier_item, null);
                    Button button = (Button) item.findViewById(R.id.btnClassifier);
                    button.setText(classifier.getName());
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(ProductDetailActivity.this, OrgClassifierListActivity.class);
                            i.putExtra("product", product);
                            i.putExtra("classifier", classifier);
                            i.putExtra("classifiers", classifiers);
                            i.putExtra("position_classifier", classifiers.indexOf(classifier));
                            startActivity(i);
                            overridePendingTransition(R.anim.left_in, R.anim.left_out);
                        }
                    });
                    layoutClassifiersList.addView(item);
                    botonesClassifiers.add(button);
                }
            }
        });
    }

    /**
     * The session flag is a boolean preference keyed by the spSession string.
     */
    public boolean isLogin() {
        return sputils.getBooleanSharedPreference(getString(R.string.spSession));
    }

    public void setDataProduct() {
        ArrayList<ImageProduct> img = new ArrayList<>();
        try {
            // A missing gallery throws here. The slider is hidden and img stays empty, so no
            // slides are added.
            img = this.product.getGallery().getImages();
        } catch (Exception e) {
            mSlider.setVisibility(View.GONE);
        }
        // The struck-through base price and discount icon show only when base_price is non-empty
        // and numerically differs from price. Example: base "150", price "120" shows 150.00 MXN
        // crossed out.
        if (!this.product.getBase_price().isEmpty()) {
            if (Double.parseDouble(this.product.getBase_price()) != Double.parseDouble(this.product.getPrice())) {
                imgDesc.setVisibility(View.VISIBLE);
                txtBasePriceProductDetail.setText(GenericUtils.getCurrencyNumber(Double.parseDouble(this.product.getBase_price())) + " MXN");
                txtBasePriceProductDetail.setVisibility(View.VISIBLE);
            } else {
                imgDesc.setVisibility(View.GONE);
                txtBasePriceProductDetail.setVisibility(View.GONE);
            }
        } else {
            imgDesc.setVisibility(View.GONE);
            txtBasePriceProductDetail.setVisibility(View.GONE);
        }
        // The strike flag is applied in every case; when there is no discount the view is already
        // hidden.
        txtBasePriceProductDetail.setPaintFlags(txtBasePriceProductDetail.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Keyed by URL, so duplicate image URLs collapse into one slide, and HashMap order need
        // not match gallery order.
        HashMap<String, String> imagenes = new HashMap<>();
        for (ImageProduct imageProduct : img) {
            imagenes.put(imageProduct.getUrl(), imageProduct.getUrl());
        }
        with_stock = this.product.isWith_stock();
        availableStock = this.product.getAvailable_stock();
        i_like = this.product.isI_like();
        // A product sent without classifiers has none, so calcularPrecio and addCart iterate an
        // empty list.
        classifiers = this.product.getClassifiers() != null ? this.product.getClassifiers() : new ArrayList<Classifier>();
        if (i_like) {
            imgLike.setVisibility(View.VISIBLE);
            imgnoLike.setVisibility(View.GONE);
        } else {
            imgLike.setVisibility(View.GONE);
            imgnoLike.setVisibility(View.VISIBLE);
        }
        // With no classifiers, fillClassifiers is skipped and the layout and button list keep
        // whatever they held before.
        if (classifiers != null && classifiers.size() > 0) {
            fillClassifiers(classifiers);
        }
        if (product.isAccept_comments()) {
            txtCommentProduct.setVisibility(View.VISIBLE);
            // A null placeholder throws and is caught, so both null and empty fall back to the
            // default hint.
            try {
                if (product.getComment_placeholder().isEmpty()) {
                    txtCommentProduct.setHint("¿Alguna indicación adicional?");
                } else {
                    txtCommentProduct.setHint(product.getComment_placeholder());
                }
            } catch (Exception e) {
                txtCommentProduct.setHint("¿Alguna indicación adicional?");
            }
        } else {
            txtCommentProduct.setVisibility(View.GONE);
        }
        setSlides(imagenes);
        // Shows the price without options; calcularPrecio replaces it once an option is chosen.
        txtPrice.setText(GenericUtils.getCurrencyNumber(Double.parseDouble(this.product.getPrice())) + " MXN");
        txtNameProduct.setText(this.product.getName());
        txtDescription.setText(this.product.getDescription());
    }

    /**
     * Each URL becomes a center-cropped slide carrying its URL under "extra". Slides are added
     * without removing existing ones, so a second call appends duplicates. The slider then uses a
     * 4000 ms duration and the layout's custom indicator.
     */
    public void setSlides(HashMap<String, String> imagenes) {
        for (String name : imagenes.keySet()) {
            DefaultSliderView textSliderView = new DefaultSliderView(this);
            textSliderView
                    .image(imagenes.get(name))
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
            //add your extra information
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra", name);
            mSlider.addSlider(textSliderView);
        }
        mSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mSlider.setCustomAnimation(new DescriptionAnimation());
        mSlider.setCustomIndicator((PagerIndicator) findViewById(R.id.custom_indicator));
        mSlider.setDuration(4000);
        mSlider.addOnPageChangeListener(this);
    }

    /**
     * Slider click and page-change callbacks are required by the implemented interfaces and do
     * nothing.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The like, add-to-cart and detail checks are independent ifs, not else-ifs. A response
     * missing "c" or "c.message" throws before any branch runs, and the catch only cancels the
     * dialog.
     */
    @Override
    public void connectionDidFinishInLoading(int statusCode, String response, String requestName) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Entered when the server message mentions LIKE in any case, or the request was the
            // like call. 202 marks liked and 205 unliked; any other status keeps the state.
            // Observers are notified in every case.
            if (jsonObject.getJSONObject("c").getString("message").toUpperCase().contains("LIKE") || requestName.equals(getString(R.string.setLikeProduct))) {
                if (statusCode == 202) {
                    imgLike.setVisibility(View.VISIBLE);
                    imgnoLike.setVisibility(View.GONE);
                    i_like = true;
                    Toast.makeText(this, getResources().getString(R.string.dolike), Toast.LENGTH_SHORT).show();
                } else if (statusCode == 205) {
                    imgLike.setVisibility(View.GONE);
                    imgnoLike.setVisibility(View.VISIBLE);
                    Toast.makeText(this, getResources().getString(R.string.removeLike), Toast.LENGTH_SHORT).show();
                    i_like = false;
                }
                ObservProductDetail observProductDetail = new ObservProductDetail();
                observProductDetail.addObserver(productListActivity);
                // Observable only delivers to observers after setChanged, so it must come before
                // notifyObservers.
                observProductDetail.setChanged();
                JSONObject tmpJson = new JSONObject();
                tmpJson.put("type", getString(R.string.setLikeProduct));
                tmpJson.put("index", position);
                tmpJson.put("like", i_like);
                observProductDetail.notifyObservers(tmpJson);
            }
            if (requestName.equals(getString(R.string.addCart))) {
                // On 202 this flags the cart for onBackPressed, bumps the stored badge count and
                // rebuilds the menu to show it.
                if (statusCode == 202) {
                    update_cart = true;
                    GenericUtils.incrementCartBadges(this);
                    invalidateOptionsMenu();
                    Toast.makeText(this, getString(R.string.msjAddedCart), Toast.LENGTH_SHORT).show();
                }
            }
            if (requestName.equals(getString(R.string.getProductDetail))) {
                jsonObject = new JSONObject(response);
                // The product is read from "c.obj" and precioInicial is reset from it before
                // rendering, so calcularPrecio starts from the fetched price.
                product = new Gson().fromJson(jsonObject.getJSONObject("c").getJSONObject("obj").toString(), Product.class);
                precioInicial = Double.parseDouble(product.getPrice());
                setDataProduct();
                Log.d(getClass().getSimpleName(), "detalle producto");
            }
            // If cancel throws, dismiss is tried instead.
            try {
                pDialog.cancel();
            } catch (Exception e) {
                pDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            pDialog.cancel();
        }
    }

    /**
     * Tells favoriteFragment, with type getWishlist, the product's index and current like state.
     */
    public void startObserverFavorite() {
        ObservProductDetail observProductDetail = new ObservProductDetail();
        observProductDetail.addObserver(favoriteFragment);
        observProductDetail.setChanged();
        JSONObject tmpJson = new JSONObject();
        try {
            tmpJson.put("type", getString(R.string.getWishlist));
            tmpJson.put("index", position);
            tmpJson.put("like", i_like);
            observProductDetail.notifyObservers(tmpJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * super runs first, then the flags are recorded. When opened from favorites, the fragment is
     * notified only if the product ended unliked. Otherwise reloadFavorite is stored as true.
     * updateCart is stored only after a successful add.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (from_favorite) {
            if (!i_like) {
                startObserverFavorite();
            }
        } else {
            SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(this);
            sharedPreferencesUtil.saveBooleanSharedPreference("reloadFavorite", true);
        }
        if (update_cart) {
            SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(this);
            sharedPreferencesUtil.saveBooleanSharedPreference("updateCart", true);
        }
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    public void messageDialog(String title, String message) {
        AlertDialogUtils.showWarning(this, title, message);
    }

    /**
     * The dialog is cancelled before parsing. A nonzero status shows the server's "m.detail" text.
     * Status 0 or an unparsable body shows the generic errorServer message.
     */
    @Override
    public void connectionDidFailWithError(int statusCode, String response, String requestName) {
        pDialog.cancel();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (statusCode != 0) {
                Toast.makeText(ProductDetailActivity.this, jsonObject.getJSONObject("m").getString("detail"), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ProductDetailActivity.this, getString(R.string.errorServer), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(ProductDetailActivity.this, getString(R.string.errorServer), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Observable.setChanged is protected, and overriding it in this nested class lets the
     * enclosing activity call it before notifyObservers.
     */
    public class ObservProductDetail extends Observable {
        @Override
        protected void setChanged() {
            super.setChanged();
        }
    }
}
