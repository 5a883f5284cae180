/*
 * Opens its own SQLite file, "Pokestops.db", and builds the pokestop table from the contract's
 * column names when that file is first created. It then seeds the table with one sample row
 * through Pokestop.toContentValues. onUpgrade does nothing, so raising the version leaves the
 * existing table as it is.
 */
package cl.peltanex.alejandrob.gogps.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cl.peltanex.alejandrob.gogps.sqlite.data.PokestopsContract;

public class PokestopDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Pokestops.db";
    public static final int DATABASE_VERSION = 1;

    public PokestopDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // Every column except last_updated is NOT NULL, and latitude and longitude are TEXT here,
        // so they compare as text rather than as numbers.
        final String SQL_CREATE_POKESTOP_TABLE = "CREATE TABLE " +
                PokestopsContract.PokeStopEntry.TABLE_NAME + " (" +
                PokestopsContract.PokeStopEntry.pokestop_id + " TEXT PRIMARY KEY," +
                PokestopsContract.PokeStopEntry.nombre + " TEXT NOT NULL," +
                PokestopsContract.PokeStopEntry.enabled + " TEXT NOT NULL," +
                PokestopsContract.PokeStopEntry.latitude + " TEXT NOT NULL," +
                PokestopsContract.PokeStopEntry.longitude + " TEXT NOT NULL," +
                PokestopsContract.PokeStopEntry.last_modified + " TEXT NOT NULL," +
                PokestopsContract.PokeStopEntry.lure_expiration + " TEXT NOT NULL," +
                PokestopsContract.PokeStopEntry.active_fort_modifier + " TEXT NOT NULL," +
                PokestopsContract.PokeStopEntry.last_updated + " TEXT," +
                "UNIQUE (" + PokestopsContract.PokeStopEntry.pokestop_id + "))";

        sqLiteDatabase.execSQL(SQL_CREATE_POKESTOP_TABLE);
        // Runs inside onCreate, so the sample row is added only once, when the file is new.
        mockData(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
                          int newVersion) {
        // No migrations
    }

    public void mockData(SQLiteDatabase db){
        mockPokeStop(db, new Pokestop("1","China Town","1","-22.123456","-44.123456","2016","","",""));
    }

    /**
     * Returns the new row id, or -1 when insert fails, for example on a repeated pokestop_id or a
     * null value in a NOT NULL column.
     */
    public long mockPokeStop(SQLiteDatabase db, Pokestop pokestop) {
        long newRowId = db.insert(
                PokestopsContract.PokeStopEntry.TABLE_NAME,
                null,
                pokestop.toContentValues());
        return newRowId;
    }
}
