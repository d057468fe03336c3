// Stand-in for the crash report core, written for this project from its callers.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    public static class Builder {
        /**
         * Ignored; the real one disables reporting.
         */
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
