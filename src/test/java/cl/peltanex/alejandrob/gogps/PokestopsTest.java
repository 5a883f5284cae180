/*
 * Tests the switch that syncs pokestops and gyms from GameDataServer into SQLite tables, read
 * through activity.controller and GymController. It also tests the markers drawn from those
 * tables. AsyncTasks are routed onto a thread pool with a counter, so switchOn can wait until
 * every task handed over has finished while idling the main looper to deliver results. Tests that
 * need the server start it themselves. The server (when started) and the pool are stopped after
 * each test; the server-down test never starts the server.
 */
package cl.peltanex.alejandrob.gogps;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import cl.peltanex.alejandrob.gogps.sqlite.GymController;
import gamedata.GameDataServer;

import static cl.peltanex.alejandrob.gogps.MapTestSupport.idle;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.menu;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.phoneAt;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.screen;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The switch: sync into SQLite, stops in view on the route map, nearby ones drawn once. */
@RunWith(RobolectricTestRunner.class)
public class PokestopsTest {

    /**
     * Counts tasks handed to the executor and not yet finished. It is incremented before
     * submission, so it cannot read 0 while a task is still queued.
     */
    private final AtomicInteger running = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private GameDataServer server;

    @Before
    public void countBackgroundTasks() {
        // Replaces the executor used by Robolectric's paused AsyncTask shadow, so background work
        // runs on real threads.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        // shutdownNow interrupts any task still running when the test ends.
        pool.shutdownNow();
    }

    /** Idles the main looper until the condition holds; fails after 20 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks the deadline before each idle and sleeps 20 ms between checks. The final idle
        // runs whatever the last task posted.
        for (long end = System.currentTimeMillis() + 20_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
        idle();
    }

    /** Turns the switch on (off first if it is on) and waits for both sync tasks to end. */
    private void switchOn(MainActivity activity) throws InterruptedException {
        // Turning the switch off first means every call ends with an off-to-on click.
        if (activity.switchButton.isChecked()) {
            activity.switchButton.performClick();
        }
        activity.switchButton.performClick();
        await(() -> running.get() == 0);
    }

    private static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : activity.getmMap().getMarkers()) {
            // Untitled markers are skipped here; nearby() collects them instead.
            if (marker.getTitle() != null) {
                titles.add(marker.getTitle());
            }
        }
        return titles;
    }

    @Test
    public void theSwitchSyncsStopsAndGymsAndASecondSyncAddsNothing() throws Exception {
        server = GameDataServer.start();
        MainActivity activity = startApp();

        // The second pass must leave the same 5 stops and 3 gyms, so a repeated sync adds no rows,
        // and the latest dialog must be closed after each pass.
        for (int sync = 0; sync < 2; sync++) {
            switchOn(activity);
            assertEquals(5, activity.controller.getRows());
            assertEquals(3, new GymController(activity).getRows());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void withTheServerDownTheTablesStayAsTheyWere() throws Exception {
        MainActivity activity = startApp();
        // The same row map carries both pokestop_id and gym_id and is passed to both inserts. The
        // server is never started, so each table must keep its single row.
        HashMap<String, String> row = new HashMap<>();
        row.put("pokestop_id", "s9");
        row.put("gym_id", "g9");
        activity.controller.insertPokestop(row);
        new GymController(activity).insertGym(row);

        switchOn(activity);

        assertEquals(1, activity.controller.getRows());
        assertEquals(1, new GymController(activity).getRows());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The markers with no title (the nearby ones), as "lat,lng stop" or "lat,lng gym", sorted. */
    private static List<String> nearby(MainActivity activity) {
        List<String> drawn = new ArrayList<>();
        for (Marker marker : activity.getmMap().getMarkers()) {
            if (marker.getTitle() == null) {
                // A marker whose icon is R.drawable.gym counts as a gym and any other icon as a
                // stop. Sorting in natural string order makes the list independent of marker
                // order.
                drawn.add(marker.getPosition().latitude + "," + marker.getPosition().longitude + " "
                        + (marker.getIcon().getResourceId() == R.drawable.gym ? "gym" : "stop"));
            }
        }
        drawn.sort(null);
        return drawn;
    }

    @Test
    public void openingTheRouteMapAndEachCameraStopDrawTheStoredStopsInView() throws Exception {
        server = GameDataServer.start();
        MainActivity activity = startApp();
        phoneAt(-33.439, -70.649);
        switchOn(activity);
        menu(activity, R.id.action_route);
        // With the phone at -33.439, -70.649, only "Fuente Norte" is in view when the route screen
        // opens; titles follow getMarkers order.
        assertEquals(Arrays.asList("Fuente Norte"), titles(activity));

        // At zoom 14 three more stored stops come into view. The idle lets the work that follows
        // the camera move run before the titles are read.
        activity.getmMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-33.44, -70.65), 14));
        idle();
        assertEquals(Arrays.asList("Fuente Norte", "Mural Azul", "Plaza Chica", "Torre Vieja"), titles(activity));
    }

    @Test
    public void onTheRouteScreenTheSwitchDrawsTheNearbyStopsAndGymsOnceAndAgainOnANewRouteScreen() throws Exception {
        server = GameDataServer.start();
        MainActivity activity = startApp();
        phoneAt(-33.44, -70.65);

        for (int open = 0; open < 2; open++) {
            menu(activity, R.id.action_route);
            switchOn(activity);
            // Waits for at least six untitled markers and then calls pokeStopsAndGymsToMap again.
            // The exact six-item list shows the extra call drew no duplicates.
            await(() -> nearby(activity).size() >= 6);
            ((MapsIntineraryViewActivity) screen(activity)).pokeStopsAndGymsToMap();
            assertEquals(Arrays.asList("-33.437,-70.652 stop", "-33.4385,-70.651 gym", "-33.439,-70.649 stop",
                    "-33.442,-70.6485 stop", "-33.4425,-70.6475 gym", "-33.4435,-70.653 stop"), nearby(activity));
            // Going back to the map means the next pass opens a fresh route screen, which must
            // draw the nearby markers again.
            menu(activity, R.id.action_map);
        }
    }
}
