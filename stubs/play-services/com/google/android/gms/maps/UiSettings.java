// Stands in for Google Play services (which can't run here): map UI switches (only stored).
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled;
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) { zoomControlsEnabled = enabled; }

    public void setMapToolbarEnabled(boolean enabled) { mapToolbarEnabled = enabled; }
}
