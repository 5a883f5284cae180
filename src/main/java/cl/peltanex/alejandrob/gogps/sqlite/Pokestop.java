/*
 * Holds one pokestop's nine text fields, set once in the constructor and never changed, and turns
 * them into ContentValues for an insert. It has no num field, which matches the table
 * PokestopDbHelper builds.
 */
package cl.peltanex.alejandrob.gogps.sqlite;

import android.content.ContentValues;

import cl.peltanex.alejandrob.gogps.sqlite.data.PokestopsContract;

public class Pokestop {
    private String pokestop_id;
    private String nombre;
    private String enabled;
    private String latitude;
    private String longitude;
    private String last_modified;
    private String lure_expiration;
    private String active_fort_modifier;
    private String last_updated;

    /**
     * Every value is kept as given, coordinates included as strings; null arguments stay null.
     */
    public Pokestop(String pokestop_id, String nombre, String enabled, String latitude,
                    String longitude, String last_modified, String lure_expiration,
                    String active_fort_modifier, String last_updated) {
        this.pokestop_id = pokestop_id;
        this.nombre = nombre;
        this.enabled = enabled;
        this.latitude = latitude;
        this.longitude = longitude;
        this.last_modified = last_modified;
        this.lure_expiration = lure_expiration;
        this.active_fort_modifier = active_fort_modifier;
        this.last_updated = last_updated;
    }

    public String getPokestop_id() {
        return pokestop_id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getEnabled() {
        return enabled;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLast_modified() {
        return last_modified;
    }

    public String getLure_expiration() {
        return lure_expiration;
    }

    public String getActive_fort_modifier() {
        return active_fort_modifier;
    }

    public String getLast_updated() {
        return last_updated;
    }

    /**
     * Keys each value by the contract's column names, so the result fits the table whose columns
     * use those same constants. A null field becomes NULL, which that table rejects for every
     * column except last_updated.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(PokestopsContract.PokeStopEntry.pokestop_id, pokestop_id);
        values.put(PokestopsContract.PokeStopEntry.nombre, nombre);
        values.put(PokestopsContract.PokeStopEntry.enabled, enabled);
        values.put(PokestopsContract.PokeStopEntry.latitude, latitude);
        values.put(PokestopsContract.PokeStopEntry.longitude, longitude);
        values.put(PokestopsContract.PokeStopEntry.last_modified, last_modified);
        values.put(PokestopsContract.PokeStopEntry.lure_expiration, lure_expiration);
        values.put(PokestopsContract.PokeStopEntry.active_fort_modifier, active_fort_modifier);
        values.put(PokestopsContract.PokeStopEntry.last_updated, last_updated);

        return values;
    }
}
