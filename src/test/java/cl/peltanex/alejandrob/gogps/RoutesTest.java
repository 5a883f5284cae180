/*
 * Robolectric tests of the route feature, mostly driven through MainActivity's route screen. Most
 * tests place the phone, start the app and open the route menu, then tap or drag on the map
 * through the MapTestSupport helpers. They check the markers and polylines the activity keeps,
 * what saving stores, and how a saved route reopens from the itinerary list. The adapter test
 * binds rows directly, and the playback test starts VentanaFlotante from the Intent the floating
 * button sends. That test keeps the service in a field so the @After method can stop its route
 * thread, then reads positions back from the network provider after running the main looper.
 */
package cl.peltanex.alejandrob.gogps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static cl.peltanex.alejandrob.gogps.MapTestSupport.answerDialog;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.connectBeforeTheMap;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.drag;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.idle;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.mapView;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.menu;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.onScreen;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.phoneAt;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.pressRow;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.screen;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.startApp;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Routes: draw, save, play, re-open from the list. */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    /**
     * Set only by the playback test, so the cleanup finds it null and does nothing after every
     * other test.
     */
    private VentanaFlotante service;

    @After
    @SuppressWarnings("deprecation")
    public void stopTheRouteThread() {
        // The service's route thread never ends by itself; no test may destroy the service.
        if (service != null && service.itinerario.isAlive()) {
            // Thread.stop is deprecated, which the method's annotation silences; it throws
            // ThreadDeath inside the thread at whatever point it is running.
            service.itinerario.stop();
        }
    }

    /** The route screen, centred on the phone's last location. */
    private MainActivity routeScreen() {
        // Called before startApp, so the activity starts with this location already set.
        phoneAt(-33.44, -70.65);
        MainActivity activity = startApp();
        menu(activity, R.id.action_route);
        return activity;
    }

    /** Taps at these offsets from the map's centre, in pixels. */
    private void tapAll(MainActivity activity, int... offsets) {
        View map = mapView(activity);
        // Offsets come in x, y pairs: tapAll(a, -100, -80, 0, 60) taps 100 px left and 80 px above
        // the centre, then 60 px below it; an odd count would index past the end and throw.
        for (int i = 0; i < offsets.length; i += 2) {
            tap(map, new Point(map.getWidth() / 2 + offsets[i], map.getHeight() / 2 + offsets[i + 1]));
        }
    }

    private void assertSegment(Polyline line, Marker from, Marker to) {
        // Exact equality with a two-element list, so the segment must hold exactly these two
        // points in from-to order.
        assertEquals(Arrays.asList(from.getPosition(), to.getPosition()), line.getPoints());
        assertTrue(line.isVisible());
    }

    @Test
    public void tapsOnTheMapAndOnMarkersDrawTheRoute() {
        MainActivity activity = routeScreen();

        // Three taps make the corners of a triangle; tapping the first marker again then closes
        // the loop back to it.
        tapAll(activity, -100, -80, 0, 60, 100, -80);
        tap(activity, activity.getMarkers().get(0));

        List<Marker> markers = activity.getMarkers();
        // Four list entries but three map markers: the closing tap appends the same Marker object
        // again, not a new one.
        assertEquals(4, markers.size());
        for (int i = 0; i < 3; i++) {
            // Titles count from 0, so the first marker is "Marker Nº0".
            assertEquals("Marker Nº" + i, markers.get(i).getTitle());
            assertTrue(markers.get(i).isDraggable());
        }
        assertSame(markers.get(0), markers.get(3));
        assertEquals(3, activity.getmMap().getMarkers().size());
        assertEquals(3, activity.getmMap().getPolylines().size());
        // Three segments, joining 0 to 1, 1 to 2, and 2 back to 0, all drawn red.
        for (int i = 0; i < 3; i++) {
            assertSegment(activity.getPolylines().get(i), markers.get(i), markers.get(i + 1));
            assertEquals(Color.RED, activity.getPolylines().get(i).getColor());
        }
    }

    @Test
    public void draggingAMarkerRewiresItsSegments() {
        MainActivity activity = routeScreen();
        tapAll(activity, -100, -80, 0, 60, 100, -80);
        List<Marker> markers = activity.getMarkers();
        List<Polyline> lines = activity.getPolylines();
        View map = mapView(activity);

        // Drag targets are chosen in pixels near the centre and converted to LatLng, so they stay
        // on screen at whatever zoom the map has.
        drag(activity, markers.get(0), activity.getmMap().getProjection().fromScreenLocation(
                new Point(map.getWidth() / 2 - 120, map.getHeight() / 2 + 100)));
        // The first marker ends only segment 0, so that is the only one to check after moving it.
        assertSegment(lines.get(0), markers.get(0), markers.get(1));

        drag(activity, markers.get(1), activity.getmMap().getProjection().fromScreenLocation(
                new Point(map.getWidth() / 2 + 10, map.getHeight() / 2 + 120)));
        // A middle marker belongs to two segments, and both must follow it.
        assertSegment(lines.get(0), markers.get(0), markers.get(1));
        assertSegment(lines.get(1), markers.get(1), markers.get(2));

        LatLng end = activity.getmMap().getProjection().fromScreenLocation(
                new Point(map.getWidth() / 2 + 130, map.getHeight() / 2 - 20));
        drag(activity, markers.get(2), end);
        assertSegment(lines.get(1), markers.get(1), markers.get(2));
        // After the last marker moves, getTemporal holds its new position; lines.size stays 2,
        // showing that a drag adds no segment.
        assertEquals(markers.get(2).getPosition(), activity.getTemporal());
        assertEquals(2, lines.size());
    }

    @Test
    public void aSavedRouteIsListedAndReopensToGoOn() {
        MainActivity activity = routeScreen();
        tapAll(activity, -100, -80);
        activity.save.performClick();
        // With a single marker the save is refused: a toast, no dialog and no stored itinerary.
        assertEquals(activity.getString(R.string.routeTooShort), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.getResultsItinerarios().isEmpty());

        // Two more taps give three markers, enough for the save to go ahead.
        tapAll(activity, 0, 60, 100, -80);
        List<LatLng> drawn = Arrays.asList(activity.getMarkers().get(0).getPosition(),
                activity.getMarkers().get(1).getPosition(), activity.getMarkers().get(2).getPosition());

        activity.save.performClick();
        // answerDialog types the description into the save dialog and confirms it.
        answerDialog("Paseo");

        Itinerario saved = activity.getResultsItinerarios().get(0);
        assertEquals("Paseo", saved.getDescripcion());
        // The user recorded on an itinerary is the device model.
        assertEquals(Build.MODEL, saved.getUsuario());
        for (int i = 0; i < 3; i++) {
            Location punto = saved.getPuntos().get(i).getPosition();
            // Punto keeps an android Location, so its coordinates are rebuilt as a LatLng for an
            // exact comparison with the drawn marker.
            assertEquals(drawn.get(i), new LatLng(punto.getLatitude(), punto.getLongitude()));
        }
        // The save is also written as text under the "itineraries" preference.
        assertTrue(activity.sharedpreferences.getString("itineraries", "").contains("Paseo"));

        menu(activity, R.id.action_itineraries);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_viewdos);
        assertEquals(1, list.getAdapter().getItemCount());
        pressRow(activity, 0);
        // Pressing row 0 opens the route view; connectBeforeTheMap and idle run its startup before
        // anything is checked.
        connectBeforeTheMap(activity);
        idle();
        assertEquals("Paseo", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.textView)).getText().toString());

        assertTrue(screen(activity) instanceof MapsIntineraryViewActivity);
        assertFalse(activity.isReEditItineraries());
        List<Marker> markers = activity.getMarkers();
        assertEquals(3, markers.size());
        // Three markers but only two polylines: a reopened route is not closed back to its start.
        assertEquals(2, activity.getmMap().getPolylines().size());
        for (int i = 0; i < 3; i++) {
            assertEquals("Marker Nº" + i, markers.get(i).getTitle());
            assertEquals(drawn.get(i), markers.get(i).getPosition());
        }
        // One more tap continues the reopened route, adding marker 3 and a segment from marker 2.
        tapAll(activity, -60, 100);
        assertEquals("Marker Nº3", markers.get(3).getTitle());
        assertSegment(activity.getPolylines().get(2), markers.get(2), markers.get(3));
    }

    /** Row N shows "<filesDir>/N.png", or the row's own icon when there is no such file. */
    @Test
    public void aRecycledItineraryRowWithNoImageShowsItsOwnIcon() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (InputStream png = context.getResources().openRawResource(R.drawable.stop)) {
            // The "stop" drawable is copied in as 0.png, so only position 0 has an image file.
            Files.copy(png, new File(context.getFilesDir(), "0.png").toPath());
        }
        List<Punto> none = new ArrayList<>();
        MyItineraryRecyclerViewAdapter adapter = new MyItineraryRecyclerViewAdapter(new ArrayList<>(Arrays.asList(
                new Itinerario("Uno", "x", "0", none), new Itinerario("Dos", "x", "0", none))));
        // One holder is bound twice below, imitating a RecyclerView row being recycled; its
        // inflated icon is kept for comparison.
        MyItineraryRecyclerViewAdapter.ItinerarioHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        Drawable icon = row.back.getDrawable();

        adapter.onBindViewHolder(row, 0);
        // Drawables loaded from the same source share a ConstantState, so a different one shows
        // the file image replaced the icon.
        assertNotSame(icon.getConstantState(), row.back.getDrawable().getConstantState());
        adapter.onBindViewHolder(row, 1);
        // Position 1 has no 1.png, so the same holder must return to the row's own icon instead of
        // keeping image 0.
        assertSame(icon.getConstantState(), row.back.getDrawable().getConstantState());
    }

    /**
     * The test sleeps in real time while the service walks, hence the generous timeout.
     */
    @Test(timeout = 60000)
    public void theFabPlaysTheRouteWhichTheServiceWalksPausesAndResumes() throws Exception {
        MainActivity activity = routeScreen();
        tapAll(activity, -120, 0);
        // With one marker, the button shows the too-short toast and starts no service.
        activity.fab.performClick();
        assertEquals(activity.getString(R.string.routeTooShort), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        tapAll(activity, 120, 0);
        LatLng start = activity.getMarkers().get(0).getPosition();
        LatLng end = activity.getMarkers().get(1).getPosition();
        activity.fab.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The "Array" extra holds each marker as "latitude, longitude" text in route order; for
        // example, LatLng(-33.44, -70.65) becomes "-33.44, -70.65".
        assertEquals(Arrays.asList(start.latitude + ", " + start.longitude, end.latitude + ", " + end.longitude),
                Arrays.asList(intent.getStringArrayExtra("Array")));

        // startCommand(0, 1) delivers flags 0 and start id 1; joining thread waits for the
        // service's setup before walking.
        service = Robolectric.buildService(VentanaFlotante.class, intent).create().startCommand(0, 1).get();
        service.thread.join();
        Location walked = walk(2500);
        // Both markers were tapped on the centre row, 120 px either side, so the route runs due
        // east: longitude grows while latitude stays at the start's, within 1e-6.
        assertTrue(walked.getLongitude() > start.longitude && walked.getLongitude() < end.longitude);
        assertEquals(start.latitude, walked.getLatitude(), 1e-6);

        service.speed.performClick();
        // The speed dialog takes the typed value, and the button then shows it.
        answerDialog("20");
        assertEquals("20", service.speed.getText().toString());

        service.itinerary.performClick();
        assertEquals(service.getString(R.string.stopRoute), ShadowToast.getTextOfLatestToast());
        // Two samples 1.5 s apart must give exactly the same longitude while the route is paused.
        Location paused = walk(1500);
        assertEquals(paused.getLongitude(), walk(1500).getLongitude(), 0);

        service.itinerary.performClick();
        assertEquals(service.getString(R.string.playRoute), ShadowToast.getTextOfLatestToast());
        // The second click resumes, and the point moves on east from where it paused.
        assertTrue(walk(2500).getLongitude() > paused.getLongitude());
    }

    /** Runs the service's pushes, lets its route thread walk for that long, and pushes again. */
    private Location walk(long millis) throws InterruptedException {
        // The first idle pushes what is already queued, the real sleep lets the route thread
        // advance, and the second idle pushes its newest position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Pushed positions are read back as the network provider's last known location.
        return locations.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
