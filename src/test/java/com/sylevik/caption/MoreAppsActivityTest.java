/*
 * Tests the more-apps screen against a local HTTP catalog serving the files of stubs/catalog/site.
 * Each test starts that server, and open points the activity's URL and imageURL fields at it
 * before onCreate runs, then waits for the download to fill the list. The tests check the app
 * names shown, the copy cached in the MORENEWAPPS preferences, that a cached list still shows
 * after the server stops, and the no-internet text.
 */
package com.sylevik.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import catalog.CatalogServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The more-apps list from the catalog stand-in, its cache, and the no-network text. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsActivityTest {
    CatalogServer catalog;

    @Before
    public void startCatalog() throws Exception {
        // The folder path is relative to the working directory the tests run in.
        catalog = new CatalogServer(new File("stubs/catalog/site"));
    }

    @After
    public void stopCatalog() {
        catalog.stop();
    }

    /** Opens the screen from the home button, pointed at the stand-in, and waits for the download. */
    MoreAppsActivity open() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonMoreApps).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<MoreAppsActivity> controller = Robolectric.buildActivity(MoreAppsActivity.class, intent);
        // Set on the built but not yet created activity, so the download started during setup goes
        // to the local server.
        controller.get().URL = catalog.url("list.html");
        controller.get().imageURL = catalog.url("icons/");
        MoreAppsActivity activity = controller.setup().get();
        ListView list = activity.findViewById(R.id.listViewMoreApps);
        // Polls for up to 500 rounds of 20 ms, about 10 seconds, and idles the main looper each
        // round so results posted from the download get applied; it stops early once the list has
        // an adapter or is hidden.
        for (int i = 0; i < 500 && list.getAdapter() == null && list.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    List<String> names(MoreAppsActivity activity) {
        ListView list = activity.findViewById(R.id.listViewMoreApps);
        ListAdapter adapter = list.getAdapter();
        // A null adapter means the list was never filled.
        assertNotNull(adapter);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.textView_moreapp_name)).getText().toString());
        return names;
    }

    @Test
    public void listComesFromTheCatalogThenFromTheCache() throws Exception {
        MoreAppsActivity activity = open();
        // Names come from the row views, in catalog order.
        assertEquals(Arrays.asList("Daily Jokes", "Quotes Book"), names(activity));
        String cached = activity.getSharedPreferences("MORENEWAPPS", 0).getString("APPSCONTENT", "");
        // The download is cached as text; it must include the record for Quotes Book with its
        // package name.
        assertTrue(cached.contains("*#*#*Quotes Book#com.example.quotes<"));

        ListView list = activity.findViewById(R.id.listViewMoreApps);
        list.performItemClick(null, 1, 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Clicking row 1 opens a view intent whose data is that app's package name.
        assertEquals("com.example.quotes", view.getDataString());

        catalog.stop();
        // With the server stopped, a new screen still lists both apps, read from the cache.
        assertEquals(Arrays.asList("Daily Jokes", "Quotes Book"), names(open()));
    }

    @Test
    public void withoutNetworkTheNoInternetTextShows() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MoreAppsActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewMoreAppNoInternet).getVisibility());
        // open's wait ends at once here, because the list is already hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.listViewMoreApps).getVisibility());
    }
}
