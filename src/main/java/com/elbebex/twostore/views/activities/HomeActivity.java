/*
 * Hosts the home screen: a navigation drawer whose header shows the signed-in profile or a login
 * prompt, and a content area where five fragments are added once and then shown or hidden by
 * drawer choice. onCreate binds the header views into static fields, fixes up the stored
 * configuration and header through loginConfig, then adds the fragments. The static helpers and
 * the Observer callback later reach the same header through those fields and mainHomeActivity, so
 * they need onCreate to have run first. Drawer taps go through selectItem, which either switches
 * the visible fragment or starts a barcode scan whose result goes to the store screen. Location
 * permission is asked for at start, and a grant reloads the first fragment.
 */
package com.elbebex.twostore.views.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.elbebex.twostore.BO.Config;
import com.elbebex.twostore.BO.Perfil;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.DAO.DAOPerfil;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.views.fragments.FavoriteFragment;
import com.elbebex.twostore.views.fragments.MainFragment;
import com.elbebex.twostore.views.fragments.NotificationsFragment;
import com.elbebex.twostore.views.fragments.OrdersFragment;
import com.elbebex.twostore.views.fragments.SearchFragment;
import com.squareup.picasso.Picasso;

import java.util.Observable;
import java.util.Observer;

import jp.wasabeef.blurry.Blurry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers as slider, page-change and location listener and as an Observer, but only
 * onLocationChanged and update do work; the other callbacks are empty.
 */
public class HomeActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener, LocationListener, Observer {

    /**
     * Header views and helpers are static so that setImages, setUsername and isLogin can reach
     * them without an instance; each is null until onCreate assigns it, and then holds the views
     * of the latest created activity.
     */
    public static ImageView imgBgLogoHeader;
    public static ImageView imgUser;
    public static TextView txtUserName;
    /**
     * Holds the spSession string; update compares each event's type against it to recognise a
     * session event carrying a name and image.
     */
    public static String observer_tag;
    public static Context context;
    public static Button btnchangeOrg;
    /**
     * Organisation name read from preferences in onCreate; in multisite mode a non-empty value
     * becomes the Home title.
     */
    public static String name_org = "";
    /**
     * Request code sent with the location permission request; onRequestPermissionsResult does not
     * check it.
     */
    private static final int REQUEST_GEO = 0;
    public static SharedPreferencesUtil sputils;
    public static TextView btnGoLogin;
    public static TextView txtGlobalPrice;
    public static TextView txtGlobalPay;
    public View headerView;
    private ImageView logo;
    private ImageView imgCartPay;
    /**
     * update calls setUserImg and logOutActions through this reference rather than through the
     * instance that received the event.
     */
    public static HomeActivity mainHomeActivity;
    private FrameLayout loginLayout;

    //Barcode variables start
    private static final int RC_BARCODE_CAPTURE = 9001;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private FragmentManager manager;
    /**
     * Begun in onCreate and committed by createFragments; selectItem begins a new one on each
     * switch because a committed transaction cannot be reused.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Index order matches both the fragment tags "0" to "4" and the numbers selectItem picks: 0
     * MainFragment, 1 FavoriteFragment, 2 SearchFragment, 3 OrdersFragment, 4
     * NotificationsFragment.
     */
    private Fragment[] fragments;

    /**
     * navActual is the title of the section last shown; selectItem compares a tapped title against
     * it so a repeat tap only closes the drawer.
     */
    private String navActual,drawerTitle;
    private Menu menu = null;

    /**
     * Builds the five fragments once per activity instance, before onCreate runs, so
     * createFragments and selectItem always act on the same objects.
     */
    public HomeActivity(){
        fragments = new Fragment[]{
                new MainFragment(),
                new FavoriteFragment(),
                new SearchFragment(),
                new OrdersFragment(),
                new NotificationsFragment(),
        };
    }

    /**
     * Last coordinates delivered to onLocationChanged; both start at 0.0 until a fix arrives.
     */
    private double myLatitude;
    private double myLongitude;
    private DAOConfig daoConfig;
    private DAOPerfil daoPerfil;
    private Perfil perfil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Log.d("Entra a HomeActivity","ok");

