/*
 * Opens the city picker through the mini-program's citySelect and picks cities from the domestic
 * list, from search and from the overseas lists. Each pick must finish the picker with RESULT_OK
 * and become the app's configured city. Setup starts the server and waits for the city store to
 * hold cities, and each pick waits for the named row to appear. The overseas path runs from the
 * picker to the continent index, then a country view, then the country's city list, whose result
 * the test passes back to the picker by hand.
 */
package com.dianping.lite.city.cityswitch;

import static com.dianping.lite.MainThread.run;
import static com.dianping.lite.MainThread.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dianping.lite.LiteApplication;
import com.dianping.lite.MiniProgram;
import com.dianping.lite.R;
import com.dianping.lite.data.City;
import com.dianping.lite.service.ServiceFactory;
import com.meituan.mmp.lib.HeraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import localserver.LocalApiServer;

/**
 * The city picker as the mini-program's citySelect opens it, with the city list and the
 * overseas data from the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class CityListPickerActivityTest {
    private LocalApiServer server;
    private CityListPickerActivity picker;

    @Before
    public void openPicker() throws Exception {
        server = MiniProgram.serve();
        HeraActivity hera = MiniProgram.open();
        MiniProgram.bridge(hera.getPages().get(0)).invoke("citySelect", "{}", "1");
        run(100);
        Intent select = shadowOf(hera).getNextStartedActivity();
        // The intent is resolved through the package manager, so this holds only if it maps to the
        // picker.
        assertEquals(CityListPickerActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(select, 0).activityInfo.name);
        picker = Robolectric.buildActivity(CityListPickerActivity.class, select).setup().get();
        // The lists are filled from the city store, so nothing is picked before the store holds
        // cities.
        until(() -> com.dianping.lite.city.store.CityStoreManager.getCities().length > 0);
    }

    @After
    public void stop() {
        server.stop();
    }


    /**
     * Scans the adapter for a City item with this name, reading the adapter again on each step. It
     * answers -1 when there is no adapter or no such row.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof City && name.equals(((City) item).name)) {
                return i;
            }
        }
        return -1;
    }

    /** Clicks the list row that shows the city of this name, once the list holds it. */
    private static void pick(ListView list, String name) throws InterruptedException {
        until(() -> position(list, name) >= 0);
        // The position is checked again after the wait, so a missing city fails with its name
        // instead of a click at position -1.
        if (position(list, name) < 0) {
            throw new AssertionError(name + " is not listed");
        }
        // The click is made with no row view and id 0.
        list.performItemClick(null, position(list, name), 0);
    }

    private void assertChosen(String name) throws InterruptedException {
        // Lets the pick settle on the main thread before checking that the picker closed and the
        // app's city config took the name.
        run(200);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(name, LiteApplication.instance().cityConfig().getCity().name);
    }

    @Test
    public void aDomesticCityIsPickedFromTheListAndKept() throws Exception {
        pick((ListView) picker.domesticFragment.getView().findViewById(R.id.list), "杭州");
        assertChosen("杭州");
    }

    @Test
    public void aCityIsFoundBySearch() throws Exception {
        picker.searchBar.performClick();
        run(100);
        CitySearchFragment search = (CitySearchFragment) picker.getSupportFragmentManager().findFragmentByTag("citySearch");
        ViewGroup root = (ViewGroup) search.getView();
        ((EditText) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).setText("su");
        ListView results = (ListView) root.getChildAt(1);
        // "su" matches exactly one city.
        assertEquals(1, results.getAdapter().getCount());
        pick(results, "苏州");
        assertChosen("苏州");
        // The title bar shows again once search is done.
        assertEquals(View.VISIBLE, picker.getTitleBar().getView().getVisibility());
    }

    @Test
    public void anOverseasCityIsPickedThroughItsCountry() throws Exception {
        picker.tabView.findViewById(R.id.tab2).performClick();
        ListView continents = (ListView) picker.overseaFragment.getView().findViewById(R.id.index_list);
        until(() -> continents.getAdapter() != null && continents.getAdapter().getCount() > 1);
        // The server's continents, arriving after the local ones, select the first again: pick until it holds.
        until(() -> continents.performItemClick(null, 1, 1) && findTagged(picker.overseaFragment.getView(), "日本") != null);
        View country = findTagged(picker.overseaFragment.getView(), "日本");
        country.performClick();
        // The country view starts its city list for a result, and that list is built from a copy
        // of the intent.
        Intent open = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(ContinentCityListActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
        ContinentCityListActivity countryCities = Robolectric.buildActivity(ContinentCityListActivity.class, new Intent(open)).setup().get();
        pick((ListView) countryCities.findViewById(R.id.list), "大阪");
        assertTrue(countryCities.isFinishing());
        // The country list's result is handed to the picker as Android would hand it, and the
        // picker's own result must then name 大阪.
        shadowOf(picker).receiveResult(open, shadowOf(countryCities).getResultCode(), shadowOf(countryCities).getResultIntent());
        assertChosen("大阪");
    }

    @Test
    public void aCountryListThatCannotLoadOffersARetry() throws Exception {
        ServiceFactory.MapiDebugHost host = (ServiceFactory.MapiDebugHost) LiteApplication.instance().getService("mapi_debug");
        // Nothing listens on port 1 of this address, so the country list fails to load and shows
        // its empty view.
        host.setHost("127.0.0.1:1");
        ContinentCityListActivity countryCities = Robolectric.buildActivity(ContinentCityListActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("dplite://continentcity")).putExtra("cityid", 9001)).setup().get();
        until(() -> countryCities.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, countryCities.findViewById(R.id.empty).getVisibility());
        // With the server's host restored, the retry click hides the empty view at once and the
        // cities load.
        host.setHost(server.host());
        countryCities.findViewById(R.id.no_network_error).performClick();
        assertEquals(View.GONE, countryCities.findViewById(R.id.empty).getVisibility());
        pick((ListView) countryCities.findViewById(R.id.list), "东京");
        assertTrue(countryCities.isFinishing());
    }

    /**
     * Searches depth-first, checking a view's own tag before its children in order. It returns the
     * first view tagged with a Destination of this name, or null if none matches.
     */
    private static View findTagged(View view, String name) {
        Object tag = view.getTag();
        if (tag instanceof com.dianping.lite.data.Destination && name.equals(((com.dianping.lite.data.Destination) tag).name)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTagged(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
