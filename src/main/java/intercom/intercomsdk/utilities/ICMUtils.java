package intercom.intercomsdk.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Small helpers of the SDK.
 */
public class ICMUtils {
    private static final String PREFS = "ICMUtils";

    /**
     * A random id made on the first call and kept in SharedPreferences, so this install always
     * gets the same one.
     */
    public static synchronized String generateDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
