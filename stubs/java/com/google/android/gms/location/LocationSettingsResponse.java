// Stand-in for the fused location provider (play-services-location needs Google Play services at
// run time, which Robolectric lacks): only the members the app calls.
package com.google.android.gms.location;

/** Made by SettingsClient when the device's location settings meet the request. */
public class LocationSettingsResponse {
    LocationSettingsResponse() {}
}
