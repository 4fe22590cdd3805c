/*
 * Shows notifications fetched from the server in a RecyclerView and routes a tapped notification
 * to the store screen. getNotis fetches the list on view creation, on every onResume and on
 * swipe-to-refresh. It keeps notificationArrayList in the same order as the adapter, so a tap
 * position maps to its notification. Taps whose category is not "0" go to the hosting
 * MainStoreActivity, or start a new one with the same values as extras.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elbebex.twostore.BO.Notification;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.R;
import com.elbebex.twostore.listeners.RecyclerItemClickListener;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.views.activities.MainStoreActivity;
import com.elbebex.twostore.views.adapters.NotificationAdapter;
import com.elbebex.twostore.ws.WSNotifications;
import com.elbebex.twostore.ws.core.WebServiceProtocolNotifications;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class NotificationsFragment extends Fragment {

    public NotificationsFragment() {
        // Required empty public constructor
    }

    public NotificationAdapter adapter;
    RecyclerView recyclerView;
    private SwipeRefreshLayout mswipeRefreshLayout;
    SharedPreferencesUtil spu;
    LinearLayoutManager mlayoutManager;
    DAOConfig daoConfig;
    /**
     * Starts empty and is refilled only on a "203" reply. Taps read it by adapter position, so it
     * must match the adapter item for item.
     */
    ArrayList<Notification> notificationArrayList= new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        spu = new SharedPreferencesUtil(getActivity());
        // init must run before getNotis, which uses the daoConfig and adapter that init creates.
        init(view);
        getNotis();
        return view;
    }

    private void getNotis() {
        daoConfig.getConfig();
        try {
            JSONObject json= daoConfig.getConfigJson();
            WSNotifications wsNotifications=new WSNotifications(new WebServiceProtocolNotifications() {
                @Override
                public void connectionDidFinishInLoading(int statusCode, String response, String typeProcess) {
                    // A reply that comes after the screen went away has nowhere to show.
                    if (getActivity() == null) {
                        return;
                    }
                    Log.d("response",response);
                    try {
                        JSONObject jsonObject= new JSONObject(response);
                        // The result code is compared as a string; any code other than "203"
                        // leaves both the adapter and the lookup list as they were.
                        if(jsonObject.getJSONObject("m").getString("code").equals("203")) {
                            Type listType = new TypeToken<Collection<Notification>>() {
                            }.getType();
                            JSONArray jsonNotis = jsonObject.getJSONObject("c").getJSONArray("obj");
                            ArrayList<Notification> notifications = new Gson().fromJson(jsonNotis.toString(), listType);
                            // keep the click lookup list in step with what the adapter shows
                            notificationArrayList.clear();
                            // An empty result still replaces the adapter contents, so stale items
                            // disappear.
                            if (notifications.size() > 0) {
                                adapter.replace(notifications);
                                notificationArrayList.addAll(notifications);
                            } else adapter.replace(new ArrayList<Notification>());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed after the catch, so the spinner stops even if the reply is not valid
                    // JSON.
                    mswipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void connectionDidFailWithError(int statusCode, String response, String typeProcess) {
                    if (getActivity() == null) {
                        return;
                    }
                    Log.d("response",response);
                    mswipeRefreshLayout.setRefreshing(false);
                }
            }, getActivity());
            wsNotifications.getNotifications(json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refetches on every resume. Because onResume follows onCreateView, the first display sends
     * two requests.
     */
    @Override
    public void onResume() {
        super.onResume();
        getNotis();
    }

    /**
     * Attaches the layout manager and adapter created in init, so it must run after both exist.
     */
    public void setupList(){

        recyclerView.setLayoutManager(mlayoutManager);
        recyclerView.setAdapter(adapter);
    }
    private void init(View v){
        daoConfig = new DAOConfig();
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_notis);
        // Clicks are detected by RecyclerItemClickListener, which only reports a position, so the
        // item lookup relies on notificationArrayList.
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // cat, cda and id are passed on unchanged; id must be a numeric string or
                        // Integer.parseInt throws.
                        Notification notification=notificationArrayList.get(position);
                        String parent ;
                        String cda ;
                        String id ;
                        parent=  notification.getCat();
                        cda= notification.getCda();
                        id=notification.getId();

                        // A category of "0" means no navigation, but the transition below still
                        // runs.
                        if(!notificationArrayList.get(position).getCat().equals("0")){

                            if (getActivity() instanceof MainStoreActivity) {
                                ((MainStoreActivity) getActivity()).sendActivityAction(parent,cda,Integer.parseInt(id));
                            } else {
                                // The store picker hosts this list too: the store screen routes it.
                                startActivity(new Intent(getActivity(), MainStoreActivity.class).putExtra("from_push", true)
                                        .putExtra("cat", parent).putExtra("cda", cda).putExtra("id", Integer.parseInt(id)));
                            }
                        }

                        // Applied on every tap, whichever branch ran.
                        getActivity().overridePendingTransition(R.anim.left_in,R.anim.left_out);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }


                })
        );
        adapter = new NotificationAdapter(getActivity());
        mlayoutManager = new LinearLayoutManager(getActivity());
        mswipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_notis);
        mswipeRefreshLayout.setColorSchemeResources(R.color.primaryApp);
        mswipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNotis();
            }
        });
        setupList();

    }


}
