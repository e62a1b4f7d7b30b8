/*
 * Opens the shops-and-cinemas page from the app's drawer and checks the map it shows, with a local
 * shop server started and the language set to English. The test takes the GoogleMap from the
 * page's child SupportMapFragment and checks the first tab's four store markers and one store's
 * info window. It then switches to the second tab, which shows two markers, and moves its camera
 * there. Switching back and forth afterwards must restore each tab's own camera target and zoom.
 */
package ee.syrenor.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class ShopsCinemasFragmentTest {

    @Test
    public void drawerShopsPageMarksStoresAndCinemasAndKeepsEachTabsCamera() {
        ShopTestSupport.startServer();
        PrefsHelper.setLanguage(RuntimeEnvironment.getApplication(), "en");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShopTestSupport.waitUntil("the drawer", () -> activity.findViewById(R.id.layout_shops_cinemas) != null);
        activity.findViewById(R.id.layout_shops_cinemas).performClick();
        // Advances the main looper by one second so the page opened by the click can be found by
        // its tag below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ShopsCinemasFragment page = (ShopsCinemasFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ee.syrenor.TAG_FRAGMENT_SHOPS_CINEMAS");
        // A one-element array lets the lambda given to getMapAsync store the map, because a lambda
        // can only capture effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.fragment_stores_cinemas_mapview))
                .getMapAsync(m -> map[0] = m);
        // The map arrives asynchronously and its markers may be added after it, so the condition
        // checks both. Four is the number of markers the first tab is expected to show.
        ShopTestSupport.waitUntil("the store markers", () -> map[0] != null && map[0].getMarkers().size() == 4);

        Marker store = map[0].getMarkers().get(0);
        assertEquals("Tallinna kauplus", store.getTitle());
        map[0].clickMarker(store);
        View window = map[0].getShownInfoWindow();
        assertEquals("Tallinna kauplus", text(window, R.id.map_frag_pos_title));
        assertEquals("Viru tn 1, Tallinn", text(window, R.id.map_frag_pos_address));
        // The hours are compared through the text_open_x format string, so the check still holds
        // if the English wording around the hours changes.
        assertEquals(activity.getString(R.string.text_open_x, "E-R 10-20, L-P 10-18"), text(window, R.id.map_frag_pos_open));

        TabLayout tabs = activity.findViewById(R.id.tab_stores_cinemas);
        tabs.getTabAt(1).select();
        assertEquals(2, map[0].getMarkers().size());
        assertEquals("Kino Tallinn", map[0].getMarkers().get(0).getTitle());
        // Gives the second tab a camera position that differs from the first tab's, so the checks
        // below can tell which position each tab got back.
        map[0].moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(58.377, 26.737)).zoom(12).build()));

        tabs.getTabAt(0).select();
        assertEquals(4, map[0].getMarkers().size());
        // The first tab's camera target is unchanged by the move made while the second tab was
        // shown.
        assertEquals(59.4372, map[0].getCameraPosition().target.latitude, 1e-9);
        tabs.getTabAt(1).select();
        // The second tab gets back the target and zoom set above.
        assertEquals(58.377, map[0].getCameraPosition().target.latitude, 1e-9);
        // Zoom is compared with a delta of 0, so it must come back exactly 12.
        assertEquals(12f, map[0].getCameraPosition().zoom, 0f);
    }

    private static String text(View window, int id) {
        // An id missing from the window gives null from findViewById, and then a
        // NullPointerException here.
        return ((TextView) window.findViewById(id)).getText().toString();
    }
}
