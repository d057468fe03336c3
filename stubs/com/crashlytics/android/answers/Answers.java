// Stand-in for the analytics kit, written for this project from its callers.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers sInstance = new Answers();

    public static Answers getInstance() {
        return sInstance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "custom: " + event);
    }

    /**
     * Ignores the event, which the real kit sends.
     */
    public void logShare(ShareEvent event) {
        Log.i("Answers", "share");
    }
}
