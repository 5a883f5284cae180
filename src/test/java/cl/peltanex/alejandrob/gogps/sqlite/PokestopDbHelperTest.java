/*
 * Opens PokestopDbHelper's database and checks that the Pokestops.db file exists with a single
 * sample row of six columns. It also checks that mockPokeStop adds a row with a new id but returns
 * -1 for an id that already exists, leaving two rows.
 */
package cl.peltanex.alejandrob.gogps.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Pokestops.db. */
@RunWith(RobolectricTestRunner.class)
public class PokestopDbHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pokestopsDbStartsWithItsSampleRowAndTakesNewIdsOnly() {
        PokestopDbHelper helper = new PokestopDbHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        assertTrue(context.getDatabasePath("Pokestops.db").exists());
        // All columns and all rows of the table.
        Cursor sample = db.query("pokestop", null, null, null, null, null, null);
        assertEquals(1, sample.getCount());
        sample.moveToFirst();
        assertEquals("1 China Town 1 -22.123456 -44.123456 2016",
                String.join(" ", sample.getString(0), sample.getString(1), sample.getString(2),
                        sample.getString(3), sample.getString(4), sample.getString(5)));
        sample.close();

        assertTrue(helper.mockPokeStop(db, new Pokestop("2", "Plaza", "1", "-33.44", "-70.65", "2026", "", "", "")) > 0);
        // Id "1" is already taken by the sample row: the call returns -1, and the count of two
        // shows nothing was added.
        assertEquals(-1, helper.mockPokeStop(db, new Pokestop("1", "Copy", "1", "0", "0", "2026", "", "", "")));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "pokestop"));
    }
}
