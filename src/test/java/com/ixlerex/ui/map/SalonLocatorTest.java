/*
 * Robolectric tests of the find-salon tab, which shows salons on a map and in a sortable list, all
 * starting from a RegisMainActivity switched to that tab in setUp. Searches go through the real
 * toolbar SearchView: search() captures the ACTION_SEARCH intent that submitting starts and feeds
 * it back through the controller. Two shadows cover the whole class. One gives SearchManager the
 * searchable metadata, and the other makes Geocoder fail so that lookups reach the stub server.
 * Helpers find the locator's child fragments by tag and read text from views, while
 * StubServerRule.waitUntil polls for each asynchronous result.
 */
package com.ixlerex.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.ixlerex.R;
import com.ixlerex.StubServerRule;
import com.ixlerex.ui.RegisMainActivity;
import com.ixlerex.ui.salon.SalonDetailActivity;
import com.ixlerex.ui.salon.SalonListFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSearchManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SalonLocatorTest.SearchableSearchManager.class, SalonLocatorTest.AbsentGeocoder.class})
public class SalonLocatorTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    // Kept so that search() can deliver new intents to this same activity instance.
    private ActivityController<RegisMainActivity> controller;
    private RegisMainActivity activity;
    // Looked up once in setUp, after the tab switch, so tests work on the locator attached at that
    // point.
    private SalonLocatorFragment locator;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(RegisMainActivity.class).setup();
        activity = controller.get();
        activity.switchTab(RegisMainActivity.TAB_FIND_SALON);
        // Advancing the clock by one second lets delayed work posted by the tab switch run before
        // the fragment is looked up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        locator = (SalonLocatorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Submits the text in the toolbar's search box and hands the search intent back, as the platform does. */
    private void search(String query) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Expanding the item first makes its action view active, so setQuery with submit true
        // behaves like a user submitting the query.
        toolbar.getMenu().findItem(R.id.action_search).expandActionView();
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, true);
        // The assert guards that the captured launch is the search and not some other started
        // activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, intent.getAction());
        controller.newIntent(intent);
    }

    private SalonMapFragment map() {
        // The map is a child fragment of the locator found by tag; this returns null until the
        // locator has added it.
        return (SalonMapFragment) locator.getChildFragmentManager().findFragmentByTag("com.ixlerex.map_fragment");
    }

    private String mapStatus() {
        return ((TextView) locator.getView().findViewById(R.id.map_status)).getText().toString();
    }

    // Indexes the RecyclerView's attached child views, which are the laid-out rows and not adapter
    // positions.
    private String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void typedAddressShowsNearestSalonsOnMapAndInSortableList() throws Exception {
        search("Denver");
        // Five markers means every salon in the stub's Denver results has been placed on the map.
        StubServerRule.waitUntil(() -> map().getMap().getMarkers().size() == 5);
        assertTrue(locator.getView().findViewById(R.id.map_overlay).isShown());
        assertEquals("Larimer Square", ((TextView) locator.getView().findViewById(R.id.textTitle)).getText().toString());

        // Switches the locator from map to list; the list fragment is then found by its own tag.
        shadowOf(activity).clickMenuItem(R.id.action_list);
        SalonListFragment listFragment = (SalonListFragment) locator.getChildFragmentManager().findFragmentByTag("com.ixlerex.list_fragment");
        final RecyclerView list = (RecyclerView) listFragment.getView().findViewById(R.id.list);
        // Each row's hours arrive on their own, so both rows are awaited.
        StubServerRule.waitUntil(() -> list.getChildCount() >= 2 && rowText(list, 0, R.id.textOpenTil).startsWith("Open ")
                && rowText(list, 1, R.id.textOpenTil).startsWith("Open "));
        // The heading repeats the query in upper case.
        assertEquals("NEAR DENVER", ((TextView) listFragment.getView().findViewById(R.id.nearbySalonText)).getText().toString());
        assertEquals("Larimer Square", rowText(list, 0, R.id.textTitle));
        // In the default order Larimer Square comes first with 10 min and Capitol Hill second with
        // 25 min.
        assertEquals("10 min", rowText(list, 0, R.id.bottomLabel));
        assertEquals("Capitol Hill", rowText(list, 1, R.id.textTitle));
        assertEquals("25 min", rowText(list, 1, R.id.bottomLabel));

        ((Spinner) listFragment.getView().findViewById(R.id.sortCriterionToggleSpinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("Aurora Town Center", rowText(list, 0, R.id.textTitle));
        assertEquals("5 min", rowText(list, 0, R.id.bottomLabel));
        assertEquals("Larimer Square", rowText(list, 1, R.id.textTitle));
    }

    @Test
    public void unknownAddressShowsError() throws Exception {
        // Waits until the start-up lookup has settled, meaning the status view is tagged and no
        // longer reads "searching", so the error checked later comes from the search itself.
        StubServerRule.waitUntil(() -> locator.getView().findViewById(R.id.map_status).getTag() != null
                && !activity.getString(R.string.searching).equals(mapStatus()));
        search("Atlantis");
        // The stub has no match for this query, so the status ends on the generic error text.
        StubServerRule.waitUntil(() -> activity.getString(R.string.error_generic).equals(mapStatus()));
    }

    @Test
    public void overlayActionsAndNonParticipatingMessage() throws Exception {
        search("Denver");
        StubServerRule.waitUntil(() -> map().getMap().getMarkers().size() == 5);
        View overlay = locator.getView().findViewById(R.id.map_overlay);
        ShadowActivity shadow = shadowOf(activity);
        // Declares telephony support before the call button is clicked; the test then expects an
        // ACTION_DIAL intent.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        overlay.findViewById(R.id.detailBtn).performClick();
        Intent details = shadow.getNextStartedActivity();
        assertEquals(SalonDetailActivity.class.getName(), details.getComponent().getClassName());
        // The overlay belongs to the nearest salon, and its detail intent carries store id 1001 as
        // a string extra.
        assertEquals("1001", details.getStringExtra("com.ixlerex.store.id"));
        overlay.findViewById(R.id.buttonCall).performClick();
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:303-555-0101", call.getDataString());
        overlay.findViewById(R.id.buttonDirection).performClick();
        // Only the destination prefix is checked, so the label that follows "(" in the directions
        // data may vary.
        assertTrue(shadow.getNextStartedActivity().getDataString().contains("daddr=39.7478,-104.9995("));

        for (Marker marker : map().getMap().getMarkers()) {
            // Picks the marker by longitude within 1e-4 instead of exact equality on doubles;
            // every marker within that tolerance is clicked.
            if (Math.abs(marker.getPosition().longitude + 105.079) < 1e-4) {
                map().getMap().clickMarker(marker);
            }
        }
        final TextView status = (TextView) locator.getView().findViewById(R.id.salon_status);
        // The details for the clicked marker load asynchronously, so the test polls until the
        // status shows the non-participating message.
        StubServerRule.waitUntil(() -> activity.getString(R.string.non_participating_salon).equals(status.getText().toString()));
    }

    @Test
    public void locationOffOffersSettingsOnce() {
        // With the permission granted, opening the tab reaches the location check, which shows the
        // locationDialog prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.switchTab(RegisMainActivity.TAB_FIND_SALON);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("locationDialog");
        ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button opens the system location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Opening the tab a second time must not show the prompt again, so the dialog tag is
        // absent.
        activity.switchTab(RegisMainActivity.TAB_FIND_SALON);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("locationDialog"));
    }

    @Test
    public void typedPrefixBringsPlaceSuggestions() {
        SearchManager manager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        // The platform's suggestion query for a search view with this activity's searchable.
        Cursor cursor = manager.getSuggestions(manager.getSearchableInfo(activity.getComponentName()), "Aur");
        // SUGGEST_COLUMN_QUERY holds the text that is searched when a suggestion is picked; for
        // "Aur" there is exactly one row.
        int column = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Aurora, CO, USA", cursor.getString(column));
    }

    @Test
    public void salonMapActivityShowsLocator() {
        // SalonMapActivity hosts the same locator fragment in its own fragment_container.
        SalonMapActivity mapActivity = Robolectric.buildActivity(SalonMapActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(mapActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SalonLocatorFragment);
    }

    /** Robolectric's SearchManager has no searchable activities; the platform reads them from the manifest. */
    @Implements(SearchManager.class)
    public static class SearchableSearchManager extends ShadowSearchManager {
        /**
         * Builds SearchableInfo from the activity's manifest meta-data, read with GET_META_DATA;
         * it returns null when the component is not found in the package.
         */
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName name) {
            try {
                return SearchableInfo.getActivityMetaData(RuntimeEnvironment.getApplication(),
                        RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }

    /** A device without a geocoding backend, where the platform Geocoder throws. */
    @Implements(Geocoder.class)
    public static class AbsentGeocoder {
        /**
         * Every name lookup throws, so no test here gets results from the platform Geocoder.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) throws IOException {
            throw new IOException("Service not Available");
        }
    }
}
