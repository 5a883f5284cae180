// Stands in for Google Play services (which can't run here): a marker image, either a colour
// (for a default marker) or a drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int color;
    private final int resourceId;

    BitmapDescriptor(int color, int resourceId) {
        this.color = color;
        this.resourceId = resourceId;
    }

    /** The marker colour (ARGB) when this is not a resource. */
    public int getColor() { return color; }
    /** The drawable resource id, or 0 when this is a coloured default marker. */
    public int getResourceId() { return resourceId; }
}
