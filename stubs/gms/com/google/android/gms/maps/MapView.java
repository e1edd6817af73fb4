// Stand-in for Google Play services' MapView (the real one needs the Google Play services app); see README.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/**
 * A plain map: a sea-coloured background with the map's polylines and marker icons at their
 * projected positions. No tiles, no panning or pinch zoom; the camera moves only through
 * GoogleMap.moveCamera (and a marker click left unconsumed). Touch: a tap on a marker clicks it;
 * a long press on a draggable marker starts a drag that follows the finger until release; a long
 * press elsewhere is a map long click at the LatLng under the finger.
 */
public class MapView extends FrameLayout {

    private static final int BACKGROUND = 0xffaad3df;
    private static final int DEFAULT_PIN = 0xffe53935;

    private final GoogleMap map = new GoogleMap(this);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private Marker dragged;
    /** Marker anchor minus finger position, kept through a drag; and the finger's last place. */
    private float dragDx;
    private float dragDy;
    private float lastX;
    private float lastY;

    public MapView(Context context) {
        this(context, null, 0);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        linePaint.setStyle(Paint.Style.STROKE);
        pinPaint.setColor(DEFAULT_PIN);
        gestures = new GestureDetector(context, new Gestures());
    }

    public MapView(Context context, GoogleMapOptions options) {
        this(context, null, 0);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    /** Delivers this view's one GoogleMap, posted on the main looper. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        Projection projection = map.getProjection();
        for (Polyline line : map.polylines) {
            List<LatLng> points = line.getPoints();
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                Point p = projection.toScreenLocation(points.get(i));
                if (i == 0) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
            }
            linePaint.setColor(line.getColor());
            linePaint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, linePaint);
        }
        for (Marker marker : map.markers) {
            Bitmap icon = marker.getIconBitmap(getResources());
            Rect r = iconRect(marker, icon, projection);
            if (icon != null) {
                canvas.drawBitmap(icon, null, r, null);
            } else {
                canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), r.width() / 2f, pinPaint);
            }
        }
    }

    /** Where the icon is drawn: its bottom centre at the marker's position. */
    private Rect iconRect(Marker marker, Bitmap icon, Projection projection) {
        Point p = projection.toScreenLocation(marker.getPosition());
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        int w = icon != null ? icon.getWidth() : size;
        int h = icon != null ? icon.getHeight() : size;
        return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
    }

    /** The topmost marker whose icon covers (x, y), edges included; or null. */
    private Marker markerAt(float x, float y) {
        Projection projection = map.getProjection();
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker m = map.markers.get(i);
            Rect r = iconRect(m, m.getIconBitmap(getResources()), projection);
            if (x >= r.left && x <= r.right && y >= r.top && y <= r.bottom) {
                return m;
            }
        }
        return null;
    }

    private void dragTo(MotionEvent e) {
        if (e.getX() == lastX && e.getY() == lastY) {
            return; // not moved: keep the exact position
        }
        lastX = e.getX();
        lastY = e.getY();
        Point p = new Point(Math.round(e.getX() + dragDx), Math.round(e.getY() + dragDy));
        dragged.setPosition(map.getProjection().fromScreenLocation(p));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragged != null) {
            Marker marker = dragged;
            GoogleMap.OnMarkerDragListener listener = map.markerDragListener;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    dragTo(event);
                    if (listener != null) listener.onMarkerDrag(marker);
                    break;
                case MotionEvent.ACTION_UP:
                    dragTo(event);
                    dragged = null;
                    if (listener != null) listener.onMarkerDragEnd(marker);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    dragged = null;
                    if (listener != null) listener.onMarkerDragEnd(marker);
                    break;
                default:
                    break;
            }
        }
        gestures.onTouchEvent(event);
        return true;
    }

    private final class Gestures implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Marker marker = markerAt(e.getX(), e.getY());
            if (marker != null) {
                map.clickMarker(marker);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Marker marker = markerAt(e.getX(), e.getY());
            if (marker != null && marker.isDraggable()) {
                Point anchor = map.getProjection().toScreenLocation(marker.getPosition());
                dragged = marker;
                dragDx = anchor.x - e.getX();
                dragDy = anchor.y - e.getY();
                lastX = e.getX();
                lastY = e.getY();
                if (map.markerDragListener != null) map.markerDragListener.onMarkerDragStart(marker);
            } else if (map.mapLongClickListener != null) {
                Point p = new Point(Math.round(e.getX()), Math.round(e.getY()));
                map.mapLongClickListener.onMapLongClick(map.getProjection().fromScreenLocation(p));
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }
}
