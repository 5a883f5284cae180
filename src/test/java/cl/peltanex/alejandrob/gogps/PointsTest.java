/*
 * Exercises the point a user works with on the map. A tap on the map's view places the red marker
 * and stores the point as strings under "latitude" and "longitude" in the "config" preferences,
 * which configPoint reads back. With a point placed, the fab adds a history entry (getResults) and
 * starts the VentanaFlotante service. The save button opens a dialog whose text becomes a
 * favourite's descripcion (getResultsLocations). Rows on the history and favourites screens send
 * the map back to that point. Points are chosen as pixel offsets from the map centre, so each
 * LatLng comes from the map's own projection.
 */
package cl.peltanex.alejandrob.gogps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Address;
import android.net.ConnectivityManager;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Locale;

import static cl.peltanex.alejandrob.gogps.MapTestSupport.answerDialog;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.clickRow;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.idle;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.mapView;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.menu;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.onScreen;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.screen;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.startApp;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Points on the map: pick, share, start the GPS, favourites, history. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);

    /**
     * Throws NumberFormatException when either key is missing, because the default cannot be
     * parsed; call it only after a point is stored.
     */
    private LatLng configPoint() {
        return new LatLng(Double.parseDouble(config.getString("latitude", "")),
                Double.parseDouble(config.getString("longitude", "")));
    }

    /** A point picked on the map's view, some way off its centre. */
    private LatLng pick(MainActivity activity, int dx, int dy) {
        // Taps the view's centre plus dx, dy pixels, then reads where the red marker landed. The
        // result is whatever LatLng the projection gives for that pixel.
        View map = mapView(activity);
        tap(map, new Point(map.getWidth() / 2 + dx, map.getHeight() / 2 + dy));
        return activity.getMarkerRed().getPosition();
    }

    @Test
    public void aTapOnTheMapPlacesTheRedMarkerAndStoresThePoint() {
        MainActivity activity = startApp();

        // The second pick must replace the first, leaving no marker at the first point.
        LatLng first = pick(activity, -60, -40);
        LatLng second = pick(activity, 50, 30);

        Marker red = activity.getMarkerRed();
        assertEquals(second, configPoint());
        // The title is the two coordinates joined by ", "; for example, -33.4 and -70.6 give
        // "-33.4, -70.6".
        assertEquals(second.latitude + ", " + second.longitude, red.getTitle());
        assertTrue(red.isInfoWindowShown());
        // The icon colour must equal that of the default red marker.
        assertEquals(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED).getColor(),
                red.getIcon().getColor());
        assertTrue(activity.isRedSet);
        assertFalse(hasMarkerAt(activity, first));
    }

    private boolean hasMarkerAt(MainActivity activity, LatLng point) {
        for (Marker marker : activity.getmMap().getMarkers()) {
            if (marker.getPosition().equals(point)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aTapOnAMarkerStoresItsPoint() {
        // Centres the camera on -33.44, -70.65 and stores a point close to it. The green marker is
        // expected there, near the screen centre, where a tap can reach it.
        context.getSharedPreferences("mapCameraState", Context.MODE_PRIVATE).edit()
                .putString("latitude", "-33.44").putString("longitude", "-70.65").commit();
        config.edit().putString("latitude", "-33.4405").putString("longitude", "-70.6495").commit();
        MainActivity activity = startApp();
        // Moves the red marker and the stored point away first, so the assert below shows the
        // green tap wrote the point back and cleared isRedSet.
        pick(activity, -100, -100);

        tap(activity, activity.getMarkerGreen());

        assertEquals(new LatLng(-33.4405, -70.6495), configPoint());
        assertFalse(activity.isRedSet);
    }

    @Test
    public void aTapOnTheAddressNamesTheMarkerAfterIt() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).create();
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "Avenida Uno 100");
        // The geocoder answer is set before start, so every lookup after it returns this one
        // address.
        shadowOf(app.get().geocoder).setFromLocation(Collections.singletonList(address));
        MainActivity activity = app.start().resume().visible().get();
        idle();

        pick(activity, 0, 60);
        // After the fab, both the red marker's title and the new history entry's name use the
        // address line instead of coordinates.
        activity.fab.performClick();

        assertEquals("Avenida Uno 100", activity.getMarkerRed().getTitle());
        assertEquals("Avenida Uno 100", activity.getResults().get(0).getNombre());
    }

    @Test
    public void aTapOnTheInfoWindowSharesThePointOnlyWithANetwork() {
        MainActivity activity = startApp();
        LatLng point = pick(activity, 40, 40);
        Point marker = onScreen(activity, point);

        // 30 pixels above the marker's anchor falls on its open info window, and a tap there
        // shares the point.
        tap(mapView(activity), new Point(marker.x, marker.y - 30));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser as EXTRA_INTENT, with the coordinates as its
        // text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(point.latitude + ", " + point.longitude, share.getStringExtra(Intent.EXTRA_TEXT));

        // With no active network, the same tap starts nothing.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(mapView(activity), new Point(marker.x, marker.y - 30));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theFabAddsAHistoryEntryAndStartsTheService() {
        MainActivity activity = startApp();
        LatLng point = pick(activity, -30, 50);

        activity.fab.performClick();

        // Index 0 is the only entry, the one just added; fecha holds epoch milliseconds as a
        // string and must be within 60 s of now.
        Ubicacion entry = activity.getResults().get(0);
        assertEquals(point.latitude + ", " + point.longitude, entry.getNombre());
        assertEquals(point, new LatLng(entry.getLatitude(), entry.getLongitude()));
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(entry.getFecha())) < 60000);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VentanaFlotante.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void aSavedFavouriteIsListedShownOnTheMapAndCentresItOnATap() {
        MainActivity activity = startApp();
        LatLng point = pick(activity, 70, -20);

        activity.save.performClick();
        answerDialog("Casa");
        // Moves the red marker away, so the centring checked later can only come from the
        // favourite row.
        pick(activity, -70, 20);
        menu(activity, R.id.action_favourites);
        // Row 0 is the only favourite. Tapping it returns to the map screen, centres on the point
        // and stores it.
        clickRow(activity, 0);

        assertTrue(screen(activity) instanceof MapsViewActivity);
        assertEquals(point, activity.getmMap().getCameraPosition().target);
        assertEquals(point, configPoint());
        boolean shown = false;
        for (Marker marker : activity.getmMap().getMarkers()) {
            // Scans every marker and ORs the matches, so any marker with both the title and the
            // position counts.
            shown |= "Casa".equals(marker.getTitle()) && marker.getPosition().equals(point);
        }
        assertTrue(shown);
    }

    @Test
    public void aHistoryTapCentresTheMapAndHistoryActionsClearsIt() {
        MainActivity activity = startApp();
        LatLng first = pick(activity, 60, 60);
        activity.fab.performClick();
        pick(activity, -60, -60);
        activity.fab.performClick();

        menu(activity, R.id.action_history);
        // With two entries, row 0 holds the first point added, not the latest one.
        clickRow(activity, 0);

        assertTrue(screen(activity) instanceof MapsViewActivity);
        assertEquals(first, activity.getmMap().getCameraPosition().target);
        assertEquals(first, configPoint());

        menu(activity, R.id.action_history);
        // historyActions empties the in-memory list and stores "[]" under "history".
        activity.historyActions.performClick();
        assertTrue(activity.getResults().isEmpty());
        assertEquals("[]", config.getString("history", ""));
    }

    @Test
    public void historyAndFavouritesSurviveARestart() {
        // The controller is kept so this activity can be paused, stopped and destroyed; the
        // restarted one can then only see what was persisted.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity activity = app.get();
        LatLng point = pick(activity, 20, 20);
        activity.fab.performClick();
        activity.save.performClick();
        answerDialog("Trabajo");
        app.pause().stop().destroy();

        MainActivity restarted = startApp();

        // The latitude is read from the history and the longitude and description from the
        // favourites, each compared exactly.
        assertEquals(point.latitude, restarted.getResults().get(0).getLatitude(), 0);
        assertEquals("Trabajo", restarted.getResultsLocations().get(0).getDescripcion());
        assertEquals(point.longitude, restarted.getResultsLocations().get(0).getLongitude(), 0);
    }
}
