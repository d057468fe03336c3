// Stand-in for an analytics event, written for this project from its callers.
package com.crashlytics.android.answers;

public class CustomEvent {

    private final StringBuilder mText;

    public CustomEvent(String name) {
        mText = new StringBuilder(name);
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        mText.append(' ').append(key).append('=').append(value);
        return this;
    }

    @Override
    public String toString() {
        return mText.toString();
    }
}
