/*
 * Shows a paginated list of stores fetched from a web service, with a campaign slideshow above it
 * and a row of category chips that filter the loaded stores locally. Creating the view restores
 * cached category names, loads the stored request configuration, reads the last known location
 * and, when permission allows, wires the list and requests page one. It also starts the beacon
 * service if it is not already running. Each successful store reply requests campaigns, and the
 * campaign reply then requests categories, so the three requests always run in that order. Paging
 * state (numPagination, hasNext, loading, refresh_top) is shared by the scroll listener,
 * pull-to-refresh and the store callbacks, and item clicks index the static full or filtered list,
 * whichever the adapter is showing.
 */
package com.elbebex.twostore.views.fragments;

import android.app.ActivityManager;
import android.app.Fragment;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.elbebex.twostore.views.activities.MainStoreActivity;
import com.elbebex.twostore.views.adapters.OrgAdapter;
import com.elbebex.twostore.ws.WSBusiness;
import com.elbebex.twostore.ws.WSCampaigns;
import com.elbebex.twostore.ws.WSStore;
import com.elbebex.twostore.ws.core.WebServiceProtocol;
import com.elbebex.twostore.ws.core.WebServiceProtocolOrganizations;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the slider's click and page listener and as a LocationListener;
 * obtenerLocalizacion is the only caller that hands it a location, and the slider callbacks have
 * empty bodies.
 */
public class    MainFragment extends Fragment implements BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener, LocationListener{

    /**
     * Resolved from the runtime class name and used as the log tag for the raw store reply.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * A new blocking dialog is created on every getOrganizations call and cancelled by its
     * callbacks; the campaign failure callback also cancels whichever dialog is current at that
     * moment.
     */
    private ProgressDialog pDialog;
    /**
     * Full store list as last received: page one replaces it, scroll pages append to it, and a 207
     * reply resets it to empty. It is static and is recreated in onCreateView.
     */
    public static ArrayList<Organization> orgs_list;
    //CAMPANIAS
    private ArrayList<Campaign> promotions;
    private SliderLayout mSlider;
    //CATEGORIAS
    private ArrayList<String> localActivities;
    /**
     * Holds the category chips; setActivities empties it and refills it on each call.
     */
    private LinearLayout sectionActivities;
    //FILTERS
    public static ArrayList<Organization> orgs_list_filtered;
    /**
     * Made visible only when a category filter matched none of the loaded stores; every other path
     * hides it.
     */
    private TextView txtNotFoundOrg;
    //FILTER EMPRESAS
    public static RecyclerView recyclerView;
    /**
     * Shows either orgs_list or orgs_list_filtered, swapped in through replace.
     */
    private OrgAdapter adapter;
    private LinearLayoutManager mlayoutManager;
    private SwipeRefreshLayout mswipeRefreshLayout;
    //STATUS
    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * Page number sent by getOrganizations; it starts at 1, is incremented before loading more,
     * reset to 1 on pull-to-refresh and stepped back when a later page fails.
     */
    private int numPagination;
    /**
     * True when the coming reply should replace the list instead of being appended; every
     * extra-page request clears it, and pull-to-refresh sets it again.
     */
    private boolean refresh_top = true;
    /**
     * The server's has_next flag from the last paginated reply; it is cleared as soon as a
     * next-page request is sent, so the scroll listener can fire once per page.
     */
    private boolean hasNext = false;
    /**
     * Guards against overlapping page loads: false while a next-page request is in flight, set
     * back to true by either store callback.
     */
    private boolean loading = true;

    //LOCALIZACION
    private LocationManager locationManager;
    private double myLatitude, myLongitude;
    /**
     * Name returned by getBestProvider with empty Criteria and enabledOnly false, so it can name a
     * provider that is currently disabled.
     */
    private String provider;
    private static final int REQUEST_GEO = 0;
    //PROGRESS POR CARGA DE DATOS.
    private ProgressBar progressBar;
    //CONFIGURACION DE ORGANIZACIONES.
    private Config conf;
    private DAOConfig daoConfig;
    //PREFERENCIA DE APLICACION CARGAS.
    private SharedPreferencesUtil sharedPreferencesUtil;
    //VISTA
    private View mainView;
    //SERVICIO DE BEACONS.
    public Intent serviceIntent;

