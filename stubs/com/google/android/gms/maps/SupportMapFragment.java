// Stand-in for the Google Maps SDK's SupportMapFragment: a plain view (with the two control views, ids
// 1 and 2, that the SDK's own layout holds) and one in-memory GoogleMap handed out on the main thread.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        RelativeLayout controls = new RelativeLayout(inflater.getContext());
        View compass = new View(inflater.getContext());
        compass.setId(1);
        View myLocationButton = new View(inflater.getContext());
        myLocationButton.setId(2);
        controls.addView(compass, new RelativeLayout.LayoutParams(48, 48));
        controls.addView(myLocationButton, new RelativeLayout.LayoutParams(48, 48));
        root.addView(controls);
        return root;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
