package com.evtaria.tribes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/** The app as installed on a phone, where the manifest's normal permissions are granted. */
public class TestApplication extends TribesApplication {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}
