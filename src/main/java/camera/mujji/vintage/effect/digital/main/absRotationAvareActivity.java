/*
 * Adds orientation tracking to the base activity while it is resumed. Each sensor reading becomes
 * a direction, with 90 and 270 swapped and the value adjusted against the previous one.
 * setControlsOrientation runs only when the stored direction changes. The listener is enabled in
 * onResume and disabled in onPause.
 */
package camera.mujji.vintage.effect.digital.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.OrientationEventListener;

import camera.mujji.vintage.effect.digital.utils.Utils;

import com.google.android.cameraview.CameraView;

public abstract class absRotationAvareActivity extends absBaseActivity {

    protected OrientationEventListener mOrientationEventListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         /*orientation listener*/
        mOrientationEventListener = new OrientationEventListener(getApplicationContext()) {

            @Override
            public void onOrientationChanged(int orientation) {
                Integer newVal = CameraView.getOrientationDirection(orientation);
                if (newVal != null) {
                    //correct for counter clock wise rotation
                    if (newVal == 90){
                        newVal = 270;
                    } else if (newVal == 270){
                        newVal = 90;
                    }
                    if (laskKnownOrientationDirection != null) {
                        newVal = Utils.correctAngle(newVal, laskKnownOrientationDirection);
                    }
                    // Compared with equals because both values are boxed Integers; the first value
                    // always differs from the initial null.
                    if (!newVal.equals(laskKnownOrientationDirection)) {
                        laskKnownOrientationDirection = newVal;

                        setControlsOrientation();
                    }
                }
            }

        };
    }

    protected abstract void setControlsOrientation();

    @Override
    protected void onPause() {
        super.onPause();
        // Stops sensor callbacks while the activity is not in the foreground.
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mOrientationEventListener != null) {
            mOrientationEventListener.enable();
        }
    }
}
