// Stands in for Google Play services (which can't run here): a camera move, either to a full
// CameraPosition or to a target and zoom that keep the map's tilt and bearing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final CameraPosition position;
    final LatLng target;
    final float zoom;

    CameraUpdate(CameraPosition position, LatLng target, float zoom) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        return position != null
                ? position : new CameraPosition(target, zoom, current.tilt, current.bearing);
    }
}
