/*
 * Checks JoyStickClass's direction reporting by feeding touch events straight to drawStick and
 * reading get8Direction after each one. The touch helper takes a point in math coordinates (x
 * right, y up, relative to the centre) and maps it onto the 150 pad, whose centre is 75,75,
 * flipping y. The stick is sampled on all eight sectors.
 */
package cl.peltanex.alejandrob.gogps;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The overlay's joystick, sized as VentanaFlotante sizes it at density 1: pad 150, rim 25, dead zone 10. */
@RunWith(RobolectricTestRunner.class)
public class JoyStickClassTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final RelativeLayout pad = new RelativeLayout(context);
    private JoyStickClass stick;

    /**
     * For example, x=10, y=10 becomes the view point (85, 65): right of the centre and above it.
     */
    private int touch(int action, double x, double y) {
        stick.drawStick(MotionEvent.obtain(0, 0, action, (float) (75 + x), (float) (75 - y), 0));
        return stick.get8Direction();
    }

    @Test
    public void aDragTellsItsSectorOnceOutOfTheDeadZoneUntilTheFingerLifts() {
        pad.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        stick = new JoyStickClass(context, pad, R.drawable.image_button);
        stick.setLayoutSize(150, 150);
        stick.setOffset(25);
        stick.setMinimumDistance(10);
        // counter-clockwise from the right, 45 degrees each
        int[] sectors = {3, 2, 1, 8, 7, 6, 5, 4};
        // Index i is the sector's axis at 45*i degrees; for i=2 the probes at 70 and 110 degrees
        // lie either side of straight up, which expects sector 1.
        for (int i = 0; i < 8; i++) {
            // Twenty degrees either side of each axis keeps both probes inside that sector's ±22.5
            // degree span.
            for (int degrees : new int[]{45 * i - 20, 45 * i + 20}) {
                double angle = Math.toRadians(degrees);
                assertEquals(0, touch(MotionEvent.ACTION_DOWN, 0, 0));
                // Radius 9 is inside the dead zone of 10, so the direction stays 0 while the stick
                // image is already on the pad as its one child.
                assertEquals(0, touch(MotionEvent.ACTION_MOVE, 9 * Math.cos(angle), 9 * Math.sin(angle)));
                assertEquals(1, pad.getChildCount());
                assertEquals(sectors[i], touch(MotionEvent.ACTION_MOVE, 40 * Math.cos(angle), 40 * Math.sin(angle)));
                // Radius 90 is past the pad's half-width of 75, yet the same sector is still
                // reported.
                assertEquals(sectors[i], touch(MotionEvent.ACTION_MOVE, 90 * Math.cos(angle), 90 * Math.sin(angle)));
                assertEquals(0, touch(MotionEvent.ACTION_UP, 40 * Math.cos(angle), 40 * Math.sin(angle)));
                // Lifting the finger reports 0 and removes the stick image from the pad.
                assertEquals(0, pad.getChildCount());
            }
        }
    }
}
