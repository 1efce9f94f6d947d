// Stand-in for Google Maps' model classes (play-services-maps 17.0.0 is served but needs Google Play
// services' remote code, which Robolectric lacks): only the members the app calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
