/*
 * Stores pokestops in a local SQLite table and hands them back as string maps keyed by column
 * name. Callers insert one row at a time from such a map, read every row, or read up to 200 rows
 * that fall inside a map's visible bounds. clearDB removes the table and crearBD builds it again.
 * Because onCreate runs only when the file is first made, any read, insert or count after clearDB
 * needs crearBD first.
 */
package cl.peltanex.alejandrob.gogps.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Helper for the "pokestops.db" file at version 1. Every read below takes columns by position 0 to
 * 9, so it depends on the column order fixed in onCreate.
 */
public class PokeStopController extends SQLiteOpenHelper {

    /**
     * The version is fixed at 1, so onUpgrade runs on an existing file only if this number is
     * raised.
     */
    public PokeStopController(Context applicationcontext) {
        super(applicationcontext, "pokestops.db", null, 1);
    }

    //Creates Table
    @Override
    public void onCreate(SQLiteDatabase database) {
        String query;
        // Column order here sets the cursor indexes used in getAllPokestops and
        // getLocationsWithLatLngBounds, so adding or moving a column shifts every getString index.
        // latitude and longitude are REAL so that BETWEEN compares numbers. Numeric strings put
        // into these columns are converted to REAL by SQLite type affinity.
        query = "CREATE TABLE pokestop ( " +
                "pokestop_id TEXT PRIMARY KEY, " +
                "nombre TEXT, " +
                "enabled TEXT, " +
                "latitude REAL, " +
                "longitude REAL, " +
                "last_modified TEXT, " +
                "lure_expiration TEXT, " +
                "active_fort_modifier TEXT, " +
                "last_updated TEXT, " +
                "num TEXT)";
        database.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int version_old, int current_version) {
        // Drops and rebuilds the table, so every stored row is lost when the version changes.
        String query;
        query = "DROP TABLE IF EXISTS pokestop";
        database.execSQL(query);
        onCreate(database);
    }

    /**
     * Inserta 1 pokestop en la BD. Returns false when insert gives -1, as for a pokestop_id already
     * stored.
     **/
    public boolean insertPokestop(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Stays false if any put or the insert throws, because the empty catch below swallows the
        // exception.
        boolean inserted=false;
        try {
            // A key missing from the map gives null, and put stores NULL in that column.
            values.put("pokestop_id", queryValues.get("pokestop_id"));
            values.put("nombre", queryValues.get("nombre"));
            values.put("enabled", queryValues.get("enabled"));
            values.put("latitude", queryValues.get("latitude"));
            values.put("longitude", queryValues.get("longitude"));
            values.put("last_modified", queryValues.get("last_modified"));
            values.put("lure_expiration", queryValues.get("lure_expiration"));
            values.put("active_fort_modifier", queryValues.get("active_fort_modifier"));
            values.put("last_updated", queryValues.get("last_updated"));
            values.put("num",queryValues.get("num"));

            // insert reports failure by returning -1 rather than throwing; the new row id itself
            // is otherwise discarded.
            inserted = database.insert("pokestop", null, values) != -1;
            database.close();

        }catch(Exception e){}
        return inserted;
    }

    // Only opens the writable database; the array is not used.
    public boolean insertTransact(JSONArray arr){
        this.getWritableDatabase();
        return true;
    }

    public void clearDB(){
        // Leaves the file with no pokestop table, so queries on it fail until crearBD recreates
        // it.
        SQLiteDatabase database = this.getWritableDatabase();
        String query = "DROP TABLE IF EXISTS pokestop";
        database.execSQL(query);
    }

