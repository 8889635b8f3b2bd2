/*
 * Drives the location picker that the creator screen opens. A search, a long press, a location fix
 * and the current-location button each move the single marker, and the create button returns the
 * marker's position. The nested class shadows Geocoder so that place-name searches resolve without
 * a network. The test reads the marker back through the map held by the map fragment.
 */
package uk.fenvivel.qrreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapTest.Geocoding.class)
public class MapTest {

    /**
     * The device's geocoding service, which knows one place; for any other it answers null, as
     * Geocoder may.
     */
    @Implements(Geocoder.class)
    public static class Geocoding {
        /**
         * Only an exact, case-sensitive "London" resolves, to one address at 51.5, -0.12, and
         * maxResults is ignored.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            if (!name.equals("London")) {
                // Returning null rather than an empty list exercises the picker's handling of a
                // geocoder that found nothing.
                return null;
            }
            Address london = new Address(Locale.UK);
            london.setLatitude(51.5);
            london.setLongitude(-0.12);
            return Collections.singletonList(london);
        }
    }

    @Before
    public void setUp() {
        Host.start();
    }

    private static QRMapActivity openPicker() {
        TabCreatorActivity creator = Host.launch(TabCreatorActivity.class, new Intent());
        ((android.view.ViewGroup) creator.findViewById(R.id.buttonsContainer)).getChildAt(3).performClick();
        return Host.launch(QRMapActivity.class, shadowOf(creator).getNextStartedActivityForResult().intent);
    }

    private static LatLng marker(QRMapActivity map) {
        GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapfragment)).getMap();
        // Reads only the first marker, so each move must leave one current marker at index 0.
        return googleMap.getMarkers().get(0).getPosition();
    }

    private static GoogleMap googleMap(QRMapActivity map) {
        return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapfragment)).getMap();
    }

    @Test
    public void theMarkerFollowsSearchLongPressAndLocationAndCreateReturnsIt() {
        QRMapActivity map = openPicker();

        map.createButton.performClick();
        // With no marker yet, create shows a toast and leaves the activity open.
        assertEquals(map.getString(R.string.message_no_marker), ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());

        map.searchField.setText("Atlantis");
        map.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The unknown place gets null from the geocoder, so the picker shows the location error.
        // The search for London then places the marker at 51.5.
        assertEquals(map.getString(R.string.error_location_manager), ShadowToast.getTextOfLatestToast());
        map.searchField.setText("London");
        map.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(51.5, marker(map).latitude, 1e-9);

        googleMap(map).longClick(new LatLng(40.7128, -74.006));
        assertEquals(40.7128, marker(map).latitude, 1e-9);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.405);
        here.setTime(System.currentTimeMillis());
        // A simulated GPS fix, stamped with the current time, moves the marker once the looper has
        // been idled.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Host.idle();
        assertEquals(52.52, marker(map).latitude, 1e-9);
        // The current-location button overrides the long press to 0,0 and puts the marker back on
        // the last fix at 52.52.
        googleMap(map).longClick(new LatLng(0, 0));
        map.currentLocationButton.performClick();
        assertEquals(52.52, marker(map).latitude, 1e-9);

        // Once a marker exists, create finishes with RESULT_OK and returns latitude and longitude
        // as double extras.
        map.createButton.performClick();
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals(52.52, shadowOf(map).getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(13.405, shadowOf(map).getResultIntent().getDoubleExtra("longitude", 0), 1e-9);
    }
}
