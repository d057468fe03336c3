// Stand-in for the crash report logger, written for this project from its callers.
package io.fabric.sdk.android;

import android.util.Log;

public class Logger {

    public void e(String tag, String text) {
        Log.e(tag, String.valueOf(text));
    }
}
