// Stand-in for the Crashlytics crash-reporting service (not served here): logs instead of
// reporting.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Logged exception", throwable);
    }
}
