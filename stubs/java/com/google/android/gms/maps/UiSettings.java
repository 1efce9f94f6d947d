// Stand-in for Google Maps (play-services-maps 17.0.0 is served but needs Google Play services'
// remote code, which Robolectric lacks): only the members the app calls.
package com.google.android.gms.maps;

/** The map's controls and gestures; the stand-in's view pans only while scroll gestures are on. */
public final class UiSettings {
    private final Runnable onChange;
    private boolean zoomGestures = true, scrollGestures = true;
    private boolean mapToolbar = true, zoomControls, compass = true, myLocationButton = true;

    UiSettings(Runnable onChange) {
        this.onChange = onChange;
    }

    public boolean isZoomGesturesEnabled() { return zoomGestures; }
    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }
    public boolean isScrollGesturesEnabled() { return scrollGestures; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }
    public boolean isMapToolbarEnabled() { return mapToolbar; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
    public boolean isZoomControlsEnabled() { return zoomControls; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public boolean isCompassEnabled() { return compass; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public boolean isMyLocationButtonEnabled() { return myLocationButton; }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
        onChange.run();
    }

    public void setAllGesturesEnabled(boolean enabled) {
        zoomGestures = scrollGestures = enabled;
    }
}
