/*
 * Tracks one finger over a layout. drawStick takes each MotionEvent and stores the finger's offset
 * from the layout centre, its distance, and an angle from 0 to 360 degrees, measured
 * counter-clockwise from the right. It then moves a private View that paints the stick bitmap at
 * that point. get8Direction later reads those stored values. The stick view is added on a press
 * inside the radius and removed on release, and the setters change the sizes, alpha and thresholds
 * that later events use.
 */
package cl.peltanex.alejandrob.gogps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The overlay's joystick: draws the stick inside its layout where the finger is and tells the
 * finger's direction from the layout's centre in eight sectors of 45 degrees.
 */
public class JoyStickClass {

    /**
     * Codes returned by get8Direction; 0 means no direction.
     */
    public static final int STICK_NONE = 0;
    public static final int STICK_UP = 1;
    public static final int STICK_UPRIGHT = 2;
    public static final int STICK_RIGHT = 3;
    public static final int STICK_DOWNRIGHT = 4;
    public static final int STICK_DOWN = 5;
    public static final int STICK_DOWNLEFT = 6;
    public static final int STICK_LEFT = 7;
    public static final int STICK_UPLEFT = 8;

    private Context mContext;
    private ViewGroup mLayout;
    private ViewGroup.LayoutParams params;
    private Bitmap stick;
    private DrawCanvas draw;
    /**
     * Only its alpha is ever set, and onDraw uses it on every repaint.
     */
    private Paint paint = new Paint();
    private int stick_width, stick_height;
    /**
     * offset shrinks the usable radius below half the layout width; min_distance is a dead zone in
     * pixels around the centre.
     */
    private int offset = 0, min_distance = 0;
    /**
     * Written by the latest drawStick call so that get8Direction can read them; the position is
     * relative to the layout centre.
     */
    private float position_x = 0, position_y = 0, distance = 0, angle = 0;
    /**
     * True only between a press that landed inside the radius and the release; moves are ignored
     * while it is false.
     */
    private boolean touch_state = false;

    public JoyStickClass(Context context, ViewGroup layout, int stick_res_id) {
        mContext = context;
        mLayout = layout;
        // This same params object is changed by setLayoutSize, so drawStick measures against the
        // newest width and height.
        params = mLayout.getLayoutParams();
        stick = BitmapFactory.decodeResource(mContext.getResources(), stick_res_id);
        stick_width = stick.getWidth();
        stick_height = stick.getHeight();
        draw = new DrawCanvas(mContext);
    }

    public void drawStick(MotionEvent event) {
        // params.width / 2 is integer division, so a layout 201 pixels wide has its centre at 100.
        position_x = event.getX() - (params.width / 2);
        position_y = event.getY() - (params.height / 2);
        distance = (float) Math.hypot(position_x, position_y);
        // y is negated because screen y grows downward. A finger 50 pixels straight below the
        // centre gives atan2(-50, 0) = -90, which becomes 270 below.
        angle = (float) Math.toDegrees(Math.atan2(-position_y, position_x));
        if (angle < 0) {
            angle += 360;
        }
        // A layout 200 wide with offset 20 gives a radius of 80.
        int radius = (params.width / 2) - offset;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press outside the circle is not tracked, so later moves draw nothing and
            // get8Direction returns STICK_NONE.
            if (distance <= radius) {
                draw.position(event.getX(), event.getY());
                show();
                touch_state = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && touch_state) {
            if (distance <= radius) {
                draw.position(event.getX(), event.getY());
            } else {
                // Past the edge the stick stays on the rim, in the finger's direction.
                draw.position((float) (params.width / 2 + radius * Math.cos(Math.toRadians(angle))),
                        (float) (params.height / 2 - radius * Math.sin(Math.toRadians(angle))));
            }
            // Re-adds the view if it was removed and invalidates it so onDraw repaints at the new
            // place.
            show();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Hides the stick until the next press; with touch_state false, get8Direction returns
            // 0.
            mLayout.removeView(draw);
            touch_state = false;
        }
    }

    /**
     * 1 up, 2 up-right, 3 right, 4 down-right, 5 down, 6 down-left, 7 left, 8 up-left; 0 while no
     * finger is down or it is within the minimum distance of the centre.
     */
    public int get8Direction() {
        // The dead zone is inclusive: a distance equal to min_distance still counts as no
        // direction.
        if (!touch_state || distance <= min_distance) {
            return STICK_NONE;
        }
        // Adding 22.5 centres each 45-degree sector on its direction, and % 360 folds 337.5–360
        // back into sector 0. So 100 gives 122.5 / 45 = 2 (up), and 350 gives 12.5 / 45 = 0
        // (right).
        int sector = (int) (((angle + 22.5f) % 360) / 45);
        // Ordered counter-clockwise from right, matching the sector index rather than the numeric
        // codes.
        int[] directions = {STICK_RIGHT, STICK_UPRIGHT, STICK_UP, STICK_UPLEFT,
                STICK_LEFT, STICK_DOWNLEFT, STICK_DOWN, STICK_DOWNRIGHT};
        return directions[sector];
    }

    public void setMinimumDistance(int minDistance) {
        min_distance = minDistance;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setStickAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setLayoutAlpha(int alpha) {
        // A layout without a background is left unchanged.
        if (mLayout.getBackground() != null) {
            mLayout.getBackground().setAlpha(alpha);
        }
    }

    public void setStickSize(int width, int height) {
        // Each call scales the current bitmap, not the decoded resource; false turns off
        // filtering.
        stick = Bitmap.createScaledBitmap(stick, width, height, false);
        stick_width = stick.getWidth();
        stick_height = stick.getHeight();
    }

    /**
     * Because params is shared, drawStick's centre and radius follow the new size.
     */
    public void setLayoutSize(int width, int height) {
        params.width = width;
        params.height = height;
        mLayout.setLayoutParams(params);
    }

    private void show() {
        // addView throws if the child already has a parent, so the view is added only once per
        // press.
        if (draw.getParent() == null) {
            mLayout.addView(draw);
        }
        draw.invalidate();
    }

    private class DrawCanvas extends View {
        private float x, y;

        DrawCanvas(Context context) {
            super(context);
        }

        /**
         * Turns a centre point into the bitmap's top-left corner so the stick sits centred under
         * the finger.
         */
        void position(float centreX, float centreY) {
            x = centreX - (stick_width / 2);
            y = centreY - (stick_height / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(stick, x, y, paint);
        }
    }
}
