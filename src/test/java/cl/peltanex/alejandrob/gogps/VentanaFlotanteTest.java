/*
 * Robolectric tests of the VentanaFlotante service and its overlay. Each test writes a start point
 * into the "config" preferences, builds the service through a ServiceController, waits for its
 * setup thread, and runs the main looper so the service pushes locations to the network provider.
 * Tests then click or touch the overlay's controls (joystick, speed, route and sniper buttons) or
 * replay the notification's actions, and read back the pushed point. Helpers advance the main
 * looper in two ways: run idles over a span of clock time, while runTasks runs a fixed number of
 * tasks so a point that keeps moving cannot hang the test. The @After method stops the circle-walk
 * thread, which some tests leave running.
 */
package cl.peltanex.alejandrob.gogps;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static cl.peltanex.alejandrob.gogps.MapTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The simulated GPS service and its overlay, started with the point -33.45, -70.66. */
@RunWith(RobolectricTestRunner.class)
public class VentanaFlotanteTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service reads its start point and options from this preference file.
     */
    private final SharedPreferences config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private ServiceController<VentanaFlotante> controller;
    private VentanaFlotante service;

    private void store(boolean pokeSniper) {
        // commit, unlike apply, writes synchronously, so the values are stored before the service
        // is built.
        config.edit().putString("latitude", "-33.45").putString("longitude", "-70.66")
                .putBoolean("pokeSniper", pokeSniper).commit();
    }

    private void start(Intent intent) throws InterruptedException {
        controller = Robolectric.buildService(VentanaFlotante.class, intent).create().startCommand(0, 1);
        service = controller.get();
        // Waits up to 10 s for the service's setup thread; idle then runs what that thread posted.
        service.thread.join(10000);
        idle();
    }

    private void start(boolean pokeSniper) throws InterruptedException {
        store(pokeSniper);
        start(new Intent(app, VentanaFlotante.class));
    }

    @After
    @SuppressWarnings("removal")
    public void stopTheWalk() throws InterruptedException {
        if (service != null && service.autoWalk.isAlive()) {
            // Thread.stop is marked for removal, which the annotation silences; the join is
            // bounded so a stubborn thread cannot stall the cleanup.
            service.autoWalk.stop();
            service.autoWalk.join(5000);
        }
    }

    private static void run(long millis) {
        // Advances the main looper's clock by millis and runs every task that falls due in that
        // span.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main thread's next tasks, the clock following them: idling would never end while
     * the point moves, so a point that keeps moving fails the test instead of hanging it.
     */
    private static void runTasks(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(getMainLooper()).runOneTask();
        }
    }

    private Location pushed() {
        return locations.getLastKnownLocation("network");
    }

    private void assertPushed(double latitude, double longitude) {
        // A delta of 0 demands exact equality.
        assertEquals(latitude, pushed().getLatitude(), 0);
        assertEquals(longitude, pushed().getLongitude(), 0);
    }

    private View button(int id) {
        // ll is the overlay view the service adds to the WindowManager, so its controls are found
        // inside it.
        return service.ll.findViewById(id);
    }

    private void assertToast(int text) {
        assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and metaState is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A finger down on the joystick's centre, moved by dx, dy, held a while, then lifted. */
    private void drag(float dx, float dy) {
        View pad = button(R.id.layout_joystick);
        // The width serves for both coordinates, so a pad 200 px wide is touched at (100, 100).
        float centre = pad.getLayoutParams().width / 2f;
        touch(pad, MotionEvent.ACTION_DOWN, centre, centre);
        touch(pad, MotionEvent.ACTION_MOVE, centre + dx, centre + dy);
        // While the finger is held, 20 main-thread tasks let the joystick push its steps; the 10
        // after lifting show whether it stops.
        runTasks(20);
        touch(pad, MotionEvent.ACTION_UP, centre + dx, centre + dy);
        runTasks(10);
    }

    /** Holds the sniper button down that long, then lifts. */
    private void press(long millis) {
        View sniper = button(R.id.b_sniper);
        touch(sniper, MotionEvent.ACTION_DOWN, 1, 1);
        // Advancing the clock between down and up is what makes this a long press; press(0) is a
        // plain tap.
        run(millis);
        touch(sniper, MotionEvent.ACTION_UP, 1, 1);
        idle();
    }

    /** Taps the sniper button, types the text in its dialog and presses that dialog button. */
    private void snipe(String text, int dialogButton) {
        press(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(text);
        dialog.getButton(dialogButton).performClick();
        idle();
        // Half a second of clock lets a push carry the new point.
        run(500);
    }

    @Test
    public void theMapScreensFabStartsTheServiceWhichPushesTheStoredPoint() throws Exception {
        store(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.fab.performClick();
        // The service is built from the Intent the button actually sent.
        start(shadowOf(app).getNextStartedService());

        // The activity's first result holds the stored point's longitude.
        assertEquals(-70.66, activity.getResults().get(0).getLongitude(), 0);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("GOGps!", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Three actions, replayed in the last test as hide, show and stop.
        assertEquals(3, notification.actions.length);
        assertTrue(((ShadowWindowManagerImpl) shadowOf(service.wm)).getViews().contains(service.ll));
        assertTrue(button(R.id.layout_joystick).isShown());
        // The sniper button stays hidden because pokeSniper was stored as false.
        assertFalse(button(R.id.b_sniper).isShown());
        assertPushed(-33.45, -70.66);
        long pushedAt = pushed().getElapsedRealtimeNanos();
        run(500);
        // After 500 ms of clock a new push arrives, its elapsed-realtime stamp exactly 500,000,000
        // ns later.
        assertEquals(pushedAt + 500_000_000, pushed().getElapsedRealtimeNanos());
    }

    @Test
    public void aDragOnTheJoystickMovesThePointThatWayUntilTheFingerLifts() throws Exception {
        start(false);
        // A 5 px drag is too small to move the point.
        drag(5, 0);
        assertPushed(-33.45, -70.66);
        // Screen y grows downwards, so dx 30, dy -30 points north-east: latitude and longitude
        // both increase.
        drag(30, -30);
        Location moved = pushed();
        assertTrue(moved.getLatitude() > -33.45);
        assertTrue(moved.getLongitude() > -70.66);
        runTasks(10);
        // Ten more tasks after the lift leave the point where it was.
        assertPushed(moved.getLatitude(), moved.getLongitude());
    }

    @Test
    public void theSpeedButtonCyclesX1X2X3() throws Exception {
        start(false);
        Button speed = (Button) button(R.id.b_speed);
        // Starting from X1, three clicks give X2, X3 and back to X1, each with a "Speed: " toast.
        for (String x : new String[]{"X2", "X3", "X1"}) {
            speed.performClick();
            assertEquals(x, speed.getText().toString());
            assertEquals("Speed: " + x, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test(timeout = 30000)
    public void theRouteButtonWithNoRouteWalksInACircleStopsAndResumes() throws Exception {
        // a turn of one second, so a stopped lap ends within a second
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("autoWalkSize", "1").commit();
        start(false);
        View route = button(R.id.b_itinerary);
        route.performClick();
        assertToast(R.string.walkInCircle);
        awaitTheWalksFirstStep();
        route.performClick();
        assertToast(R.string.stopWalkInCircle);
        runTasks(10);
        // The first step of the circle goes east: longitude grows while latitude is unchanged.
        double walked = pushed().getLongitude();
        assertTrue(walked > -70.66);
        assertPushed(-33.45, walked);
        runTasks(10);
        assertPushed(-33.45, walked);
        // A wait longer than the one-second turn lets the stopped lap finish before the walk
        // restarts.
        Thread.sleep(1500);
        route.performClick();
        assertToast(R.string.walkInCircle);
        awaitTheWalksFirstStep();
        route.performClick();
        runTasks(10);
        // The restarted walk carries on east from the stopped point rather than starting again
        // from the stored point.
        assertTrue(pushed().getLongitude() > walked);
    }

    @Test(timeout = 30000)
    public void eachLapOfTheCircleWalkReplacesTheLastLapsStepChain() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("autoWalkSize", "1").commit();
        start(false);
        button(R.id.b_itinerary).performClick();
        awaitTheWalkTurning("upright");
        awaitTheWalkTurning("downright");
        // After two turns only one mAction is queued, so each turn's step chain replaces the
        // previous one instead of adding to it.
        assertEquals(1, queuedOnTheMainThread(service.mAction));
    }

    /** A lap turns right (posting its step), then every second to the next of eight directions. */
    private void awaitTheWalkTurning(String direction) throws InterruptedException {
        // accion is written by the walk thread; this busy-wait is bounded only by the test's
        // timeout.
        while (!direction.equals(service.accion)) {
            Thread.sleep(10);
        }
    }

    private static int queuedOnTheMainThread(Runnable callback) {
        int count = 0;
        // Walks the MessageQueue's private linked list of pending messages by reflection, counting
        // the messages whose callback is this very Runnable.
        for (Message message = ReflectionHelpers.getField(getMainLooper().getQueue(), "mMessages");
                message != null; message = ReflectionHelpers.getField(message, "next")) {
            if (message.getCallback() == callback) {
                count++;
            }
        }
        return count;
    }

    /** The walk's thread posts its first step, then sleeps till the next turn; the step runs. */
    private void awaitTheWalksFirstStep() throws InterruptedException {
        // TIMED_WAITING means the walk thread has entered its timed sleep after posting the step.
        while (service.autoWalk.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(10);
        }
        runTasks(20);
    }

    @Test
    public void theSniperGoesToTypedCoordinatesAndHomeWhichALongPressSets() throws Exception {
        // pokeSniper set to true makes the sniper button visible.
        start(true);
        assertTrue(button(R.id.b_sniper).isShown());
        // Neutral with empty text goes home; before any long press, home is the stored start
        // point.
        snipe("", AlertDialog.BUTTON_NEUTRAL);
        assertPushed(-33.45, -70.66);
        // A 3 s hold saves the current point as home, as the strings latHome and longHome.
        press(3000);
        assertEquals("-33.45", config.getString("latHome", null));
        assertEquals("-70.66", config.getString("longHome", null));
        snipe("-33.5, -70.7", AlertDialog.BUTTON_POSITIVE);
        assertToast(R.string.validMapCoords);
        assertPushed(-33.5, -70.7);
        // Going home after the jump returns to the point that the long press saved.
        snipe("", AlertDialog.BUTTON_NEUTRAL);
        assertPushed(-33.45, -70.66);
    }

    @Test
    public void theSniperTakesOnlyLatitudeCommaLongitude() throws Exception {
        start(true);
        // Text around the pair is ignored and spaces around the comma are accepted: "at 12.25
        // ,-3.5 please" gives 12.25, -3.5.
        snipe("at 12.25 ,-3.5 please", AlertDialog.BUTTON_POSITIVE);
        assertToast(R.string.validMapCoords);
        assertPushed(12.25, -3.5);
        // No comma, a lone number or empty text each give the invalid toast and leave the point
        // where it was.
        for (String bad : new String[]{"north", "12.25", ""}) {
            snipe(bad, AlertDialog.BUTTON_POSITIVE);
            assertToast(R.string.invalidMapCoords);
            assertPushed(12.25, -3.5);
        }
    }

    @Test
    public void theNotificationsPauseAndPlayHideAndShowTheOverlayAndStopEndsTheMock() throws Exception {
        start(false);
        Notification.Action[] actions = shadowOf(service).getLastForegroundNotification().actions;
        for (int i = 0; i < 3; i++) {
            // Each action's saved Intent is delivered through onStartCommand with start ids 2, 3
            // and 4: the first hides the overlay, the second shows it, and the third stops the
            // service.
            controller.withIntent(shadowOf(actions[i].actionIntent).getSavedIntent()).startCommand(0, i + 2);
            assertEquals(i == 0 ? View.INVISIBLE : View.VISIBLE, service.ll.getVisibility());
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Stopping disables the network test provider, so its last known location reads as null,
        // and a further second of clock brings no new push.
        assertFalse(locations.isProviderEnabled("network"));
        assertNull(pushed());
        run(1000);
        assertNull(pushed());
    }
}
