/*
 * Searches events, promos, places and products with a single WSSearch request, and lays out the
 * hits in four sections that start hidden. Each section is a wrapper layout with a container of
 * item rows. A search starts either from the Enter key in the text box or, on resume, from text
 * left in the busquedaItems and busquedaText preferences. Each start shows a progress dialog that
 * the reply callbacks cancel. A 203 reply is mapped by Gson into searchResult, and fillItems
 * rebuilds every section from it on the UI thread, showing only the non-empty ones. Tapping a row
 * opens the detail screen for its kind, keyed by the row's id.
 */
package com.elbebex.twostore.views.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.views.activities.CampaignDetailActivity;
import com.elbebex.twostore.views.activities.MapPlaceActivity;
import com.elbebex.twostore.views.activities.ProductDetailActivity;
import com.elbebex.twostore.views.activities.SearchObject;
import com.elbebex.twostore.views.activities.SearchResult;
import com.elbebex.twostore.ws.WSSearch;
import com.elbebex.twostore.ws.core.WebServiceProtocol;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

    public final String TAG = this.getClass().getName();

    EditText txtSearch;
    TextView txtNotFound;
    ProgressDialog pDialog;
    /**
     * Section wrappers that are shown or hidden as a whole; each one holds the matching content
     * container declared below.
     */
    LinearLayout searchProducts,searchPlaces,searchPromos,searchEvents;
    /**
     * Containers that fillItems empties and refills with one inflated search_item row per hit.
     */
    LinearLayout contentSearchProducts,contentSearchPlaces,contentSearchPromos,contentSearchEvents;
    /**
     * Starts empty and is replaced by the Gson result of each 203 reply; fillItems reads its four
     * lists.
     */
    SearchResult searchResult;

    DAOConfig daoConfig;
    SharedPreferencesUtil spu;

    @Override
    public void onResume() {
        super.onResume();
        // When reloadSearch is set, all result sections are hidden once and the flag is cleared.
        // The typed text and txtNotFound keep their state.
        if(spu.getBooleanSharedPreference("reloadSearch")){
            searchProducts.setVisibility(View.GONE);
            searchPlaces.setVisibility(View.GONE);
            searchPromos.setVisibility(View.GONE);
            searchEvents.setVisibility(View.GONE);
            spu.saveBooleanSharedPreference("reloadSearch",false);
        }
        // A search handed over through preferences. The text in busquedaText is run once, then
        // both preferences are reset so the next resume does not repeat it.
        Boolean busquedaItems = spu.getBooleanSharedPreference("busquedaItems");
        if(busquedaItems){
            String miBusqueda = spu.getStringSharedPreference("busquedaText");
            txtSearch.setText(miBusqueda);
            // The dialog must exist before search runs, because both reply callbacks cancel it.
            pDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.searching), true);
            search(miBusqueda);
            InputMethodManager imm =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
            spu.saveBooleanSharedPreference("busquedaItems",false);
            spu.saveStrSharedPreference("busquedaText", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        daoConfig = new DAOConfig();
        txtSearch = (EditText) rootView.findViewById(R.id.txtSearch);
        txtNotFound = (TextView) rootView.findViewById(R.id.txtNotFound);
        searchResult = new SearchResult();
        spu = new SharedPreferencesUtil(getActivity());

        searchProducts = (LinearLayout) rootView.findViewById(R.id.searchProducts);
        searchPlaces = (LinearLayout) rootView.findViewById(R.id.searchPlaces);
        searchPromos = (LinearLayout) rootView.findViewById(R.id.searchPromos);
        searchEvents = (LinearLayout) rootView.findViewById(R.id.searchEvents);
        contentSearchProducts = (LinearLayout) rootView.findViewById(R.id.contentSearchProducts);
        contentSearchPlaces = (LinearLayout) rootView.findViewById(R.id.contentSearchPlaces);
        contentSearchPromos = (LinearLayout) rootView.findViewById(R.id.contentSearchPromos);
        contentSearchEvents = (LinearLayout) rootView.findViewById(R.id.contentSearchEvents);
        // All four sections start hidden; only fillItems makes a non-empty one visible.
        searchProducts.setVisibility(View.GONE);
        searchPlaces.setVisibility(View.GONE);
        searchPromos.setVisibility(View.GONE);
        searchEvents.setVisibility(View.GONE);
        txtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {

                // Only the key-down of Enter starts a search, so the matching key-up does not
                // start a second one.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        pDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.searching), true);
                        // The text is trimmed before it is sent; an empty box still sends a
                        // request.
                        search(txtSearch.getText().toString().trim());
                        InputMethodManager imm =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
                        // Returns false on both paths, so the event is never consumed and the
                        // EditText still handles Enter itself.
                        return false;
                    }
                }
                return false;
            }
        });
        return rootView;
    }

    public void search(String query){
        // The previous results are hidden before the request, so a reply that fills nothing leaves
        // every section hidden.
        searchProducts.setVisibility(View.GONE);
        searchPlaces.setVisibility(View.GONE);
        searchPromos.setVisibility(View.GONE);
        searchEvents.setVisibility(View.GONE);
        try {
            JSONObject config = daoConfig.getConfigJson();
            config.put("text",query);
            // Asks for all four kinds in one request; fillItems reads one list per kind from the
            // result.
            config.put("type", "event,promo,place,product");
            WSSearch wsSearch = new WSSearch(new WebServiceProtocol() {
                @Override
                public void connectionDidFinishInLoading(int statusCode, String response, String tagName) {
                    // A reply that comes after the screen went away has nowhere to show.
                    if (getActivity() == null) {
                        return;
                    }
                    // Only status 203 is parsed as results. Any other finished status just shows
                    // the not-found text.
                    if(statusCode==203){
                        try {
                            JSONObject jsonObjectResponse = new JSONObject(response);
                            // Fails with a JSONException when the response carries no message
                            jsonObjectResponse.getJSONObject("c").getString("message");
                            // The response is parsed a second time. The hits are read from c.obj
                            // and mapped by Gson into SearchResult.
                            JSONObject jsonObject = new JSONObject(response);
                            Gson g = new Gson();
                            JSONObject object = jsonObject.getJSONObject("c").getJSONObject("obj");
                            searchResult = g.fromJson(object.toString(), SearchResult.class);
                            fillItems();
                        } catch (JSONException e) {
                            // Reached on a missing message, a missing c.obj or malformed JSON.
                            // Each case shows the not-found text and leaves the sections as search
                            // left them.
                            e.printStackTrace();
                            txtNotFound.setVisibility(View.VISIBLE);
                        }
                    }else{
                        txtNotFound.setVisibility(View.VISIBLE);
                    }
                    // Runs on every path that gets this far, closing the dialog that was opened
                    // before search.
                    pDialog.cancel();
                }

                @Override
                public void connectionDidFailWithError(int statusCode, String response, String tagName) {
                    if (getActivity() == null) {
                        return;
                    }
                    // On failure the response is only logged and the dialog closed. No not-found
                    // text is shown, and the sections stay hidden.
                    Log.d(TAG, response);
                    pDialog.cancel();
                }
            }, getActivity());
            wsSearch.searchObject(config);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void fillItems(){
        // The rows are built inside runOnUiThread, because views may only be changed on the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shown at the start, then settled at the end from found.
                txtNotFound.setVisibility(View.VISIBLE);
                boolean found = false;
                // Each of the four sections, in the order products, promos, events, places, has
                // its own try. An exception in one, such as a null list from searchResult, skips
                // only that section, and the rest still render.
                try {
                    // Rows from the last search are removed first, so repeated searches do not
                    // stack their results.
                    contentSearchProducts.removeAllViews();
                    if(searchResult.getProducts().size()>0){
                        for(final SearchObject searchObject:searchResult.getProducts()){
                            // Each hit gets its own inflated row with its name and, through
                            // Picasso, its image.
                            LinearLayout searchItemlayout = (LinearLayout) View.inflate(getActivity(), R.layout.search_item, null);
                            ImageView imgItem = (ImageView) searchItemlayout.findViewById(R.id.imgItemSearch);
                            TextView txtDescSearchItem = (TextView) searchItemlayout.findViewById(R.id.txtTitleSearchItem);
                            txtDescSearchItem.setText(searchObject.getName());
                            // A failed image load is swallowed, so the row is still added without
                            // its picture.
                            try {
                                Picasso.with(getActivity()).load(searchObject.getImage()).into(imgItem);
                            }catch (Exception ex){

                            }
                            contentSearchProducts.addView(searchItemlayout);
                            // searchObject is final, so each row's listener keeps its own hit.
                            // Products open ProductDetailActivity with id_product.
                            searchItemlayout.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(),ProductDetailActivity.class);
                                    intent.putExtra("id_product", searchObject.getId());
                                    startActivity(intent);
                                }
                            });
                        }
                        searchProducts.setVisibility(View.VISIBLE);
                        found = true;
                    }
                }catch (Exception ex){

                }
                try {
                    contentSearchPromos.removeAllViews();
                    if(searchResult.getPromos().size()>0){
                        for(final SearchObject searchObject:searchResult.getPromos()) {
                            LinearLayout searchItemlayout = (LinearLayout) View.inflate(getActivity(), R.layout.search_item, null);
                            ImageView imgItem = (ImageView) searchItemlayout.findViewById(R.id.imgItemSearch);
                            TextView txtDescSearchItem = (TextView) searchItemlayout.findViewById(R.id.txtTitleSearchItem);
                            txtDescSearchItem.setText(searchObject.getName());
                            try{
                                Picasso.with(getActivity()).load(searchObject.getImage()).into(imgItem);
                            }catch (Exception ex){

                            }
                            // Promos open CampaignDetailActivity with the id, image and name.
                            searchItemlayout.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(),CampaignDetailActivity.class);
                                    intent.putExtra("campaign_id", searchObject.getId());
                                    intent.putExtra("campaign_image", searchObject.getImage());
                                    intent.putExtra("campaign_name", searchObject.getName());
                                    startActivity(intent);
                                }
                            });
                            contentSearchPromos.addView(searchItemlayout);
                        }
                        searchPromos.setVisibility(View.VISIBLE);
                        found = true;
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                try {
                    contentSearchEvents.removeAllViews();
                    if(searchResult.getEvents().size()>0){
                        for(final SearchObject searchObject:searchResult.getEvents()) {
                            LinearLayout searchItemlayout = (LinearLayout) View.inflate(getActivity(), R.layout.search_item, null);
                            ImageView imgItem = (ImageView) searchItemlayout.findViewById(R.id.imgItemSearch);
                            TextView txtDescSearchItem = (TextView) searchItemlayout.findViewById(R.id.txtTitleSearchItem);
                            txtDescSearchItem.setText(searchObject.getName());
                            try{
                                Picasso.with(getActivity()).load(searchObject.getImage()).into(imgItem);
                            }catch (Exception ex){

                            }
                            // Events also open CampaignDetailActivity, but with only campaign_id.
                            searchItemlayout.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(),CampaignDetailActivity.class);
                                    intent.putExtra("campaign_id",searchObject.getId());
                                    startActivity(intent);
                                }
                            });
                            contentSearchEvents.addView(searchItemlayout);
                        }
                        searchEvents.setVisibility(View.VISIBLE);
                        found = true;
                    }
                }catch (Exception ex){

                }
                try {
                    contentSearchPlaces.removeAllViews();
                    if(searchResult.getPlaces().size()>0){
                        for(final SearchObject searchObject:searchResult.getPlaces()){
                            LinearLayout searchItemlayout = (LinearLayout) View.inflate(getActivity(), R.layout.search_item, null);
                            ImageView imgItem = (ImageView) searchItemlayout.findViewById(R.id.imgItemSearch);
                            TextView txtDescSearchItem = (TextView) searchItemlayout.findViewById(R.id.txtTitleSearchItem);
                            txtDescSearchItem.setText(searchObject.getName());
                            try{
                                Picasso.with(getActivity()).load(searchObject.getImage()).into(imgItem);
                            }catch (Exception ex){

                            }
                            contentSearchPlaces.addView(searchItemlayout);
                            // Places open MapPlaceActivity with place_id.
                            searchItemlayout.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(),MapPlaceActivity.class);
                                    intent.putExtra("place_id",searchObject.getId());
                                    startActivity(intent);
                                }
                            });
                        }
                        searchPlaces.setVisibility(View.VISIBLE);
                        found = true;
                    }
                }catch (Exception ex){

                }
                // found is true when at least one section had items. For example, two products and
                // no other hits show only the products section and hide the not-found text.
                if(found){
                    txtNotFound.setVisibility(View.GONE);
                }else{
                    txtNotFound.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
