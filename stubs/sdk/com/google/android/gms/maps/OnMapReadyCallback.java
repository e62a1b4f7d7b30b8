// Stand-in for Google Play services Maps (not the real SDK): the callback getMapAsync hands the map to.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
