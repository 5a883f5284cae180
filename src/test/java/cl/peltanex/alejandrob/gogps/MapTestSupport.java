package cl.peltanex.alejandrob.gogps;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user does: starts MainActivity, picks menu items, taps and drags on the
 * map's view, answers dialogs and taps list rows.
 */
final class MapTestSupport {

    private MapTestSupport() {
    }

    static MainActivity startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * The phone's last known location, which the route screen centres on when it opens, with the
     * location permission the app needs to read it.
     */
    static void phoneAt(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void menu(MainActivity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static View mapView(MainActivity activity) {
        return activity.findViewById(R.id.map);
    }

    static Point onScreen(MainActivity activity, LatLng point) {
        return activity.getmMap().getProjection().toScreenLocation(point);
    }

    static void tap(MainActivity activity, LatLng point) {
        tap(mapView(activity), onScreen(activity, point));
    }

    static void tap(MainActivity activity, Marker marker) {
        tap(activity, marker.getPosition());
    }

    static void tap(View view, Point at) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        idle();
    }

    /** A long press on the marker, a move to the point and a lift there. */
    static void drag(MainActivity activity, Marker marker, LatLng to) {
        View view = mapView(activity);
        Point from = onScreen(activity, marker.getPosition());
        Point end = onScreen(activity, to);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, end.x, end.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, now + 50, MotionEvent.ACTION_UP, end.x, end.y, 0));
        idle();
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the text into the dialog the save button opens and confirms it. */
    static void answerDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void clickRow(MainActivity activity, int position) {
        pressRow(activity, position);
        idle();
    }

    /** Taps a list row; what the tap posts has not run yet. */
    static void pressRow(MainActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_viewdos);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Play services gives no order between the map and the location client: here the screen
     * being opened hears the client connect before its map comes.
     */
    static void connectBeforeTheMap(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        ((GoogleApiClient.ConnectionCallbacks) screen(activity)).onConnected(null);
    }
}
