// Stand-in for the Google Maps SDK's GoogleMap (the real SDK needs Google Play services): keeps its
// camera, markers and polylines in memory and, after each camera change, calls the camera-move-started
// and camera-idle listeners on the main thread, in that order, as the real map does.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    static final int WIDTH_PX = 1080, HEIGHT_PX = 1920;

    public interface OnCameraIdleListener { void onCameraIdle(); }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private OnCameraIdleListener idleListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private boolean myLocationEnabled;
    private final int[] padding = new int[4];

    static double degreesPerPixel(float zoom) { return 360.0 / (256.0 * Math.pow(2, zoom)); }

    public UiSettings getUiSettings() { return uiSettings; }

    public CameraPosition getCameraPosition() { return cameraPosition; }

    public Projection getProjection() { return new Projection(cameraPosition.target, cameraPosition.zoom); }

    public void moveCamera(CameraUpdate update) { moveCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION); }

    /** Moves the camera as a gesture of the given reason would (a drag is REASON_GESTURE). */
    public void moveCamera(CameraUpdate update, int reason) {
        cameraPosition = apply(update);
        mainHandler.post(() -> {
            if (moveStartedListener != null) moveStartedListener.onCameraMoveStarted(reason);
            if (idleListener != null) idleListener.onCameraIdle();
        });
    }

    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    /**
     * Jumps at once, ignoring durationMs, then posts onFinish; the SDK animates over the given
     * duration and can call onCancel when interrupted.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) mainHandler.post(callback::onFinish);
    }

    private CameraPosition apply(CameraUpdate update) {
        if (update.bounds == null) {
            return new CameraPosition(update.target, update.zoom != null ? update.zoom : cameraPosition.zoom);
        }
        LatLngBounds b = update.bounds;
        double latSpan = b.northeast.latitude - b.southwest.latitude, lngSpan = b.northeast.longitude - b.southwest.longitude;
        // Bounds are fitted to a fixed 1080 by 1920 pixel view, with zoom kept between 2 and 21,
        // whereas the SDK uses the map view's real size.
        double fitWidth = Math.max(1, WIDTH_PX - 2 * update.padding), fitHeight = Math.max(1, HEIGHT_PX - 2 * update.padding);
        double zoom = 21;
        if (lngSpan > 0) zoom = Math.min(zoom, log2(360.0 * fitWidth / (256.0 * lngSpan)));
        if (latSpan > 0) zoom = Math.min(zoom, log2(360.0 * fitHeight / (256.0 * latSpan)));
        return new CameraPosition(b.getCenter(), (float) Math.max(2, zoom));
    }

    private static double log2(double x) { return Math.log(x) / Math.log(2); }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) { idleListener = listener; }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { moveStartedListener = listener; }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    /**
     * Only stores the flag; the SDK throws SecurityException when no location permission is
     * granted.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    /**
     * Only stored: camera moves and the projection here ignore it, while in the SDK padding shifts
     * the camera's centre and controls.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left; padding[1] = top; padding[2] = right; padding[3] = bottom;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }
}
