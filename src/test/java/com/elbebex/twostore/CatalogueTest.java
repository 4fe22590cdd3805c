/*
 * Robolectric tests that drive the catalogue screens against a local backend and check the visible
 * outcome: list sizes, texts, started intents, toasts and the cart badge. Each test starts from
 * setUp's backend and permission grant, builds or starts activities, and waits with
 * Harness.waitFor on a condition before asserting, since loads answer asynchronously. Static
 * helpers chain into one another: openCategory yields a product list, products waits for its rows,
 * and openProduct, choose and button work a detail screen and its option screens. Tests that need
 * an account call StoreTest.openStore(0) and Harness.logIn() before opening screens, and addCart
 * behaves differently before and after logging in.
 */
package com.elbebex.twostore;

import android.Manifest;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbebex.twostore.BO.CategoryProduct;
import com.elbebex.twostore.BO.Product;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.utils.GenericUtils;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.views.activities.CampaignDetailActivity;
import com.elbebex.twostore.views.activities.LoginActivity;
import com.elbebex.twostore.views.activities.MainStoreActivity;
import com.elbebex.twostore.views.activities.MapPlaceActivity;
import com.elbebex.twostore.views.activities.OrgClassifierListActivity;
import com.elbebex.twostore.views.activities.ProductDetailActivity;
import com.elbebex.twostore.views.activities.ProductListActivity;
import com.elbebex.twostore.views.adapters.OrgClassifierAdapter;
import com.elbebex.twostore.views.adapters.ProductAdapter;
import com.elbebex.twostore.views.viewHolder.OrgClassifierViewHolder;
import com.elbebex.twostore.views.viewHolder.ProductViewHolder;
import com.elbebex.twostore.ws.WSCartProduct;
import com.elbebex.twostore.ws.WSProducts;
import com.elbebex.twostore.ws.core.WebServiceProtocol;
import com.elbebex.twostore.ws.core.WebServiceProtocolCart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product list, the product detail with its options, like and add to cart, favourites and search. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @After
    public void tearDown() throws Exception {
        // Runs after each test, as the counterpart of the backend started in setUp.
        Harness.stopRequests();
    }

    @Before
    public void setUp() throws Exception {
        Harness.startBackend();
        // Granted before any activity is built in a test, so screens that check this permission
        // find it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The store home of Nox Café, its category at position tapped. */
    static ProductListActivity openCategory(MainStoreActivity store, int position) throws Exception {
        final RecyclerView categories = (RecyclerView) store.findViewById(R.id.recycler_category);
        // Waits until the category exists at that position: position 1 needs at least two loaded
        // categories before the tap can land on a row.
        Harness.waitFor(() -> categories.getAdapter().getItemCount() > position);
        Harness.tap(store, categories, position);
        // The tap starts the list screen, and Harness.next hands it back typed as a
        // ProductListActivity.
        return Harness.next(store);
    }

    static RecyclerView products(ProductListActivity list) throws Exception {
        final RecyclerView products = (RecyclerView) list.findViewById(R.id.recycler_product_list);
        // Returns only once the first page has arrived, so callers can count rows or tap them
        // right away.
        Harness.waitFor(() -> products.getAdapter().getItemCount() > 0);
        return products;
    }

    @Test
    public void productListPagesRefreshesAndHandsItsSearchToTheStore() throws Exception {
        ActivityController<MainStoreActivity> controller = Harness.open(Robolectric.buildActivity(MainStoreActivity.class));
        MainStoreActivity store = controller.get();
        ProductListActivity list = openCategory(store, 0);
        final RecyclerView products = products(list);
        // A first page holds 10 products, which the later refresh returns to.
        assertEquals(10, products.getAdapter().getItemCount());
        assertEquals("Bebidas", ((TextView) list.findViewById(R.id.txtCatBanner)).getText().toString());
        // A row that showed the coffee's discount, bound again to the tea, has the plain price colour.
        ProductAdapter rows = (ProductAdapter) products.getAdapter();
        // The holder is created with position 1's view type so the same holder can then be bound
        // to positions 1, 0 and 1 in turn; plain records the colour from a fresh bind, before any
        // discounted product has used the holder.
        ProductViewHolder row = rows.onCreateViewHolder(products, rows.getItemViewType(1));
        rows.onBindViewHolder(row, 1);
        TextView price = (TextView) row.itemView.findViewById(R.id.txtPriceProduct);
        int plain = price.getCurrentTextColor();
        rows.onBindViewHolder(row, 0);
        rows.onBindViewHolder(row, 1);
        assertEquals(plain, price.getCurrentTextColor());

        // A 300 px list is shorter than its rows, so scrolling can reach the end and ask for the
        // next page.
        products.getLayoutParams().height = 300;
        Harness.layout(list);
        // The next page fails once; scrolling asks for it again.
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh_products);
        // With the backend stopped, the page request fails; waiting for the refresh indicator to
        // clear shows that the failure ended the load.
        Harness.backend().stop();
        products.scrollBy(0, 5000);
        Harness.waitFor(() -> !swipe.isRefreshing());
        Harness.startBackend();
        // Scrolling up and back down crosses the end again, which asks for the page a second time
        // now that the backend answers: 10 rows plus 3 makes 13.
        products.scrollBy(0, -5000);
        products.scrollBy(0, 5000);
        Harness.waitFor(() -> products.getAdapter().getItemCount() == 13);
        // Pulling to refresh reloads from the first page, so the count drops back from 13 to 10.
        Harness.pull((SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh_products));
        Harness.waitFor(() -> products.getAdapter().getItemCount() == 10);

        Harness.tap(list, products, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        // The detail intent carries the whole Product as a serializable "product" extra, not just
        // an id.
        assertEquals("Café americano", ((Product) detail.getSerializableExtra("product")).getName());

        // The store is paused while the list is on top; resuming it after the list finishes is
        // what lets it show the search the list handed over.
        controller.pause();
        EditText search = (EditText) list.findViewById(R.id.txtSearchCategoryProduct);
        search.setText("café");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(list.isFinishing());
        controller.resume();
        final LinearLayout found = (LinearLayout) store.findViewById(R.id.contentSearchProducts);
        // Two product rows match "café", and both the search area and its products block must be
        // visible.
        Harness.waitFor(() -> found.getChildCount() == 2);
        assertEquals(View.VISIBLE, store.findViewById(R.id.searchProducts).getVisibility());
        assertEquals(View.VISIBLE, found.getVisibility());
    }

    @Test
    public void aCategoryWithOneProductOpensItAndAnEmptyOneSaysSo() throws Exception {
        MainStoreActivity store = Harness.open(Robolectric.buildActivity(MainStoreActivity.class)).get();
        ProductListActivity postres = openCategory(store, 1);
        // Category 1 holds a single product, so the list closes itself and opens that product's
        // detail instead of showing a one-row list.
        Harness.waitFor(postres::isFinishing);
        assertEquals(ProductDetailActivity.class.getName(), shadowOf(postres).getNextStartedActivity().getComponent().getClassName());

        Intent intent = new Intent(store, ProductListActivity.class);
        // A category built by hand with only id "4" reaches the list screen without being tapped;
        // it has no products, so the empty message must appear.
        CategoryProduct empty = new CategoryProduct();
        empty.setId("4");
        intent.putExtra("category", empty);
        final ProductListActivity list = Harness.start(intent);
        Harness.waitFor(() -> list.findViewById(R.id.txtNoProducts).getVisibility() == View.VISIBLE);
    }

    static ProductDetailActivity openProduct(int id) throws Exception {
        // The product id travels as an int "id_product" extra; the detail then loads the product
        // itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("id_product", id);
        final ProductDetailActivity detail = Harness.start(intent);
        final TextView name = (TextView) detail.findViewById(R.id.txtProductNameDetail);
        // A non-empty name shows the product has loaded, so callers can read prices and option
        // buttons straight away.
        Harness.waitFor(() -> name.getText().length() > 0);
        return detail;
    }

    /** The option screen of the detail's button at index, where the rows at positions are tapped. */
    static void choose(ProductDetailActivity detail, int index, int... positions) throws Exception {
        ((LinearLayout) detail.findViewById(R.id.layoutClassifiersList)).getChildAt(index).findViewById(R.id.btnClassifier).performClick();
        // Each tap in the loop lands on the same option screen, so several positions can build up
        // a multi-choice selection.
        OrgClassifierListActivity options = Harness.next(detail);
        RecyclerView rows = (RecyclerView) options.findViewById(R.id.recycler_orgclassifiers);
        for (int position : positions) {
            Harness.tap(options, rows, position);
        }
    }

    static String button(ProductDetailActivity detail, int index) {
        // Reads the label of the option button at index, which shows the option group and what has
        // been chosen for it.
        return ((Button) ((LinearLayout) detail.findViewById(R.id.layoutClassifiersList)).getChildAt(index).findViewById(R.id.btnClassifier)).getText().toString();
    }

    @Test
    public void productDetailChoosesOptionsAndAddsToTheCart() throws Exception {
        StoreTest.openStore(0);
        ProductDetailActivity detail = openProduct(1);
        // Before logging in, adding to the cart opens the login screen and tags it with type
        // "addCart".
        detail.addCart(null);
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("addCart", login.getStringExtra("type"));

        Harness.logIn();
        // The detail is opened again after logging in, so this screen starts with a logged-in
        // session.
        detail = openProduct(1);
        // The price with discount and the base price are shown side by side: $35.00 against
        // $40.00.
        assertEquals("$35.00 MXN", ((TextView) detail.findViewById(R.id.txtPriceProductDetail)).getText().toString());
        assertEquals("$40.00 MXN", ((TextView) detail.findViewById(R.id.txtBasePriceProductDetail)).getText().toString());
        detail.addCart(null);
        // Adding without a required Tamaño raises an alert naming that group instead of sending
        // the request.
        assertEquals("Selecciona Tamaño", Harness.alertTitle());
        // An option row that showed Grande's price, bound again to Chico, shows none.
        ((LinearLayout) detail.findViewById(R.id.layoutClassifiersList)).getChildAt(0).findViewById(R.id.btnClassifier).performClick();
        RecyclerView sizes = (RecyclerView) Harness.<OrgClassifierListActivity>next(detail).findViewById(R.id.recycler_orgclassifiers);
        OrgClassifierAdapter options = (OrgClassifierAdapter) sizes.getAdapter();
        // The holder is bound to Grande at position 1 and then to Chico at position 0, so an empty
        // price text means the earlier price was cleared.
        OrgClassifierViewHolder option = options.onCreateViewHolder(sizes, 0);
        options.onBindViewHolder(option, 1);
        options.onBindViewHolder(option, 0);
        assertEquals("", ((TextView) option.itemView.findViewById(R.id.txtPriceOrgClassifier)).getText().toString());

        // Tamaño is the button at index 0 and Grande its row at position 1; Extras is index 1,
        // where rows 0, 1 and 2 are tapped in turn.
        choose(detail, 0, 1);
        assertEquals("Tamaño : Grande", button(detail, 0));
        choose(detail, 1, 0, 1, 2);
        assertEquals("Extras :Crema,Canela", button(detail, 1));
        // The total follows the chosen options, rising from $35.00 to $53.00.
        assertEquals("$53.00 MXN", ((TextView) detail.findViewById(R.id.txtPriceProductDetail)).getText().toString());

        // The badge is read before adding so the check holds whatever count the cart already had.
        int badge = GenericUtils.getCartBadges(detail);
        detail.addCart(null);
        Harness.waitFor(() -> getString(R.string.msjAddedCart).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(badge + 1, GenericUtils.getCartBadges(detail));
    }

    /** Records "ok code" or "fail code" for each reply, as a screen's callbacks would. */
    static class Replies extends ArrayList<String> implements WebServiceProtocol, WebServiceProtocolCart {
        /**
         * Only the status code is kept, so a list reads like "[fail 400]".
         */
        public void connectionDidFinishInLoading(int statusCode, String response, String typeProcess) { add("ok " + statusCode); }
        public void connectionDidFailWithError(int statusCode, String response, String typeProcess) { add("fail " + statusCode); }
        /**
         * Extras are ignored; only success and failure are recorded.
         */
        public void extraAction(String extra, Object params) { }
    }

    @Test
    public void eachReplyReachesTheScreenThatAskedAndEveryFailureItsFailurePath() throws Exception {
        StoreTest.openStore(0);
        Harness.logIn();
        JSONObject params = new DAOConfig().getConfigJson();
        // The params start from the DAOConfig JSON, and the product is the one that needs a
        // Tamaño.
        params.put("product_id", 1); // needs a Tamaño: the backend answers 400
        final Replies first = new Replies(), second = new Replies(), offline = new Replies();
        // Replies implements both protocols, so the cast fixes WebServiceProtocolCart as the
        // static type of the argument.
        new WSCartProduct((WebServiceProtocolCart) first, RuntimeEnvironment.getApplication()).addCart(params);
        // A second cart service that is never asked anything: it must stay empty while first gets
        // the 400.
        new WSCartProduct((WebServiceProtocolCart) second, RuntimeEnvironment.getApplication());
        Harness.waitFor(() -> !first.isEmpty());
        assertEquals("[fail 400]", first.toString());
        assertTrue(second.isEmpty());

        // With the backend stopped there is no HTTP status, so the failure arrives as code 0.
        Harness.backend().stop();
        new WSProducts(offline, RuntimeEnvironment.getApplication()).getProductDetail(params);
        Harness.waitFor(() -> !offline.isEmpty());
        assertEquals("[fail 0]", offline.toString());
    }

    static String getString(int id) {
        // Resolves a string resource through the test application, for comparing against toasts.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void aProductWithStockOffersOnlyTheCombinationsInStock() throws Exception {
        // Product 5 has stock per combination; picking Talla CH leaves only the colours in stock
        // with it.
        ProductDetailActivity detail = openProduct(5);
        choose(detail, 0, 0);
        assertEquals("Talla : CH", button(detail, 0));
        ((LinearLayout) detail.findViewById(R.id.layoutClassifiersList)).getChildAt(1).findViewById(R.id.btnClassifier).performClick();
        OrgClassifierListActivity colors = Harness.next(detail);
        RecyclerView rows = (RecyclerView) colors.findViewById(R.id.recycler_orgclassifiers);
        assertEquals(1, rows.getAdapter().getItemCount());
        // A layout pass creates the row views that StoreTest.rowText reads.
        Harness.layout(colors);
        assertEquals("Blanco", StoreTest.rowText(rows, 0, R.id.txtNameOrgClassifier));
    }

    @Test
    public void likeAndUnlikeReachTheBackendAndTheListRow() throws Exception {
        StoreTest.openStore(0);
        Harness.logIn();
        MainStoreActivity store = Harness.open(Robolectric.buildActivity(MainStoreActivity.class)).get();
        ProductListActivity list = openCategory(store, 0);
        RecyclerView products = products(list);
        // Row 1 is opened from the list so the like can be seen again on that same row after going
        // back.
        Harness.tap(list, products, 1);
        final ProductDetailActivity detail = Harness.next(list);
        // setLike toggles: the first call likes and shows iclike, the second unlikes and shows
        // icnolike with the removeLike toast.
        detail.setLike(null);
        Harness.waitFor(() -> detail.findViewById(R.id.iclike).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.icnolike).getVisibility());
        // A new layout pass rebinds the list row, which now shows imgLike.
        Harness.layout(list);
        assertEquals(View.VISIBLE, products.getLayoutManager().findViewByPosition(1).findViewById(R.id.imgLike).getVisibility());

        detail.setLike(null);
        Harness.waitFor(() -> detail.findViewById(R.id.icnolike).getVisibility() == View.VISIBLE);
        assertEquals(getString(R.string.removeLike), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesListTheLikedProductsAndLoseAnUnlikedOne() throws Exception {
        StoreTest.openStore(0);
        Harness.logIn();
        MainStoreActivity store = Harness.open(Robolectric.buildActivity(MainStoreActivity.class)).get();
        favourites(store);
        // txtNodata is looked up from the root of the favourites view, next to the recycler it
        // replaces.
        final View noFavourites = store.findViewById(R.id.recycler_favorite).getRootView().findViewById(R.id.txtNodata);
        Harness.waitFor(() -> noFavourites.getVisibility() == View.VISIBLE);

        for (int id : new int[]{2, 3}) {
            final ProductDetailActivity detail = openProduct(id);
            detail.setLike(null);
            Harness.waitFor(() -> detail.findViewById(R.id.iclike).getVisibility() == View.VISIBLE);
        }
        store = Harness.open(Robolectric.buildActivity(MainStoreActivity.class)).get();
        final RecyclerView list = favourites(store);
        // The store is opened again so favourites load afresh and list both liked products.
        Harness.waitFor(() -> list.getAdapter().getItemCount() == 2);

        Harness.tap(store, list, 0);
        final ProductDetailActivity detail = Harness.next(store);
        detail.setLike(null);
        Harness.waitFor(() -> detail.findViewById(R.id.icnolike).getVisibility() == View.VISIBLE);
        detail.onBackPressed();
        // Going back from an unliked product removes its row at once: 2 favourites become 1.
        assertEquals(1, list.getAdapter().getItemCount());

        // More than a page of favourites: after a scroll, a raised reload starts at the first page.
        for (int id : new int[]{4, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}) {
            // Eleven likes are written straight into the backend account: with the one left, that
            // makes 12, more than a page of 10.
            Harness.backend().account(Harness.EMAIL).getAsJsonArray("likes").add(String.valueOf(id));
        }
        Harness.pull((SwipeRefreshLayout) store.findViewById(R.id.swipe_refresh_products));
        Harness.waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.getLayoutParams().height = 300;
        Harness.layout(store);
        list.scrollBy(0, 5000);
        // The scroll fetches the second page: 10 plus the remaining 2 makes 12.
        Harness.waitFor(() -> list.getAdapter().getItemCount() == 12);
        new SharedPreferencesUtil(store).saveBooleanSharedPreference("reloadFavorite", true);
        // The flag is set before the favourites fragment, tagged "1", resumes; the resume then
        // reloads from the first page, back to 10.
        store.getFragmentManager().findFragmentByTag("1").onResume();
        Harness.waitFor(() -> list.getAdapter().getItemCount() == 10);
    }

    /** The store's favourites, chosen in its drawer. */
    static RecyclerView favourites(MainStoreActivity store) {
        // Picks the favourites entry in the drawer and returns its recycler.
        Harness.drawer(store, R.id.nav_favorites);
        return (RecyclerView) store.findViewById(R.id.recycler_favorite);
    }

    @Test
    public void searchShowsEachKindOfResultAndOpensIt() throws Exception {
        StoreTest.openStore(0);
        MainStoreActivity store = Harness.open(Robolectric.buildActivity(MainStoreActivity.class)).get();
        Harness.drawer(store, R.id.nav_search);
        EditText text = (EditText) store.findViewById(R.id.txtSearch);
        text.setText("nox");
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        final LinearLayout places = (LinearLayout) store.findViewById(R.id.contentSearchPlaces);
        // "nox" matches two places; the first carries place_id 1, and -1 as the default makes a
        // missing extra fail the check.
        Harness.waitFor(() -> places.getChildCount() == 2);
        places.getChildAt(0).performClick();
        Intent map = shadowOf(store).getNextStartedActivity();
        assertEquals(MapPlaceActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(1, map.getIntExtra("place_id", -1));

        text.setText("postres");
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        final LinearLayout events = (LinearLayout) store.findViewById(R.id.contentSearchEvents);
        // "postres" matches one event, which opens its campaign with campaign_id 2.
        Harness.waitFor(() -> events.getChildCount() == 1);
        events.getChildAt(0).performClick();
        Intent campaign = shadowOf(store).getNextStartedActivity();
        assertEquals(CampaignDetailActivity.class.getName(), campaign.getComponent().getClassName());
        assertEquals(2, campaign.getIntExtra("campaign_id", -1));

        text.setText("zzz");
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        final View notFound = store.findViewById(R.id.txtNotFound);
        // A search with no match shows txtNotFound and hides the block that holds the places list.
        Harness.waitFor(() -> notFound.getVisibility() == View.VISIBLE && places.getParent() != null
                && ((View) places.getParent()).getVisibility() == View.GONE);
    }
}
