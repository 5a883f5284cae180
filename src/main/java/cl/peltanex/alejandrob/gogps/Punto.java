/*
 * Holds one coordinate pair in an android.location.Location, which MainActivity reads back when
 * saving itineraries as JSON.
 */
package cl.peltanex.alejandrob.gogps;

import android.location.Location;

/**
 * One point of an Itinerario.
 */
public class Punto {

    private Location position;

    public Punto(double latitude, double longitude) {
        position = new Location("");
        position.setLatitude(latitude);
        position.setLongitude(longitude);
    }

    public Location getPosition() {
        return position;
    }
}
