/*
 * Starts MainActivity under Robolectric and checks the map screen it opens with. The camera comes
 * from the "mapCameraState" preferences. The "Last Location" marker and the favourites come from
 * the "config" preferences, and a geocoded address can supply a marker title. When the location
 * client connects, the camera moves to the phone's location. The menu swaps the fragment in the
 * content frame and shows or hides fab, save and historyActions. Each test writes its preferences
 * before the activity is built. Helpers from MapTestSupport start the app, pick menu items and
 * idle the main looper so posted map work has run before the asserts.
 */
package cl.peltanex.alejandrob.gogps;

import android.content.Context;
import android.content.Intent;
import android.location.Address;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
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

import static cl.peltanex.alejandrob.gogps.MapTestSupport.connectBeforeTheMap;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.idle;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.menu;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.phoneAt;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.screen;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and the screens the menu opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The latitude and longitude are stored as strings and the zoom as a float. commit writes
     * synchronously, so the values are in place before the activity is built.
     */
    private void saveCamera(String latitude, String longitude, float zoom) {
        context.getSharedPreferences("mapCameraState", Context.MODE_PRIVATE).edit()
                .putString("latitude", latitude).putString("longitude", longitude)
                .putFloat("zoom", zoom).commit();
    }

    /** The newest marker with that title. */
    private Marker markerTitled(GoogleMap map, String title) {
        // Keeps overwriting found so the last match in getMarkers order wins; it stays null when
        // no marker has the title.
        Marker found = null;
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                found = marker;
            }
        }
        return found;
    }

    @Test
    public void startsOnTheMapWithTheSavedCameraTheLastLocationAndTheFavourites() {
        saveCamera("-33.44", "-70.65", 15);
        // The favourite JSON uses the keys nombre, descripcion, latitude, longitude and fecha,
        // with fecha as milliseconds in a string. Its marker is later found by the descripcion
        // "Home", not by the nombre.
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("latitude", "-33.45").putString("longitude", "-70.66")
                .putString("favourites", "[{\"nombre\":\"Plaza\",\"descripcion\":\"Home\",\"latitude\":-33.5,"
                        + "\"longitude\":-70.7,\"fecha\":\"86400000\"}]").commit();

        MainActivity activity = startApp();

        assertTrue(screen(activity) instanceof MapsViewActivity);
        CameraPosition camera = activity.getmMap().getCameraPosition();
        assertEquals(new LatLng(-33.44, -70.65), camera.target);
        assertEquals(15, camera.zoom, 0);
        Marker last = markerTitled(activity.getmMap(), "Last Location");
        assertEquals(new LatLng(-33.45, -70.66), last.getPosition());
        // On start, the Last Location marker already has its info window open.
        assertTrue(last.isInfoWindowShown());
        assertEquals(new LatLng(-33.5, -70.7), markerTitled(activity.getmMap(), "Home").getPosition());
        assertTrue(activity.fab.isShown());
        assertTrue(activity.save.isShown());
        assertFalse(activity.historyActions.isShown());
    }

    @Test
    public void theLastLocationMarkerTakesTheGeocodedAddress() {
        saveCamera("-33.44", "-70.65", 15);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "Avenida Uno 100");
        address.setAddressLine(1, "Santiago");
        address.setLatitude(-33.44);
        address.setLongitude(-70.65);
        // The activity is only created here, so the shadow geocoder can be given its answer before
        // start, resume and visible run.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).create();
        shadowOf(app.get().geocoder).setFromLocation(Collections.singletonList(address));
        MainActivity activity = app.start().resume().visible().get();
        idle();

        // The title joins the two address lines with ", ". The position asserted is not the
        // address's own -33.44, -70.65.
        assertEquals(new LatLng(-31.567893, -71.765432),
                markerTitled(activity.getmMap(), "Avenida Uno 100, Santiago").getPosition());
    }

    @Test
    public void theCameraGoesToThePhonesLocationEvenWhenTheClientConnectsBeforeTheMap() {
        phoneAt(-33.46, -70.64);
        // Stops after start so connectBeforeTheMap can deliver onConnected to the screen fragment
        // before resume attaches the map.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).create().start();
        connectBeforeTheMap(app.get());
        MainActivity activity = app.resume().visible().get();
        idle();

        CameraPosition camera = activity.getmMap().getCameraPosition();
        assertEquals(new LatLng(-33.46, -70.64), camera.target);
        // A zoom of 17 is expected when the camera comes from the phone's location, not 15 as with
        // a saved camera.
        assertEquals(17, camera.zoom, 0);
    }

    @Test
    public void withNoSavedCameraTheMapShowsNoLastLocation() {
        // No preferences are written, so the activity starts with no saved camera and no stored
        // point.
        MainActivity activity = startApp();

        assertNull(markerTitled(activity.getmMap(), "Last Location"));
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, activity.getmMap().getMapType());
    }

    @Test
    public void theMenuOpensEachScreen() {
        // with no location permission granted, so the maps read no last location
        MainActivity activity = startApp();

        menu(activity, R.id.action_route);
        assertTrue(screen(activity) instanceof MapsIntineraryViewActivity);
        assertTrue(activity.fab.isShown());
        assertTrue(activity.save.isShown());

        menu(activity, R.id.action_history);
        assertTrue(screen(activity) instanceof HistoryCardViewActivity);
        assertTrue(activity.historyActions.isShown());
        assertFalse(activity.fab.isShown());
        assertFalse(activity.save.isShown());

        menu(activity, R.id.action_favourites);
        assertTrue(screen(activity) instanceof ListCardViewActivity);
        assertFalse(activity.historyActions.isShown());
        assertFalse(activity.fab.isShown());

        // Itineraries opens the same ListCardViewActivity fragment type as favourites.
        menu(activity, R.id.action_itineraries);
        assertTrue(screen(activity) instanceof ListCardViewActivity);

        menu(activity, R.id.action_map);
        assertTrue(screen(activity) instanceof MapsViewActivity);
        assertTrue(activity.fab.isShown());
        assertFalse(activity.historyActions.isShown());

        // After one click on the sniper item, the "pokeSniper" flag in the activity's preferences
        // reads true.
        menu(activity, R.id.action_sniper);
        assertTrue(activity.sharedpreferences.getBoolean("pokeSniper", false));

        menu(activity, R.id.action_about);
        // About is a separate activity started by an intent, so it is built from that intent to
        // check its action bar title.
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("About", aboutActivity.getSupportActionBar().getTitle().toString());
    }
}
