/*
 * Builds a new map of platform, OS, hardware, locale and app facts. It reads the context that
 * Intercom.appContext holds and the per-install id that ICMUtils keeps.
 */
package intercom.intercomsdk.user;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import intercom.intercomsdk.Intercom;
import intercom.intercomsdk.utilities.ICMUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Facts about this device and app, sent with each session start.
 */
public class ICMDeviceData {

    /**
     * Returns null until a public Intercom call has set the app context.
     */
    public static HashMap<String, Object> generateDeviceData() {
        Context context = Intercom.appContext;
        if (context == null) {
            return null;
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("platform", "Android");
        data.put("os_version", Build.VERSION.RELEASE);
        data.put("manufacturer", Build.MANUFACTURER);
        data.put("model", Build.MODEL);
        // After the first call the stored id is reused, so repeated session starts report the same
        // device.
        data.put("device_id", ICMUtils.generateDeviceId(context));
        data.put("locale", Locale.getDefault().toString());
        data.put("app_package", context.getPackageName());
        try {
            // If the package manager cannot find the app's own package, app_version is simply left
            // out of the map.
            data.put("app_version", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return data;
    }
}
