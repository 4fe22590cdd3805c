/*
 * Shows a paged list of organizations fetched from a web service, with a campaign image slider
 * above it and a row of activity labels that filter the list. onCreate restores cached activity
 * labels, loads the stored Config, reads the last known location (after the location permission on
 * newer platforms), builds the list and requests page 1. Each successful organizations response
 * then requests campaigns, and the campaigns response requests the activity list, whose names
 * rebuild the labels and are cached for the next start. The static lists orgs_list and
 * orgs_list_filtered are shared by the adapter, the filters and the click handler. Choosing an
 * organization stores it in Config and preferences, then either notifies MainStoreActivity through
 * an Observable or starts it.
 */
package com.elbebex.twostore.views.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elbebex.twostore.BO.Activity;
import com.elbebex.twostore.BO.Campaign;
import com.elbebex.twostore.BO.Config;
import com.elbebex.twostore.BO.Organization;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.R;
import com.elbebex.twostore.listeners.RecyclerItemClickListener;
import com.elbebex.twostore.services.ServiceBeacons;
import com.elbebex.twostore.utils.GenericUtils;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.views.adapters.OrgAdapter;
import com.elbebex.twostore.ws.WSBusiness;
import com.elbebex.twostore.ws.WSCampaigns;
import com.elbebex.twostore.ws.WSStore;
import com.elbebex.twostore.ws.core.WebServiceProtocol;
import com.elbebex.twostore.ws.core.WebServiceProtocolOrganizations;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationsActivity extends AppCompatActivity implements
        BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener,LocationListener {

    final String TAG = getClass().getSimpleName();

    ArrayList<String> localActivities;
    /**
     * Static, so they outlive this instance; while orgs_list_filtered is not empty, item clicks
     * resolve positions against it instead of orgs_list.
     */
    public static ArrayList<Organization> orgs_list, orgs_list_filtered;
    private SliderLayout mSlider;
    public static RecyclerView recyclerView;
    private SwipeRefreshLayout mswipeRefreshLayout;
    /**
     * One-based page number sent as "page"; scrolling raises it, a pull refresh resets it to 1 and
     * a failed request lowers it again.
     */
    public int numPagination;

    DAOConfig daoConfig;
    Config conf;

    /**
     * hasNext mirrors the server paginator's has_next; refresh_top marks a request that replaces
     * the list rather than appending to it.
     */
    boolean hasNext = false;
    boolean refresh_top = true;
    /**
     * Acts as a gate for infinite scroll: cleared when a next-page request is sent and set again
     * when any organizations response, success or failure, arrives.
     */
    private boolean loading = true;
    boolean first_view = true;
    int pastVisiblesItems, visibleItemCount, totalItemCount;

    OrgAdapter adapter;
    ProgressDialog pDialog;
    TextView txtNotFoundOrg;
    ArrayList<Campaign> promotions;
    SharedPreferencesUtil sharedPreferencesUtil;
    /**
     * Only used as the Observer that receives the reload message in switchStore.
     */
    MainStoreActivity mainStoreActivity = new MainStoreActivity();
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not compare it.
     */
    private static  final int REQUEST_GEO=0;

    LinearLayout sectionActivities;
    public Intent serviceIntent;

    LinearLayoutManager mlayoutManager;

    private LocationManager locationManager;
    /**
     * Stay 0.0 until a last known location is read, and are sent with every organizations request.
     */
    double myLongitude, myLatitude;
    private String provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organizations);
        sharedPreferencesUtil=new SharedPreferencesUtil(this);
        daoConfig = new DAOConfig();

        mSlider = (SliderLayout)findViewById(R.id.slider);
        numPagination = 1;
        sectionActivities = (LinearLayout) findViewById(R.id.sectionActivities);
        orgs_list = new ArrayList<>();
        orgs_list_filtered = new ArrayList<>();
        localActivities = new ArrayList<>();
        txtNotFoundOrg = (TextView) findViewById(R.id.txtNotFoundOrg);
        // Shows the labels cached by the last activity-list response before any network call; any
        // exception, such as no cached array, is ignored and the row stays empty.
        try {
            localActivities = sharedPreferencesUtil.getArraySharedPreference("localActivities");
            if (localActivities.size()>0){
                setActivities(localActivities);
            }
        } catch (Exception ignored) {}

        // Set here, and again in onResume, then cleared in onPause and onDestroy, so it is true
        // only while this screen is in use.
        sharedPreferencesUtil.saveBooleanSharedPreference(
                getString(R.string.isOpenApp),
                true);

        // Any failure reading the stored Config falls back to an unsaved new Config.
        try {
            conf = daoConfig.getConfig();
        } catch (Exception ignored) {
            conf = new Config();
        }
        // On platform versions where GenericUtils.isVersionM is true, location, list setup and the
        // first request wait until the fine location permission is held; without it,
        // onRequestPermissionsResult performs these three steps instead.
        if (GenericUtils.isVersionM()) {
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                obtenerLocalizacion();
                init();
                getOrganizations();
            }else{
                requestPermission();
            }
        } else {
            obtenerLocalizacion();
            init();
            getOrganizations();
        }

        // Avoids starting a second copy of the beacon service when one is already running.
        if(!isMyServiceRunning(ServiceBeacons.class)) {
            processStartService("beacon_monitor");
        }

    }

    /**
     * Starts the service only when the use_beacons string resource equals "true"; the reason is
     * added to the Intent as a category.
     */
    private void processStartService(String reason) {
        String check_beacons = getResources().getString(R.string.use_beacons);
        if (check_beacons.equals("true")) {
            serviceIntent = new Intent(this, ServiceBeacons.class);
            serviceIntent.addCategory(reason);
            startService(serviceIntent);
        }
    }

    /**
     * Serializes the stored Config with Gson as the request body, creating and saving a new Config
     * first when none is stored, and always asks for page 1 with the device time zone.
     */
    public void getPromotions() {

        Gson gson = new Gson();
        Config config;
        try {
            config = daoConfig.getConfig();
            if (config == null){
                config = new Config();
                config.save();
            }

            JSONObject jsonsend = new JSONObject(gson.toJson(config));

            jsonsend.put("page", 1);
            jsonsend.put("time_zone", GenericUtils.getTimeZone());

            WSCampaigns wsCampaigns = new WSCampaigns(new WebServiceProtocol() {
                @Override
                public void connectionDidFinishInLoading(int idCall, String webServiceResponse, String typeCall) {
                    try {
                        JSONObject jsonObject = new JSONObject(webServiceResponse);
                        JSONArray jsonArray = jsonObject.getJSONObject("c").getJSONArray("obj");
                        // Call id 207 hides the slider; any other id parses the campaigns into
                        // slides. Both paths then request the activity list, which continues the
                        // refresh chain.
                        if(idCall == 207) {
                            mSlider.setVisibility(View.GONE);
                        }else{
                            Type listType = new TypeToken<Collection<Campaign>>(){}.getType();
                            ArrayList<Campaign> lista = new Gson().fromJson(jsonArray.toString(), listType);

                            promotions = lista;
                            ArrayList<String> slides_url = new ArrayList<String>();
                            slides_url.clear();
                            for (Campaign promotion : promotions) {
                                // Each slide is packed as "name,image"; setSlides splits it again,
                                // reading part 0 as the description and part 1 as the image.
                                String url = promotion.getCampaign_name()+","+promotion.getCampaign_image();
                                slides_url.add(url);
                            }
                            setSlides(slides_url);
                            mSlider.setVisibility(View.VISIBLE);

                        }
                        getActivityList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void connectionDidFailWithError(int codeAlert, String webServiceResponse, String typeAlert) {
                    // Cancels the progress dialog created by getOrganizations.
                    pDialog.cancel();
                }
            },this);

            jsonsend.put("organization_id", "");
            wsCampaigns.getCampaigns(jsonsend);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the current slides first, so each campaigns response replaces the slider content
     * instead of adding to it.
     */
    public void setSlides(ArrayList<String> urls) {
        mSlider.removeAllSliders();
        int i = 0;
        for(String file_url : urls){
            final TextSliderView textSliderView;
            textSliderView = new TextSliderView(this);
            final String[] parts = file_url.split(",");
            textSliderView
                    .description(parts[0])
                    .image(parts[1])
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
            textSliderView.bundle(new Bundle());
            // Slides get consecutive indexes 0, 1, 2 and so on, in the order of the list.
            textSliderView.getBundle().putInt("index", i++);
            mSlider.addSlider(textSliderView);
        }
        mSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mSlider.setCustomAnimation(new DescriptionAnimation());
        // Each slide stays on screen for 4000 ms before the slider advances.
        mSlider.setDuration(4000);
        mSlider.addOnPageChangeListener(this);
    }

    /**
     * Slide taps and page changes are received here without any action.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
    }


    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Clears the open flag and starts the beacon service if it is not running once this screen
     * goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sharedPreferencesUtil.saveBooleanSharedPreference(
                getString(R.string.isOpenApp),
                false);
        if(!isMyServiceRunning(ServiceBeacons.class)) {
            processStartService("beacon_monitor");
        }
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
     * Must run before getOrganizations, because its response callbacks use adapter, mlayoutManager
     * and mswipeRefreshLayout created here.
     */
    public void init() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_organizations);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this,
                recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position refers to what the adapter shows; when a filter is active that is
                // the filtered list. For example, with 2 of 5 organizations matching, tapping
                // position 1 selects orgs_list_filtered.get(1).
                Organization organization = orgs_list.get(position);
                if(orgs_list_filtered.size() > 0) {
                    organization = orgs_list_filtered.get(position);
                }

                switchStore(organization);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        adapter = new OrgAdapter(this);

        mlayoutManager = new LinearLayoutManager(this);

        mswipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_orgs);
        mswipeRefreshLayout.setColorSchemeResources(R.color.primaryApp);
        // A pull refresh reloads from page 1 with refresh_top set, so the response replaces the
        // list instead of appending.
        mswipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh_top = true;
                numPagination = 1;
                getOrganizations();
            }
        });

        setupList();
        setInfinityScroll();
    }

    /**
     * Called by obtenerLocalizacion with the last known fix; the coordinates are read at request
     * time by getOrganizations.
     */
    @Override
    public void onLocationChanged(Location location) {
        myLatitude = location.getLatitude();
        myLongitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    /**
     * Compares the given class name with every running service the ActivityManager reports; no
     * limit is applied because the count is Integer.MAX_VALUE.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no Config loaded, a new one is saved without the organization's id or details;
     * otherwise the id goes into Config and the key, logo and name go into preferences.
     */
    public void switchStore(Organization organization){
        if (conf == null) {
            conf = new Config();
        } else {
            conf.setOrganization_id(organization.getOrganization_id());
            sharedPreferencesUtil.saveStrSharedPreference(
                    "public_key_conekta",organization.getConekta_public_key());
            sharedPreferencesUtil.saveStrSharedPreference(
                    "logo_org",organization.getOrganization_logo());
            sharedPreferencesUtil.saveStrSharedPreference(
                    "name_org",organization.getOrganization_name());
        }
        conf.save();

        // After the first selection the store screen is told to reload through the observer with
        // {"type":"reloadStore"}; before it, MainStoreActivity is started instead. The flag is set
        // afterwards, so the first call always starts the activity.
        if (sharedPreferencesUtil.getBooleanSharedPreference("store_selected")){
            OrganizationsActivity.ObservOrgs observOrgs = new OrganizationsActivity.ObservOrgs();
            observOrgs.addObserver(mainStoreActivity);

            // Observable.notifyObservers only delivers after setChanged has been called, so this
            // step is needed for the message to arrive.
            observOrgs.setChanged();

            JSONObject config_send = new JSONObject();
            try {
                config_send.put("type", "reloadStore");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            observOrgs.notifyObservers(config_send);
        }else{
            startActivity(new Intent(this, MainStoreActivity.class));
        }
        sharedPreferencesUtil.saveBooleanSharedPreference("store_selected", true);

    }

    public void setupList() {
        recyclerView.setLayoutManager(mlayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Requests the next page once the last item is visible: with 10 items, first visible position
     * 6 and 4 visible, 6 + 4 >= 10 triggers page numPagination + 1.
     */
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

                if (loading) {
                    if (hasNext){
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Clearing loading and hasNext stops later scroll events from sending
                            // the same page again until the response restores them.
                            loading = false;
                            hasNext = false;
                            refresh_top = false;

                            numPagination++;
                            mswipeRefreshLayout.setRefreshing(true);
                            getOrganizations();
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the UI thread because it is also called from web-service callbacks. The first label
     * clears the filter, and each activity name after it filters by that name.
     */
    public void setActivities(ArrayList<String> activities){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sectionActivities.removeAllViews();
                LinearLayout section_activity_item = (LinearLayout) View.inflate(OrganizationsActivity.this, R.layout.textactivity_item, null);
                TextView text_activity = (TextView) section_activity_item.findViewById(R.id.text);
                text_activity.setTextColor(Color.WHITE);
                text_activity.setText("Todas");
                text_activity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        todasEmpresas();
                    }
                });
                sectionActivities.addView(section_activity_item);
                for(final String activity: activities) {
                    section_activity_item = (LinearLayout) View.inflate(OrganizationsActivity.this, R.layout.textactivity_item, null);
                    text_activity = (TextView) section_activity_item.findViewById(R.id.text);
                    text_activity.setTextColor(Color.WHITE);
                    text_activity.setText(activity);
                    text_activity.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            filtrarEmpresas(activity);
                        }
                    });
                    sectionActivities.addView(section_activity_item);
                }

            }
        });
    }

    /**
     * Keeps organizations whose activity equals the name exactly. When orgs_list is empty nothing
     * changes and the adapter keeps its contents; when nothing matches, the adapter gets an empty
     * list and the not-found text is shown.
     */
    public void filtrarEmpresas(String activity) {
        txtNotFoundOrg.setVisibility(View.GONE);
        orgs_list_filtered.clear();
        if (orgs_list.size()>0) {
            for (Organization orgFilter : orgs_list) {
                if (orgFilter.getOrganization_activity().equals(activity)) {
                    orgs_list_filtered.add(orgFilter);
                }
            }
            adapter.replace(orgs_list_filtered);
            if (orgs_list_filtered.size()> 0){
                txtNotFoundOrg.setVisibility(View.GONE);
            }
            else {
                txtNotFoundOrg.setVisibility(View.VISIBLE);
            }
        }
    }

    public void todasEmpresas() {
        // item clicks use the filtered list while it is not empty
        orgs_list_filtered.clear();
        // Shows the whole list again without a new request.
        adapter.replace(orgs_list);
    }

    /**
     * Joins values with commas and no trailing separator, e.g. ["a", "b"] gives "a,b".
     */
    private String convertToString(ArrayList<String> arr){
        StringBuilder strBuilder = new StringBuilder();
        String separator = "";
        for (String value : arr) {
            strBuilder.append(separator).append(value);
            separator = ",";
        }
        return strBuilder.toString();
    }

    /**
     * Splits on commas, e.g. "a,b" gives [a, b]; it reverses convertToString only for values that
     * contain no comma.
     */
    private ArrayList<String> convertToArray(String string){
        String[] parts = string.split(",");
        return new ArrayList<>(Arrays.asList(parts));
    }

    /**
     * Sends the stored Config JSON with sector_id 1. Success rebuilds the labels and caches the
     * names for onCreate, and failure leaves the current labels in place.
     */
    public void getActivityList() {
        try {
            JSONObject config_send = daoConfig.getConfigJson();
            WSBusiness wsBusiness = new WSBusiness(new WebServiceProtocol() {
                @Override
                public void connectionDidFinishInLoading(int statusCode, String webServiceResponse, String functionality) {
                    // The list is cleared before parsing, so a response that fails to parse leaves
                    // it empty while the labels still show the previous names.
                    localActivities.clear();
                    try {
                        JSONObject json = new JSONObject(webServiceResponse);
                        JSONArray jsonArray = json.getJSONObject("c").getJSONArray("obj");
                        Type listType = new TypeToken<Collection<Activity>>(){}.getType();
                        ArrayList<Activity> lista = new Gson().fromJson(jsonArray.toString(), listType);
                        for (Activity activty_obj : lista) {
                            localActivities.add(activty_obj.getName());
                        }
                        setActivities(localActivities);

                        sharedPreferencesUtil.saveArraySharedPreference(
                                localActivities,
                                "localActivities"
                        );

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void connectionDidFailWithError(int statusCode, String webServiceResponse, String functionality) {
                }

            },this);
            config_send.put("sector_id", 1);
            wsBusiness.getActivityList(config_send);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a blocking progress dialog and sends the stored Config with the current page and
     * coordinates; the response either replaces or extends orgs_list depending on refresh_top and
     * numPagination.
     */
    public void getOrganizations() {
        try {
            pDialog = ProgressDialog.show(this, "", "Actualizando..", true);
            JSONObject jsonsend = daoConfig.getConfigJson();
            jsonsend.put("page", numPagination);
            WSStore wsOrgs = new WSStore(new WebServiceProtocolOrganizations() {
                @Override
                public void connectionDidFinishInLoading(int idCall, String webServiceResponse, String nameFunc) {
                    pDialog.cancel();
                    Log.d(TAG, webServiceResponse);

                    // Reopens the infinite-scroll gate and refreshes campaigns after every
                    // successful page, which in turn refreshes the activity labels.
                    loading = true;
                    getPromotions();
                    // The list shown from here on is the whole one, so clicks index it.
                    orgs_list_filtered.clear();

                    // Call id 207 empties the list shown.
                    if(idCall == 207) {
                        orgs_list = new ArrayList<>();
                        adapter.replace(orgs_list);

                    }else{
                        try {
                            JSONObject json = new JSONObject(webServiceResponse);

                            JSONArray jsonArray = json.getJSONObject("c").getJSONArray("obj");

                            Type listType = new TypeToken<Collection<Organization>>(){}.getType();

                            // Read before the page is merged, so the scroll listener knows whether
                            // another page exists.
                            hasNext = json.getJSONObject("c").getJSONObject("paginator").getBoolean("has_next");

                            ArrayList<Organization> orgs_list_tmp = new Gson().fromJson(jsonArray.toString(), listType);
                            // Only a scroll-triggered request for page 2 or later appends; page 1
                            // and pull refreshes replace the list.
                            if(numPagination > 1 && !refresh_top){
                                orgs_list.addAll(orgs_list_tmp);
                            } else {
                                orgs_list = orgs_list_tmp;
                                // After the first load, a replacing response with fewer than 10
                                // organizations and has_next true immediately asks for the next
                                // page. For example, a refresh returning 6 items moves
                                // numPagination to 2, and that request runs with refresh_top
                                // false, so its items are appended.
                                if (orgs_list.size() < 10 && !first_view){
                                    if (refresh_top){
                                        visibleItemCount = mlayoutManager.getChildCount();
                                        totalItemCount = mlayoutManager.getItemCount();
                                        pastVisiblesItems = mlayoutManager.findFirstVisibleItemPosition();

                                        if (loading) {
                                            if (hasNext){
                                                loading = false;
                                                hasNext = false;
                                                refresh_top = false;

                                                numPagination++;
                                                mswipeRefreshLayout.setRefreshing(true);
                                                getOrganizations();
                                            }
                                        }
                                        first_view = true;
                                    }
                                }
                                first_view = false;
                            }

                            adapter.replace(orgs_list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Stops the pull-refresh spinner after each success, including responses that
                    // are not parsed.
                    mswipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void connectionDidFailWithError(int statusCode, String webServiceResponse, String nameFunc) {
                    pDialog.cancel();
                    loading = true;
                    if (numPagination > 1){
                        numPagination--;
                        hasNext = true;
                    }
                    mswipeRefreshLayout.setRefreshing(false);
                    try {
                        // Status 0 shows the generic server error; any other status shows the
                        // detail field of the response's "m" object.
                        if (statusCode != 0) {
                            JSONObject json = new JSONObject(webServiceResponse);
                            JSONObject jsonMsg = json.getJSONObject("m");
                            Toast.makeText(OrganizationsActivity.this, jsonMsg.getString("detail"), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(OrganizationsActivity.this, getString(R.string.errorServer), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            },this);

            // Without a known location these stay at their 0.0 defaults.
            jsonsend.put("latitude",myLatitude);
            jsonsend.put("longitude",myLongitude);

            wsOrgs.getOrgsFilterList(jsonsend);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the platform advises a rationale, the request waits for a tap on the snackbar action;
     * otherwise it is made at once.
     */
    public void requestPermission(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION)){
            Snackbar.make(txtNotFoundOrg, "Queremos mejorar nuestro servicio, compártenos tu ubicación.",
                    Snackbar.LENGTH_INDEFINITE).setAction("Aceptar", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityCompat.requestPermissions(OrganizationsActivity.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_GEO);
                }
            }).show();

        }else{
            ActivityCompat.requestPermissions(OrganizationsActivity.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_GEO);
        }
    }

    /**
     * Runs the setup whatever the result; without permission obtenerLocalizacion returns early, so
     * the list still loads with 0.0 coordinates.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        obtenerLocalizacion();
        init();
        getOrganizations();
    }

    @Override
    protected void onResume() {
        sharedPreferencesUtil.saveBooleanSharedPreference(
                getString(R.string.isOpenApp),
                true);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sharedPreferencesUtil.saveBooleanSharedPreference(
                getString(R.string.isOpenApp),
                false);
    }

    /**
     * Picks the best provider for empty criteria, including disabled providers, and returns early
     * when neither fine nor coarse location is granted. A null last known location leaves the
     * coordinates unchanged.
     */
    private void obtenerLocalizacion(){
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        provider = locationManager.getBestProvider(criteria, false);

        if (ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location location = locationManager.getLastKnownLocation(provider);

        if (location != null) {
            System.out.println("Provider " + provider + " has been selected.");
            onLocationChanged(location);
        }
    }

    /**
     * Overrides setChanged so switchStore can mark the Observable changed before notifyObservers.
     */
    public class ObservOrgs extends Observable {
        @Override
        protected void setChanged() {
            super.setChanged();
        }
    }
}
