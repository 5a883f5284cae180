/*
 * Tests PokeStopController and GymController on the test application's databases. Before each
 * test, three rows go into both tables from one shared map, with the ids given "s" and "g"
 * prefixes. The tests then check counting, listing in insertion order, bounds queries, and
 * clearing followed by recreation.
 */
package cl.peltanex.alejandrob.gogps.sqlite;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The pokestop and gym tables that the sync fills and the route map reads. */
@RunWith(RobolectricTestRunner.class)
public class ControllersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PokeStopController stops = new PokeStopController(context);
    private final GymController gyms = new GymController(context);

    private void insert(String id, String nombre, String latitude, String longitude) {
        HashMap<String, String> row = new HashMap<>();
        // One map feeds both inserts; each controller picks out its own id key.
        row.put("pokestop_id", "s" + id);
        row.put("gym_id", "g" + id);
        row.put("nombre", nombre);
        row.put("latitude", latitude);
        row.put("longitude", longitude);
        stops.insertPokestop(row);
        gyms.insertGym(row);
    }

    private static List<String> names(List<HashMap<String, String>> rows) {
        List<String> names = new ArrayList<>();
        rows.forEach(row -> names.add(row.get("nombre")));
        return names;
    }

    @Before
    public void fill() {
        insert("1", "Inside", "-33.44", "-70.65");
        insert("2", "South", "-33.5", "-70.65");
        // Only "Inside" falls within the bounds used below; South lies 0.06° south and West 0.05°
        // west of it.
        insert("3", "West", "-33.44", "-70.7");
    }

    @Test
    public void storesListsAndCountsStopsAndGyms() {
        assertEquals(3, stops.getRows());
        assertEquals(3, gyms.getRows());
        // get(0) is expected to be the first row inserted.
        HashMap<String, String> stop = stops.getAllPokestops().get(0);
        HashMap<String, String> gym = gyms.getAllGyms().get(0);
        assertEquals(Arrays.asList("s1", "Inside", "-33.44", "-70.65"), Arrays.asList(stop.get("pokestop_id"),
                stop.get("nombre"), stop.get("latitude"), stop.get("longitude")));
        assertEquals(Arrays.asList("g1", "Inside", "-33.44", "-70.65"), Arrays.asList(gym.get("gym_id"),
                gym.get("nombre"), gym.get("latitude"), gym.get("longitude")));
    }

    @Test
    public void boundsListOnlyWhatIsInsideGivenEitherWayRound() {
        LatLng southwest = new LatLng(-33.45, -70.66);
        LatLng northeast = new LatLng(-33.43, -70.64);
        for (LatLngBounds bounds : Arrays.asList(new LatLngBounds(southwest, northeast),
                new LatLngBounds(northeast, southwest))) {
            assertEquals(Arrays.asList("Inside"), names(stops.getLocationsWithLatLngBounds(bounds)));
            assertEquals(Arrays.asList("Inside"), names(gyms.getLocationsWithLatLngBounds(bounds)));
        }
    }

    @Test
    public void clearDbThenCrearBdLeavesEmptyTablesThatTakeRows() {
        // The tables are cleared and then recreated, leaving both empty yet still able to take new
        // rows.
        stops.clearDB();
        gyms.clearDB();
        stops.crearBD();
        gyms.crearBD();
        assertEquals(0, stops.getRows());
        assertEquals(0, gyms.getRows());
        insert("4", "New", "1", "1");
        assertEquals(Arrays.asList("New"), names(stops.getAllPokestops()));
        assertEquals(Arrays.asList("New"), names(gyms.getAllGyms()));
    }
}
