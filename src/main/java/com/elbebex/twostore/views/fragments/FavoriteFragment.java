/*
 * Shows the signed-in user's wishlist as a paged vertical list with pull-to-refresh and loading of
 * further pages on scroll. getProducts sends the stored Config plus a page number through
 * WSFavoriteProducts, and the reply comes back to connectionDidFinishInLoading or
 * connectionDidFailWithError. Those callbacks either replace product_list or append to it, then
 * hand it to the adapter. The fields numPagination, refresh_top, hasNext and loading are shared by
 * the scroll listener and both callbacks: a next page is asked for only after the previous reply
 * re-armed loading and the server reported has_next. The Observer update removes a row when a
 * wishlist notification arrives.
 */
package com.elbebex.twostore.views.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elbebex.twostore.BO.Config;
import com.elbebex.twostore.BO.Product;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.R;
import com.elbebex.twostore.listeners.RecyclerItemClickListener;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.views.activities.ProductDetailActivity;
import com.elbebex.twostore.views.adapters.FavoriteAdapter;
import com.elbebex.twostore.ws.WSFavoriteProducts;
import com.elbebex.twostore.ws.core.WebServiceProtocolFavorite;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteFragment extends Fragment implements WebServiceProtocolFavorite, Observer{
    final String TAG = getClass().getSimpleName();
    /**
     * These three are static, so they are shared by every instance; init and the callbacks
     * overwrite them with the newest view, adapter and list.
     */
    public static RecyclerView recyclerView;
    public static FavoriteAdapter adapter;
    LinearLayoutManager mlayoutManager;
    public static ArrayList<Product> product_list;
    private SwipeRefreshLayout mswipeRefreshLayout;
    /**
     * This 1-based page number is sent as "page". A scroll load raises it, a refresh resets it to
     * 1, and a failed load steps it back.
     */
    public int numPagination=1;
    TextView txtNoData;
    /**
     * Holds the most recently constructed instance; update sends row removals through it rather
     * than through this.
     */
    public static FavoriteFragment favoriteFragment;
    public FavoriteFragment(){
        favoriteFragment=this;
    }
    DAOConfig daoConfig;
    /**
     * hasNext is copied from the reply's paginator. While refresh_top is true the next reply
     * replaces the list instead of appending. loading is false while a scroll-triggered request is
     * pending.
     */
    boolean hasNext = false;
    boolean refresh_top = true;
    private boolean loading = true;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Filled from a string resource in onCreateView; update compares each notification's type
     * against it.
     */
    public static String prod_favorite_notify;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        daoConfig = new DAOConfig();
        txtNoData = (TextView) view.findViewById(R.id.txtNodata);
        prod_favorite_notify = getActivity().getResources().getString(R.string.getWishlist);
        // init must run before getProducts because the reply callbacks use the adapter and the
        // swipe layout that init creates.
        init(view);
        getProducts();
        return view;
    }

    @Override
    public void onResume() {
        SharedPreferencesUtil spu = new SharedPreferencesUtil(getActivity());
        // HomeFragment sets this flag on logout and on a 402 reply.
        boolean reload =spu.getBooleanSharedPreference("reloadFavorite");
        if(reload) {
            // The old rows are cleared first so that stale favorites are not shown while the new
            // page loads, which is the first one again.
            refresh_top = true;
            numPagination = 1;
            product_list= new ArrayList<Product>();
            adapter.replace(product_list);
            getProducts();
            // The flag is cleared once the reload is sent, so later resumes do not reload again
            // unless it is set anew.
            spu.saveBooleanSharedPreference("reloadFavorite",false);
        }
        super.onResume();
    }

    public void init(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_favorite);

        adapter = new FavoriteAdapter(getActivity());

        mlayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is used as an index into product_list, the list last handed to the
                // adapter.
                Product product = product_list.get(position);
                goProductDetail(product, position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        mswipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_products);
        mswipeRefreshLayout.setColorSchemeResources(R.color.primaryApp);
        mswipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 with refresh_top set makes the reply replace the list instead of being
                // appended to it.
                refresh_top = true;
                numPagination = 1;
                getProducts();
            }
        });

        setupList();
        setInfinityScroll();
    }

    public void setupList(){
        recyclerView.setLayoutManager(mlayoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void getProducts() {
        Gson gson = new Gson();
        try {
            Config config = daoConfig.getConfig();
            if (config == null) {
                config = new Config();
            }
            // The Config is turned into JSON by Gson and the page is added to it. After two scroll
            // loads, for example, the body carries page 3. With no stored Config, a default one is
            // sent but not saved.
            JSONObject jsonObject = new JSONObject(gson.toJson(config));
            jsonObject.put("page", numPagination);

            WSFavoriteProducts wsFavoriteProducts = new WSFavoriteProducts(this, getActivity());
            wsFavoriteProducts.getWishList(jsonObject);
        } catch (JSONException e) {
            // If the body cannot be built, no request is sent.
            e.printStackTrace();
        }
    }

    public void setInfinityScroll(){
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = mlayoutManager.getChildCount();
                totalItemCount = mlayoutManager.getItemCount();
                pastVisiblesItems = mlayoutManager.findFirstVisibleItemPosition();
                // Both guards are cleared before the request goes out, so the many onScrolled
                // calls during one fling send only one request. Every reply sets loading back to
                // true, and a successful reply sets hasNext from the server.
                if (loading){
                    if (hasNext) {
                        // Fires when the last row is on screen. With 10 rows, 4 visible and the
                        // first visible at 6, the sum 6+4=10 is at least 10, so the next page
                        // loads.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            hasNext = false;
                            refresh_top = false;
                            numPagination +=1;
                            // The spinner shows during a page load; each callback turns it off.
                            mswipeRefreshLayout.setRefreshing(true);
                            getProducts();
                        }
                    }
                }
            }
        });
    }


    public void goProductDetail(Product product, int position){
        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
        intent.putExtra("product", product);
        intent.putExtra("from_favorite", true);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    @Override
    public void connectionDidFinishInLoading(int responseCode, String stringResponse, String petititon) {
        // A reply that comes after the screen went away has nowhere to show.
        if (getActivity() == null) {
            return;
        }
        // Re-armed on every reply, so the next scroll to the bottom can load again once hasNext is
        // true.
        loading = true;
        // A 207 is handled as an empty wishlist: the list is emptied and the no-data text is
        // shown.
        if (responseCode == 207) {
            product_list = new ArrayList<Product>();
            adapter.replace(product_list);
            txtNoData.setVisibility(View.VISIBLE);
        } else {
            try {
                JSONObject jsonContent = new JSONObject(stringResponse);
                JSONArray objectArray = jsonContent.getJSONObject("c").getJSONArray("obj");
                Type prod = new TypeToken<Collection<Product>>(){}.getType();
                // If c, obj, paginator or has_next is missing, the JSONException branch leaves the
                // list as it was and shows no message.
                hasNext = jsonContent.getJSONObject("c").getJSONObject("paginator").getBoolean("has_next");
                ArrayList<Product> newProducts = new Gson().fromJson(objectArray.toString(), prod);
                // Only a scroll-triggered page after the first is appended. A scroll load of page
                // 2 adds to the list, while page 1 or a pull-to-refresh replaces it.
                if (numPagination > 1 && !refresh_top)
                {
                    product_list.addAll(newProducts);
                }
                else
                {
                    product_list = newProducts;
                }
                adapter.replace(product_list);
                txtNoData.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "No pudimos obtener tus favoritos, por favor intenta después", Toast.LENGTH_SHORT).show();
            }
        }
        // The spinner stops on every path through this method, including after a caught exception.
        mswipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void connectionDidFailWithError(int responseCode, String stringResponse, String petititon) {
        if (getActivity() == null) {
            return;
        }
        loading = true;
        // Steps back the failed page and restores hasNext, so the next scroll retries it. If page
        // 3 fails, numPagination becomes 2 and the next scroll asks for 3 again.
        if(numPagination > 1) {
            numPagination--;
            hasNext = true;
        }
        mswipeRefreshLayout.setRefreshing(false);
        try {
            if (responseCode == 0) {
                Toast.makeText(getActivity(), getString(R.string.errorServer), Toast.LENGTH_LONG).show();
            } else if (responseCode == 402){
                daoConfig.deleteConfig();
                Config config = new Config();
                daoConfig.saveConfig(config);
                getProducts();
            } else {
                // For other codes the body's m.detail is shown. A body that is not JSON ends in
                // the catch, and nothing is shown.
                JSONObject jsonContent = new JSONObject(stringResponse);
                Toast.makeText(getActivity(), jsonContent.getJSONObject("m").getString("detail"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void removeItemRecyclerView(int position, boolean like){
        adapter.removeAt(position);
    }
    /**
     * The notification must be a JSONObject with type, index and like; a missing key ends in the
     * caught JSONException and no row is removed.
     */
    @Override
    public void update(Observable observable, Object data) {
        JSONObject notify = (JSONObject) data;
        try {
            String type = notify.getString("type");
            int position =  notify.getInt("index");
            boolean like = notify.getBoolean("like");
            // Only wishlist notifications remove a row, and they go through the static instance,
            // which is the latest one created.
            if (prod_favorite_notify.equals(type))
                favoriteFragment.removeItemRecyclerView(position, like);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
