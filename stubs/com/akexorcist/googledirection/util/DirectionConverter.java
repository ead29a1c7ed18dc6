// Stand-in for GoogleDirection's DirectionConverter (the library is not served): a polyline through
// the given points, width given in dp.
package com.akexorcist.googledirection.util;

import android.content.Context;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;

public final class DirectionConverter {
    private DirectionConverter() {}

    public static PolylineOptions createPolyline(Context context, ArrayList<LatLng> locations, int width, int color) {
        float density = context.getResources().getDisplayMetrics().density;
        return new PolylineOptions().addAll(locations).width(width * density).color(color);
    }
}
