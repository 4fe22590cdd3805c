package com.elbebex.twostore;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.elbebex.twostore.views.activities.LoginActivity;
import com.elbebex.twostore.views.activities.LoginEmailActivity;
import com.elbebex.twostore.ws.core.VolleySingleton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.Callable;

import backend.Backend;

/**
 * What the tests and the start share: stubs/backend running in this process on the port that
 * url_base names, a wait that runs the main looper until the app has what it asked for, and the
 * user's taps.
 */
public class Harness {
    private static Backend backend;

    /**
     * A fresh backend, so each test starts from the data file; the requests an earlier test left
     * in the app's one Volley queue are cancelled, as its process would have ended.
     */
    public static void startBackend() throws Exception {
        stopRequests();
        // Kept in the system properties, so a test run in another Robolectric sandbox stops it too.
        Object running = System.getProperties().get(Backend.class.getName());
        if (running != null) {
            running.getClass().getMethod("stop").invoke(running);
        }
        backend = Backend.start(Backend.PORT);
        System.getProperties().put(Backend.class.getName(), backend);
    }

    /** Cancels what the app still waits for, so no reply lands in the next test's looper. */
    public static void stopRequests() throws Exception {
        Field instance = VolleySingleton.class.getDeclaredField("instance");
        instance.setAccessible(true);
        VolleySingleton volley = (VolleySingleton) instance.get(null);
        if (volley != null) {
            volley.getRequestQueue().cancelAll(request -> true);
            volley.getRequestQueue().stop();
            instance.set(null, null);
        }
    }

    public static Backend backend() {
        return backend;
    }

    /** Runs the main looper, moving its clock, until the condition holds or ten seconds pass. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the main looper until every reply to the app's requests so far has been delivered. */
    public static void settle() throws Exception {
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> requests = (Set<?>) current.get(VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue());
        waitFor(() -> {
            synchronized (requests) {
                return requests.isEmpty();
            }
        });
    }

    /** Starts the activity an intent names, as the system would: its extras arrive parceled. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return open(Robolectric.buildActivity(type, delivered)).get();
    }

    /** Brings an activity up as the system does, laying it out before it first draws. */
    public static <T extends Activity> ActivityController<T> open(ActivityController<T> controller) {
        controller.create();
        layout(controller.get());
        return controller.start().postCreate(null).resume().visible();
    }

    /** The next activity the given one started, started. */
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        return start(intent);
    }

    /** Lays the screen out on a phone-sized window, so rows exist where a finger lands. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** A finger's tap on a list row. */
    public static void tap(Activity activity, RecyclerView list, int position) {
        layout(activity);
        list.scrollToPosition(position);
        layout(activity);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The message of the newest alert shown, or null. */
    public static String alert() {
        String message = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog || dialog instanceof android.app.AlertDialog && !(dialog instanceof ProgressDialog)) {
                message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
            }
        }
        return message;
    }

    /** The title of the newest warning shown, or null. */
    public static String alertTitle() {
        String title = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                title = ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
            }
        }
        return title;
    }

    public static final String EMAIL = "ana@twostore.example", PASSWORD = "secreta1";

    /** The user logs in with email and password through the login screens. */
    public static LoginEmailActivity logIn(String email, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.loginEmail(null);
        LoginEmailActivity screen = next(login);
        ((EditText) screen.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.txtPassword)).setText(password);
        screen.loginEmail(null);
        return screen;
    }

    public static void logIn() throws Exception {
        final LoginEmailActivity screen = logIn(EMAIL, PASSWORD);
        waitFor(screen::isFinishing);
    }

    /** The user picks an item of the screen's drawer. */
    public static void drawer(Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A pull to refresh. */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
