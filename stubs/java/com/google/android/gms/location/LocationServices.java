// Stand-in for the fused location provider (play-services-location needs Google Play services at
// run time, which Robolectric lacks): only the members the app calls.
// The fused provider here fuses the device's own LocationManager providers: a test sets the location
// with Robolectric's ShadowLocationManager (setProviderEnabled, simulateLocation); with none set there
// is no location.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {}

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
