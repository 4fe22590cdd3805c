/*
 * Starts the backend, grants location permission, launches MainActivity and, if it started another
 * activity, brings that one up with the intent it sent. Then it waits for the organization list to
 * fill if the screen has one, lays the window out tall and prints the screen's class name and
 * every visible non-empty text. The texts come out in view-tree order, depth first, so rows print
 * top to bottom as they sit in their parents.
 */
package com.elbebex.twostore;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbebex.twostore.views.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: stubs/backend, then the launcher activity in Robolectric (the host); it
 * prints the screen the app lands on. Not a test: run it by name (mvn test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Harness.startBackend();
        // Granted before setup, because create, start and resume all run inside setup and any
        // permission check there sees this grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only one hop is followed, and the intent is passed as sent, not parceled as
        // Harness.start does.
        if (next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        final View root = activity.getWindow().getDecorView();
        final RecyclerView list = (RecyclerView) root.findViewById(R.id.recycler_organizations);
        // Only screens with the organization list wait; the lambda checks the adapter for null
        // first because it may not be set yet when the wait begins.
        if (list != null) {
            Harness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        }
        // Laid out 4000 pixels tall rather than Harness.layout's 1920, so a RecyclerView creates
        // views for more rows and more of the list gets printed.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(root);
    }

    private static void print(View view) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so children of a hidden
        // group are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
