// Stand-in for the Yozio referral-attribution SDK (not served here): the host hands referral
// metadata to the registered callback through deliverMetaData, as the service would when the app
// opens from a referral link.
package com.yozio.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.yozio.android.interfaces.YozioMetaDataCallbackable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Yozio {
    private static YozioMetaDataCallbackable sCallback;

    public static void setMetaDataCallback(YozioMetaDataCallbackable callback) {
        sCallback = callback;
    }

    public static void deliverMetaData(Context context, String targetActivityClassName,
            HashMap<String, Object> metaData) {
        if (sCallback != null) {
            sCallback.onCallback(context, targetActivityClassName, metaData);
        }
    }

    public static void trackSignUp() {
        Log.d("Yozio", "Tracked sign-up");
    }

    /**
     * Starts the named activity of this app, with each metadata entry as an extra.
     */
    public static void startActivityWithMetaData(Context context, String className,
            HashMap<String, Object> metaData) {
        Intent intent = new Intent().setClassName(context, className)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (Map.Entry<String, Object> entry : metaData.entrySet()) {
            intent.putExtra(entry.getKey(), (Serializable) entry.getValue());
        }
        context.startActivity(intent);
    }
}
