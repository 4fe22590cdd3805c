/*
 * Exercises the store's engagement features under Robolectric against the Harness backend. It
 * covers coupons reached from a notification or the drawer, the notifications inbox, a pushed
 * message, beacon ranging and the QR scanner. Unlike CheckoutTest, setUp opens store 0 without
 * logging in, so each test that saves coupons or reports beacon visits signs in itself. The first
 * coupon test relies on starting signed out. routed imitates a tapped notification,
 * beaconsReported hands back the beacon service's ranging callback so beacons can be fed in
 * directly, and cart and payment steps come from CheckoutTest's helpers.
 */
package com.elbebex.twostore;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbebex.twostore.Application.AppTwoStore;
import com.elbebex.twostore.BO.CategoryProduct;
import com.elbebex.twostore.receiver.BeaconBroadcastReceiver;
import com.elbebex.twostore.services.MyFirebaseMessagingService;
import com.elbebex.twostore.services.ServiceBeacons;
import com.elbebex.twostore.utils.SharedPreferencesUtil;
import com.elbebex.twostore.views.activities.ActionDetectedActivity;
import com.elbebex.twostore.views.activities.BarcodeCaptureActivity;
import com.elbebex.twostore.views.activities.CampaignDetailActivity;
import com.elbebex.twostore.views.activities.CartActivity;
import com.elbebex.twostore.views.activities.CuponActivity;
import com.elbebex.twostore.views.activities.HomeActivity;
import com.elbebex.twostore.views.activities.LoginActivity;
import com.elbebex.twostore.views.activities.MainStoreActivity;
import com.elbebex.twostore.views.activities.MyCouponsActivity;
import com.elbebex.twostore.views.activities.OrderPayActivity;
import com.elbebex.twostore.views.activities.PaymentMethodActivity;
import com.elbebex.twostore.views.activities.ProductDetailActivity;
import com.elbebex.twostore.views.activities.ProductListActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coupons, the notifications inbox, push messages, beacons and the QR scanner. */
@RunWith(RobolectricTestRunner.class)
public class EngagementTest {

    /**
     * Runs after every test, including a failing one, stopping the requests its screens started.
     */
    @After
    public void tearDown() throws Exception {
        Harness.stopRequests();
    }

    /**
     * No logIn here, so each test starts signed out unless it calls Harness.logIn.
     */
    @Before
    public void setUp() throws Exception {
        Harness.startBackend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StoreTest.openStore(0);
    }

    /** The store screen as a tapped notification opens it, and the screen it routes to. */
    static Intent routed(String cat, int id) throws Exception {
        // Carries the same extras a notification tap would, with "cda" fixed at "0". The category
        // and id decide which screen the store opens next.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainStoreActivity.class)
                .putExtra("from_push", true).putExtra("cat", cat).putExtra("cda", "0").putExtra("id", id);
        // Returns null if the store starts no activity, since getNextStartedActivity gives null
        // when none is queued.
        return shadowOf(Harness.<MainStoreActivity>start(push)).getNextStartedActivity();
    }

    static CuponActivity openCoupon(Intent intent) throws Exception {
        final CuponActivity coupon = Harness.start(intent);
        // Waits for the coupon's name, so callers always receive a screen whose coupon has loaded.
        Harness.waitFor(() -> ((TextView) coupon.findViewById(R.id.txtNameCupon)).getText().length() > 0);
        return coupon;
    }

