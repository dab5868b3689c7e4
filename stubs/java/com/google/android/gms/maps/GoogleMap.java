// Stand-in for Google Maps' GoogleMap (not served here): keeps the camera target, zoom and
// markers instead of rendering them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private LatLng mTarget;
    private float mZoom;
    private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();

    public void moveCamera(CameraUpdate update) {
        mTarget = update.target;
        mZoom = update.zoom;
    }

    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
    }

    public LatLng getTarget() {
        return mTarget;
    }

    public float getZoom() {
        return mZoom;
    }

    public List<MarkerOptions> getMarkers() {
        return mMarkers;
    }
}
