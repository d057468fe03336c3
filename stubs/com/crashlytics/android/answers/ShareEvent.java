// Stand-in for the analytics share event, written for this project from its callers.
package com.crashlytics.android.answers;

public class ShareEvent {
}
