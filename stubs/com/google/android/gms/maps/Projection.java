// Stand-in for the Google Maps SDK's Projection: a flat projection of the stand-in map's viewport.
package com.google.android.gms.maps;

import android.graphics.Point;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final LatLng target;
    private final double degreesPerPixel;

    Projection(LatLng target, float zoom) {
        this.target = target;
        this.degreesPerPixel = GoogleMap.degreesPerPixel(zoom);
    }

    /**
     * Latitude is linear here at the longitude scale; the SDK's Mercator projection spreads
     * latitude by one over its cosine.
     */
    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round(GoogleMap.WIDTH_PX / 2.0 + (point.longitude - target.longitude) / degreesPerPixel),
                (int) Math.round(GoogleMap.HEIGHT_PX / 2.0 - (point.latitude - target.latitude) / degreesPerPixel));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - GoogleMap.HEIGHT_PX / 2.0) * degreesPerPixel,
                target.longitude + (point.x - GoogleMap.WIDTH_PX / 2.0) * degreesPerPixel);
    }

    public VisibleRegion getVisibleRegion() {
        double halfWidth = GoogleMap.WIDTH_PX / 2.0 * degreesPerPixel, halfHeight = GoogleMap.HEIGHT_PX / 2.0 * degreesPerPixel;
        return new VisibleRegion(new LatLngBounds(
                new LatLng(target.latitude - halfHeight, target.longitude - halfWidth),
                new LatLng(target.latitude + halfHeight, target.longitude + halfWidth)));
    }
}
