// Stand-in for Google Maps' MapsInitializer (not served here): succeeds, as on a phone with Play
// services.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public class MapsInitializer {

    public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
    }
}
