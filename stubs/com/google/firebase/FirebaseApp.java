// Stand-in for the push messaging set-up, written for this project from its callers.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {

    public static FirebaseApp initializeApp(Context context) {
        Log.d("FirebaseApp", "initialized for " + context.getPackageName());
        return new FirebaseApp();
    }
}
