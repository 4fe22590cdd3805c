/*
 * Shows the products of one category, passed in the launching intent, as a paged list or
 * two-column grid with pull-to-refresh and infinite scroll. getProducts sends the stored config
 * plus the category id and page number through WSProducts. The answer comes back to
 * connectionDidFinishInLoading or connectionDidFailWithError. These callbacks either replace the
 * list (first page or refresh) or append to it (later pages). The fields numPagination, hasNext,
 * loading and refresh_top are shared by the scroll listener, the refresh listener and both
 * callbacks, and they decide which path a response takes. Like changes made elsewhere arrive
 * through update, which patches a single row.
 */
package com.elbebex.twostore.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elbebex.twostore.BO.CategoryProduct;
import com.elbebex.twostore.BO.Config;
import com.elbebex.twostore.BO.Product;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.R;
import com.elbebex.twostore.listeners.RecyclerItemClickListener;
import com.elbebex.twostore.utils.GUIUtils;
import com.elbebex.twostore.utils.GenericUtils;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.views.adapters.ProductAdapter;
import com.elbebex.twostore.views.viewHolder.ProductViewHolder;
import com.elbebex.twostore.ws.WSProducts;
import com.elbebex.twostore.ws.core.WebServiceProtocol;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListActivity extends AppCompatActivity implements WebServiceProtocol, Observer {
    final String TAG = getClass().getSimpleName();
    /**
     * Set in the constructor to the newest instance; update() reaches the activity through this
     * static reference rather than through this.
     */
    public static ProductListActivity productListActivity;
    ProductAdapter adapter;
    GridLayoutManager mgridLayoutManager;
    LinearLayoutManager mlayoutManager;
    CategoryProduct category;
    SharedPreferencesUtil sputils;
    DAOConfig daoConfig;
    private SwipeRefreshLayout mswipeRefreshLayout;
    int totalItemCount;
    View progressBar;
    int numPagination = 1;
    /**
     * Filled from the paginator's has_next on every successful response and cleared as soon as a
     * next page is requested, so one scroll cannot ask for the same page twice.
     */
    boolean hasNext = false;
    /**
     * True when a response should replace the list (first load or pull-to-refresh), false when it
     * should be appended as a further page.
     */
    boolean refresh_top = true;
    int visibleItemCount;
    TextView txtNoProducts;
    String name_org;
    private Menu menu = null;
    /**
     * Gate for infinite scroll: cleared when a page request starts and set back to true by either
     * network callback.
     */
    private boolean loading = true;
    /**
     * Marks the first full replacement of the list, so that the under-ten-items auto-paging in
     * connectionDidFinishInLoading only runs on later refreshes.
     */
    boolean first_view = true;
    int pastVisiblesItems;
    boolean thereIsBackground = false;
    int id_category;
    public static ArrayList<Product> product_list;
    public static RecyclerView recyclerView;
    /**
     * Static, so a value set in onCreate is shared by every instance in the process; it sets the
     * span count of the grid layout manager.
     */
    public static int COLUMNS_PRODUCTS = 1;
    String ITDisplayDesign = "LIST";
    /**
     * Tag compared against the "type" field of like notifications in update(); assigned
     * "setLikeProduct" in onCreate.
     */
    public static String prod_list_notify;
    TextView txtCatBanner, txtSearchCategoryProduct;
    FrameLayout layoutBanner;
    ImageView imgBanner;

    public ProductListActivity() {
        productListActivity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        imgBanner = (ImageView) findViewById(R.id.imgBannerCat);
        daoConfig = new DAOConfig();
        sputils = new SharedPreferencesUtil(this);
        category = (CategoryProduct) getIntent().getSerializableExtra("category");
        // Throws if the category extra is missing or its id is not numeric; the parsed id is sent
        // as category_id with every page request.
        id_category = Integer.parseInt(category.getId());
        ITDisplayDesign = sputils.getStringSharedPreference("ITDisplayDesign");
        // A stored design of "GRID" gives two columns; any other value gives one.
        if(ITDisplayDesign.equals("GRID")){
            COLUMNS_PRODUCTS = 2;
        } else {
            COLUMNS_PRODUCTS = 1;
        }

        mgridLayoutManager = new GridLayoutManager(ProductListActivity.this, COLUMNS_PRODUCTS);
        prod_list_notify = "setLikeProduct";
        txtNoProducts = (TextView) findViewById(R.id.txtNoProducts);
        txtCatBanner = (TextView) findViewById(R.id.txtCatBanner);
        txtSearchCategoryProduct = (TextView) findViewById(R.id.txtSearchCategoryProduct);
        progressBar = findViewById(R.id.productlist_progress);
        layoutBanner = (FrameLayout) findViewById(R.id.layoutBanner);
        name_org = sputils.getStringSharedPreference("name_org");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        ITDisplayDesign = sputils.getStringSharedPreference("ITDisplayDesign");

        init();
        setToolbar();
        // Every branch below calls setTitle again, so the final title is the app name or the
        // organisation name; the category name appears in the banner instead.
        setTitle(category.getName());
        if(!sputils.isMultisite()){
            setTitle(getResources().getString(R.string.app_name));
        }else if(name_org.isEmpty()){
            setTitle(getResources().getString(R.string.app_name));
        }else{
            setTitle(name_org);
        }


        // Loads page 1 straight away; numPagination starts at 1 and refresh_top at true, so the
        // response replaces the list.
        getProducts();
    }

    @Override
    protected void onResume() {
        // Makes onCreateOptionsMenu run again, so the cart badge count is current whenever the
        // screen comes back.
        invalidateOptionsMenu();
        super.onResume();

    }
    /**
     * Does not run a search here: it stores the typed text (empty when the field is empty) and a
     * true flag under busquedaItems and busquedaText in shared preferences, then closes this
     * screen.
     */
    public void searchProduct(){
        String searchText = "";
        if(!TextUtils.isEmpty(txtSearchCategoryProduct.getText())){
            searchText = txtSearchCategoryProduct.getText().toString();
        }

        sputils.saveBooleanSharedPreference("busquedaItems", true);
        sputils.saveStrSharedPreference("busquedaText", searchText);
        finish();
    }
    public void init() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_product_list);
        adapter = new ProductAdapter(ProductListActivity.this);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(ProductListActivity.this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                try {
                    // product_list is static and holds exactly what the adapter was last given, so
                    // the touched position indexes the same product; any failure, such as a stale
                    // position, is swallowed and the tap does nothing.
                    Product product = product_list.get(position);
                    goProductDetail(product,position);

                } catch (Exception e) {
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        mswipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_products);
        mswipeRefreshLayout.setColorSchemeResources(R.color.primaryApp);

        mswipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1 with refresh_top set, so the response
                // replaces the current list instead of being appended.
                refresh_top = true;
                numPagination = 1;
                getProducts();
            }
        });
        setupList();
        setInfinityScroll();

        txtSearchCategoryProduct.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (
                        ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        ) {
                    searchProduct();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtSearchCategoryProduct.getWindowToken(), 0);
                    // Returns false even after handling Enter, so the key event is not marked
                    // consumed and still reaches the default handling.
                    return false;
                }

                return false;

            }
        });
    }

    public void goProductDetail(Product product,int position) {
        Intent intent = new Intent(ProductListActivity.this, ProductDetailActivity.class);
        intent.putExtra("product", product);
        intent.putExtra("position", position);
        startActivity(intent);
        // Forward navigation slides in from one side; onBackPressed uses the opposite pair of
        // animations.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    public void setInfinityScroll() {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = mgridLayoutManager.getChildCount();
                totalItemCount = mgridLayoutManager.getItemCount();
                pastVisiblesItems = mgridLayoutManager.findFirstVisibleItemPosition();
                // Loads the next page when the last visible row reaches the end of the adapter.
                // Example: 10 items, the first visible position is 5 and 5 rows are visible, so 5
                // + 5 >= 10 requests page 2. Clearing loading and hasNext first stops further
                // scroll events from firing again before the response arrives.
                if (loading && hasNext) {
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loading = false;
                        hasNext = false;
                        refresh_top = false;
                        numPagination = numPagination + 1;
                        mswipeRefreshLayout.setRefreshing(true);
                        getProducts();

                    }
                }
            }
        });
    }

    private void setupList() {
        recyclerView.setLayoutManager(mgridLayoutManager);
        recyclerView.setAdapter(adapter);

    }

    public void getProducts() {
        Gson gson = new Gson();
        // The banner image and name are set once per activity; if Picasso or the category image
        // throws, the whole banner area is hidden instead.
        if (!thereIsBackground) {
            try {
                Picasso.with(ProductListActivity.this).load(category.getImage()).into(imgBanner);
                txtCatBanner.setText(category.getName());
                thereIsBackground = true;
            } catch (Exception e) {
                imgBanner.setVisibility(View.GONE);
                layoutBanner.setVisibility(View.GONE);
            }
        }

        try {
            Config config = daoConfig.getConfig();
            if (config == null) {
                config = new Config();
            }
            // The request body is the stored Config serialised by Gson, or an empty Config when
            // none is stored, with category_id and page added on top.
            JSONObject jsonObject = new JSONObject(gson.toJson(config));
            jsonObject.put("category_id", id_category);
            jsonObject.put("page", numPagination);

            // The call returns at once; the result comes back later through the WebServiceProtocol
            // callbacks on this activity.
            WSProducts wsProducts = new WSProducts(ProductListActivity.this, this);

            wsProducts.getProductList(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void connectionDidFinishInLoading(int statusCode, String response, String typeProcess) {
        // Re-opens the infinite-scroll gate before parsing, so the next scroll can page again once
        // hasNext is known.
        loading = true;
        progressBar.setVisibility(View.GONE);
        // Any code other than 207 is parsed as a product page. 207 leaves the list untouched and
        // shows the empty message only when page 1 was requested.
        if (statusCode != 207) {
            try {
                txtNoProducts.setVisibility(View.GONE);
                JSONObject responseJson = new JSONObject(response);
                // Products are read from c.obj, and whether more pages exist from
                // c.paginator.has_next; a missing key raises JSONException, which is only logged.
                JSONArray arrayProd = responseJson.getJSONObject("c").getJSONArray("obj");
                ArrayList<Product> list_result;
                Gson gson = new Gson();
                Type listType = new TypeToken<Collection<Product>>() {
                }.getType();
                hasNext = responseJson.getJSONObject("c").getJSONObject("paginator").getBoolean("has_next");
                list_result = gson.fromJson(arrayProd.toString(), listType);
                // Appends only for a page after the first that came from scrolling; a refresh
                // (refresh_top) always falls through to replacement even if numPagination is above
                // 1.
                if (numPagination > 1 && !refresh_top) {
                    product_list.addAll(list_result);
                    adapter.replace(product_list);
                } else {
                    product_list = list_result;
                    // A category with a single product opens that product's detail screen directly
                    // and closes this list.
                    if(product_list.size() == 1){
                        goProductDetail(product_list.get(0), 0);
                        this.finish();
                    }
                    // On a refresh that returns fewer than 10 items, the next page is requested at
                    // once if the server reports one, because a short list may not fill the screen
                    // enough to scroll. The very first load skips this because first_view is still
                    // true.
                    if (product_list.size() < 10) {
                        if (!first_view && refresh_top) {
                            visibleItemCount = mgridLayoutManager.getChildCount();
                            totalItemCount = mgridLayoutManager.getItemCount();
                            pastVisiblesItems = mgridLayoutManager.findFirstVisibleItemPosition();

                            if (loading && hasNext) {
                                loading = false;
                                hasNext = false;
                                refresh_top = false;
                                numPagination = numPagination + 1;
                                mswipeRefreshLayout.setRefreshing(true);
                                getProducts();

                            }
                            first_view = true;
                        }

                    }

                    // Always clears first_view after a replacement, so every later refresh
                    // qualifies for the short-list auto-paging above.
                    adapter.replace(product_list);
                    first_view = false;
                }
                adapter.replace(product_list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (numPagination == 1) {
                txtNoProducts.setVisibility(View.VISIBLE);
            }
        }
        // Stops the spinner for every outcome, including the refreshing state that the scroll
        // trigger turned on.
        mswipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;

        getMenuInflater().inflate(R.menu.menu_cart, menu);
        // The badge shows the cart count from GenericUtils converted to a string.
        GUIUtils.setCartBadge(menu, ProductListActivity.this, GenericUtils.getCartBadges(this)+"");
        return super.onCreateOptionsMenu(menu);
    }

    private void setToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Every toolbar menu item opens the cart; the home arrow is handled separately in
        // onOptionsItemSelected.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                Intent intent = new Intent(ProductListActivity.this, CartActivity.class);
                startActivity(intent);
                return false;
            }
        });
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public void connectionDidFailWithError(int statusCode, String response, String typeProcess) {
        loading = true;
        progressBar.setVisibility(View.GONE);
        // Rolls the page number back after a failed page request and lets scrolling ask again, so
        // the next scroll or refresh asks for the same page again; page 1 is never reduced
        // further.
        if (numPagination > 1) {
            numPagination = numPagination - 1;
            hasNext = true;
        }
        mswipeRefreshLayout.setRefreshing(false);
        try {
            JSONObject responseError = new JSONObject(response);
            String errorMessage = "";
            // A non-zero code shows the server's m.detail text; code 0 shows the generic server
            // error string. A body that is not valid JSON raises JSONException here, so no toast
            // is shown.
            if (statusCode != 0) {

                errorMessage = responseError.getJSONObject("m").getString("detail");
                Toast.makeText(ProductListActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            } else {
                errorMessage = getString(R.string.errorServer);
                Toast.makeText(ProductListActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    public void changeLikeElement(int position, boolean like){
        try {
            // The model is updated before the view holder is used, so the like state is kept even
            // when the row is off screen; findViewHolderForLayoutPosition returns null then, and
            // the resulting exception is swallowed.
            ProductViewHolder productViewHolder = (ProductViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
            product_list.get(position).setI_like(like);
            productViewHolder.setImgLike(like);
        }catch (Exception e){

        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Expects a JSONObject with type, like and index; other payload types would throw
        // ClassCastException, which is not caught here.
        JSONObject callback = (JSONObject) o;
        try {
            String type_like = callback.getString("type");
            boolean i_like = callback.getBoolean("like");
            int indexResponse = callback.getInt("index");

            // Only notifications tagged with prod_list_notify change a row, and index is taken as
            // a position in product_list.
            if (type_like.equals(ProductListActivity.prod_list_notify)) {
                Log.d(TAG, String.valueOf(i_like));
                ProductListActivity.productListActivity.changeLikeElement(indexResponse,i_like);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