        context = this;
        // Set here, not at construction, so update() on an observer built with new reaches the
        // screen on show.
        mainHomeActivity = this;
        // sputils and context must both be set before setImages and isLogin run, since those read
        // them statically.
        sputils = new SharedPreferencesUtil(this);
        daoPerfil = new DAOPerfil();
        daoConfig = new DAOConfig();
        // Records in preferences that the app is open.
        sputils.saveBooleanSharedPreference(getString(R.string.isOpenApp),true);
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_home);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        logo = (ImageView) findViewById(R.id.home_logo);
        // The header is inflated in code, so its views are looked up in headerView rather than
        // through the activity.
        headerView = navigationView.inflateHeaderView(R.layout.nav_header);

        txtUserName = (TextView) headerView.findViewById(R.id.txtUserName);
        imgBgLogoHeader = (ImageView) headerView.findViewById(R.id.bgLogoHeader);
        imgUser = (ImageView) headerView.findViewById(R.id.imgUser);
        txtGlobalPrice = (TextView) headerView.findViewById(R.id.txtGlobalPrice);
        txtGlobalPay = (TextView) headerView.findViewById(R.id.txtGlobalPay);
        btnchangeOrg = (Button) headerView.findViewById(R.id.btnChangeOrg);
        loginLayout = (FrameLayout) headerView.findViewById(R.id.loginLayout);
        btnGoLogin = (TextView) headerView.findViewById(R.id.btnGoLogin);
        imgCartPay = (ImageView) headerView.findViewById(R.id.imgCartPay);

        name_org = sputils.getStringSharedPreference("name_org");
        manager = getFragmentManager();
        // This transaction stays open until createFragments adds the fragments and commits it.
        fragmentTransaction = manager.beginTransaction();

        setImages();

        // Multisite mode hides the drawer items at positions 1, 2, 3 and 5, the
        // change-organisation button and the cart totals; INVISIBLE keeps the button's space while
        // GONE frees it.
        if(sputils.isMultisite()){
            btnchangeOrg.setVisibility(View.INVISIBLE);
            navigationView.getMenu().getItem(1).setVisible(false);
            navigationView.getMenu().getItem(2).setVisible(false);
            navigationView.getMenu().getItem(3).setVisible(false);
            navigationView.getMenu().getItem(5).setVisible(false);

            txtGlobalPay.setVisibility(View.GONE);
            txtGlobalPrice.setVisibility(View.GONE);
            imgCartPay.setVisibility(View.GONE);
        }

        // Must be set before any update call, which compares event types against it.
        observer_tag = getString(R.string.spSession); // Obtiene el tag para observer
        setLateralMenuEvents(); //Activa los eventos del menu lateral izquierdo
        setToolbar();
        // Runs after the header lookups above because it writes to txtUserName, btnGoLogin and
        // imgUser.
        loginConfig();
        createFragments(savedInstanceState); //Crea los fragmentos(Home,Favoritos,Buscar,Ordenes,Notificaciones)
        // The request only goes out when no rationale is due; see requestPermission.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermission();
        }
    }

    /**
     * Aligns the stored Config with the session, then fills the header. Signed out, a default
     * Config is saved when getConfig returns null or throws. Signed in, a Config still carrying
     * the public email is replaced by one built for the email saved at login. A stored profile
     * then shows its name and picture; with no profile, or when signed out, the login button shows
     * and every stored profile is deleted.
     */
    public void loginConfig(){
        if(!isLogin()){
            try{
                if(daoConfig.getConfig() == null){
                    Config config = new Config();
                    config.save();
                }
            }
            catch (Exception e){
                Config config = new Config();
                config.save();
            }
        }
        else {
            Config config =  daoConfig.getConfig();
            String email = sputils.getStringSharedPreference("emailLogin");
            // Expects getConfig to return a record once signed in; only a record whose email
            // equals the public email string is rebuilt.
            if(config.getEmail().equals(getResources().getString(R.string.public_email))){
                daoConfig.deleteConfig();
                config = new Config(email,this);
                config.setEmail(email);
                daoConfig.saveConfig(config);
            }
        }
        //Verificar si está en session
        if (isLogin())
        {
            perfil = daoPerfil.getPerfil();
            if(perfil != null){
                btnGoLogin.setVisibility(View.GONE);
                txtUserName.setVisibility(View.VISIBLE);
                txtUserName.setText(perfil.getName());
                // An empty image URL falls back to the bundled branch logo.
                if(perfil.getUrlImage().isEmpty()){
                    Picasso.with(this)
                            .load(R.drawable.branch_logo)
                            .into(imgUser);
                }
                else{
                    Picasso.with(this)
                            .load(perfil.getUrlImage())
                            .into(imgUser);
                }
            }
            else{
                btnGoLogin.setVisibility(View.VISIBLE);
                txtUserName.setVisibility(View.GONE);
                daoPerfil.deleteAllPerfil();
            }
        }
        else{
            btnGoLogin.setVisibility(View.VISIBLE);
            txtUserName.setVisibility(View.GONE);
            daoPerfil.deleteAllPerfil();
        }
    }

    /**
     * The header's login area opens profile editing, passing the profile as the "perfil" extra,
     * only when signed in with a stored profile; otherwise it opens the login screen, as
     * btnGoLogin always does.
     */
    public void setLateralMenuEvents(){
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if(isLogin()){
                    perfil = daoPerfil.getPerfil();
                    if(perfil != null){
                        intent = new Intent(HomeActivity.this, EditProfileActivity.class);
                        intent.putExtra("perfil",perfil);
                        startActivity(intent);
                    }
                    else{
                        intent = new Intent(HomeActivity.this, LoginActivity.class);
                         startActivity(intent);
                    }
                }
                else{
                    intent = new Intent(HomeActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        btnGoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                HomeActivity.this.startActivity(intent);
            }
        });
    }

    public void requestPermission() {
        // When the system says a rationale is due, nothing is requested and no rationale is shown,
        // so the permission stays ungranted for that start.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION))
        {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_GEO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // A grant in the first slot reloads MainFragment so it can use location; a denial, or an
        // empty array from a cancelled dialog, does nothing.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            ((MainFragment)fragments[0]).reload();
        }
    }

    /**
     * Adds every fragment hidden and tagged by its index, shows fragment 0, and commits the
     * transaction begun in onCreate; then wires the drawer listener and sets the starting title.
     * Any exception is printed and the remaining setup is skipped.
     */
    private void createFragments(Bundle savedInstanceState)
    {
        try{
            for(int i = 0; i < fragments.length; i++){
                // On recreation the fragments the system restored give way to these.
                Fragment restored = manager.findFragmentByTag(String.valueOf(i));
                if (restored != null) {
                    fragmentTransaction.remove(restored);
                }
                // Hiding each fragment in the same transaction keeps all five from being drawn
                // over one another.
                fragmentTransaction.add(R.id.main_content,fragments[i],String.valueOf(i)).hide(fragments[i]);
            }
            //Show fragment at start
            fragmentTransaction.show(fragments[0]).commit();

            txtGlobalPay.setVisibility(View.GONE);

            if (navigationView != null){
                setupDrawerContent(navigationView);
            }
            if (!sputils.isMultisite()){
                drawerTitle = getResources().getString(R.string.app_name);
            }
            else if(name_org.isEmpty()){
                drawerTitle = getResources().getString(R.string.app_name);
            }
            else{
                drawerTitle = name_org;
            }
            drawerTitle = getResources().getString(R.string.app_name);
            // navActual starts equal to drawerTitle, so the selectItem call below sees a repeat of
            // the app name and only closes the drawer, leaving fragment 0 shown from the commit
            // above.
            navActual = drawerTitle;

            // On recreation savedInstanceState is set, so this initial selection is skipped.
            if (savedInstanceState == null){
                selectItem(drawerTitle);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the session flag from preferences; without sputils and context set by onCreate it
     * throws NullPointerException.
     */
    public static boolean isLogin () {
        return sputils.getBooleanSharedPreference(context.getString(R.string.spSession));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With the drawer closed it returns true without calling super, so no menu items are
        // added; the menu reference is kept either way.
        this.menu = menu;
        if (!drawerLayout.isDrawerOpen(GravityCompat.START)){
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void setToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The listener consumes no toolbar item clicks.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return false;
            }
        });
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            // Empty title and the ic_menu icon as the home button; onOptionsItemSelected turns a
            // press on it into opening the drawer.
            actionBar.setTitle("");
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the bundled branch logo into imgUser in every case except multisite with an active
     * session, where the current picture is left alone. If isLogin throws, the inner catch still
     * loads the logo; any other failure is printed and the logo load is tried once more.
     */
    public static void setImages(){
        try{
            if(sputils.isMultisite()){
                try {
                    if(!isLogin()) {
                        Picasso.with(context)
                                .load(R.drawable.branch_logo)
                                .into(imgUser);
                    }
                } catch (Exception e){
                    Picasso.with(context)
                            .load(R.drawable.branch_logo)
                            .into(imgUser);
                }
            }
            else{
                Picasso.with(context)
                        .load(R.drawable.branch_logo)
                        .into(imgUser);
            }
        }catch (Exception e){
            e.printStackTrace();
            Picasso.with(context)
                    .load(R.drawable.branch_logo)
                    .into(imgUser);
        }
    }

    /**
     * Captures what imgBgLogoHeader shows, blurs it at radius 25 with a translucent cyan overlay
     * off the main thread, and writes the result back into the same view, so a second call blurs
     * the already blurred image.
     */
    public static void setBlur(){ //Calculate blurry in header image
        Blurry.with(context).radius(25).sampling(1).color(Color.argb(66, 0, 255, 255)).async().capture(imgBgLogoHeader).into(imgBgLogoHeader);
    }

    private void setupDrawerContent(NavigationView navigationView){
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Marks the tapped item checked and passes its visible title on; selectItem
                // matches sections by title text, not by item id.
                item.setChecked(true);
                String title = item.getTitle().toString();
                selectItem(title);
                return true;
            }
        });
    }

    /**
     * Maps a drawer title to a section by comparing it with the menu strings. Example: with
     * navActual at the app name, tapping Favorites hides the logo, shows fragments[1], sets
     * navActual to the Favorites title and clears the toolbar title. A title matching no string
     * leaves fragment at 0, so Home is shown without touching the logo.
     */
    private void selectItem(String title){
        String gHome = getString(R.string.i_home);
        String gFavorites = getString(R.string.i_favorites);
        String gOrders = getString(R.string.i_orders);
        String gSearch = getResources().getString(R.string.i_search);
        String gQr = getResources().getString(R.string.i_qr);
        String gNoty = getResources().getString(R.string.i_noty);
        int fragment = 0;

        // The QR entry is exempt from the repeat check so the scanner can be opened again; its
        // title is never stored in navActual.
        if (navActual.equals(title) && !navActual.equals(gQr)){
            drawerLayout.closeDrawers();
        }
        else{
            if (title.equals(gHome)){
                logo.setVisibility(View.VISIBLE);
                // Home's title becomes the app name, or the saved organisation name in multisite
                // mode, so navActual stores that rather than the Home string.
                if(!sputils.isMultisite()){
                    title = getResources().getString(R.string.app_name);
                }
                else if(name_org.isEmpty())
                    title = getResources().getString(R.string.app_name);
                else
                    title = name_org;
                fragment = 0;
            }
            else if (title.equals(gFavorites)){
                logo.setVisibility(View.GONE);
                fragment = 1;
            }
            else if (title.equals(gSearch)){
                logo.setVisibility(View.GONE);
                fragment = 2;
            }
            else if (title.equals(gOrders)){
                logo.setVisibility(View.GONE);
                fragment = 3;
            }
            else if (title.equals(gNoty)){
                logo.setVisibility(View.GONE);
                fragment = 4;
            }

            // Launch the BarcodeCaptureActivity, as a subactivity.
            if (title.equals(gQr)){
                // Moves the drawer check mark back to the first item, since a scan does not change
                // the shown section.
                navigationView.getMenu().getItem(0).setChecked(true);
                drawerLayout.closeDrawers();
                Intent sintent = new Intent(this, BarcodeCaptureActivity.class);
                sintent.putExtra("AutoFocus", true);
                sintent.putExtra("UseFlash", false);
                startActivityForResult(sintent, RC_BARCODE_CAPTURE);
            }
            else{
                //Replace fragment and hide the rest
                fragmentTransaction = getFragmentManager().beginTransaction();
                for (Fragment frag : fragments){
                    fragmentTransaction.hide(frag);
                }
                // Hiding all and then showing one leaves exactly the chosen fragment visible; none
                // is re-created.
                fragmentTransaction.show(fragments[fragment]).commit();
                navActual = title;
                // Only Orders gets a toolbar title; every other section clears it.
                if (title.equals(gOrders)){
                    getSupportActionBar().setTitle(getString(R.string.title_orders));
                }
                else if(title.equals(gHome)){
                    getSupportActionBar().setTitle("");
                }
                else{
                    getSupportActionBar().setTitle("");
                }
                drawerLayout.closeDrawers();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The store screen opens what the scanned code names.
        if (requestCode == RC_BARCODE_CAPTURE && resultCode == RESULT_OK) {
            // data is read only on RESULT_OK with the matching request code; the string stored
            // under BarcodeObject is handed to openQR.
            MainStoreActivity.openQR(this, data.getStringExtra(BarcodeCaptureActivity.BarcodeObject));
        }
    }

    /** Management coordinates user **/
    @Override
    public void onLocationChanged(Location location) {
        myLatitude = location.getLatitude();
        myLongitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Expects a JSONObject payload with a "type" key. The session tag sets name and image from the
     * payload, "logout" resets the header, "updateProfile" reloads the stored profile, and
     * "reloadStore" does nothing. A missing key is printed as a JSONException; any other payload
     * type makes the cast throw ClassCastException.
     */
    @Override
    public void update(Observable _observable, Object data)
    {
        JSONObject _data = (JSONObject) data;

        try {
            if (_data.getString("type").equals(observer_tag)) {

                setUsername(_data.getString("name"));
                mainHomeActivity.setUserImg(_data.getString("image"));
            }
            else if(_data.getString("type").equals("logout")){
                mainHomeActivity.logOutActions();
            }
            else if(_data.getString("type").equals("updateProfile")){
                // Requires a stored profile here; the surrounding catch only handles
                // JSONException.
                DAOPerfil daoPerfil = new DAOPerfil();
                Perfil perfil = daoPerfil.getPerfil();
                setUsername(perfil.getName());
                mainHomeActivity.setUserImg(perfil.getUrlImage());
            }
            else if (_data.getString("type").equals("reloadStore")){
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the name and hides the login button; failures, such as a call before onCreate has
     * bound the views, are printed rather than thrown.
     */
    public static void setUsername(String username) {
        try {
            txtUserName.setText(username);
            txtUserName.setVisibility(View.VISIBLE);
            btnGoLogin.setVisibility(View.GONE);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A URL loads into imgUser and an empty one falls back to setImages; a null one throws inside
     * the try and is printed.
     */
    public void setUserImg(String userImgUrl) {
        try {
            if(!userImgUrl.isEmpty()){
                Picasso.with(this)
                        .load(userImgUrl)
                        .into(imgUser);
            }
            else{
                setImages();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Empties the name and brings back the login button; setImages then picks the picture from the
     * current session flag.
     */
    public void logOutActions(){
        txtUserName.setText("");
        btnGoLogin.setVisibility(View.VISIBLE);
        setImages();
    }

    /**
     * Overriding setChanged in this package lets code here mark the observable as changed, without
     * which notifyObservers reports to no observer.
     */
    public class ObservOrgs extends Observable {

        @Override
        protected void setChanged() {
            super.setChanged();
        }

    }

    /**
     * The page-change and slider callbacks are required by the listener interfaces and do nothing.
     */
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

}
