// Stand-in for the fused location provider (play-services-location needs Google Play services at
// run time, which Robolectric lacks): only the members the app calls.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {}
}
