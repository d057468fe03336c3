package camera.mujji.vintage.effect.digital.utils;

import android.graphics.Bitmap;

import com.google.android.cameraview.CameraView;

public class CameraUtils {

    /**
     * Crops from the top-left corner to the view's aspect ratio. The view's longer axis keeps the
     * picture's length, capped at 4000. Example: view 1080x1920, picture 3000x4000 gives
     * 2250x4000. The input is recycled only when a new bitmap comes back.
     */
    public static Bitmap fitViewport(CameraView mCameraView, Bitmap picture) {
        int[] startSize = new int[]{picture.getWidth(), picture.getHeight()};
        int[] viewPoint = new int[]{mCameraView.getWidth(), mCameraView.getHeight()};
        int[] newSize = new int[]{0, 0};

        int index = 0;
        if (viewPoint[0] < viewPoint[1]) {
            index = 1;
        }
        int indexMinor = (index + 1) % 2;
        newSize[index] = Math.min(startSize[index], 4000);
        newSize[indexMinor] = (newSize[index] * viewPoint[indexMinor]) / viewPoint[index];
        Bitmap newPicture = Bitmap.createBitmap(picture, 0, 0, newSize[0], newSize[1]);
        if (newPicture != picture) {
            picture.recycle();
        }
        return newPicture;

    }

    /**
     * Same crop with a fixed 3:2 ratio. Example: 4000x3000 gives 4000x2666. The input is recycled
     * only when a new bitmap comes back.
     */
    public static Bitmap crop3To2(CameraView mCameraView, Bitmap picture) {


        int[] startSize = new int[]{picture.getWidth(), picture.getHeight()};
        int[] viewPoint = new int[]{3, 2};
        int[] newSize = new int[]{0, 0};

        int index = 0;
        if (viewPoint[0] < viewPoint[1]) {
            index = 1;
        }
        int indexMinor = (index + 1) % 2;
        newSize[index] = Math.min(startSize[index], 4000);
        newSize[indexMinor] = (newSize[index] * viewPoint[indexMinor]) / viewPoint[index];

        Bitmap newPicture = Bitmap.createBitmap(picture, 0, 0, newSize[0], newSize[1]);
        if (newPicture != picture) {
            picture.recycle();
        }
        return newPicture;
    }

}
