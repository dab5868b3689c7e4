/*
 * The callback the Yozio library invokes with referral metadata. It logs the metadata and hands it
 * to the shared ReferralTracker. Then, when a target activity class name is given, it asks Yozio
 * to start that activity with the same metadata. The tracker therefore holds the extracted
 * parameters before any target activity is launched.
 */
package com.evtaria.tribes.common;

import android.content.Context;
import android.util.Log;

import com.evtaria.tribes.referral.ReferralTracker;
import com.yozio.android.Yozio;
import com.yozio.android.interfaces.YozioMetaDataCallbackable;

import java.util.HashMap;

public class YozioMetaDataCallback implements YozioMetaDataCallbackable {
    public YozioMetaDataCallback() {}

    @Override
    public void onCallback(Context context, String targetActivityClassName, HashMap<String, Object> metaData) {
        Log.e("YozioMetaDataCallback", "Got meta data: " + metaData.toString());
        ReferralTracker.getSharedInstance().extractParamsFromMetadata(metaData);
        // Start target activity if not null
        if (targetActivityClassName != null) {
            Yozio.startActivityWithMetaData(context, targetActivityClassName, metaData);
        }
    }
}
