// Stand-in for Google Maps (play-services-maps 17.0.0 is served but needs Google Play services'
// remote code, which Robolectric lacks): only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(tile -> new CameraPosition(latLng, zoom));
    }

    /** Centres the bounds and takes the largest zoom at which they fit in width x height less padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(tile -> {
            double west = GoogleMap.worldX(bounds.southwest.longitude);
            double dx = GoogleMap.worldX(bounds.northeast.longitude) - west;
            if (dx < 0) dx += 1;
            double north = GoogleMap.worldY(bounds.northeast.latitude);
            double dy = GoogleMap.worldY(bounds.southwest.latitude) - north;
            double fit = Math.min((width - 2.0 * padding) / Math.max(dx * tile, 1e-9), (height - 2.0 * padding) / Math.max(dy * tile, 1e-9));
            return new CameraPosition(GoogleMap.fromWorld(west + dx / 2, north + dy / 2), (float) (Math.log(fit) / Math.log(2)));
        });
    }
}
