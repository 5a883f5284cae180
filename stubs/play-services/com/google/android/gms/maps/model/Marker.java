// Stands in for Google Play services (which can't run here): a marker shown on a GoogleMap.
// The map creates it and is told of changes through the constructor's callbacks.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private final boolean draggable;
    private final Runnable onChange;
    private final Consumer<Marker> onShowInfoWindow;
    private final Consumer<Marker> onRemove;
    private LatLng position;
    private boolean infoWindowShown;
    private boolean removed;

    /**
     * Used by GoogleMap.addMarker; the callbacks redraw the map, hide the other info windows
     * and remove the marker from the map.
     */
    public Marker(MarkerOptions options, Runnable onChange, Consumer<Marker> onShowInfoWindow,
            Consumer<Marker> onRemove) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("MarkerOptions needs a position");
        }
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.draggable = options.isDraggable();
        this.onChange = onChange;
        this.onShowInfoWindow = onShowInfoWindow;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    /** The marker's image, or null for the default (red) marker. */
    public BitmapDescriptor getIcon() { return icon; }
    public boolean isDraggable() { return draggable; }

    public void showInfoWindow() {
        if (removed) {
            return;
        }
        onShowInfoWindow.accept(this);
        infoWindowShown = true;
        onChange.run();
    }

    public void hideInfoWindow() {
        if (infoWindowShown) {
            infoWindowShown = false;
            onChange.run();
        }
    }

    public boolean isInfoWindowShown() { return infoWindowShown; }

    public void remove() {
        if (!removed) {
            removed = true;
            infoWindowShown = false;
            onRemove.accept(this);
        }
    }
}
