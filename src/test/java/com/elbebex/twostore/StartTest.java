/*
 * One test: the launcher, run against a fresh backend, hands off to the store picker and finishes
 * itself, having saved a config whose client id is "nox". The picker then fills from the backend
 * with ten organizations and shows the expected first name. Each test starts a new backend before
 * it runs and cancels its pending requests after.
 */
package com.elbebex.twostore;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elbebex.twostore.BO.Config;
import com.elbebex.twostore.DAO.DAOConfig;
import com.elbebex.twostore.views.activities.HomeActivity;
import com.elbebex.twostore.views.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        // Also clears the Volley singleton, so the next test's first request builds a new queue.
        Harness.stopRequests();
    }

    @Before
    public void setUp() throws Exception {
        Harness.startBackend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void launcherOpensTheStorePickerWithTheBackendsOrganizations() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        Config config = new DAOConfig().getConfig();
        assertEquals("nox", config.getClient_id());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_organizations);
        Harness.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Ten rows is the first page the picker loads; StoreTest shows scrolling to the end brings
        // it to twelve.
        assertEquals(10, list.getAdapter().getItemCount());
        // Laid out by hand so the RecyclerView creates its row views; before a layout it has no
        // children and getChildAt(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Nox Café", ((TextView) list.getChildAt(0).findViewById(R.id.txtNameOrgItem)).getText().toString());
    }
}
