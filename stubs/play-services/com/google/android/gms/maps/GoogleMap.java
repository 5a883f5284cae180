// Stands in for Google Play services (which can't run here): a map holding a camera, markers and
// polylines, drawn by a plain View (MapView) with no map tiles.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MapView view;

    // Read by MapView's touch handling.
    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;
    OnInfoWindowClickListener infoClickListener;
    OnMarkerDragListener markerDragListener;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap() {
    }

    void setView(MapView view) { this.view = view; }

    public UiSettings getUiSettings() { return uiSettings; }
    /**
     * Only stores the flag, which nothing here reads: there is no permission check and no location
     * dot, whereas the real map throws a SecurityException when no location permission is granted.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        invalidate();
        // The camera is idle once the move is done: the listener set by then hears of it.
        handler.post(() -> {
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    /** Moves at once, like moveCamera. */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public CameraPosition getCameraPosition() { return camera; }

    /**
     * The type is kept for getMapType, but MapView draws the same background for every type; the
     * real map switches its tiles.
     */
    public void setMapType(int type) {
        mapType = type;
        invalidate();
    }

    public int getMapType() { return mapType; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::invalidate, this::hideOtherInfoWindows, m -> {
            markers.remove(m);
            invalidate();
        });
        markers.add(marker);
        invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, this::invalidate, p -> {
            polylines.remove(p);
            invalidate();
        });
        polylines.add(polyline);
        invalidate();
        return polyline;
    }

    /** The markers on the map, oldest (bottom) first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** The polylines on the map, oldest first. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    public Projection getProjection() {
        int width = view == null ? 0 : view.getWidth();
        int height = view == null ? 0 : view.getHeight();
        return new Projection(camera.target, camera.zoom, width, height);
    }

    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { infoClickListener = l; }
    public void setOnCameraIdleListener(OnCameraIdleListener l) { cameraIdleListener = l; }
    public void setOnMarkerDragListener(OnMarkerDragListener l) { markerDragListener = l; }

    private void hideOtherInfoWindows(Marker shown) {
        for (Marker marker : markers) {
            if (marker != shown) {
                marker.hideInfoWindow();
            }
        }
    }

    private void invalidate() {
        if (view != null) {
            view.invalidate();
        }
    }
}
