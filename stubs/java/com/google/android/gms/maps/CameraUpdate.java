// Stand-in for Google Maps (play-services-maps 17.0.0 is served but needs Google Play services'
// remote code, which Robolectric lacks): only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import java.util.function.DoubleFunction;

/** A camera move, worked out from the map's tile size in pixels; made by CameraUpdateFactory. */
public final class CameraUpdate {
    final DoubleFunction<CameraPosition> position;

    CameraUpdate(DoubleFunction<CameraPosition> position) {
        this.position = position;
    }
}
