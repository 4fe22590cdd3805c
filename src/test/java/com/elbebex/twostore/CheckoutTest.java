/*
 * Drives the checkout screens under Robolectric against the backend that Harness starts before
 * each test, signed in on store 0. The static helpers build on each other: fillCart adds products,
 * openCart shows them, openShipping waits for the shipping methods, and branchPayment and pay
 * carry an order from branch pickup to its detail screen. EngagementTest reuses these helpers.
 * Each screen after the first is reached by clicking in the one before and taking the activity it
 * started through Harness.next, so the order of calls follows the real flow. setLocation fixes the
 * GPS fix and must run before the screen that reads it opens.
 */
package com.elbebex.twostore;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.elbebex.twostore.utils.GenericUtils;
import com.elbebex.twostore.views.activities.AddressActivity;
import com.elbebex.twostore.views.activities.CartActivity;
import com.elbebex.twostore.views.adapters.CartAdapter;
import com.elbebex.twostore.views.viewHolder.CartViewHolder;
import com.elbebex.twostore.views.activities.MainStoreActivity;
import com.elbebex.twostore.views.activities.MapActivity;
import com.elbebex.twostore.views.activities.NewCardActivity;
import com.elbebex.twostore.views.activities.OrderDetailActivity;
import com.elbebex.twostore.views.activities.OrderPayActivity;
import com.elbebex.twostore.views.activities.PaymentMethodActivity;
import com.elbebex.twostore.views.activities.PlaceListActivity;
import com.elbebex.twostore.views.activities.ProductDetailActivity;
import com.elbebex.twostore.views.activities.ShippingMethodsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart, shipping by address, map zone or branch, payment method and new card, pay, order detail and history. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * JUnit runs this after every test, including a failing one, so requests that test's screens
     * started are stopped before the next test begins.
     */
    @After
    public void tearDown() throws Exception {
        Harness.stopRequests();
    }

    /**
     * The order matters. The backend is up before the store is opened, and the location permission
     * is granted before any screen asks for it. logIn comes last, so every test here starts signed
     * in.
     */
    @Before
    public void setUp() throws Exception {
        Harness.startBackend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StoreTest.openStore(0);
        Harness.logIn();
    }

    /** Adds products through their detail screens: Té verde ($30) and, with a second true, Café americano Grande ($45). */
    static void fillCart(boolean withCoffee) throws Exception {
        addToCart(CatalogueTest.openProduct(2));
        if (withCoffee) {
            ProductDetailActivity coffee = CatalogueTest.openProduct(1);
            // The option chosen here later shows as the single classifier row under the coffee's
            // cart line.
            CatalogueTest.choose(coffee, 0, 1);
            addToCart(coffee);
        }
    }

    static void addToCart(ProductDetailActivity detail) throws Exception {
        // Clearing the toast first means the wait below can only end on the toast raised by this
        // add. Without it, the toast left by the previous add would end the wait before this
        // product's reply arrived.
        ShadowToast.reset();
        detail.addCart(null);
        Harness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    static CartActivity openCart() throws Exception {
        CartActivity cart = Harness.open(Robolectric.buildActivity(CartActivity.class)).get();
        final RecyclerView lines = (RecyclerView) cart.findViewById(R.id.recycler_cart);
        // The wait needs at least one line, so openCart must follow a fillCart. On an empty cart
        // this condition never becomes true.
        Harness.waitFor(() -> lines.getAdapter().getItemCount() > 0);
        // Its creation and its resume may each ask for the cart; both replies land before a change.
        Harness.settle();
        // Laying out the activity gives the recycler real row views, so findViewByPosition returns
        // the rows that the tests then click.
        Harness.layout(cart);
        return cart;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if it is not
     * in the activity's layout.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cartChangesQuantitiesAndRemovesLinesThroughTheBackend() throws Exception {
        // This cart is opened before anything is added, so it shows the zero total and the
        // no-products text.
        CartActivity empty = Harness.open(Robolectric.buildActivity(CartActivity.class)).get();
        Harness.waitFor(() -> text(empty, R.id.txtTotalCart).equals("MXN $0.00"));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtNoProductsCart).getVisibility());

        fillCart(true);
        CartActivity cart = openCart();
        final RecyclerView lines = (RecyclerView) cart.findViewById(R.id.recycler_cart);
        assertEquals(2, lines.getAdapter().getItemCount());
        // Tea 30 plus coffee 45 gives 75.
        assertEquals("MXN $75.00", text(cart, R.id.txtTotalCart));
        assertEquals(View.GONE, cart.findViewById(R.id.txtNoProductsCart).getVisibility());
        // Position 1 is the coffee because it was added second.
        View coffee = lines.getLayoutManager().findViewByPosition(1);
        assertEquals("Café americano", ((TextView) coffee.findViewById(R.id.txtTitleCartItem)).getText().toString());
        assertEquals(1, ((LinearLayout) coffee.findViewById(R.id.contentClassifiers)).getChildCount());
        // A row that showed the coffee's discount, bound again to the tea, keeps no old prices.
        CartAdapter adapter = (CartAdapter) lines.getAdapter();
        // A holder created outside the list can be bound to two positions in turn. This shows that
        // binding the tea clears the price views left by the coffee.
        CartViewHolder row = adapter.onCreateViewHolder(lines, 0);
        adapter.onBindViewHolder(row, 1);
        // Binding the coffee shows an original price; the tea binding must hide it again.
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.txtOriginalPrice).getVisibility());
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.txtFinalPrice).getVisibility());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.txtOriginalPrice).getVisibility());

        // One more coffee: 75 + 45 = 120. The badge counts units: 1 tea + 2 coffees = 3.
        coffee.findViewById(R.id.addItemCart).performClick();
        Harness.waitFor(() -> text(cart, R.id.txtTotalCart).equals("MXN $120.00"));
        assertEquals(3, GenericUtils.getCartBadges(cart));
        // The layout is repeated after each change so the rows are rebound before the next click.
        Harness.layout(cart);
        // Removing one coffee unit: 120 − 45 = 75.
        lines.getLayoutManager().findViewByPosition(1).findViewById(R.id.removeItemCart).performClick();
        Harness.waitFor(() -> text(cart, R.id.txtTotalCart).equals("MXN $75.00"));
        Harness.layout(cart);
        // Deleting the tea line at position 0 removes the whole line, leaving 45 and a badge of 1.
        lines.getLayoutManager().findViewByPosition(0).findViewById(R.id.deleteItemCart).performClick();
        Harness.waitFor(() -> lines.getAdapter().getItemCount() == 1);
        assertEquals("MXN $45.00", text(cart, R.id.txtTotalCart));
        assertEquals(1, GenericUtils.getCartBadges(cart));

        // Emptied from another cart screen, this one's reload leaves no way to shipping.
        CartActivity other = openCart();
        ((RecyclerView) other.findViewById(R.id.recycler_cart)).getLayoutManager().findViewByPosition(0).findViewById(R.id.deleteItemCart).performClick();
        // The badge read through cart drops to 0 only after the deletion made in the other screen
        // has been handled.
        Harness.waitFor(() -> GenericUtils.getCartBadges(cart) == 0);
        // Calling the fragment's onResume directly makes it reload without pausing the activity.
        // The reload finds no lines.
        cart.getFragmentManager().findFragmentById(R.id.cart_content).onResume();
        Harness.waitFor(() -> lines.getAdapter().getItemCount() == 0);
        // An empty cart hides the button that leads to shipping.
        assertEquals(View.GONE, cart.findViewById(R.id.btnShipping).getVisibility());
    }

    /**
     * The three method rows are used by index in these tests: 0 is address delivery, 1 the map
     * zone, 2 branch pickup.
     */
    static ShippingMethodsActivity openShipping(CartActivity cart) throws Exception {
        cart.findViewById(R.id.btnShipping).performClick();
        ShippingMethodsActivity shipping = Harness.next(cart);
        final TableLayout methods = (TableLayout) shipping.findViewById(R.id.tableShippingMethod);
        Harness.waitFor(() -> methods.getChildCount() == 3);
        return shipping;
    }

    /**
     * Sets the shadow LocationManager's last known GPS fix, timestamped now. Tests call it before
     * clicking the method whose screen reads it.
     */
    static void setLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void shippingByMapZoneFindsTheZoneAndGoesToPayment() throws Exception {
        fillCart(false);
        ShippingMethodsActivity shipping = openShipping(openCart());
        TableLayout methods = (TableLayout) shipping.findViewById(R.id.tableShippingMethod);

        // With only the 30 tea, address delivery shows a minimum-purchase dialog instead of the
        // address screen. The 75 cart in the cash test gets through.
        methods.getChildAt(0).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().startsWith("La compra mínima"));

        // A point the map then reports as inside a zone with a cost of 15 and 20–40 minutes.
        setLocation(19.830, -90.535);
        methods.getChildAt(1).performClick();
        MapActivity map = Harness.next(shipping);
        Harness.waitFor(() -> text(map, R.id.txtAdditionalCost).equals("Costo de envío en esta zona $15.0"));
        assertEquals("LLegada aproximada: 20-40 minutos", text(map, R.id.txtTimeEstimate));
        // Continue is refused with a toast until a reference is typed.
        map.findViewById(R.id.txtMapContinue).performClick();
        assertEquals("Por favor indícanos una referencia", ShadowToast.getTextOfLatestToast());
        ((EditText) map.findViewById(R.id.txtReferenciaMap)).setText("Portón verde");
        map.findViewById(R.id.txtMapContinue).performClick();
        PaymentMethodActivity payment = Harness.next(map);
        // For a map zone, cash and the AMEX terminal are offered and the card terminal is hidden.
        // Address delivery, by contrast, shows btnTerminal.
        assertEquals(View.VISIBLE, payment.findViewById(R.id.btnEfectivo).getVisibility());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.btnTerminalAMEX).getVisibility());
        assertEquals(View.GONE, payment.findViewById(R.id.btnTerminal).getVisibility());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.btnAddCard).getVisibility());
        // The saved cards load after the screen opens. The progress view going away marks the end
        // of that load, and this account has no cards.
        Harness.waitFor(() -> payment.findViewById(R.id.cards_progress).getVisibility() == View.GONE);
        assertEquals(0, ((LinearLayout) payment.findViewById(R.id.listCards)).getChildCount());
    }

    @Test
    public void aPointOutsideEveryZoneCannotContinue() throws Exception {
        fillCart(false);
        ShippingMethodsActivity shipping = openShipping(openCart());
        // A point that lies in no zone, so the map shows its outside-zone message.
        setLocation(19.9, -90.6);
        ((TableLayout) shipping.findViewById(R.id.tableShippingMethod)).getChildAt(1).performClick();
        MapActivity map = Harness.next(shipping);
        Harness.waitFor(() -> text(map, R.id.txtAdditionalCost).startsWith("Tu ubicación está fuera"));
        ((EditText) map.findViewById(R.id.txtReferenciaMap)).setText("Casa azul");
        map.findViewById(R.id.txtMapContinue).performClick();
        // The reference is filled first, so this refusal comes from the point, not from an empty
        // reference.
        assertEquals(map.getString(R.string.pointInPolygon), ShadowToast.getTextOfLatestToast());
    }

    /** Through the cart and the branch pickup method, the intent of the payment screen for the branch at index. */
    static Intent branchPayment(int branch) throws Exception {
        ShippingMethodsActivity shipping = openShipping(openCart());
        // The location is set before the branch list opens, because the list orders branches by
        // distance from it. Index 0 is checked to be the expected nearest branch.
        setLocation(19.8452, -90.5373);
        ((TableLayout) shipping.findViewById(R.id.tableShippingMethod)).getChildAt(2).performClick();
        PlaceListActivity places = Harness.next(shipping);
        final LinearLayout branches = (LinearLayout) places.findViewById(R.id.contentBranch);
        Harness.waitFor(() -> branches.getChildCount() == 2);
        assertEquals("Nox Centro", ((TextView) branches.getChildAt(0).findViewById(R.id.txtNameBranch)).getText().toString());
        branches.getChildAt(branch).performClick();
        // The payment intent is returned unstarted. A caller can start it with Harness.start, or
        // build it under its own ActivityController, as the card test does so it can pause and
        // resume it.
        return shadowOf(places).getNextStartedActivity();
    }

    @Test
    public void branchPickupListsTheBranchesByDistanceAndPaysCash() throws Exception {
        fillCart(false);
        PaymentMethodActivity payment = Harness.start(branchPayment(0));
        payment.goCash(null);
        OrderPayActivity pay = Harness.next(payment);
        // For pickup, the address line joins the branch name with its street address.
        assertEquals("Recoger en sucursal: Nox Centro (Calle 10 #200, Centro)", text(pay, R.id.txtDireccionPay));
        ((EditText) pay.findViewById(R.id.txtPhone)).setText("9811234567");
        OrderDetailActivity detail = pay(pay);
        assertEquals("Nox Centro", text(detail, R.id.txtReferenceOrderDetail));
        // The order detail's map carries the pickup branch as its first marker.
        assertEquals("Nox Centro", StoreTest.mapOf(detail).markers.get(0).getTitle());
    }

    /** Pays, closes the success dialog and opens the order it shows. */
    static OrderDetailActivity pay(OrderPayActivity pay) throws Exception {
        pay.payCart(null);
        // Payment succeeds only once this exact success text appears as the alert.
        Harness.waitFor(() -> "¡Listo! Tu pedido va en camino, estamos preparando todo para que llegue a tus manos.".equals(Harness.alert()));
        ShadowDialog.getLatestDialog().dismiss();
        // Idling the main looper runs the dismissal handling, which finishes the pay screen and
        // starts the order detail.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
        final OrderDetailActivity detail = Harness.next(pay);
        // The order number arrives in a later reply. Its text starts with a space, so a length
        // above 1 means the number has been filled.
        Harness.waitFor(() -> text(detail, R.id.txtNumOrderDetail).length() > 1);
        return detail;
    }

    @Test
    public void payingCashForAnAddressClosesCheckoutAndShowsTheOrder() throws Exception {
        fillCart(true);
        CartActivity cart = openCart();
        ShippingMethodsActivity shipping = openShipping(cart);
        ((TableLayout) shipping.findViewById(R.id.tableShippingMethod)).getChildAt(0).performClick();
        AddressActivity address = Harness.next(shipping);
        // Submitting the empty form marks the street field with msjError and stays on the address
        // screen.
        address.next(null);
        assertEquals(address.getString(R.string.msjError), ((EditText) address.findViewById(R.id.txtStreet)).getError().toString());
        ((EditText) address.findViewById(R.id.txtStreet)).setText("Calle 59");
        ((EditText) address.findViewById(R.id.txtExterior)).setText("12");
        ((EditText) address.findViewById(R.id.txtSuburb)).setText("Centro");
        address.next(null);
        PaymentMethodActivity payment = Harness.next(address);
        // Unlike the map-zone case, address delivery offers the card terminal.
        assertEquals(View.VISIBLE, payment.findViewById(R.id.btnTerminal).getVisibility());
        payment.goCash(null);
        OrderPayActivity pay = Harness.next(payment);
        assertEquals("Envío a domicilio", text(pay, R.id.txtOrderSelectedPay));
        assertEquals("$75.00", text(pay, R.id.txtSubtotalCart));
        assertEquals("$30.00", text(pay, R.id.txtTotalShippingPay));
        // Subtotal 75 plus shipping 30 gives 105.
        assertEquals("Total: $105.00", text(pay, R.id.txtTotalPay));
        assertEquals("Envío: Calle Calle 59 Ext.12 Centro  ", text(pay, R.id.txtDireccionPay));

        pay.payCart(null);
        // The empty phone is caught before any request, so the alert can be read at once without a
        // wait.
        assertEquals("Porfavor instroduzca un número telefónico", Harness.alert());
        ((EditText) pay.findViewById(R.id.txtPhone)).setText("   "); // the backend refuses it with 400
        pay.payCart(null);
        Harness.waitFor(() -> Harness.alert().startsWith("¡Ups!"));
        // A refused payment leaves the pay screen open, so the phone can be corrected and sent
        // again.
        assertFalse(pay.isFinishing());
        ((EditText) pay.findViewById(R.id.txtPhone)).setText("9811234567");
        OrderDetailActivity detail = pay(pay);
        // A successful payment finishes every checkout screen in the stack, not only the pay
        // screen.
        assertTrue(shipping.isFinishing() && payment.isFinishing() && address.isFinishing() && cart.isFinishing());
        // This is the first order placed in this test's run of the backend.
        assertEquals(" 000001", text(detail, R.id.txtNumOrderDetail));
        assertEquals(" Efectivo", text(detail, R.id.txtTypePaymentOrderDetail));
        assertEquals("Pendiente", text(detail, R.id.txtStatusOrderDetail));
        // One product row for each cart line: the tea and the coffee.
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.layoutContentProducts)).getChildCount());

        MainStoreActivity store = Harness.open(Robolectric.buildActivity(MainStoreActivity.class)).get();
        // Paying empties the cart, so a freshly opened store shows no badge.
        assertEquals(0, GenericUtils.getCartBadges(store));
        Harness.drawer(store, R.id.nav_orders);
        final RecyclerView orders = (RecyclerView) store.findViewById(R.id.recycler_order);
        Harness.waitFor(() -> orders.getAdapter().getItemCount() == 1);
        Harness.tap(store, orders, 0);
        Intent open = shadowOf(store).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    @Config(shadows = ShadowApprovedToken.class, instrumentedPackages = "io.conekta.conektasdk")
    public void anApprovedCardIsAddedListedAndPays() throws Exception {
        fillCart(false);
        // The payment screen for the second branch is built under its own controller, so the test
        // can drive its pause and resume.
        ActivityController<PaymentMethodActivity> controller = Harness.open(Robolectric.buildActivity(PaymentMethodActivity.class, branchPayment(1)));
        PaymentMethodActivity payment = controller.get();
        payment.addCard(null);
        NewCardActivity card = Harness.next(payment);
        // Pausing the payment screen while the card screen is in front mirrors the real stack. The
        // resume afterwards is what makes it reload the card list with the new card.
        controller.pause();
        fillCard(card);
        Harness.waitFor(() -> "Agregado correctamente".equals(ShadowToast.getTextOfLatestToast()));
        controller.resume();
        final LinearLayout cards = (LinearLayout) payment.findViewById(R.id.listCards);
        Harness.waitFor(() -> cards.getChildCount() == 1);
        // Only the last four digits of the number typed in fillCard are shown.
        assertEquals("XXXX-XXXX-XXXX-4242", ((TextView) cards.getChildAt(0).findViewById(R.id.txtCardNumberItem)).getText().toString());
        cards.getChildAt(0).performClick();
        OrderPayActivity pay = Harness.next(payment);
        assertEquals("Pago: XXXX-XXXX-XXXX-4242", text(pay, R.id.txtNumberCardPayment));
        ((EditText) pay.findViewById(R.id.txtPhone)).setText("9811234567");
        OrderDetailActivity detail = pay(pay);
        assertEquals("Tarjeta", text(detail, R.id.txtTypePaymentOrderDetail));
    }

    /**
     * Fills every field and submits. Whether the card is accepted depends on whether
     * ShadowApprovedToken is active: it is accepted in the approved-card test and declined in the
     * test below.
     */
    static void fillCard(NewCardActivity card) {
        ((EditText) card.findViewById(R.id.txtTitular)).setText("Ana López");
        ((EditText) card.findViewById(R.id.txtCardNumber)).setText("4242424242424242");
        ((EditText) card.findViewById(R.id.txtCardMonth)).setText("12");
        ((EditText) card.findViewById(R.id.txtCardYear)).setText("2030");
        ((EditText) card.findViewById(R.id.txtCVVCard)).setText("123");
        card.addCard(null);
    }

    @Test
    public void aNewCardNeedsItsFieldsAndConektaDeclinesIt() throws Exception {
        NewCardActivity card = Harness.open(Robolectric.buildActivity(NewCardActivity.class)).get();
        card.addCard(null);
        // With every field empty, the holder field is the one given the msjError error.
        assertEquals(card.getString(R.string.msjError), ((EditText) card.findViewById(R.id.txtTitular)).getError().toString());
        fillCard(card);
        // Without the approving shadow, the same card data ends in the decline toast.
        Harness.waitFor(() -> "Error al agregar, por favor verifique sus datos".equals(ShadowToast.getTextOfLatestToast()));
    }
}
