// Stand-in for Google Maps' MapView (not served here): a blank view holding a GoogleMap; the
// lifecycle calls its host must forward do nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final GoogleMap mMap = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoogleMap getMap() {
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
