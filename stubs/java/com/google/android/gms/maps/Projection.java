// Stand-in for Google Maps (play-services-maps 17.0.0 is served but needs Google Play services'
// remote code, which Robolectric lacks): only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    /** The part of the map inside the view less its padding. */
    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(map.southwestOnScreen(), map.northeastOnScreen()));
    }
}
