// Stand-in for the camera preview view, written for this project from its callers. It shows no camera.
package com.google.android.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.widget.FrameLayout;

public class CameraView extends FrameLayout {

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The nearest of 0, 90, 180, 270 (ties go to the lower), or null when the reading is unknown. */
    public static Integer getOrientationDirection(int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return null;
        }
        return (orientation + 44) / 90 * 90 % 360;
    }
}
