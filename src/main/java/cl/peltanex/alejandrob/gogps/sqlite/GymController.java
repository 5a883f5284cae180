/*
 * Manages the gyms.db SQLite file, which holds one gym table keyed by gym_id, through Android's
 * SQLiteOpenHelper. The table is made on first open, and dropped and remade on a version change.
 * insertGym stores one row from a string map, getAllGyms and getLocationsWithLatLngBounds read
 * rows back into maps keyed by column name, and getRows counts them. clearDB drops the table
 * without recreating it, so crearBD must run before the next insert or query. Most methods close
 * the database they opened, and a later call reopens it through the helper.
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

public class GymController extends SQLiteOpenHelper {
    public GymController(Context applicationcontext) {
        // The version is 1; raising it makes the helper call onUpgrade on the next open.
        super(applicationcontext, "gyms.db", null, 1);
    }
    @Override
    public void onCreate(SQLiteDatabase database) {
        String query;
        query = "CREATE TABLE gym ( gym_id TEXT PRIMARY KEY, nombre TEXT, team_id TEXT, guard_pokemon_id TEXT, gym_points TEXT, enabled TEXT, latitude REAL, longitude REAL, last_modified TEXT, last_scanned TEXT, num TEXT)";
        database.execSQL(query);
    }
    @Override
    public void onUpgrade(SQLiteDatabase database, int version_old, int current_version) {
        String query;
        query = "DROP TABLE IF EXISTS gym";
        database.execSQL(query);
        // Any upgrade discards all stored gyms, and the table comes back empty.
        onCreate(database);
    }

    /**
     * Returns true when the row was stored: insert returns -1 without throwing for a duplicate
     * gym_id, and that gives false. The database is closed afterwards.
     */
    public boolean insertGym(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        boolean createSuccessful = false;
        try {
            values.put("gym_id", queryValues.get("gym_id"));
            values.put("nombre", queryValues.get("nombre"));
            values.put("team_id", queryValues.get("team_id"));
            values.put("guard_pokemon_id", queryValues.get("guard_pokemon_id"));
            values.put("gym_points", queryValues.get("gym_points"));
            values.put("enabled", queryValues.get("enabled"));
            // Latitude and longitude arrive as strings. The REAL column affinity stores numeric
            // text as numbers, which the BETWEEN range query relies on.
            values.put("latitude", queryValues.get("latitude"));
            values.put("longitude", queryValues.get("longitude"));
            values.put("last_modified", queryValues.get("last_modified"));
            values.put("last_scanned", queryValues.get("last_scanned"));
            values.put("num", queryValues.get("num"));
            createSuccessful = database.insert("gym", null, values) != -1;
            database.close();
        } catch (Exception e5){
        }
        return createSuccessful;
    }
    public void clearDB() {
        SQLiteDatabase database = this.getWritableDatabase();
        String deleteQuery = "DROP TABLE IF EXISTS gym";
        // Only drops the table. Until crearBD runs, inserts return false and queries on gym throw.
        database.execSQL(deleteQuery);
    }
    public ArrayList<HashMap<String, String>> getAllGyms() {
        ArrayList<HashMap<String, String>> gymsList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  * FROM gym";
        SQLiteDatabase database = this.getWritableDatabase();
        // SELECT * returns columns in CREATE TABLE order, which the fixed indices 0 to 10 below
        // depend on. getString returns the REAL values as text.
        Cursor cursor = database.rawQuery(selectQuery, null);
        // moveToFirst is false for an empty table, so an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> gym = new HashMap<>();
                gym.put("gym_id", cursor.getString(0));
                gym.put("nombre", cursor.getString(1));
                gym.put("team_id", cursor.getString(2));
                gym.put("guard_pokemon_id", cursor.getString(3));
                gym.put("gym_points", cursor.getString(4));
                gym.put("enabled", cursor.getString(5));
                gym.put("latitude", cursor.getString(6));
                gym.put("longitude", cursor.getString(7));
                gym.put("last_modified", cursor.getString(8));
                gym.put("last_scanned", cursor.getString(9));
                gym.put("num", cursor.getString(10));
                gymsList.add(gym);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return gymsList;
    }
    public ArrayList<HashMap<String, String>> getLocationsWithLatLngBounds(LatLngBounds latLngBounds) {
        ArrayList<HashMap<String, String>> locations = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = this.getWritableDatabase();
        double x1, x2, y1, y2;
        // Order the bounds so that BETWEEN gets the lower value first
        if (latLngBounds.northeast.latitude > latLngBounds.southwest.latitude) {
            // Example: a northeast latitude of -33.40 and a southwest latitude of -33.50 give x1 =
            // -33.50 and x2 = -33.40. Equal values take the else branch and give the same pair.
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
        // The bounds are written into the SQL as Double text. The result is sorted by nombre and
        // cut at 100 rows, so in a crowded view the rows past the 100th name are left out.
        Cursor cursor = db.rawQuery("select * from gym where (latitude BETWEEN " + x1 + " AND " + x2 + ") AND (longitude BETWEEN " + y1 + " AND " + y2 + ") ORDER BY nombre limit 100", null);
        if (cursor != null) {
            Log.i("getCount","Count: " + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> location = new HashMap<>();
                    location.put("gym_id", cursor.getString(0));
                    location.put("nombre", cursor.getString(1));
                    location.put("team_id", cursor.getString(2));
                    location.put("guard_pokemon_id", cursor.getString(3));
                    location.put("gym_points", cursor.getString(4));
                    location.put("enabled", cursor.getString(5));
                    location.put("latitude", cursor.getString(6));
                    location.put("longitude", cursor.getString(7));
                    location.put("last_modified", cursor.getString(8));
                    location.put("last_scanned", cursor.getString(9));
                    location.put("num", cursor.getString(10));
                    locations.add(location);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return locations;
    }
    public void crearBD(){
        SQLiteDatabase db = this.getWritableDatabase();
        // IF NOT EXISTS means calling this when the table is present has no effect. After clearDB
        // it restores the table with the same columns as onCreate.
        String query = "CREATE TABLE IF NOT EXISTS gym ( gym_id TEXT PRIMARY KEY, nombre TEXT, team_id TEXT, guard_pokemon_id TEXT, gym_points TEXT, enabled TEXT, latitude REAL, longitude REAL, last_modified TEXT, last_scanned TEXT, num TEXT)";
        db.execSQL(query);
    }
    public long getRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries runs a COUNT over gym and returns 0 for an empty table.
        long cnt = DatabaseUtils.queryNumEntries(db, "gym");
        db.close();
        return cnt;
    }
}