    public ArrayList<HashMap<String, String>> getAllPokestops() {
        ArrayList<HashMap<String, String>> pokestopsList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  * FROM pokestop";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        // On an empty table moveToFirst returns false and the method returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> pokestop = new HashMap<String, String>();
                pokestop.put("pokestop_id", cursor.getString(0));
                pokestop.put("nombre", cursor.getString(1));
                pokestop.put("enabled", cursor.getString(2));
                // getString gives the REAL latitude and longitude back as text, so callers get a
                // numeric string to parse.
                pokestop.put("latitude", cursor.getString(3));
                pokestop.put("longitude",cursor.getString(4));
                pokestop.put("last_modified", cursor.getString(5));
                pokestop.put("lure_expiration", cursor.getString(6));
                pokestop.put("active_fort_modifier", cursor.getString(7));
                pokestop.put("last_updated", cursor.getString(8));
                pokestop.put("num", cursor.getString(9));

                pokestopsList.add(pokestop);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return pokestopsList;
    }

    /**
     * Get List of locations to plot on the Map (Markers)
     */
    public ArrayList<HashMap<String, String>> getLocationsWithLatLngBounds(LatLngBounds latLngBounds) {

        ArrayList<HashMap<String, String>> locations = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> location;

        SQLiteDatabase database = this.getWritableDatabase();

        double x1, y1, x2, y2;

        // Orders each pair so BETWEEN gets the smaller end first, because BETWEEN with reversed
        // ends matches nothing. Example: northeast latitude -33.4 and southwest -33.5 give x1 =
        // -33.5 and x2 = -33.4.
        if (latLngBounds.northeast.latitude > latLngBounds.southwest.latitude) {
            x1 = latLngBounds.southwest.latitude;
            x2 = latLngBounds.northeast.latitude;

        } else {
            x1 = latLngBounds.northeast.latitude;
            x2 = latLngBounds.southwest.latitude;

        }

        if (latLngBounds.northeast.longitude > latLngBounds.southwest.longitude) {
            y1 = latLngBounds.southwest.longitude;
            y2 = latLngBounds.northeast.longitude;

        } else {
            y1 = latLngBounds.northeast.longitude;
            y2 = latLngBounds.southwest.longitude;

        }


        // The bounds go into the SQL text as Java double strings. LIMIT 200 after ORDER BY nombre
        // returns the first 200 rows in the box by name, not the ones nearest the centre.
        Cursor cursor = database.rawQuery("select * from pokestop " +
                "where (latitude BETWEEN " + x1 + " AND " + x2 + ") AND (longitude BETWEEN " + y1 + " AND " + y2 + ") ORDER BY nombre limit 200",null);
        if (cursor != null) {
            Log.i("getCount","Count: "+cursor.getCount());
            if (cursor.moveToFirst()) {
                do {

                    location = new HashMap<String, String>();
                    location.put("pokestop_id", cursor.getString(0));
                    location.put("nombre", cursor.getString(1));
                    location.put("enabled", cursor.getString(2));
                    location.put("latitude", cursor.getString(3));
                    location.put("longitude", cursor.getString(4));
                    location.put("last_modified", cursor.getString(5));
                    location.put("lure_expiration", cursor.getString(6));
                    location.put("active_fort_modifier", cursor.getString(7));
                    location.put("last_updated", cursor.getString(8));
                    location.put("num", cursor.getString(9));


                    locations.add(location);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        database.close();
        return locations;

    }

    /**
     * Must keep the same columns in the same order as onCreate, or the positional getString reads
     * stop matching. IF NOT EXISTS makes it do nothing when the table is already there.
     */
    public void crearBD(){
        SQLiteDatabase db = this.getWritableDatabase();
        String crearTabla = "CREATE TABLE IF NOT EXISTS pokestop ( " +
                "pokestop_id TEXT PRIMARY KEY, " +
                "nombre TEXT, " +
                "enabled TEXT, " +
                "latitude REAL, " +
                "longitude REAL, " +
                "last_modified TEXT, " +
                "lure_expiration TEXT, " +
                "active_fort_modifier TEXT, " +
                "last_updated TEXT, " +
                "num TEXT )";
        db.execSQL(crearTabla);
    }

    public long getRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries counts the table's rows, so it throws if clearDB has dropped the table
        // and crearBD has not yet run.
        long cnt  = DatabaseUtils.queryNumEntries(db, "pokestop");
        db.close();
        return cnt;
    }
}
