// Stands in for Google Play services (which can't run here): the View of a GoogleMap. It draws a
// plain gridded background, polylines, markers and the open info window (no map tiles), and turns
// touches into map clicks, marker clicks, info window clicks and marker drags.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the public MapView, this one is package-private, gets its GoogleMap in the constructor
 * and has no lifecycle methods or getMapAsync.
 */
class MapView extends View {
    private static final int GRID_STEP = 128;
    private static final int MARKER_RADIUS = 12;
    private static final int ICON_SIZE = 32;
    private static final int HIT_RADIUS = 24;
    private static final float TEXT_SIZE = 18;
    private static final float LINE_HEIGHT = 22;
    private static final float PADDING = 10;

    private final GoogleMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<Integer, Drawable> icons = new HashMap<>();
    private final int touchSlop;
    private final Runnable longPress = this::startDrag;

    private float downX;
    private float downY;
    private long downTime;
    private boolean moved;
    private Marker pressed;
    private Marker dragging;

    MapView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextSize(TEXT_SIZE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Projection projection = map.getProjection();
        canvas.drawColor(0xFFE8EFE0);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(0xFFD4DDCB);
        Point origin = projection.toScreenLocation(new LatLng(0, 0));
        for (int x = Math.floorMod(origin.x, GRID_STEP); x < getWidth(); x += GRID_STEP) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (int y = Math.floorMod(origin.y, GRID_STEP); y < getHeight(); y += GRID_STEP) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }

        for (Polyline line : map.getPolylines()) {
            List<LatLng> points = line.getPoints();
            if (!line.isVisible() || points.isEmpty()) {
                continue;
            }
            Path path = new Path();
            Point start = projection.toScreenLocation(points.get(0));
            path.moveTo(start.x, start.y);
            for (LatLng point : points.subList(1, points.size())) {
                Point p = projection.toScreenLocation(point);
                path.lineTo(p.x, p.y);
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.getMarkers()) {
            drawMarker(canvas, marker, projection.toScreenLocation(marker.getPosition()));
        }
        Marker shown = infoWindowMarker();
        if (shown != null) {
            drawInfoWindow(canvas, shown, infoBox(shown, projection));
        }
    }

    private void drawMarker(Canvas canvas, Marker marker, Point p) {
        BitmapDescriptor icon = marker.getIcon();
        if (icon == null) {
            icon = BitmapDescriptorFactory.defaultMarker();
        }
        int color = icon.getColor();
        if (icon.getResourceId() != 0) {
            Drawable drawable = drawable(icon.getResourceId());
            if (drawable != null) {
                int half = ICON_SIZE / 2;
                // The image is centred on the marker's position; the real marker anchors the
                // bottom centre of its image there by default.
                drawable.setBounds(p.x - half, p.y - half, p.x + half, p.y + half);
                drawable.draw(canvas);
                return;
            }
            color = 0xFF333333;
        }
        paint.setColor(color);
        canvas.drawCircle(p.x, p.y, MARKER_RADIUS, paint);
    }

    private void drawInfoWindow(Canvas canvas, Marker marker, RectF box) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(box, 8, 8, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(0xFFBBBBBB);
        canvas.drawRoundRect(box, 8, 8, paint);
        float baseline = box.top + PADDING + TEXT_SIZE * 0.8f;
        if (marker.getTitle() != null) {
            textPaint.setColor(Color.BLACK);
            canvas.drawText(marker.getTitle(), box.centerX(), baseline, textPaint);
            baseline += LINE_HEIGHT;
        }
        if (marker.getSnippet() != null) {
            textPaint.setColor(0xFF555555);
            canvas.drawText(marker.getSnippet(), box.centerX(), baseline, textPaint);
        }
    }

