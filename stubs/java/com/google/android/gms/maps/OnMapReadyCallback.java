// Stand-in for Google Maps (play-services-maps 17.0.0 is served but needs Google Play services'
// remote code, which Robolectric lacks): only the members the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
