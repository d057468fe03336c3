// Stand-in for the crash report set-up, written for this project from its callers.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static volatile boolean sInitialized = false;
    private static final Logger sLogger = new Logger();

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * Kits are only logged here; the real Fabric starts them.
     */
    public static void with(Context context, Object... kits) {
        sInitialized = true;
        for (Object kit : kits) {
            Log.d("Fabric", "started " + kit.getClass().getSimpleName());
        }
    }

    public static Logger getLogger() {
        return sLogger;
    }
}
