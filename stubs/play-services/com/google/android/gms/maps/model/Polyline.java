// Stands in for Google Play services (which can't run here): a line of points shown on a GoogleMap.
// The map creates it and is told of changes through the constructor's callbacks.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Polyline {
    private final int color;
    private final float width;
    private final Runnable onChange;
    private final Consumer<Polyline> onRemove;
    private List<LatLng> points;
    private boolean visible = true;
    private boolean removed;

    /** Used by GoogleMap.addPolyline; the callbacks redraw the map and remove the line from it. */
    public Polyline(PolylineOptions options, Runnable onChange, Consumer<Polyline> onRemove) {
        this.points = options.getPoints();
        this.color = options.getColor();
        this.width = options.getWidth();
        this.onChange = onChange;
        this.onRemove = onRemove;
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        onChange.run();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public boolean isVisible() { return visible; }
    public int getColor() { return color; }
    public float getWidth() { return width; }

    public void remove() {
        if (!removed) {
            removed = true;
            onRemove.accept(this);
        }
    }
}
