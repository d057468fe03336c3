/*
 * Receives an imported image's decoded bitmap together with its EXIF metadata, as PicturesPicker
 * hands them over.
 */
package camera.mujji.vintage.effect.digital.utils;

import android.graphics.Bitmap;
import android.support.media.ExifInterface;

public interface IMultimediaPicker {
    void handleSelectedImage(Bitmap bitmap, ExifInterface exifInterface);
}
