// Stand-in for Google Maps' model classes (play-services-maps 17.0.0 is served but needs Google Play
// services' remote code, which Robolectric lacks): only the members the app calls.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import java.util.List;

/** Made by GoogleMap.addMarker; it draws itself (its icon, or a red pin) on the map's view. */
public final class Marker {
    private final LatLng position;
    private final String title;
    private final List<Marker> siblings;
    private final View surface;
    private BitmapDescriptor icon;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, List<Marker> siblings, View surface) {
        if (options.position == null) throw new IllegalArgumentException("no position in MarkerOptions");
        position = options.position;
        title = options.title;
        icon = options.icon;
        this.siblings = siblings;
        this.surface = surface;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        surface.invalidate();
    }

    /** Shows the title above the marker; one info window shows at a time. */
    public void showInfoWindow() {
        for (Marker marker : siblings) marker.infoWindowShown = false;
        infoWindowShown = true;
        surface.invalidate();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        surface.invalidate();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Draws the marker with its anchor, the bottom centre, at (x, y). */
    public void draw(Canvas canvas, float x, float y, float density) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float top;
        if (icon != null) {
            top = y - icon.bitmap.getHeight();
            canvas.drawBitmap(icon.bitmap, x - icon.bitmap.getWidth() / 2f, top, paint);
        } else {
            top = y - 24 * density;
            paint.setColor(Color.rgb(219, 68, 55));
            canvas.drawCircle(x, top + 8 * density, 8 * density, paint);
            canvas.drawLine(x, top + 8 * density, x, y, paint);
        }
        if (infoWindowShown && title != null && !title.isEmpty()) {
            paint.setTextSize(14 * density);
            float half = paint.measureText(title) / 2;
            paint.setColor(Color.WHITE);
            canvas.drawRect(x - half - 6 * density, top - 28 * density, x + half + 6 * density, top - 4 * density, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(title, x - half, top - 11 * density, paint);
        }
    }
}
