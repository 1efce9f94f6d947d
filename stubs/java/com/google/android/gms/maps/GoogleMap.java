// Stand-in for Google Maps (play-services-maps 17.0.0 is served but needs Google Play services'
// remote code, which Robolectric lacks): only the members the app calls. The map holds its markers
// and camera (Web Mercator, 256 dp tiles), draws them on a plain view, pans with a drag while scroll
// gestures are on, and calls the app's listeners; a tap on a marker, or clickMarker, clicks it.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;
    final RelativeLayout view;
    private final Context context;
    private final float density;
    private final Surface surface;
    private final ImageButton myLocationButton;
    private final UiSettings uiSettings = new UiSettings(this::showMyLocationButton);
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private boolean myLocationEnabled;
    private Location myLocation;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    GoogleMap(Context context) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        view = new RelativeLayout(context);
        surface = new Surface(context);
        view.addView(surface, new RelativeLayout.LayoutParams(-1, -1));
        myLocationButton = new ImageButton(context);
        myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        myLocationButton.setTag("GoogleMapMyLocationButton");
        myLocationButton.setOnClickListener(v -> {
            if (myLocationButtonClickListener == null || !myLocationButtonClickListener.onMyLocationButtonClick()) {
                if (myLocation != null) {
                    // The camera jumps to the location here, while the real map animates to it.
                    setCamera(new CameraPosition(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), camera.zoom), OnCameraMoveStartedListener.REASON_API_ANIMATION);
                }
            }
        });
        int size = Math.round(48 * density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, size / 4, size / 4, 0);
        view.addView(myLocationButton, params);
        showMyLocationButton();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.position.apply(256 * density), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /** Moves at once: the stand-in draws no frames in between. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, surface);
        markers.add(marker);
        surface.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        surface.invalidate();
    }

    /**
     * Padding here moves only the camera centre and the region on screen, and the my-location
     * button keeps its place, while the real map also moves its controls inside the padding.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        surface.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Needs a location permission, as the real layer does; the dot is the fused last location. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        showMyLocationButton();
        if (enabled) {
            // The location is read once, when the layer is switched on, so the dot never follows
            // later fixes, while the real layer keeps tracking the device.
            LocationServices.getFusedLocationProviderClient(context).getLastLocation().addOnSuccessListener(location -> {
                myLocation = location;
                surface.invalidate();
            });
        }
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    /** What a tap on the marker does: the app's listener, else the info window and the camera on it. */
    public boolean clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return true;
        marker.showInfoWindow();
        // The camera jumps onto the marker here, while the real map animates there.
        setCamera(new CameraPosition(marker.getPosition(), camera.zoom), OnCameraMoveStartedListener.REASON_API_ANIMATION);
        return false;
    }

    private void setCamera(CameraPosition position, int reason) {
        if (cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(reason);
        camera = new CameraPosition(position.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)));
        surface.invalidate();
    }

    private void showMyLocationButton() {
        myLocationButton.setVisibility(myLocationEnabled && uiSettings.isMyLocationButtonEnabled() ? View.VISIBLE : View.GONE);
    }

    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    private double scale() {
        return 256 * density * Math.pow(2, camera.zoom);
    }

    private float centreX() {
        return paddingLeft + (surface.getWidth() - paddingLeft - paddingRight) / 2f;
    }

    private float centreY() {
        return paddingTop + (surface.getHeight() - paddingTop - paddingBottom) / 2f;
    }

    private LatLng fromScreen(float x, float y) {
        return fromWorld(worldX(camera.target.longitude) + (x - centreX()) / scale(), worldY(camera.target.latitude) + (y - centreY()) / scale());
    }

    LatLng southwestOnScreen() {
        return fromScreen(paddingLeft, surface.getHeight() - paddingBottom);
    }

    LatLng northeastOnScreen() {
        return fromScreen(surface.getWidth() - paddingRight, paddingTop);
    }

    private float[] toScreen(LatLng point) {
        double dx = worldX(point.longitude) - worldX(camera.target.longitude);
        if (dx > 0.5) dx -= 1;
        if (dx < -0.5) dx += 1;
        return new float[] {centreX() + (float) (dx * scale()), centreY() + (float) ((worldY(point.latitude) - worldY(camera.target.latitude)) * scale())};
    }

    private class Surface extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int slop;
        private float lastX, lastY;
        private boolean dragging;

        Surface(Context context) {
            super(context);
            slop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A flat colour fills the whole surface and no tiles, roads or labels are drawn,
            // unlike the real map.
            canvas.drawColor(Color.rgb(232, 228, 218));
            for (Marker marker : markers) {
                float[] at = toScreen(marker.getPosition());
                marker.draw(canvas, at[0], at[1], density);
            }
            if (myLocationEnabled && myLocation != null) {
                float[] at = toScreen(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
                paint.setColor(Color.WHITE);
                canvas.drawCircle(at[0], at[1], 9 * density, paint);
                paint.setColor(Color.rgb(66, 133, 244));
                canvas.drawCircle(at[0], at[1], 7 * density, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only a one-finger drag pans the camera here, while the real map also zooms on pinch
            // or double tap and handles rotation, tilt and fling.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - lastX, dy = event.getY() - lastY;
                    if (!uiSettings.isScrollGesturesEnabled() || (!dragging && Math.hypot(dx, dy) < slop)) return true;
                    if (!dragging && cameraMoveStartedListener != null) {
                        cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
                    }
                    dragging = true;
                    camera = new CameraPosition(fromScreen(centreX() - dx, centreY() - dy), camera.zoom);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!dragging) tap(event.getX(), event.getY());
                    return true;
                default:
                    return true;
            }
        }

        /** The topmost marker within 24 dp of the tap is clicked; a tap elsewhere hides the info window. */
        private void tap(float x, float y) {
            for (int i = markers.size() - 1; i >= 0; i--) {
                float[] at = toScreen(markers.get(i).getPosition());
                // The hit area here is a circle of 24 dp centred 12 dp above the marker's
                // position, not the bounds of the marker's icon as on the real map.
                if (Math.hypot(at[0] - x, at[1] - 12 * density - y) < 24 * density) {
                    clickMarker(markers.get(i));
                    return;
                }
            }
            for (Marker marker : markers) marker.hideInfoWindow();
        }
    }
}
