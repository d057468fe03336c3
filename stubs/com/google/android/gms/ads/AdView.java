// Stand-in for the banner ad view, written for this project from its callers. It shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only logs; the real view fetches a banner.
     */
    public void loadAd(AdRequest request) {
        Log.d("AdView", "banner requested");
    }
}
