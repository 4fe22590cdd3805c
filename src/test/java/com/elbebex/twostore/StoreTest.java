/*
 * Drives the store picker, a store's home, the change of store and the campaign detail through the
 * app's screens, with a backend started fresh before each test and location permission granted.
 * openPicker goes from the launcher to the picker and waits for its first page, openStore adds a
 * tap on a row and starts the activity that tap asked for, and mapOf waits for a map screen's map.
 * Results are read back from views, started intents, shared preferences and the config the DAO
 * keeps.
 */
package com.elbebex.twostore;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.elbebex.twostore.BO.Campaign;
import com.elbebex.twostore.BO.CategoryProduct;
import com.elbebex.twostore.BO.Config;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.views.activities.CampaignDetailActivity;
import com.elbebex.twostore.views.activities.HomeActivity;
import com.elbebex.twostore.views.activities.MainActivity;
import com.elbebex.twostore.views.activities.MainStoreActivity;
import com.elbebex.twostore.views.activities.MapPlaceActivity;
import com.elbebex.twostore.views.activities.OrganizationsActivity;
import com.elbebex.twostore.views.activities.ProductListActivity;
import com.elbebex.twostore.views.activities.PromoPlaceListActivity;
import com.elbebex.twostore.views.activities.SchedulingDetailActivity;
import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store picker, the change of store, the store home and the campaign detail. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @After
    public void tearDown() throws Exception {
        Harness.stopRequests();
    }

    @Before
    public void setUp() throws Exception {
        Harness.startBackend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static HomeActivity openPicker() throws Exception {
        // Harness.next parcels the intent MainActivity started, so the picker gets its extras as a
        // real start would; the wait ends on the first non-empty page.
        HomeActivity home = Harness.next(Robolectric.buildActivity(MainActivity.class).setup().get());
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_organizations);
        Harness.waitFor(() -> list.getAdapter().getItemCount() > 0);
        return home;
    }

    static String rowText(RecyclerView list, int position, int id) {
        // findViewByPosition returns null for a row that is not laid out, so callers lay the
        // screen out first.
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    @Test
    public void storePickerPagesFiltersAndOpensTheChosenStore() throws Exception {
        HomeActivity home = openPicker();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_organizations);
        assertEquals(10, list.getAdapter().getItemCount());

        // Shrunk to 300 pixels so only a few rows fit; a 5000-pixel scroll then reaches the end
        // and the next page is loaded, 10 + 2 = 12 rows.
        list.getLayoutParams().height = 300;
        Harness.layout(home);
        list.scrollBy(0, 5000);
        Harness.waitFor(() -> list.getAdapter().getItemCount() == 12);

        // A pull reloads from the first page, so the count drops back to ten and the slider must
        // be visible again.
        Harness.pull((SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh_orgs));
        Harness.waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(View.VISIBLE, home.findViewById(R.id.slider).getVisibility());

        final LinearLayout chips = (LinearLayout) home.findViewById(R.id.sectionActivities);
        // Five chips, the first labelled "Todas"; the third cuts the ten stores to three with no
        // wait, so that filter runs on the main thread at once.
        Harness.waitFor(() -> chips.getChildCount() == 5);
        assertEquals("Todas", ((TextView) chips.getChildAt(0).findViewById(R.id.text)).getText().toString());
        chips.getChildAt(2).findViewById(R.id.text).performClick();
        assertEquals(3, list.getAdapter().getItemCount());

        // The first filtered row starts a store screen; which store was chosen is checked by the
        // saved name in the taps below.
        Harness.tap(home, list, 0);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(MainStoreActivity.class.getName(), store.getComponent().getClassName());
        // Filtered, then refreshed: the tap opens the row shown.
        chips.getChildAt(2).findViewById(R.id.text).performClick();
        Harness.pull((SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh_orgs));
        Harness.waitFor(() -> list.getAdapter().getItemCount() == 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap of its own, not a double tap
        // The refresh dropped the filter, so row 0 here is the first of all ten stores, and its
        // name is what gets saved.
        Harness.tap(home, list, 0);
        assertEquals("Nox Café", new SharedPreferencesUtil(home).getStringSharedPreference("name_org"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Filtered again without a refresh, row 0 is the first of the three, a different store
        // whose name, public key, selected flag and organization id 2 are all saved.
        chips.getChildAt(2).findViewById(R.id.text).performClick();
        Harness.tap(home, list, 0);
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(home);
        assertEquals("Moda Luna", prefs.getStringSharedPreference("name_org"));
        assertEquals("key_public_luna", prefs.getStringSharedPreference("public_key_conekta"));
        assertTrue(prefs.getBooleanSharedPreference("store_selected"));
        // The chosen organization reaches the DAO's config as well as the preferences.
        assertEquals(2, new DAOConfig().getConfig().getOrganization_id());
    }

    @Test
    public void aChipWithNoStoreShowsNotFoundAndTodasBringsAllBack() throws Exception {
        HomeActivity home = openPicker();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_organizations);
        final LinearLayout chips = (LinearLayout) home.findViewById(R.id.sectionActivities);
        Harness.waitFor(() -> chips.getChildCount() == 5);
        // The fifth chip matches no store: the list empties and the not-found text shows; the
        // first chip, "Todas", restores all ten and hides it again.
        chips.getChildAt(4).findViewById(R.id.text).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtNotFoundOrg).getVisibility());
        chips.getChildAt(0).findViewById(R.id.text).performClick();
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(View.GONE, home.findViewById(R.id.txtNotFoundOrg).getVisibility());
    }

    /** The store picker's row at position, tapped, and the store it opens. */
    static MainStoreActivity openStore(int position) throws Exception {
        HomeActivity home = openPicker();
        // Harness.next throws if the tap started nothing, so a row that fails to open a store
        // fails the test here.
        Harness.tap(home, (RecyclerView) home.findViewById(R.id.recycler_organizations), position);
        return Harness.next(home);
    }

    @Test
    public void storeHomeShowsItsCampaignsAndCategoriesAndOpensThem() throws Exception {
        MainStoreActivity store = openStore(0);
        // Row 0's store: its name as the title, three categories and a slider that has a current
        // slide once visible.
        assertEquals("Nox Café", store.getSupportActionBar().getTitle().toString());
        final RecyclerView categories = (RecyclerView) store.findViewById(R.id.recycler_category);
        Harness.waitFor(() -> categories.getAdapter().getItemCount() == 3);
        final SliderLayout slider = (SliderLayout) store.findViewById(R.id.slider);
        Harness.waitFor(() -> slider.getVisibility() == View.VISIBLE && slider.getCurrentSlider() != null);
        // This store hides the refer section and raises no alert, unlike the store at row 1 in the
        // next test.
        assertEquals(View.GONE, store.findViewById(R.id.sectionReferLayout).getVisibility());
        assertNull(Harness.alert());

        // The second category row starts the product list, with that category serialized in the
        // "category" extra.
        Harness.tap(store, categories, 1);
        Intent list = shadowOf(store).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Postres", ((CategoryProduct) list.getSerializableExtra("category")).getName());

        // The slider cycles on its own, so the campaign opened is the one on the slide tapped.
        BaseSliderView shown = slider.getCurrentSlider();
        // The campaign in the "promo" extra must have the same name as the tapped slide's
        // description.
        shown.getView().performClick();
        Intent detail = shadowOf(store).getNextStartedActivity();
        assertEquals(CampaignDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(shown.getDescription(), ((Campaign) detail.getSerializableExtra("promo")).getCampaign_name());
    }

    @Test
    public void aClosedStoreExplainsItsDeliveryAndAStoreWithoutCampaignsHidesTheSlider() throws Exception {
        MainStoreActivity store = openStore(1);
        // Harness.alert returns the newest alert's message or null, so the wait ends as soon as
        // row 1's store shows one.
        Harness.waitFor(() -> Harness.alert() != null);
        assertTrue(Harness.alert(), Harness.alert().contains("paquetería"));

        new SharedPreferencesUtil(store).saveBooleanSharedPreference("store_selected", false); // as the next start does
        // Row 2's store has no campaigns, so its slider ends up gone once the store has loaded.
        store = openStore(2);
        final View slider = store.findViewById(R.id.slider);
        Harness.waitFor(() -> slider.getVisibility() == View.GONE);
    }

    @Test
    public void aSessionTheBackendNoLongerKnowsIsResetKeepingTheStore() throws Exception {
        openStore(0);
        // A config whose email the backend doesn't know, for organization 1, replaces the saved
        // one before a new store screen starts.
        Config stale = new Config("nadie@twostore.example", RuntimeEnvironment.getApplication());
        stale.setOrganization_id(1);
        new DAOConfig().deleteConfig();
        new DAOConfig().saveConfig(stale);
        MainStoreActivity store = Robolectric.buildActivity(MainStoreActivity.class).setup().get();
        // The screen resets the email to the app's public email but keeps organization 1, so the
        // chosen store survives the reset.
        Harness.waitFor(() -> new DAOConfig().getConfig().getEmail().equals(store.getString(R.string.public_email)));
        assertEquals(1, new DAOConfig().getConfig().getOrganization_id());

        // A user's email alone, with no login from this installation, is no session either.
        new DAOConfig().deleteConfig();
        new DAOConfig().saveConfig(new Config(Harness.EMAIL, RuntimeEnvironment.getApplication()));
        // The test user's email saved without a login through Harness.logIn is reset to the public
        // email the same way.
        MainStoreActivity again = Robolectric.buildActivity(MainStoreActivity.class).setup().get();
        Harness.waitFor(() -> new DAOConfig().getConfig().getEmail().equals(again.getString(R.string.public_email)));
    }

    @Test
    public void changingStoreFromInsideAStoreReloadsItsHome() throws Exception {
        HomeActivity home = openPicker();
        Harness.tap(home, (RecyclerView) home.findViewById(R.id.recycler_organizations), 0);
        // Built through its own controller instead of Harness.next, so the test can stop this
        // store screen and later restart the same instance.
        ActivityController<MainStoreActivity> controller = Robolectric.buildActivity(MainStoreActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        MainStoreActivity store = controller.get();
        View header = ((NavigationView) store.findViewById(R.id.nav_view)).getHeaderView(0);
        header.findViewById(R.id.btnChangeOrg).performClick();
        OrganizationsActivity picker = Harness.next(store);
        // Paused and stopped as when the picker covers it; the restart below must then show the
        // newly chosen store.
        controller.pause().stop();
        final RecyclerView list = (RecyclerView) picker.findViewById(R.id.recycler_organizations);
        Harness.waitFor(() -> list.getAdapter().getItemCount() > 0);
        ((LinearLayout) picker.findViewById(R.id.sectionActivities)).getChildAt(2).findViewById(R.id.text).performClick();
        assertEquals(3, list.getAdapter().getItemCount());
        // A pull clears the chip filter, so tapping row 1 picks the second of all ten stores,
        // organization 2.
        Harness.pull((SwipeRefreshLayout) picker.findViewById(R.id.swipe_refresh_orgs));
        Harness.waitFor(() -> list.getAdapter().getItemCount() == 10);
        Harness.tap(picker, list, 1);
        assertEquals(2, new DAOConfig().getConfig().getOrganization_id());

        // After restart, start and resume, the same instance shows the new store's title and its
        // single category.
        controller.restart().start().resume();
        assertEquals("Moda Luna", store.getSupportActionBar().getTitle().toString());
        final RecyclerView categories = (RecyclerView) store.findViewById(R.id.recycler_category);
        Harness.waitFor(() -> categories.getAdapter().getItemCount() == 1);
        // Laid out so rowText finds row 0's view.
        Harness.layout(store);
        assertEquals("Blusas", rowText(categories, 0, R.id.txtNameCategory));

        // Recreated, as on a rotation, each screen keeps one set of fragments.
        controller.recreate();
        // If recreation added its fragments a second time, these child counts, six for the store
        // and five for the picker, would be higher.
        assertEquals(6, ((ViewGroup) controller.get().findViewById(R.id.main_content)).getChildCount());
        ActivityController<HomeActivity> picked = Robolectric.buildActivity(HomeActivity.class).setup().recreate();
        assertEquals(5, ((ViewGroup) picked.get().findViewById(R.id.main_content)).getChildCount());
    }

    @Test
    public void campaignDetailShowsTheCampaignItsScheduleProductsAndPlace() throws Exception {
        // Started with only a campaign id; the screen loads the rest from the backend, so the wait
        // ends once the name is filled.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampaignDetailActivity.class);
        intent.putExtra("campaign_id", 1);
        CampaignDetailActivity detail = Robolectric.buildActivity(CampaignDetailActivity.class, intent).setup().get();
        final TextView name = (TextView) detail.findViewById(R.id.txtnameCampaign);
        Harness.waitFor(() -> name.getText().length() > 0);
        assertEquals("Martes de café", name.getText().toString());
        assertEquals("Café americano a precio especial", ((TextView) detail.findViewById(R.id.txtDetailCampaign)).getText().toString());
        // The expected hours start with a space, exactly as the screen sets that text.
        assertEquals(" De 8:00 a 20:00 hrs.", ((TextView) detail.findViewById(R.id.txtfromTotime)).getText().toString());

        LinearLayout products = (LinearLayout) detail.findViewById(R.id.layoutContentProductsCampaign);
        assertEquals(1, products.getChildCount());
        products.getChildAt(0).performClick();
        // The product row's click starts an activity carrying product id 1; the -1 default makes a
        // missing extra fail the check.
        assertEquals(1, shadowOf(detail).getNextStartedActivity().getIntExtra("id_product", -1));

        detail.showScheduling(null);
        SchedulingDetailActivity schedule = Harness.next(detail);
        LinearLayout days = (LinearLayout) schedule.findViewById(R.id.schedulingLinear);
        List<String> shown = new ArrayList<>();
        // Only visible day rows count; each is its day name, a space and its hours, so these hours
        // carry no leading space, unlike the detail's own text.
        for (int i = 0; i < days.getChildCount(); i++) {
            LinearLayout day = (LinearLayout) days.getChildAt(i);
            if (day.getVisibility() == View.VISIBLE) {
                shown.add(((TextView) day.getChildAt(0)).getText() + " " + ((TextView) day.getChildAt(1).findViewById(R.id.txtHorarioScheduling)).getText());
            }
        }
        assertEquals(Arrays.asList("Martes De 8:00 a 20:00 hrs.", "Jueves De 9:00 a 14:00 hrs."), shown);

        TextView place = (TextView) detail.findViewById(R.id.txtPlaceNameBillboard);
        assertEquals("Nox Centro", place.getText().toString());
        place.performClick();
        MapPlaceActivity map = Harness.next(detail);
        // mapOf waits until the map is set; its first marker must be the place named on the
        // detail, at latitude 19.8452 within 1e-6.
        GoogleMap googleMap = mapOf(map);
        assertEquals("Nox Centro", googleMap.markers.get(0).getTitle());
        assertEquals(19.8452, googleMap.markers.get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void aCampaignInSeveralPlacesListsThemAndEachOpensItsMap() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampaignDetailActivity.class);
        intent.putExtra("campaign_id", 2);
        CampaignDetailActivity detail = Robolectric.buildActivity(CampaignDetailActivity.class, intent).setup().get();
        final TextView place = (TextView) detail.findViewById(R.id.txtPlaceNameBillboard);
        // A campaign in several places shows this label instead of a place name, and its click
        // opens the list of places.
        Harness.waitFor(() -> place.getText().toString().equals("Ver sucursales participantes"));
        place.performClick();
        PromoPlaceListActivity places = Harness.next(detail);
        LinearLayout rows = (LinearLayout) places.findViewById(R.id.contentBranch);
        assertEquals(2, rows.getChildCount());
        // Two place rows; the second opens a map whose first marker is that second place.
        rows.getChildAt(1).performClick();
        MapPlaceActivity map = Harness.next(places);
        assertEquals("Nox Malecón", mapOf(map).markers.get(0).getTitle());
    }

    static GoogleMap mapOf(Activity activity) throws Exception {
        // Reads the activity's private mMap by reflection; it can still be null right after the
        // activity starts, hence the wait before returning it.
        Field field = activity.getClass().getDeclaredField("mMap");
        field.setAccessible(true);
        Harness.waitFor(() -> field.get(activity) != null);
        return (GoogleMap) field.get(activity);
    }
}
