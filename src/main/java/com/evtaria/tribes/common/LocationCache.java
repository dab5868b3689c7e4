/*
 * A cache, shared across the process, of the device location as a ParseGeoPoint. When a point is
 * already cached, getCurrentLocationAsync returns it at once and refreshes it in the background.
 * Otherwise it waits for a fresh fix and stores it. Both paths ask for a coarse, low-power fix
 * with a 10-second timeout, using a shared Criteria built on first use.
 */
package com.evtaria.tribes.common;

import android.location.Criteria;

import bolts.Continuation;
import bolts.Task;

import com.parse.ParseGeoPoint;

public class LocationCache {
    private static ParseGeoPoint mostRecentLocation;
    private static Criteria criteria;

    /**
     * Built once and reused; it asks for neither altitude nor bearing.
     */
    private static Criteria getCriteria() {
        if(criteria == null) {
            criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
        }

        return criteria;
    }

    public static Task<ParseGeoPoint> getCurrentLocationAsync() {
        Task<ParseGeoPoint> t;
        Task<ParseGeoPoint>.TaskCompletionSource tcs = Task.create();

        // The task returned here is already complete. The background refresh only updates the
        // static field for later calls, and its continuation's null return is never seen.
        if(mostRecentLocation != null) {
            tcs.setResult(mostRecentLocation);

            // then attempt to update location
            ParseGeoPoint.getCurrentLocationInBackground(10000, getCriteria()).onSuccess(new Continuation<ParseGeoPoint, ParseGeoPoint>() {
                @Override
                public ParseGeoPoint then(Task<ParseGeoPoint> task) throws Exception {
                    mostRecentLocation = task.getResult();
                    return null;
                }
            });

            t = tcs.getTask();
        }
        else {
            // onSuccess runs the continuation only when a fix arrives; a failure or timeout passes
            // to the returned task and leaves the cache unchanged.
            t = ParseGeoPoint.getCurrentLocationInBackground(10000, getCriteria()).onSuccess(new Continuation<ParseGeoPoint, ParseGeoPoint>() {
                @Override
                public ParseGeoPoint then(Task<ParseGeoPoint> task) throws Exception {
                    mostRecentLocation = task.getResult();
                    return mostRecentLocation;
                }
            });
        }

        return t;

    }
}
