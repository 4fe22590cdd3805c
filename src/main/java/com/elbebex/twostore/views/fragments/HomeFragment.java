/*
 * Builds the store home screen: a promotion slider, a two-column category grid, an invite-friends
 * section and organization messages. onCreateView sends campaign, category and organization-info
 * requests. Their replies all arrive in one connectionDidFinishInLoading, which tells them apart
 * by status code, by the reply's message text and by the request name. When a multisite store has
 * been selected, current_org_id is read from the stored Config and copied into every request's
 * Config. Failure replies can reset the stored Config, clear the profile and log out, and they set
 * reload flags that other screens, such as FavoriteFragment's reloadFavorite, read on resume.
 */
package com.elbebex.twostore.views.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.facebook.login.LoginManager;
import com.getsentry.raven.Raven;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elbebex.twostore.BO.Campaign;
import com.elbebex.twostore.BO.CategoryProduct;
import com.elbebex.twostore.BO.Config;
import com.elbebex.twostore.BO.Organization;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.DAO.DAOPerfil;
import com.elbebex.twostore.R;
import com.elbebex.twostore.listeners.RecyclerItemClickListener;
import com.elbebex.twostore.utils.GenericUtils;
import com.elbebex.twostore.utils.HomeMessagesUtils;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.views.activities.CampaignDetailActivity;
import com.elbebex.twostore.views.activities.CodigoReferidoActivity;
import com.elbebex.twostore.views.activities.HomeActivity;
import com.elbebex.twostore.views.activities.LoginActivity;
import com.elbebex.twostore.views.activities.MainStoreActivity;
import com.elbebex.twostore.views.activities.ProductListActivity;
import com.elbebex.twostore.views.adapters.CategoryAdapter;
import com.elbebex.twostore.ws.WSCampaigns;
import com.elbebex.twostore.ws.WSOrganization;
import com.elbebex.twostore.ws.WSProducts;
import com.elbebex.twostore.ws.core.WebServiceProtocol;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener, WebServiceProtocol {

    final String TAG = getClass().getSimpleName();
    private SliderLayout mSlider;
    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    private SwipeRefreshLayout mswipeRefreshLayout;
    ArrayList<Campaign> promotions;
    ArrayList<CategoryProduct> category_list;
    /**
     * Number of columns in the category grid.
     */
    public static final int COLUMNS_CATEGORY = 2;
    DAOConfig daoConfig;
    LinearLayout sectionReferLayout;
    Button btnInvitarAmigos;
    SharedPreferencesUtil spu;
    View progressBar;
    /**
     * -1 means no selected store was found; any other value overrides the organization in every
     * request's Config.
     */
    int current_org_id = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mSlider = (SliderLayout) view.findViewById(R.id.slider);
        daoConfig = new DAOConfig();
        progressBar = view.findViewById(R.id.home_progress);
        sectionReferLayout = (LinearLayout) view.findViewById(R.id.sectionReferLayout);
        btnInvitarAmigos = (Button) view.findViewById(R.id.btnInvitarAmigos);
        spu = new SharedPreferencesUtil(getActivity());
        init(view);
        // The three requests run at once, and their replies may arrive in any order; each getter
        // also re-reads the organization id first.
        getdataOrgMultisite();
        getPromotions();
        getCategories();
        getOrganizationInfo();
        btnInvitarAmigos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signed-in users go to the referral code screen. Everyone else goes to login,
                // with the login-required extra and type "refer".
                if(MainStoreActivity.isLogin()){
                    Intent codigoReferido = new Intent(getActivity(), CodigoReferidoActivity.class);
                    startActivity(codigoReferido);
                }else{
                    Intent logIn = new Intent(getActivity(), LoginActivity.class);
                    logIn.putExtra(getString(R.string.loginRequired),true);
                    logIn.putExtra("type","refer");
                    startActivity(logIn);
                }

            }
        });
        return view;
    }

    public void getdataOrgMultisite(){
        // The stored Config is read only when both the multisite and store_selected flags are set.
        // Otherwise current_org_id keeps its earlier value and is never reset to -1 here.
        if(spu.getBooleanSharedPreference("multisite")){
            if(spu.getBooleanSharedPreference("store_selected")){
                Config config = daoConfig.getConfig();
                current_org_id = config.getOrganization_id();
            }
        }
    }
    public void init(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_category);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A position of -1 is ignored.
                if (position != -1) {
                    Intent intent = new Intent(getActivity(), ProductListActivity.class);
                    intent.putExtra("category", category_list.get(position));
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        mswipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_home);
        mswipeRefreshLayout.setColorSchemeResources(R.color.primaryApp);
        mswipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads promotions and categories only; organization info is not
                // requested again.
                getPromotions();
                getCategories();
            }
        });

        adapter = new CategoryAdapter(getActivity());

        setupList();
    }

    private void setupList() {
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), COLUMNS_CATEGORY));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        boolean reloadCategory = spu.getBooleanSharedPreference("reloadCategory");
        // Visibility follows invite_refer on every resume.
        if(spu.getBooleanSharedPreference("invite_refer")){
            sectionReferLayout.setVisibility(View.VISIBLE);
        }else{
            sectionReferLayout.setVisibility(View.GONE);
        }
        // On reload the slider is hidden, the progress view shown and the grid emptied before both
        // lists are requested again; the flag is then cleared.
        if(reloadCategory){
            mSlider.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            category_list = new ArrayList<CategoryProduct>();
            adapter.replace(category_list);
            getPromotions();
            getCategories();
            spu.saveBooleanSharedPreference("reloadCategory",false);
        }
        // Auto-cycling starts here and stops in onStop, so the slider only turns while the screen
        // is visible.
        mSlider.startAutoCycle();
        super.onResume();
    }

    @Override
    public void onStop() {
        mSlider.stopAutoCycle();
        super.onStop();
    }

    public void getPromotions() {
        getdataOrgMultisite();
        Gson gson = new Gson();
        try {
            // With no stored Config, a default one gets the organization id and is saved.
            // Otherwise the id is applied only to the in-memory copy sent with this request.
            Config config = daoConfig.getConfig();
            if (config == null) {
                config = new Config();
                if(current_org_id != -1){
                    config.setOrganization_id(current_org_id);
                }
                config.save();
            }else{
                if(current_org_id != -1) {
                    config.setOrganization_id(current_org_id);
                }

            }
            // The campaign body is the Config JSON plus page 1 and the device time zone.
            JSONObject jsonObject = new JSONObject(gson.toJson(config));
            jsonObject.put("page", 1);
            jsonObject.put("time_zone", GenericUtils.getTimeZone());
            WSCampaigns wsCampaigns = new WSCampaigns(this, getActivity());
            wsCampaigns.getCampaigns(jsonObject);
        } catch (JSONException e) {
            // Reports the exception through the Sentry client.
            Raven.capture(e);
            e.printStackTrace();
        }
    }

    public void getCategories() {
        getdataOrgMultisite();
        Gson gson = new Gson();
        try {
            // Same Config handling as getPromotions, but the body has no page or time zone.
            Config config = daoConfig.getConfig();
            if (config == null) {
                config = new Config();
                if(current_org_id != -1) {
                    config.setOrganization_id(current_org_id);
                }
                config.save();
            }else{
                if(current_org_id != -1) {
                    config.setOrganization_id(current_org_id);
                }
            }
            JSONObject jsonObject = new JSONObject(gson.toJson(config));
            WSProducts wsProducts = new WSProducts(this, getActivity());
            wsProducts.getProductCategory(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSlides(ArrayList<String> promotions) {

        // Old slides are removed first, so a reload does not add the campaigns twice.
        mSlider.removeAllSliders();
        String[] data;
        int counter = 0;

        for(String promotion : promotions) {
            TextSliderView textSliderView = new TextSliderView(getActivity());
            // Each entry is "name,image", built in connectionDidFinishInLoading; it is split at
            // the last comma, so a name that contains one stays whole.
            data = promotion.split(",(?=[^,]*$)");
            // data[0] becomes the caption and data[1] the image.
            textSliderView
                    .description(data[0])
                    .image(data[1])
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);

            //add your extra information
            textSliderView.bundle(new Bundle());
            // The index matches the campaign's position in promotions, because titles were built
            // in that same order.
            textSliderView.getBundle()
                    .putInt("index", counter);
            mSlider.addSlider(textSliderView);
            counter++;
        }
        mSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mSlider.setCustomAnimation(new DescriptionAnimation());
        // Each slide stays on screen for 4000 ms.
        mSlider.setDuration(4000);
        mSlider.addOnPageChangeListener(this);
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // The slide's index leads back to its campaign; the third slide has index 2 and opens
        // promotions.get(2).
        int position = slider.getBundle()
                .getInt("index");
        Intent intent = new Intent(getActivity(), CampaignDetailActivity.class);
        intent.putExtra("promo", promotions.get(position));
        startActivity(intent);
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

    @Override
    public void connectionDidFinishInLoading(int responseCode, String stringResponse, String petititon) {
        // A reply that comes after the screen went away, as on a rotation, has nowhere to show.
        if (getActivity() == null) {
            return;
        }
        // The progress view is hidden on any reply.
        progressBar.setVisibility(View.GONE);
        try {
            Log.d("REQUEST", petititon + " : " + stringResponse);
            JSONObject jsonContent = new JSONObject(stringResponse);
            // Every reply must have c.message, or the catch skips all branches. A 207 from any
            // request hides the slider. Campaigns are recognized by the message text and
            // organization info by the request name, and any other reply is read as the category
            // list.
            String message = jsonContent.getJSONObject("c").getString("message");
            if (responseCode == 207) {
                mSlider.setVisibility(View.GONE);
            }else if (message.equals("Eventos encontrados")) {
                JSONArray objectArray = jsonContent.getJSONObject("c").getJSONArray("obj");
                Type event = new TypeToken<Collection<Campaign>>(){}.getType();
                promotions = new Gson().fromJson(objectArray.toString(), event);
                // Each campaign becomes one "name,image" string that setSlides takes apart again.
                ArrayList<String> titles = new ArrayList<String>();
                titles.clear();
                for (Campaign campaign : promotions) {
                    String aux = campaign.getCampaign_name()+","+campaign.getCampaign_image();
                    titles.add(aux);
                }
                setSlides(titles);
                mSlider.setVisibility(View.VISIBLE);
            }else if (petititon.equals(getActivity().getString(R.string.getOrganizationInfo))){
                JSONObject objectInfo = jsonContent.getJSONObject("c").getJSONObject("obj");
                Organization organization = new Gson().fromJson(objectInfo.toString(),Organization.class);
                HomeMessagesUtils.show(organization, getActivity());
                // Stores the organization's public_key_conekta value in shared preferences.
                spu.saveStrSharedPreference("public_key_conekta", organization.getConekta_public_key());
            }
            else {
                JSONArray objectArray = jsonContent.getJSONObject("c").getJSONArray("obj");
                Type categories = new TypeToken<Collection<CategoryProduct>>(){}.getType();
                category_list = new Gson().fromJson(objectArray.toString(), categories);
                adapter.replace(category_list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The pull-to-refresh spinner stops after any reply, including one that fails to parse.
        mswipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void connectionDidFailWithError(int responseCode, String stringResponse, String petititon) {
        if (getActivity() == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        try {
            if (responseCode == 0) {
                // A code of 0 reports the saved email and the body to Sentry, logs out and shows
                // the generic server error.
                Raven.capture(spu.getStringSharedPreference("emailLogin") + ":" + stringResponse);
                logOut();
                Toast.makeText(getActivity(), getActivity().getString(R.string.errorServer), Toast.LENGTH_LONG).show();
            } else if (responseCode == 402){
                // On 402 the Config is replaced by a default one that keeps the selected
                // organization, and categories and promotions are requested again. The Facebook
                // session and profiles are cleared, and the cart, favorites and orders are flagged
                // to reload. Unlike logOut, this path leaves the session flag alone and opens no
                // login screen.
                daoConfig.deleteConfig();
                Config config = new Config();
                if(current_org_id != -1) {
                    config.setOrganization_id(current_org_id);
                }
                daoConfig.saveConfig(config);
                getCategories();
                getPromotions();

                DAOPerfil daoPerfil = new DAOPerfil();
                LoginManager.getInstance().logOut();
                daoPerfil.deleteAllPerfil();
                spu.saveBooleanSharedPreference("updateCart",true);
                spu.saveBooleanSharedPreference("reloadFavorite",true);
                spu.saveBooleanSharedPreference("reloadOrders",true);
            } else {
                Raven.capture(spu.getStringSharedPreference("emailLogin") + ":" + stringResponse);
                // If the body is not JSON, the catch is reached before logOut, so the user stays
                // signed in.
                JSONObject jsonContent = new JSONObject(stringResponse);

                logOut();
                Toast.makeText(getActivity(), jsonContent.getJSONObject("m").getString("detail") + ", por favor ingresa nuevamente.", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Raven.capture(e);
            e.printStackTrace();
        }
        mswipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Clears the Facebook session, the session flag, profiles, Config and saved email. It then
     * saves a fresh Config that keeps the selected organization, sends a logout notification,
     * flags other screens to reload and opens the login screen.
     */
    public void logOut(){
        LoginManager.getInstance().logOut();
        spu.saveBooleanSharedPreference(getString(R.string.spSession), false);
        DAOPerfil daoPerfil = new DAOPerfil();
        daoPerfil.deleteAllPerfil();
        daoConfig.deleteConfig();
        spu.saveBooleanSharedPreference("refreshCoupons", true);
        spu.saveStrSharedPreference("emailLogin", "");
        MainStoreActivity mainStoreActivity = new MainStoreActivity();
        HomeActivity homeActivity = new HomeActivity();
        Config config = new Config();
        if(current_org_id != -1) {
            config.setOrganization_id(current_org_id);
        }
        daoConfig.saveConfig(config);
        ObservHome observHome = new ObservHome();
        // The observer is a HomeActivity or a MainStoreActivity, depending on whether the app runs
        // as multisite.
        if(spu.isMultisite())
            observHome.addObserver(homeActivity);
        else
            observHome.addObserver(mainStoreActivity);
        // Observable only notifies after setChanged, which is protected; ObservHome overrides it
        // so this class can call it.
        observHome.setChanged();

        JSONObject json = new JSONObject();
        try {
            // Observers receive a JSONObject whose type is "logout".
            json.put("type", "logout");
            observHome.notifyObservers(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        spu.saveBooleanSharedPreference("updateCart", true);
        spu.saveBooleanSharedPreference("reloadFavorite", true);
        spu.saveBooleanSharedPreference("reloadOrders", true);
        Intent i = new Intent(getActivity(), LoginActivity.class);
        startActivity(i);
    }
    public class ObservHome extends Observable {
        @Override
        protected void setChanged() {
            super.setChanged();
        }
    }
    /**
     * Uses the same Config handling as the other getters. connectionDidFinishInLoading recognizes
     * the reply by the request name.
     */
    public void getOrganizationInfo(){
        getdataOrgMultisite();
        Gson gson = new Gson();
        try {
            Config config = daoConfig.getConfig();

            if (config == null) {
                config = new Config();
                if(current_org_id != -1) {
                    config.setOrganization_id(current_org_id);
                }
                config.save();
            }else{
                if(current_org_id != -1) {
                    config.setOrganization_id(current_org_id);
                }
            }
            JSONObject jsonObject = new JSONObject(gson.toJson(config));
            WSOrganization wsOrganization = new WSOrganization(this, getActivity());
            wsOrganization.getInfo(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