    @Test
    public void aCouponFromANotificationIsSavedOnceAndAppliedToTheCart() throws Exception {
        CuponActivity coupon = openCoupon(routed("15", 3));
        // While signed out, saving opens the login screen instead of saving, and passes type
        // "saveCupon" to it.
        coupon.saveCupon(null);
        Harness.waitFor(() -> shadowOf(coupon).peekNextStartedActivity() != null);
        Intent login = shadowOf(coupon).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("saveCupon", login.getStringExtra("type"));

        Harness.logIn();
        final CuponActivity save = openCoupon(routed("15", 3));
        // Opened from a notification, the coupon offers only saving; the use button is hidden.
        assertEquals(View.GONE, save.findViewById(R.id.btnUsarCoupon).getVisibility());
        save.saveCupon(null);
        // A successful save finishes the coupon screen.
        Harness.waitFor(save::isFinishing);
        final CuponActivity again = openCoupon(routed("15", 3));
        again.saveCupon(null);
        // Saving the same coupon a second time is refused with this toast.
        Harness.waitFor(() -> "Ya tienes este cupón".equals(ShadowToast.getTextOfLatestToast()));

        CheckoutTest.fillCart(false);
        new SharedPreferencesUtil(save).saveBooleanSharedPreference("refreshCoupons", true); // as a coupon screen leaves it
        MainStoreActivity store = Harness.open(Robolectric.buildActivity(MainStoreActivity.class)).get();
        Harness.drawer(store, R.id.nav_coupons);
        final LinearLayout coupons = (LinearLayout) store.findViewById(R.id.layoutMyCoupons);
        Harness.waitFor(() -> coupons.getChildCount() == 1);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing()); // one load, its dialog closed
        }
        // Tapping the saved coupon opens its screen again, this time from the list.
        coupons.getChildAt(0).performClick();
        final CuponActivity use = openCoupon(shadowOf(store).getNextStartedActivity());
        // The cast selects the usarCupon overload that takes a View.
        use.usarCupon((View) null);
        Harness.waitFor(use::isFinishing);
        CartActivity cart = Harness.next(use);
        // 10% off the 30 tea: 30 − 3 = 27.
        Harness.waitFor(() -> CheckoutTest.text(cart, R.id.txtTotalCart).equals("MXN $27.00"));
        assertEquals("10% en bebidas", CheckoutTest.text(cart, R.id.txtCuponActivo));

        cart.findViewById(R.id.labelQuitarCupon).performClick();
        // Removing the coupon restores the full 30 and shows the coupon selector again.
        Harness.waitFor(() -> CheckoutTest.text(cart, R.id.txtTotalCart).equals("MXN $30.00"));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.layoutSelectCupon).getVisibility());
    }

    @Test
    public void theCartsCouponChoiceAppliesTheChosenCoupon() throws Exception {
        Harness.logIn();
        final CuponActivity save = openCoupon(routed("15", 3));
        save.saveCupon(null);
        Harness.waitFor(save::isFinishing);
        CheckoutTest.fillCart(false);
        // The cart is kept under its controller so it can be paused while the coupon list is in
        // front and resumed after the choice. The resume is when it shows the discounted total, 30
        // × 0.9 = 27.
        ActivityController<CartActivity> controller = Harness.open(Robolectric.buildActivity(CartActivity.class));
        final CartActivity cart = controller.get();
        Harness.waitFor(() -> CheckoutTest.text(cart, R.id.txtTotalCart).equals("MXN $30.00"));
        cart.findViewById(R.id.layoutSelectCupon).performClick();
        MyCouponsActivity coupons = Harness.next(cart);
        controller.pause();
        final LinearLayout rows = (LinearLayout) coupons.findViewById(R.id.layoutMyCoupons);
        Harness.waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.btnUtilizar).performClick();
        Harness.waitFor(coupons::isFinishing);
        controller.resume();
        Harness.waitFor(() -> CheckoutTest.text(cart, R.id.txtTotalCart).equals("MXN $27.00"));
    }

    @Test
    public void myCouponsAppliesToThePayScreenAndClosesOnlyOnceAfterACouponScreen() throws Exception {
        Harness.logIn();
        final MyCouponsActivity none = Harness.open(Robolectric.buildActivity(MyCouponsActivity.class)).get();
        // Before any coupon is saved, the list shows its no-coupon text.
        Harness.waitFor(() -> none.findViewById(R.id.txtNoCupon).getVisibility() == View.VISIBLE);
        final CuponActivity save = openCoupon(routed("15", 3));
        save.saveCupon(null);
        Harness.waitFor(save::isFinishing);

        CheckoutTest.fillCart(false);
        PaymentMethodActivity payment = Harness.start(CheckoutTest.branchPayment(0));
        payment.goCash(null);
        OrderPayActivity pay = Harness.next(payment);
        pay.myCoupons(null);
        MyCouponsActivity list = Harness.next(pay);
        final LinearLayout rows = (LinearLayout) list.findViewById(R.id.layoutMyCoupons);
        Harness.waitFor(() -> rows.getChildCount() == 1);
        ((Button) rows.getChildAt(0).findViewById(R.id.btnUtilizar)).performClick();
        Harness.waitFor(list::isFinishing);
        // Branch pickup adds no shipping, so the total is the tea with the 10% discount: 27.
        assertEquals("Total: $27.00", CheckoutTest.text(pay, R.id.txtTotalPay));
        assertEquals("10% en bebidas", CheckoutTest.text(pay, R.id.txtNameCoupon));

        ActivityController<MyCouponsActivity> controller = Harness.open(Robolectric.buildActivity(MyCouponsActivity.class));
        new SharedPreferencesUtil(pay).saveBooleanSharedPreference("close_cupons", true); // a coupon applied from its own screen
        controller.pause().resume();
        // The flag is set after the list opened, and the pause and resume make it read the flag
        // and finish.
        assertTrue(controller.get().isFinishing());
        MyCouponsActivity later = Harness.open(Robolectric.buildActivity(MyCouponsActivity.class)).get();
        // A list opened afterwards stays open, so the flag closes only one list.
        assertTrue(!later.isFinishing());
    }

    @Test
    public void aCouponForEveryProductListsCategoriesAndATapOpensOne() throws Exception {
        // Opens coupon 5 as if chosen from the coupon list. This coupon shows categories rather
        // than products.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CuponActivity.class).putExtra("cupon_id", 5).putExtra("from_couponlist", true);
        CuponActivity coupon = openCoupon(intent);
        RecyclerView grid = (RecyclerView) coupon.findViewById(R.id.recycler_product_list_cupon);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Tapping the second category cell opens the product list for that category.
        Harness.tap(coupon, grid, 1);
        Intent list = shadowOf(coupon).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Postres", ((CategoryProduct) list.getSerializableExtra("category")).getName());

        Harness.backend().stop();
        Harness.start(intent);
        // With the backend stopped, reopening the same coupon ends in the server-error toast. The
        // old activity is used only to read that string resource.
        Harness.waitFor(() -> coupon.getString(R.string.errorServer).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void notificationsListTheStoresMessagesAndOpenWhatTheyName() throws Exception {
        MainStoreActivity store = Harness.open(Robolectric.buildActivity(MainStoreActivity.class)).get();
        Harness.drawer(store, R.id.nav_noty);
        final RecyclerView list = (RecyclerView) store.findViewById(R.id.recycler_notis);
        // The store's inbox shows three messages.
        Harness.waitFor(() -> list.getAdapter().getItemCount() == 3);
        Harness.tap(store, list, 0);
        Intent campaign = shadowOf(store).getNextStartedActivity();
        assertEquals(CampaignDetailActivity.class.getName(), campaign.getComponent().getClassName());
        assertEquals(1, campaign.getIntExtra("campaign_id", -1));
        // The third message names nothing to open, so no activity is started.
        Harness.tap(store, list, 2);
        assertNull(shadowOf(store).getNextStartedActivity());

        new SharedPreferencesUtil(store).saveBooleanSharedPreference("store_selected", false); // as the next start does
        HomeActivity home = StoreTest.openPicker();
        Harness.drawer(home, R.id.nav_noty);
        final RecyclerView inbox = (RecyclerView) home.findViewById(R.id.recycler_notis);
        Harness.waitFor(() -> inbox.getAdapter().getItemCount() == 3);
        // Tapped from the picker's inbox, a message goes through MainStoreActivity, which then
        // opens the product it names.
        Harness.tap(home, inbox, 1);
        MainStoreActivity routed = Harness.next(home);
        Intent product = shadowOf(routed).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(4, product.getIntExtra("id_product", -1));
    }

    @Test
    public void aPushMessagePostsItsTextAndItsTapOpensWhatItNames() throws Exception {
        Intent message = new Intent(RuntimeEnvironment.getApplication(), MyFirebaseMessagingService.class)
                .putExtra("body", "{\"CAT\":\"17\",\"CDA\":\"0\",\"N\":\"5\",\"ID\":\"4\"}")
                .putExtra("loc-key", "push_new_promo")
                .putExtra("loc-args", "[\"Nox Café\",\"Pastel de chocolate\"]");
        // startCommand hands the message intent to the service, which posts one notification.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Harness.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The shown text is the promotion message with both loc-args filled in.
        assertEquals("Nox Café tiene una nueva promoción: Pastel de chocolate", shadowOf(notification).getContentText().toString());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Starting the intent saved in the notification's PendingIntent routes through the store
        // to product 4, like the body's routing fields.
        Intent product = shadowOf(Harness.<MainStoreActivity>start(tap)).getNextStartedActivity();
        assertEquals(4, product.getIntExtra("id_product", -1));
        // After handling a push, the app's static context is the application itself.
        assertSame(RuntimeEnvironment.getApplication(), AppTwoStore.context);
    }

    static RangeNotifier beaconsReported(Context context) throws Exception {
        // The service is created and started, then onBeaconServiceConnect is called on it
        // directly. Only then are the ranging callbacks registered.
        Robolectric.buildService(ServiceBeacons.class).create().startCommand(0, 1).get().onBeaconServiceConnect();
        // Returns the first ranging notifier; iterator().next() throws NoSuchElementException if
        // the service registered none.
        return BeaconManager.getInstanceForApplication(context).getRangingNotifiers().iterator().next();
    }

    static List<Beacon> nearBeacon() {
        // Each call builds a new one-element list with the same identifiers and signal values, so
        // a second ranging reports the same beacon as the first.
        return Collections.singletonList(new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6")
                .setId2("1").setId3("1").setRssi(-60).setTxPower(-59).build());
    }

    @Test
    public void aBeaconNearTheOpenAppShowsWhatItPointsToOnce() throws Exception {
        // Signed in, so the beacon visit can be recorded on the account.
        Harness.logIn();
        // The store screen is open while ranging, unlike the closed-app test, which sets isOpenApp
        // to false.
        Harness.open(Robolectric.buildActivity(MainStoreActivity.class));
        Context app = RuntimeEnvironment.getApplication();
        RangeNotifier notifier = beaconsReported(app);
        Region region = new Region("beaconStoqui", null, null, null);
        notifier.didRangeBeaconsInRegion(nearBeacon(), region);
        // The detected screen is started from the application context, so the shadow application's
        // list of started activities is the one checked.
        Harness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ActionDetectedActivity detected = Harness.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(app.getString(R.string.beacon_welcome), ((TextView) detected.findViewById(R.id.txtMensaje)).getText().toString());
        // One ranging records exactly one visit on the test account.
        assertEquals(1, Harness.backend().account(Harness.EMAIL).getAsJsonArray("visits").size());

        notifier.didRangeBeaconsInRegion(nearBeacon(), region);
        // Ranging the same beacon again and idling two seconds starts nothing, so the welcome is
        // shown only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        detected.open(null);
        // The open action leads through MainStoreActivity to campaign 1.
        Intent campaign = shadowOf(Harness.<MainStoreActivity>start(shadowOf(detected).getNextStartedActivity())).getNextStartedActivity();
        assertEquals(CampaignDetailActivity.class.getName(), campaign.getComponent().getClassName());
        assertEquals(1, campaign.getIntExtra("campaign_id", -1));
    }

    @Test
    public void aBeaconWithTheAppClosedPostsANotificationAndTheBootStartsTheService() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A boot-completed broadcast makes the receiver start ServiceBeacons.
        new BeaconBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ServiceBeacons.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // With isOpenApp false, ranging posts a notification instead of starting the detected
        // screen.
        new SharedPreferencesUtil(app).saveBooleanSharedPreference(app.getString(R.string.isOpenApp), false);
        beaconsReported(app).didRangeBeaconsInRegion(nearBeacon(), new Region("beaconStoqui", null, null, null));
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Harness.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        assertEquals(app.getString(R.string.beacon_welcome), shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void theQrScannerAsksForTheCameraAndOpensWhatTheScannedCodeNames() throws Exception {
        final MainStoreActivity store = Harness.open(Robolectric.buildActivity(MainStoreActivity.class)).get();
        Harness.drawer(store, R.id.nav_qr);
        // The scanner is started for a result, with autofocus requested.
        Intent scan = shadowOf(store).getNextStartedActivityForResult().intent;
        assertTrue(scan.getBooleanExtra("AutoFocus", false));
        ActivityController<BarcodeCaptureActivity> controller = Harness.open(Robolectric.buildActivity(BarcodeCaptureActivity.class, scan));
        BarcodeCaptureActivity scanner = controller.get();
        // Opened without the camera permission, the scanner asks for it and leaves its private
        // camera field null.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(scanner).clearNextStartedActivities(); // the scanner and its permission dialog
        Field field = BarcodeCaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        assertNull(field.get(scanner));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller.pause().resume(); // as the permission dialog closes
        // After the grant and resume, the camera field is set, and its preview size fixes the
        // frame dimensions.
        Camera camera = (Camera) field.get(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR matrix is square, with a side of the preview height, so it fits inside the frame.
        BitMatrix code = new QRCodeWriter().encode("NOX-MARTES", BarcodeFormat.QR_CODE, size.height, size.height);
        // Sized as a YUV 4:2:0 preview frame: width × height luma bytes, then half as many chroma
        // bytes. A 640×480 preview would give 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luma plane is written. Dark modules become 0 and every other pixel 255,
                // including columns at or past the square's side; the chroma bytes stay 0.
                frame[y * size.width + x] = x < size.height && code.get(x, y) ? 0 : (byte) 255;
            }
        }
        // Decoding the frame makes the scanner finish with the decoded code as its result.
        scanner.onPreviewFrame(frame, camera);
        assertTrue(scanner.isFinishing());
        // Passing the scanner's result back to the store stands in for the return to the activity
        // that started the scan.
        shadowOf(store).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Harness.waitFor(() -> shadowOf(store).peekNextStartedActivity() != null);
        Intent campaign = shadowOf(store).getNextStartedActivity();
        assertEquals(CampaignDetailActivity.class.getName(), campaign.getComponent().getClassName());
        assertEquals(1, campaign.getIntExtra("campaign_id", -1));
        // A code the backend does not know gives this toast and opens nothing.
        shadowOf(store).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(BarcodeCaptureActivity.BarcodeObject, "TS00001"));
        Harness.waitFor(() -> "Código no encontrado".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(store).getNextStartedActivity());

        new SharedPreferencesUtil(store).saveBooleanSharedPreference("store_selected", false); // as the next start does
        HomeActivity home = StoreTest.openPicker();
        Harness.drawer(home, R.id.nav_qr);
        Intent homeScan = shadowOf(home).getNextStartedActivity();
        // From the picker, the scanned code routes through MainStoreActivity to product 4.
        shadowOf(home).receiveResult(homeScan, Activity.RESULT_OK, new Intent().putExtra(BarcodeCaptureActivity.BarcodeObject, "NOX-PASTEL"));
        Harness.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(4, shadowOf(Harness.<MainStoreActivity>next(home)).getNextStartedActivity().getIntExtra("id_product", -1));
    }
}
