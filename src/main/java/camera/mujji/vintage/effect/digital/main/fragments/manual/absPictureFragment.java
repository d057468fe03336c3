/*
 * Base for picture screens. It reads the picture id, source path or Uri, target paths and dates
 * back from the fragment arguments. It also holds a scaled-down working copy of the image and a
 * rotated version of it. loadImage scales the input and then calls rotatePicture, which a subclass
 * can call again after changing rotationDegrees.
 */
package camera.mujji.vintage.effect.digital.main.fragments.manual;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import camera.mujji.vintage.effect.digital.main.FilterHelper;
import camera.mujji.vintage.effect.digital.main.absBaseManagingFragment;

import java.util.Date;

public class absPictureFragment extends absBaseManagingFragment {
    protected static final String KEY_PICTURE_ID = "KEY_PICTURE_ID";
    protected static final String KEY_PICTURE_THUMBNAIL_URL = "KEY_PICTURE_THUMBNAIL_URL";
    protected static final String KEY_PICTURE_FINAL_URL = "KEY_PICTURE_FINAL_URL";
    protected static final String KEY_PICTURE_URL = "KEY_PICTURE_URL";
    protected static final String KEY_PICTURE_URI = "KEY_PICTURE_URI";
    protected static final String KEY_PICTURE_DATE = "KEY_PICTURE_DATE";
    protected static final String KEY_ORIGINAL_CREATION_DATE = "KEY_ORIGINAL_CREATION_DATE";
    protected Bitmap scaledDownBitmap;
    /**
     * Either the same object as scaledDownBitmap or a rotated copy made from it.
     */
    protected Bitmap tempBitmap;
    protected int width;
    protected int height;
    /**
     * Degrees passed to Matrix.postRotate; 0 means tempBitmap is scaledDownBitmap itself.
     */
    protected int rotationDegrees = 0;

    public Long getPictureId() {
        return getArguments() != null ? getArguments().getLong(KEY_PICTURE_ID) : null;
    }

    public String getPictureUrl() {
        return getArguments() != null ? getArguments().getString(KEY_PICTURE_URL) : null;
    }

    public Uri getPictureURI() {
        return getArguments() != null ? (Uri) getArguments().getParcelable(KEY_PICTURE_URI) : null;
    }

    protected void rotatePicture(int width, int height) {
        if (rotationDegrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationDegrees);
            //take original bitmap
            //memory optimisation to avoid creating new bitmap way too many times
            if (tempBitmap != null && tempBitmap != scaledDownBitmap)
                tempBitmap.recycle();

            // width and height must not exceed scaledDownBitmap's size, since they give the region
            // copied from it.
            tempBitmap = Bitmap.createBitmap(scaledDownBitmap, 0, 0, width, height, matrix, true);

        } else {
            if (tempBitmap != null && tempBitmap != scaledDownBitmap)
                tempBitmap.recycle();


            tempBitmap = scaledDownBitmap;
        }
    }


    protected void loadImage(Bitmap bitmap) {
        boolean portrait = bitmap.getHeight() > bitmap.getWidth();

        // Width is capped at 600 pixels or the screen width, whichever is smaller. Height keeps
        // the aspect ratio, truncated by integer division: 1200x800 on a 1080-wide screen gives
        // 600x400.
        width = Math.min(600, FilterHelper.getScreenWidth());


        height = (width * bitmap.getHeight()) / bitmap.getWidth();

        // For portrait the cap moves to the height. For example, 800x1200 first gives 600x900,
        // then becomes 400x600, so the longer side is always the capped one.
        if (portrait) {
            height = width;
            width = (height * bitmap.getWidth()) / bitmap.getHeight();
        }

        // Scaled without filtering.
        scaledDownBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);


        // Applies the current rotationDegrees to the freshly scaled copy.
        rotatePicture(width, height);
    }

    public String getPictureFinalUrl() {
        return getArguments() != null ? getArguments().getString(KEY_PICTURE_FINAL_URL) : null;
    }

    public String getPictureThumbnailUrl() {
        return getArguments() != null ? getArguments().getString(KEY_PICTURE_THUMBNAIL_URL) : null;
    }

    public Date getCreationDate() {
        return getArguments() != null ? (Date) getArguments().getSerializable(KEY_PICTURE_DATE) : null;
    }

    public Date getOriginalCreationDate() {
        return getArguments() != null ? (Date) getArguments().getSerializable(KEY_ORIGINAL_CREATION_DATE) : null;
    }


}
