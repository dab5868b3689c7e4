/*
 * Keeps one shared ICMEngine per process, created by the first getInstance(Context). Later calls
 * return that engine and ignore their context.
 */
package intercom.intercomsdk.api;

import android.content.Context;

public class ICMRequestManager {
    private static ICMRequestManager instance;

    private ICMEngine icmEngine;

    private ICMRequestManager(Context context) {
        icmEngine = new ICMEngine(context);
    }

    public ICMEngine doRequest() {
        return icmEngine;
    }

    // On first use, creates the engine and clears its request cache
    public synchronized static ICMRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new ICMRequestManager(context);
            instance.icmEngine.clearCache();
        }
        return instance;
    }

    /**
     * Throws IllegalStateException with the class name until getInstance(Context) has run.
     */
    public synchronized static ICMRequestManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(ICMRequestManager.class
                    .getSimpleName());
        }
        return instance;
    }
}
