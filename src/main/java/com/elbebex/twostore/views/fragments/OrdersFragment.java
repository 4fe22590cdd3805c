/*
 * Shows the user's orders in a RecyclerView, loading them page by page through
 * WSStore.getOrderList. getOrders sends the config JSON with the current page number, and its
 * callback either replaces the list or appends to it, depending on refresh_top and numPagination.
 * A load starts when the view is created, on pull-to-refresh, or on resume when the reloadOrders
 * preference is set; the last two restart at page 1. A load also starts when the list is scrolled
 * to its end while the last reply reported has_next. The loading and hasNext flags are shared by
 * the scroll listener and both callbacks, and they keep a second page request from starting before
 * the first one answers.
 */
package com.elbebex.twostore.views.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elbebex.twostore.BO.Order;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.R;
import com.elbebex.twostore.listeners.RecyclerItemClickListener;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.views.activities.OrderDetailActivity;
import com.elbebex.twostore.views.adapters.OrderAdapter;
import com.elbebex.twostore.ws.WSStore;
import com.elbebex.twostore.ws.core.WebServiceProtocolOrder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersFragment extends Fragment {

    final String TAG = this.getClass().getSimpleName() + " orders";

    /**
     * Static, so the reference lives on the class rather than on the instance; each call to init
     * replaces it with this view's list.
     */
    public static RecyclerView recyclerView;
    LinearLayoutManager mlayoutManager;

    private SwipeRefreshLayout mswipeRefreshLayout;
    /**
     * The orders behind the adapter. Every update passes this list to adapter.replace, so its
     * positions match the rows on screen.
     */
    ArrayList<Order> order_list;
    public OrderAdapter adapter;

    SharedPreferencesUtil spu;
    DAOConfig daoConfig;
    TextView txtNoData;

    /**
     * The page last asked for; a new fragment, swipe-to-refresh and a reload start again at 1.
     */
    public int numPagination = 1;
    /**
     * Copied from paginator.has_next in each successful reply. The scroll listener asks for
     * another page only while this is true, and clears it as soon as that request starts.
     */
    boolean hasNext = false;
    /**
     * True when the next successful reply should replace the list instead of appending to it; only
     * the infinite scroll sets it to false.
     */
    boolean refresh_top = true;

    /*LOADER PARAMS*/
    private boolean loading = true;
    /**
     * Scratch values that are read again from the layout manager on every scroll event.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_orders, container, false);

        daoConfig = new DAOConfig();
        txtNoData = (TextView) rootView.findViewById(R.id.txtNodata);
        spu = new SharedPreferencesUtil(getActivity());
        getOrders();
        init(rootView);
        return rootView;
    }

    public void init(View view){
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_order);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The position comes from the touch listener and indexes order_list
                        // directly, which works because the adapter always shows this same list.
                        Order order = order_list.get(position);
                        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                        // The Order is passed whole as an extra, so it must be Serializable or
                        // Parcelable.
                        intent.putExtra("order", order);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                })
        );
        adapter = new OrderAdapter(getActivity());
        mlayoutManager = new LinearLayoutManager(getActivity());
        mswipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_orders);
        mswipeRefreshLayout.setColorSchemeResources(R.color.primaryApp);
        mswipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always starts over at page 1 in replace mode, so its reply
                // discards any pages that were appended earlier.
                refresh_top = true;
                numPagination = 1;
                getOrders();
            }
        });
        setupList();
        setInfinityScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferencesUtil speu = new SharedPreferencesUtil(getActivity());
        // The flag is cleared after the reload below, so setting it once triggers exactly one
        // reload.
        if (speu.getBooleanSharedPreference("reloadOrders")) {
            // Empties the list at once so stale orders are not shown while the request runs, and
            // asks for the first page again.
            refresh_top = true;
            numPagination = 1;
            order_list = new ArrayList<>();
            adapter.replace(order_list);
            getOrders();
            speu.saveBooleanSharedPreference("reloadOrders", false);
        }
    }

    public void setupList(){
        recyclerView.setLayoutManager(mlayoutManager);
        recyclerView.setAdapter(adapter);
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
                // Both flags must hold. loading is false while a scroll-triggered request is
                // pending, and each reply, success or failure, sets it back to true. hasNext stops
                // requests past the last page.
                if (loading && hasNext) {
                    // Fires when the last item is on screen. For example, 7 visible rows starting
                    // at position 3 of 10 items gives 3 + 7 = 10 >= 10, so page 2 is requested.
                    if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        // Both flags are cleared before the request, so further scroll events in
                        // the meantime do not ask for the same page again.
                        loading = false;
                        hasNext = false;
                        refresh_top = false;
                        numPagination++;
                        // Shows the spinner for the page load; both callbacks hide it again.
                        mswipeRefreshLayout.setRefreshing(true);
                        getOrders();
                    }
                }
            }
        });
    }

    public void getOrders(){

        try {
            JSONObject config = daoConfig.getConfigJson();
            // The page number is written into the config object that is sent with the request.
            config.put("page", numPagination);
            WSStore wsStore = new WSStore(new WebServiceProtocolOrder() {
                @Override
                public void connectionDidFinishInLoading(int statusCode, String response, String tagName) {
                    // A reply that comes after the screen went away has nowhere to show.
                    if (getActivity() == null) {
                        return;
                    }
                    Log.d(TAG, response);
                    loading = true;
                    // A 207 status is handled as no orders: the list is emptied and the no-data
                    // text is shown, while hasNext keeps its previous value.
                    if (statusCode==207){
                        order_list = new ArrayList<>();
                        adapter.replace(order_list);
                        txtNoData.setVisibility(View.VISIBLE);
                    }else{
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONArray orders = object.getJSONObject("c").getJSONArray("obj");

                            Type listType = new TypeToken<Collection<Order>>(){}.getType();
                            // hasNext is updated before the list is parsed, so if parsing fails
                            // later the new value is still kept.
                            hasNext = object.getJSONObject("c").getJSONObject("paginator").getBoolean("has_next");
                            ArrayList<Order> list = new Gson().fromJson(orders.toString(), listType);

                            // Only a scroll-triggered page appends, since it has refresh_top false
                            // and a page above 1. For example, page 3 reached by scrolling is
                            // added after pages 1 and 2, while any refresh replaces them.
                            if (numPagination>1 && refresh_top==false)
                                order_list.addAll(list);
                            else
                                order_list = list;

                            adapter.replace(order_list);
                            txtNoData.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    mswipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void connectionDidFailWithError(int statusCode, String response, String tagName) {
                    if (getActivity() == null) {
                        return;
                    }
                    loading = true;
                    // Steps the page back so the next scroll asks for the same page again, and
                    // sets hasNext so the scroll listener can retry. A failed page 1 changes
                    // neither value.
                    if (numPagination>1) {
                        numPagination--;
                        hasNext = true;
                    }
                    mswipeRefreshLayout.setRefreshing(false);

                    // Status 0 shows no toast. For any other status the body is parsed and its
                    // m.detail is shown; a body that does not parse is only logged.
                    if (statusCode!=0) {
                        try {
                            JSONObject object = new JSONObject(response);
                            Toast.makeText(getActivity(), object.getJSONObject("m").getString("detail"), Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            },getActivity());
            if(spu.isMultisite()){
                config.put("organization_id","");
            }
            wsStore.getOrderList(config);
        } catch (JSONException e) {
            Log.d("catch exception", e.getMessage());
            e.printStackTrace();
        }
    }
}
