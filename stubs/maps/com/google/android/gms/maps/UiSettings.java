/*
 * Stand-in for Google Maps' UiSettings (the map service can't be had here): there are no map
 * controls to show.
 */
package com.google.android.gms.maps;

public class UiSettings {
    /**
     * Does nothing; Google Maps shows or hides its my-location button.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