    /**
     * True until the first full-list reply has been handled; while it is true, the short-page
     * top-up in getOrganizations is skipped.
     */
    private boolean first_view = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //INFLAR VISTA
        View view = inflater.inflate(R.layout.fragment_main,container,false);
        // Kept so reload can run init again against the same inflated view.
        mainView = view;
        //AÑADIR EL RESTO DE LEMENTOS
        sharedPreferencesUtil = new SharedPreferencesUtil(getActivity());
        localActivities = new ArrayList<>();
        orgs_list = new ArrayList<Organization>();
        orgs_list_filtered = new ArrayList<Organization>();
        daoConfig = new DAOConfig();
        numPagination = 1;
        //LISTADO DE SLIDE.
        mSlider = (SliderLayout) view.findViewById(R.id.slider);
        sectionActivities = (LinearLayout) view.findViewById(R.id.sectionActivities);
        txtNotFoundOrg = (TextView) view.findViewById(R.id.txtNotFoundOrg);
        //PROGRESS DE CARGAR.
        progressBar = (ProgressBar) view.findViewById(R.id.home_progress);
        //NUEVO FILTRO DE CONTROLADOR DE ACTIVIDADES
        //OBTENCION DE ACTIVIDADES PREVIAS DE LA PRIMERA CARGA
        try{
            // Category names cached by the last successful getActivityList, so the chips appear
            // before the network answers; any failure reading them is swallowed and the row stays
            // empty.
            localActivities = sharedPreferencesUtil.getArraySharedPreference("localActivities");
            if(localActivities.size()>0){
                setActivities(localActivities);
            }
        }catch (Exception e){

        }
        //PREFERENCIAS DE LOGIN
        sharedPreferencesUtil.saveBooleanSharedPreference(getString(R.string.isOpenApp),true);
        //CARGADO LA CONFIGURACION DE LA PETICION.
        try{
            // If reading the stored configuration throws, a fresh, unsaved Config is used instead.
            conf = daoConfig.getConfig();
        }catch (Exception e){
            conf = new Config();
            e.printStackTrace();
        }
        //EN VERSION M SOLO SE CARGA SI YA HAY PERMISO DE LOCALIZACION.
        if(GenericUtils.isVersionM()){
            // On Android M and later nothing is wired or requested without fine location
            // permission; reload runs the same three steps later.
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                obtenerLocalizacion();
                init(view);
                getOrganizations();
            }
        }else{
            // Below M, location permission is granted at install time, so the three steps always
            // run here.
            obtenerLocalizacion();
            init(view);
            //CARGANDO LAS ORGANIZACIONES DISPONIBLES.
            getOrganizations();
        }
        // Starts the beacon monitor only when the ActivityManager reports no running
        // ServiceBeacons.
        if (!isMyServiceRunning(ServiceBeacons.class)) {
            processStartService("beacon_monitor");
        }
        return view;
    }

    /**
     * Repeats the location read, list wiring and store request that onCreateView skips without
     * permission; the paging fields keep their current values, so the page requested is whatever
     * numPagination holds.
     */
    public void reload(){
        obtenerLocalizacion();
        init(mainView);
        getOrganizations();
    }

    /**
     * Wires the recycler: item clicks, adapter, layout manager, pull-to-refresh and scroll paging.
     * The adapter and mlayoutManager are built here before setupList and setInfinityScroll, which
     * both read them.
     */
    public void init(View view){
        // RECYCLER VIEW DE LISTADO DE EMPRESAS
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_organizations);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView,
            new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    // Position refers to the list the adapter is showing: the filtered list while
                    // it is non-empty, otherwise the full list.
                    Organization org = orgs_list.get(position);
                    if(orgs_list_filtered.size()>0){
                        org = orgs_list_filtered.get(position);
                    }

                    //GUARDAR DATOS EN PREFERENCIAS RELACIONADAS A LA EMPRESA
                    switchStore(org);

                }
                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));

        adapter = new OrgAdapter(getActivity());
        mlayoutManager = new LinearLayoutManager(getActivity());

        //INICIALIZANDO EL REFRESCO DEL LISTADO DE EMPRESAS
        mswipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_orgs);
        mswipeRefreshLayout.setColorSchemeResources(R.color.primaryApp);
        // Pull-to-refresh restarts at page one and marks the reply as a replacement, so it is not
        // appended to the pages already shown.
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
     * Saves the chosen store's payment public key, logo and name to preferences, marks a store as
     * selected, writes its id into the persisted Config, then opens the store screen with a left
     * slide animation.
     */
    public void switchStore(Organization orgInfo){
        //GUARDAR DATOS EN PREFERENCIAS RELACIONADAS A LA EMPRESA
        sharedPreferencesUtil.saveStrSharedPreference("public_key_conekta", orgInfo.getConekta_public_key());
        sharedPreferencesUtil.saveStrSharedPreference("logo_org", orgInfo.getOrganization_logo());
        sharedPreferencesUtil.saveStrSharedPreference("name_org", orgInfo.getOrganization_name());
        sharedPreferencesUtil.saveBooleanSharedPreference("store_selected",true);
        //GUARDAR LA CONFIGURACION DE LA EMPRESA SELECCIONADA.
        conf = daoConfig.getConfig();
        conf.setOrganization_id(orgInfo.getOrganization_id());
        conf.save();
        //NUEVO ACTIVITIY
        Intent intent = new Intent(getActivity(),MainStoreActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.left_in,R.anim.left_out);
    }

    public void setupList(){
        recyclerView.setLayoutManager(mlayoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void setInfinityScroll(){
        // Scroll-driven paging: each scroll event checks whether the last item is on screen and,
        // if a next page exists and none is loading, requests it.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener(){
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = mlayoutManager.getChildCount();
                totalItemCount = mlayoutManager.getItemCount();
                pastVisiblesItems = mlayoutManager.findFirstVisibleItemPosition();
                // Both flags must be true: loading is false while a page is in flight, and hasNext
                // is false once the server reports no more pages or a request was just sent.
                if (loading && hasNext) {
                    // Triggers when the last item is visible, for example 20 items, first visible
                    // position 14 and 6 children on screen: 14 + 6 = 20 >= 20, so numPagination
                    // goes from 1 to 2.
                    if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        // Both flags are dropped before the request so further scroll events
                        // cannot send the same page again; the store callbacks restore them.
                        loading = false;
                        hasNext = false;
                        refresh_top = false;
                        numPagination++;
                        mswipeRefreshLayout.setRefreshing(true);
                        getOrganizations();
                    }
                }
            }
        });
    }

    /**
     * Walks every running service the ActivityManager returns and matches by fully qualified class
     * name; returns false when none matches.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Starts ServiceBeacons only when the use_beacons string resource is exactly "true"; the tag
     * is added to the intent as a category.
     */
    private void processStartService(String tag){
        if(getResources().getString(R.string.use_beacons).equals("true")){
            serviceIntent = new Intent(getActivity(), ServiceBeacons.class);
            serviceIntent.addCategory(tag);
            getActivity().startService(serviceIntent);
        }

    }

    // ---------------------------------------------------------------------------------------------
    // CAMPANIAS
    // ---------------------------------------------------------------------------------------------

    public void getPromotions(){
        // Requests page one of campaigns using the stored Config serialized to JSON plus the
        // device time zone; a missing Config is created and saved first.
        Gson gson = new Gson();
        try {
            Config c = daoConfig.getConfig();
            if(c == null){
                c = new Config();
                c.save();
            }
            // Every field Gson serializes from Config becomes part of the request body.
            JSONObject jObjConfig = new JSONObject(gson.toJson(c));
            jObjConfig.put("page",1);
            jObjConfig.put("time_zone",GenericUtils.getTimeZone());
            WSCampaigns wsCampaigns = new WSCampaigns(new WebServiceProtocol() {
                @Override
                public void connectionDidFinishInLoading(int statusCode, String json, String typeProcess) {
                    // A reply that comes after the screen went away has nowhere to show.
                    if (getActivity() == null) {
                        return;
                    }
                    // The spinner is hidden on any reply that arrives while the fragment is
                    // attached.
                    progressBar.setVisibility(View.GONE);
                    try {
                        // The body is parsed and c.obj read before the status check, so even a 207
                        // reply needs that structure; otherwise the catch skips getActivityList.
                        JSONObject jsonObject = new JSONObject(json);
                        jsonObject = jsonObject.getJSONObject("c");
                        JSONArray jsonArray = jsonObject.getJSONArray("obj");
                        // A 207 reply hides the slideshow; any other successful reply rebuilds and
                        // shows it.
                        if(statusCode == 207){
                            mSlider.setVisibility(View.GONE);
                        }else{
                            Type collectionType = new TypeToken<Collection<Campaign>>() {
                            }.getType();
                            ArrayList<Campaign> arPromotions = new Gson().fromJson(jsonArray.toString(), collectionType);
                            promotions = arPromotions;
                            ArrayList<String> arImages = new ArrayList<>();
                            arImages.clear();

                            for(Campaign toPromo : promotions){
                                // Each entry joins name and image with a comma; setSlides splits
                                // it back, taking part 0 as the caption and part 1 as the image.
                                arImages.add(toPromo.getCampaign_name()+","+toPromo.getCampaign_image());
                            }
                            //CONFIGURACION DEL SILDE SHOW
                            setSlides(arImages);
                            mSlider.setVisibility(View.VISIBLE);
                        }
                        // Chained here so categories are requested only after campaigns succeed; a
                        // failed campaign request never sends it.
                        getActivityList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void connectionDidFailWithError(int statusCode, String json, String typeProcess) {
                    if (getActivity() == null) {
                        return;
                    }
                    progressBar.setVisibility(View.GONE);
                    // Also cancels the store dialog, which may already have been cancelled by the
                    // store callback that started this request.
                    pDialog.cancel();
                }
            },getActivity());
            // organization_id is overwritten with an empty string after the Config fields were
            // copied and before the request is sent.
            jObjConfig.put("organization_id","");
            wsCampaigns.getCampaigns(jObjConfig);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // EMPRESAS
    // ---------------------------------------------------------------------------------------------
    public void getOrganizations()
    {
        // Shows a blocking dialog and requests page numPagination of stores with the stored
        // configuration plus the current coordinates; the callbacks merge the reply into orgs_list
        // and update the paging flags.
        try {
            pDialog = ProgressDialog.show(getActivity(), "","Actualizando..", true);
            JSONObject jObjConfig = daoConfig.getConfigJson();
            jObjConfig.put("page",numPagination);
            Log.d("DATOS",jObjConfig.toString());
            WSStore wsStore = new WSStore(new WebServiceProtocolOrganizations() {
                @Override
                public void connectionDidFinishInLoading(int statusCode, String jsonBusinness, String typeProcess) {
                    if (getActivity() == null) {
                        return;
                    }
                    pDialog.cancel();
                    Log.d(TAG, jsonBusinness);
                    // The paging guard is reopened first, so both the top-up below and later
                    // scroll events may request another page.
                    loading = true;
                    // Every store success, including appended pages, starts the campaign and then
                    // category requests.
                    getPromotions();
                    // The list shown from here on is the whole one, so clicks index it.
                    orgs_list_filtered.clear();
                    try {
                        // A 207 reply empties the list on screen and leaves hasNext unchanged.
                        if(statusCode == 207){
                            orgs_list = new ArrayList<Organization>();
                            adapter.replace(orgs_list);
                        }else{
                            JSONObject jsonObject = new JSONObject(jsonBusinness);
                            JSONArray jsonArray = jsonObject.getJSONObject("c").getJSONArray("obj");
                            Type collectionType = new TypeToken<Collection<Organization>>(){}.getType();
                            // has_next is read from c.paginator; if it is missing, a JSONException
                            // is thrown and the list stays as it was.
                            hasNext = jsonObject.getJSONObject("c").getJSONObject("paginator").getBoolean("has_next");

                            ArrayList<Organization> store = new Gson().fromJson(jsonArray.toString(), collectionType);

                            // Appends only a scroll-triggered page (page above 1 with refresh_top
                            // cleared); the first load and pull-to-refresh replace the list.
                            if(numPagination > 1 && !refresh_top){
                                orgs_list.addAll(store);
                            }else{
                                orgs_list = store;
                                //GENERANDO PARA CARGAR MAS ITEMS.
                                if(orgs_list.size() < 10){
                                    // After the first load, a refreshed page one with fewer than
                                    // 10 stores requests the next page right away without waiting
                                    // for a scroll. Example: pull-to-refresh returns 6 stores with
                                    // has_next true, so page 2 is requested with refresh_top false
                                    // and its reply is appended.
                                    if(!first_view){
                                        if(refresh_top){
                                            visibleItemCount = mlayoutManager.getChildCount();
                                            totalItemCount = mlayoutManager.getItemCount();
                                            pastVisiblesItems = mlayoutManager.findFirstVisibleItemPosition();
                                            if (loading && hasNext) {
                                                loading = false;
                                                hasNext = false;
                                                refresh_top = false;
                                                numPagination++;
                                                mswipeRefreshLayout.setRefreshing(true);
                                                getOrganizations();
                                            }
                                            first_view = true;
                                        }
                                    }
                                }
                                //FIN DE SIMULARLO
                                first_view = false;
                            }
                            // Shows the full list, which also drops any category filter that was
                            // on screen.
                            adapter.replace(orgs_list);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The refresh spinner is stopped after every success, including a 207 reply or
                    // a parse failure.
                    mswipeRefreshLayout.setRefreshing(false);
                }
                @Override
                public void connectionDidFailWithError(int errorCode, String jsonERROR, String typeProcess) {
                    if (getActivity() == null) {
                        return;
                    }
                    pDialog.cancel();
                    loading = true;
                    // A failed later page steps the page number back and restores hasNext, so the
                    // next scroll to the bottom retries the same page; a failed page one keeps
                    // numPagination at 1.
                    if(numPagination>1){
                        numPagination--;
                        hasNext = true;
                    }
                    mswipeRefreshLayout.setRefreshing(false);
                    try {
                        // With a non-zero error code, the toast shows m.detail from the error
                        // body; with code 0 it shows the generic server error text. A body that is
                        // not JSON produces no toast.
                        if(errorCode!=0){
                            JSONObject jError = new JSONObject(jsonERROR);
                            Toast.makeText(getActivity(), jError.getJSONObject("m").getString("detail"), Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(getActivity(), getString(R.string.errorServer), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            },getActivity());
            //CARGAR LOS ORGANIZATION FILTRADOS POR COORDENADAS MUTUAS USUARIO
            jObjConfig.put("latitude", myLatitude);
            jObjConfig.put("longitude",myLongitude);

            wsStore.getOrgsFilterList(jObjConfig);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    // ---------------------------------------------------------------------------------------------
    // SLIDER
    // ---------------------------------------------------------------------------------------------

    // Almacenando campo de slide.
    public void setSlides(ArrayList<String> arr){
        // Rebuilds the slideshow from "caption,image" strings; existing slides are removed first
        // so repeated campaign replies replace the slides instead of adding to them.
        mSlider.removeAllSliders();
        int i = 0;
        for(String url : arr){
            TextSliderView textSliderView = new TextSliderView(getActivity());
            // Splits on every comma; index 0 becomes the caption and index 1 the image URL.
            String[] txtImage = url.split(",");
            // initialize a SliderLayout
            textSliderView
                    .description(txtImage[0])
                    .image(txtImage[1])
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
            //add your extra information
            textSliderView.bundle(new Bundle());
            // Each slide carries its position under "index" in its bundle; onSliderClick does not
            // read it.
            textSliderView.getBundle()
                    .putInt("index",i);
            mSlider.addSlider(textSliderView);
            i++;
        }
        mSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mSlider.setCustomAnimation(new DescriptionAnimation());
        // Slides advance every 4000 milliseconds.
        mSlider.setDuration(4000);
        mSlider.addOnPageChangeListener(this);
    }

    // When Clicked a slide image.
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

    // ---------------------------------------------------------------------------------------------
    // TIPO DE EMPRESAS CATEGORIAS
    // ---------------------------------------------------------------------------------------------
    public void getActivityList(){
        // Requests the category names for sector 1 with the stored configuration. A success
        // replaces localActivities, rebuilds the chips and caches the names for the next launch; a
        // failure changes nothing.
        try {
            JSONObject jObjConfig = daoConfig.getConfigJson();
            WSBusiness wsBusiness = new WSBusiness(new WebServiceProtocol() {
                @Override
                public void connectionDidFinishInLoading(int statusCode, String json, String typeProcess) {
                    if (getActivity() == null) {
                        return;
                    }
                    // The list is cleared before parsing, so a malformed reply leaves it empty
                    // while the chips already on screen stay.
                    localActivities.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONArray jsonArray = jsonObject.getJSONObject("c").getJSONArray("obj");
                        Type collectionType = new TypeToken<Collection<Activity>>(){}.getType();
                        ArrayList<Activity> activities = new Gson().fromJson(jsonArray.toString(), collectionType);
                        for(Activity actividad: activities){
                            localActivities.add(actividad.getName());
                        }
                        //SETEANDO LAS ACTIVIDADES EN EL FILTRO DE LA PANTALLA
                        setActivities(localActivities);
                        //SOBREESCRIBIENDO LAS PRIMERAS ACTIVIDADES QUE SE CARGARON PREVIAMENTE
                        // PARA EVITAR EL RELOAD INICIAL
                        sharedPreferencesUtil.saveArraySharedPreference(localActivities, "localActivities");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void connectionDidFailWithError(int statusCode, String json, String typeProcess) {
                }
            },getActivity());
            jObjConfig.put("sector_id",1);
            wsBusiness.getActivityList(jObjConfig);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // ------------------------------------------------------------------------------------------
    //FILTRO DE ACTIVIDADES
    // ------------------------------------------------------------------------------------------
    public void setActivities(final ArrayList<String> arActivities){
        // Posted to the UI thread, where it runs at once if already on it. The row gets a fixed
        // "Todas" chip that clears the filter, then one chip per name in list order; duplicate
        // names give duplicate chips.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                sectionActivities.removeAllViews();
                LinearLayout layoutAct = (LinearLayout) View.inflate(getActivity(), R.layout.textactivity_item, null);
                TextView txtAct = (TextView) layoutAct.findViewById(R.id.text);
                txtAct.setTextColor(Color.WHITE);
                txtAct.setText("Todas");
                txtAct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        todasEmpresas();
                    }
                });
                sectionActivities.addView(layoutAct);

                // The final loop variable lets each click listener keep its own category name.
                for(final String activity: arActivities) {
                    layoutAct = (LinearLayout) View.inflate(getActivity(), R.layout.textactivity_item, null);
                    txtAct = (TextView) layoutAct.findViewById(R.id.text);
                    txtAct.setTextColor(Color.WHITE);
                    txtAct.setText(activity);
                    txtAct.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            filtrarEmpresas(activity);
                        }
                    });
                    sectionActivities.addView(layoutAct);
                }
            }
        });
    }

    //METODO PARA FILTRAR EMPRESAS.
    public void filtrarEmpresas(String activity_name){
        // Keeps the stores whose activity equals the chip text exactly, case included. Example:
        // stores A(Food), B(Pets), C(Food) with chip Food give the filtered list A, C, so a click
        // at position 1 opens C.
        txtNotFoundOrg.setVisibility(View.GONE);
        orgs_list_filtered.clear();
        // With no stores loaded, the adapter is left unchanged and the not-found text stays
        // hidden.
        if(orgs_list.size()>0){
            for(Organization o: orgs_list){
                if(o.getOrganization_activity().equals(activity_name)){
                    orgs_list_filtered.add(o);
                }
            }
            adapter.replace(orgs_list_filtered);
            if(orgs_list_filtered.size()>0){
                txtNotFoundOrg.setVisibility(View.GONE);
            }else{
                txtNotFoundOrg.setVisibility(View.VISIBLE);
            }
        }
    }

    //QUITAR FILTRO, MOSTRAR TODAS LAS EMPRESAS
    public void todasEmpresas(){
        // Clearing the filtered list makes item clicks index orgs_list again.
        txtNotFoundOrg.setVisibility(View.GONE);
        orgs_list_filtered.clear();
        adapter.replace(orgs_list);
    }

    /**
     * Picks the best provider, returns early unless fine or coarse location permission is held,
     * then hands any last known fix to onLocationChanged; no location updates are requested.
     */
    private void obtenerLocalizacion(){
        //Obtenemos una referencia al LocationManager
        locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        //Obtenemos la última posición conocida
        Criteria criteria = new Criteria();
        provider = locationManager.getBestProvider(criteria,false);
        if(ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED){
            return;
        }
        Location loc = locationManager.getLastKnownLocation(provider);
        if(loc!=null){
            onLocationChanged(loc);
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }
    @Override
    public void onProviderDisabled(String provider) {
    }
    @Override
    public void onProviderEnabled(String provider) {
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
