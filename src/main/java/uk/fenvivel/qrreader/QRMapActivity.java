/*
 * Lets the user pick one point on a Google Map and returns its latitude and longitude to the
 * caller as the activity result. The marker can be placed by a long press, by a geocoded search,
 * by the current-location button, or by the first location fix. The create button reads the
 * marker's position, and Back returns RESULT_CANCELED. The fields `map` and `mapMarker` are shared
 * by every path, and `showLocation` does nothing until `onMapReady` has set `map`. In `onCreate`,
 * `setupListeners` must run after the views are found and before location updates are requested,
 * because it creates the listener objects those requests pass.
 */
package uk.fenvivel.qrreader;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

public class QRMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    ImageButton createButton;
    ImageButton currentLocationButton;
    EditText searchField;
    Geocoder geocoder;
    private Marker mapMarker;

    private GoogleMap map;

    /**
     * One instance is made per provider (GPS and network). The first fix from either one moves the
     * marker and then unregisters both, so live tracking stops after that one fix.
     */
    private class LocationUpdateListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // `lastLocation` changes only when the new fix wins `isBetterLocation`, but the marker
            // below is moved to the new fix either way. A fix that arrives before the map is ready
            // only updates `lastLocation`.
            if (isBetterLocation(location, lastLocation)) {
                lastLocation = location;
            }
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            showLocation(lat, lng);
            try {
                // Both listeners are removed, so a fix from one provider also stops the other. A
                // missing location permission makes the call throw, and that is only logged.
                locationManager.removeUpdates(gpsListener);
                locationManager.removeUpdates(networkListener);
            } catch (SecurityException se) {
                se.printStackTrace();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    /**
     * Creates the marker on the first call and moves the same marker afterwards, so at most one
     * marker exists and the create button has one position to read. The camera animates to the
     * point at zoom 12.
     */
    private void showLocation(double lat, double lng) {
        if (map != null) {
            LatLng coord = new LatLng(lat, lng);
            if (mapMarker == null) {
                mapMarker = map.addMarker(new MarkerOptions().position(coord));
            } else {
                mapMarker.setPosition(new LatLng(lat, lng));
            }
            CameraPosition position = new CameraPosition.Builder()
                    .target(coord)
                    .zoom(12).build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(position));
        }
    }


    /**
     * Read from the "id" extra, defaulting to 0. A value above 0 switches the label to save and
     * shows the initial coordinates once the map is ready.
     */
    long editId;

    private LocationManager locationManager;
    Location lastLocation = null;
    LocationUpdateListener gpsListener;
    LocationUpdateListener networkListener;

    TextView saveLabel;

    double initialLongitude;
    double initialLatitude;

    /**
     * Null-safe comparison: two nulls count as equal, and one null against a non-null string
     * counts as unequal.
     */
    private boolean equalStrings(String string1, String string2) {
        return string1 == null ? string2 == null : string1.equals(string2);
    }

    /**
     * Decides whether `current` should replace `best`. A fix more than two minutes (120000 ms)
     * newer always wins, and one more than two minutes older always loses. Inside that window,
     * accuracy decides. For example, a fix 30 s newer with accuracy 50 m against a best of 20 m
     * gives an accuracyDelta of 30. It is less accurate but within 200, so it wins only if both
     * fixes come from the same provider. A null `best` always loses.
     */
    protected boolean isBetterLocation(Location current, Location best) {
        if (best == null) return true;

        final int TWO_MINUTES = 1000 * 60 * 2;

        long timeDelta = current.getTime() - best.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // if new location is significantly newer, it is considered better
        if (isSignificantlyNewer) return true;
            // if new location is significantly older, then old location is better
        else if (isSignificantlyOlder) return false;

        // The cast truncates toward zero. Accuracies of 20.7 and 20.2 give a delta of 0, so
        // neither fix is more or less accurate and the newer one wins.
        int accuracyDelta = (int) (current.getAccuracy() - best.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // A loss of more than 200 m of accuracy blocks the same-provider rule, so a newer fix that
        // is that much worse never wins.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = equalStrings(current.getProvider(), best.getProvider());

        //accuracy is better, or acc. loss is acceptable in return for newer fix, or is newer fix from the same provider
        return isMoreAccurate
                || isNewer && !isLessAccurate
                || isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    public void setupListeners() {
        gpsListener = new LocationUpdateListener();
        networkListener = new LocationUpdateListener();
        createButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With no marker placed there is nothing to return, so a toast is shown and the
                // activity stays open.
                if (mapMarker == null) {
                    Toast.makeText(QRMapActivity.this, getString(R.string.message_no_marker), Toast.LENGTH_SHORT).show();
                    return;
                }

                LatLng latlng = mapMarker.getPosition();

                Intent intent = new Intent();
                Bundle b = new Bundle();
                // These are the same keys that `onCreate` reads for the initial position.
                b.putDouble("latitude", latlng.latitude);
                b.putDouble("longitude", latlng.longitude);
                intent.putExtras(b);
                setResult(RESULT_OK, intent);
                Toast.makeText(QRMapActivity.this, getText(R.string.qr_create_from_map), Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
        });

        currentLocationButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Does nothing when no fix is known. A fix is known from the last-known lookup in
                // `onCreate` or from a listener.
                if (lastLocation == null)
                    return;
                double latitude = lastLocation.getLatitude();
                double longitude = lastLocation.getLongitude();
                showLocation(latitude, longitude);
            }

        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Blank or whitespace-only text returns false, leaving the editor action
                // unconsumed.
                if (searchField.getText().toString().trim().length() == 0)
                    return false;

                List<Address> addresses = null;
                try {
                    // Asks for at most one match and sends the untrimmed text. The first result
                    // becomes the marker position.
                    addresses = geocoder.getFromLocationName(searchField.getText().toString(), 1);
                    // Null or an empty list means no match; it shows the same message as a failure.
                    if (addresses != null && addresses.size() > 0)
                        showLocation(addresses.get(0).getLatitude(),addresses.get(0).getLongitude());
                    else
                        Toast.makeText(QRMapActivity.this, getString(R.string.error_location_manager), Toast.LENGTH_SHORT)
                                .show();
                } catch (IOException e) {
                    Toast.makeText(QRMapActivity.this, getString(R.string.error_location_manager), Toast.LENGTH_SHORT)
                            .show();
                    // Returns false only on an I/O failure. A search with no match still returns
                    // true after showing the toast.
                    return false;
                }

                return true;
            }

        });

        // The field shows the R.string.search text as a placeholder. Clicking it clears that text
        // so the user can type.
        searchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(searchField.getText().toString().equals(getString(R.string.search))) {
                    searchField.setText("");
                    searchField.setTextColor(Color.BLACK);
                }
            }
        });
        // Runs on gaining and on losing focus. The placeholder is cleared if present, and the text
        // colour is set to black in both branches.
        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(searchField.getText().toString().equals(getString(R.string.search))) {
                    searchField.setText("");
                    searchField.setTextColor(Color.BLACK);
                } else {
                    searchField.setTextColor(Color.BLACK);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.map);
        final SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapfragment);

        Intent intent = getIntent();
        // Missing extras fall back to an id of 0 and coordinates of 0.0, which leaves the activity
        // out of edit mode.
        editId = intent.getLongExtra("id", 0);
        initialLongitude = intent.getDoubleExtra("longitude", 0.0);
        initialLatitude = intent.getDoubleExtra("latitude", 0.0);
        createButton = (ImageButton) findViewById(R.id.btnCreate);
        currentLocationButton = (ImageButton)findViewById(R.id.btnCurrentLocation);
        searchField = (EditText)findViewById(R.id.txtSearch);
        saveLabel = (TextView) findViewById(R.id.txtCreate);

        Drawable drawable = getResources().getDrawable(
                android.R.drawable.ic_menu_myplaces);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        geocoder = new Geocoder(this);

        // GPS last-known fix first, network as fallback; both may be null. Updates use 0 ms and 0
        // m, so the first change arrives at once. Missing permission is only logged, and the map
        // and its buttons still work.
        setupListeners();
        try {
            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastLocation == null) {
                lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        // A positive id means an existing code is being edited, so the create label reads save.
        if(editId > 0)
            saveLabel.setText(getString(R.string.save));

        // `onMapReady` runs later, asynchronously. Until then `map` is null and every
        // `showLocation` call is ignored.
        mapFragment.getMapAsync(this);

    }

    /**
     * Unregisters both listeners in case no fix ever arrived to remove them. Missing permission is
     * logged, not thrown.
     */
    @Override
    protected void onDestroy() {
        try {
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);
        } catch (SecurityException se) {
            se.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down marks the result as cancelled and finishes. The key is still passed to
        // the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setMyLocationButtonEnabled(true);
        // My-location is enabled only when fine location is already granted. Otherwise permission
        // is requested with request code 0.
        if (ContextCompat.checkSelfPermission(QRMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }else {
            ActivityCompat.requestPermissions(QRMapActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }

        // A long press moves the single marker to the pressed point.
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

            @Override
            public void onMapLongClick(LatLng latLng) {
                showLocation(latLng.latitude,latLng.longitude);
            }
        });
        // The initial coordinates are shown here rather than in `onCreate` because `showLocation`
        // needs the map.
        if (editId > 0)
            showLocation(initialLatitude,initialLongitude);

    }
}
