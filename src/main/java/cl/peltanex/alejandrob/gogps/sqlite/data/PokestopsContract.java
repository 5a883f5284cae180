/*
 * Gathers the table and column names as constants, so PokestopDbHelper's schema and
 * Pokestop.toContentValues use identical strings.
 */
package cl.peltanex.alejandrob.gogps.sqlite.data;

import android.provider.BaseColumns;

public class PokestopsContract {
    public static abstract class PokeStopEntry implements BaseColumns {
        /**
         * This is the same table name PokeStopController uses, but each helper opens its own
         * database file.
         */
        public static final String TABLE_NAME = "pokestop";

        public static final String pokestop_id = "pokestop_id";
        public static final String nombre = "nombre";
        public static final String enabled = "enabled";
        public static final String latitude = "latitude";
        public static final String longitude = "longitude";
        public static final String last_modified = "last_modified";
        public static final String lure_expiration = "lure_expiration";
        public static final String active_fort_modifier = "active_fort_modifier";
        public static final String last_updated = "last_updated";

    }
}