    /** The info window's box: centred 20 px above the marker, a line each for title and snippet. */
    private RectF infoBox(Marker marker, Projection projection) {
        Point p = projection.toScreenLocation(marker.getPosition());
        String title = marker.getTitle();
        String snippet = marker.getSnippet();
        float textWidth = Math.max(title == null ? 0 : textPaint.measureText(title),
                snippet == null ? 0 : textPaint.measureText(snippet));
        float halfWidth = Math.max(80, textWidth + 2 * PADDING) / 2;
        int lines = Math.max(1, (title == null ? 0 : 1) + (snippet == null ? 0 : 1));
        float bottom = p.y - 20;
        return new RectF(p.x - halfWidth, bottom - lines * LINE_HEIGHT - 2 * PADDING,
                p.x + halfWidth, bottom);
    }

    private Drawable drawable(int resourceId) {
        if (!icons.containsKey(resourceId)) {
            Drawable drawable = null;
            try {
                drawable = ContextCompat.getDrawable(getContext(), resourceId);
            } catch (RuntimeException e) {
                // not loadable: drawn as a dark circle
            }
            icons.put(resourceId, drawable);
        }
        return icons.get(resourceId);
    }

    /**
     * Only taps, long presses and marker drags are handled: a drag off a marker never pans and a
     * pinch never zooms, while the real map moves its camera for both gestures.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                downTime = event.getEventTime();
                moved = false;
                dragging = null;
                pressed = markerAt(x, y, true);
                if (pressed != null) {
                    handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != null) {
                    dragging.setPosition(toLatLng(x, y));
                    if (map.markerDragListener != null) {
                        map.markerDragListener.onMarkerDrag(dragging);
                    }
                } else if (Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                    handler.removeCallbacks(longPress);
                }
                return true;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPress);
                long duration = event.getEventTime() - downTime;
                if (dragging != null) {
                    dragging.setPosition(toLatLng(x, y));
                    endDrag();
                } else if (!moved && Math.hypot(x - downX, y - downY) <= touchSlop
                        && duration < ViewConfiguration.getLongPressTimeout()) {
                    tap(x, y);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                endDrag();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startDrag() {
        if (pressed == null || !map.getMarkers().contains(pressed)) {
            return;
        }
        dragging = pressed;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (map.markerDragListener != null) {
            map.markerDragListener.onMarkerDragStart(dragging);
        }
    }

    private void endDrag() {
        Marker marker = dragging;
        dragging = null;
        if (marker != null && map.markerDragListener != null) {
            map.markerDragListener.onMarkerDragEnd(marker);
        }
    }

    private void tap(float x, float y) {
        Marker shown = infoWindowMarker();
        if (shown != null && infoBox(shown, map.getProjection()).contains(x, y)) {
            if (map.infoClickListener != null) {
                map.infoClickListener.onInfoWindowClick(shown);
            }
            return;
        }
        Marker marker = markerAt(x, y, false);
        if (marker != null) {
            // When no listener consumes the click, only the info window opens; the real map also
            // moves the camera to centre the marker.
            if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
                marker.showInfoWindow();
            }
            return;
        }
        if (shown != null) {
            shown.hideInfoWindow();
        }
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(toLatLng(x, y));
        }
    }

    private Marker infoWindowMarker() {
        for (Marker marker : map.getMarkers()) {
            if (marker.isInfoWindowShown()) {
                return marker;
            }
        }
        return null;
    }

    /** The nearest marker within HIT_RADIUS of (x, y); on a tie the topmost (last added). */
    private Marker markerAt(float x, float y, boolean draggableOnly) {
        Projection projection = map.getProjection();
        List<Marker> markers = map.getMarkers();
        Marker nearest = null;
        double nearestDistance = 0;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point p = projection.toScreenLocation(marker.getPosition());
            double distance = Math.hypot(p.x - x, p.y - y);
            if ((marker.isDraggable() || !draggableOnly) && distance <= HIT_RADIUS
                    && (nearest == null || distance < nearestDistance)) {
                nearest = marker;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    private LatLng toLatLng(float x, float y) {
        return map.getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y)));
    }
}
