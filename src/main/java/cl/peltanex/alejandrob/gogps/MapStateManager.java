/*
 * saveMapState writes the camera's target, zoom, tilt and bearing plus the map type, and
 * getSavedCameraPosition rebuilds a CameraPosition from them. Reading needs only latitude and
 * longitude; the other values fall back to defaults. Because the file is shared, a point that
 * MainActivity.centrar writes alone is also returned.
 */
package cl.peltanex.alejandrob.gogps;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Keeps the map's camera and type in the "mapCameraState" preferences. latitude and longitude are
 * Strings there, as VentanaFlotante and MainActivity write them too.
 */
public class MapStateManager {

    private static final String PREFS_NAME = "mapCameraState";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String ZOOM = "zoom";
    private static final String TILT = "tilt";
    private static final String BEARING = "bearing";
    private static final String MAPTYPE = "mapType";

    private SharedPreferences mapStatePrefs;

    public MapStateManager(Context context) {
        mapStatePrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveMapState(GoogleMap map) {
        SharedPreferences.Editor editor = mapStatePrefs.edit();
        CameraPosition position = map.getCameraPosition();
        // Stored as decimal strings, which keep full double precision, and parsed back with
        // Double.parseDouble.
        editor.putString(LATITUDE, String.valueOf(position.target.latitude));
        editor.putString(LONGITUDE, String.valueOf(position.target.longitude));
        editor.putFloat(ZOOM, position.zoom);
        editor.putFloat(TILT, position.tilt);
        editor.putFloat(BEARING, position.bearing);
        editor.putInt(MAPTYPE, map.getMapType());
        // commit writes synchronously before returning.
        editor.commit();
    }

    /**
     * Null when no point is saved. A point saved without a camera (from the history) gets zoom 17.
     */
    public CameraPosition getSavedCameraPosition() {
        String latitude = mapStatePrefs.getString(LATITUDE, null);
        String longitude = mapStatePrefs.getString(LONGITUDE, null);
        // Both coordinates are required; either one alone counts as no saved state.
        if (latitude == null || longitude == null) {
            return null;
        }
        LatLng target = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        // Tilt and bearing default to 0, so a point from centrar gives that target at zoom 17,
        // looking straight down with north up.
        return new CameraPosition(target, mapStatePrefs.getFloat(ZOOM, 17),
                mapStatePrefs.getFloat(TILT, 0), mapStatePrefs.getFloat(BEARING, 0));
    }

    public int getSavedMapType() {
        // The normal map type when none has been saved.
        return mapStatePrefs.getInt(MAPTYPE, GoogleMap.MAP_TYPE_NORMAL);
    }
}
