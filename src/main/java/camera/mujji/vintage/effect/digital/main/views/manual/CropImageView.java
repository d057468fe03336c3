/*
 * Wraps the cropper library's view and converts crop rects between three spaces: view pixels, the
 * shown image turned by the EXIF and user rotation, and the bitmap as it was given. degrees
 * records the total turn; setImageBitmap sets it from EXIF and rotateImage adds to it. A stored
 * crop is turned into shown pixels and then scaled into view pixels. getActualCropRect applies the
 * reverse turn. requestInitialRect must wait for layout, because the image rect depends on the
 * cropper's measured size.
 */
package camera.mujji.vintage.effect.digital.main.views.manual;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.media.ExifInterface;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import camera.mujji.vintage.effect.digital.main.FilterHelper;
import camera.mujji.vintage.effect.digital.models.manual.AspectRatio;
import camera.mujji.vintage.effect.digital.models.manual.PictureSettings;
import camera.mujji.vintage.effect.digital.utils.OnReturnAction;

import com.edmodo.cropper.cropwindow.edge.Edge;
import com.edmodo.cropper.util.ImageViewUtil;

/**
 * Crop view over the cropper library's view. Rects in view pixels follow the shown (rotated)
 * image; getActualCropRect and the stored crop are in the pixels of the bitmap as it was given,
 * before EXIF and user rotation, so they fit the unfiltered file.
 */
public class CropImageView extends FrameLayout {
    private com.edmodo.cropper.CropImageView cropper;
    /**
     * Size of the bitmap as it was given, before any rotation.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Clockwise turn from the given bitmap to the shown image, always in 0..359.
     */
    private int degrees;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean activeInitialSelection;
    private RectF storedCrop;

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        cropper = new com.edmodo.cropper.CropImageView(getContext());
        addView(cropper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap, ExifInterface exif) {
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        degrees = 0;
        if (exif != null) {
            // Mirrored and transposed orientations fall through with degrees left at 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        }
        cropper.setImageBitmap(FilterHelper.rotateBitmap(degrees, bitmap, false));
    }

    private int shownWidth() {
        // Width and height swap for 90 and 270. A 4000x3000 bitmap at 90 is shown as 3000x4000.
        return degrees % 180 == 0 ? bitmapWidth : bitmapHeight;
    }

    private int shownHeight() {
        return degrees % 180 == 0 ? bitmapHeight : bitmapWidth;
    }

    public AspectRatio getAspectRatio() {
        int divisor = gcd(shownWidth(), shownHeight());
        // For 4000x3000 the gcd is 1000, giving 4:3. If both sides are 0, gcd returns 1, so the
        // division can't fail and the result is 0:0.
        return new AspectRatio(shownWidth() / divisor, shownHeight() / divisor);
    }

    private static int gcd(int a, int b) {
        return b == 0 ? Math.max(a, 1) : gcd(b, a % b);
    }

    public void setAspectRatio(int x, int y) {
        // Kept here as well, because getActualCropRect uses them to correct a fixed-ratio crop.
        aspectRatioX = x;
        aspectRatioY = y;
        cropper.setAspectRatio(x, y);
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        cropper.setFixedAspectRatio(fixed);
    }

    /**
     * While active, initCropingSelection selects the rect it is given; otherwise the stored crop.
     */
    public void setActiveInitialSelection(boolean active) {
        activeInitialSelection = active;
    }

    /**
     * Returns the whole image's rect in view pixels after the next layout.
     */
    public void requestInitialRect(final OnReturnAction<Rect> action) {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, so the action runs only once, on the first layout pass.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.onAction(getImageRect());
            }
        });
        requestLayout();
    }

    private Rect getImageRect() {
        // The part of the cropper where the image appears when scaled centre-inside, in view
        // pixels.
        return ImageViewUtil.getBitmapRectCenterInside(shownWidth(), shownHeight(), cropper.getWidth(), cropper.getHeight());
    }

    public void initCropingSelection(Rect rect) {
        // setCroppingBoarders must be called before this for the stored crop to be used.
        if (activeInitialSelection || storedCrop == null) {
            setSelection(new RectF(rect));
            return;
        }
        // Example: a 4000x3000 bitmap at 90 degrees with stored crop (0,0,1000,500) becomes
        // (2500,0,3000,1000) in shown pixels, because the top-left corner moves to the top-right.
        RectF shown = rotate(storedCrop, degrees, bitmapWidth, bitmapHeight);
        Rect image = getImageRect();
        // Scale from shown-image pixels to view pixels. A 3000-wide image drawn 750 wide gives
        // 0.25.
        float scaleX = image.width() / (float) shownWidth();
        float scaleY = image.height() / (float) shownHeight();
        setSelection(new RectF(image.left + shown.left * scaleX, image.top + shown.top * scaleY,
                image.left + shown.right * scaleX, image.top + shown.bottom * scaleY));
    }

    private void setSelection(RectF rect) {
        // Edge is reached statically, so its coordinates are shared state of the library rather
        // than of this view. The children are invalidated so the new frame is drawn.
        Edge.LEFT.setCoordinate(rect.left);
        Edge.TOP.setCoordinate(rect.top);
        Edge.RIGHT.setCoordinate(rect.right);
        Edge.BOTTOM.setCoordinate(rect.bottom);
        for (int i = 0; i < cropper.getChildCount(); i++)
            cropper.getChildAt(i).invalidate();
    }

    public void setCroppingBoarders(PictureSettings settings) {
        // If any of the four values is unset, storedCrop stays as it was.
        if (settings.getActualCropX() != null && settings.getActualCropY() != null
                && settings.getActualCropWidth() != null && settings.getActualCropHeight() != null) {
            storedCrop = new RectF(settings.getActualCropX(), settings.getActualCropY(),
                    settings.getActualCropX() + settings.getActualCropWidth(), settings.getActualCropY() + settings.getActualCropHeight());
        }
    }

    public Rect getCroppedRect() {
        return new Rect(Math.round(Edge.LEFT.getCoordinate()), Math.round(Edge.TOP.getCoordinate()),
                Math.round(Edge.RIGHT.getCoordinate()), Math.round(Edge.BOTTOM.getCoordinate()));
    }

    public Bitmap getCroppedImage() {
        return cropper.getCroppedImage();
    }

    /**
     * x, y, height, width in the given bitmap's pixels; a fixed ratio is kept exactly.
     */
    public int[] getActualCropRect() {
        RectF crop = cropper.getActualCropRect();
        int x = Math.round(crop.left);
        int y = Math.round(crop.top);
        // Clamped so the crop never reaches past the shown image's right or bottom edge.
        int width = Math.min(Math.round(crop.width()), shownWidth() - x);
        int height = Math.min(Math.round(crop.height()), shownHeight() - y);
        if (fixedAspectRatio) {
            // The height follows the width. If that runs past the bottom, the height is clamped
            // and the width is derived again. At 4:3, width 1000 gives height 750; with y 3500 in
            // a 4000-high image, the height becomes 500 and the width becomes 667.
            height = Math.round(width * aspectRatioY / (float) aspectRatioX);
            if (y + height > shownHeight()) {
                height = shownHeight() - y;
                width = Math.round(height * aspectRatioX / (float) aspectRatioY);
            }
        }
        // Turns back by the opposite angle. At 90 degrees, shown (2500,0,3000,1000) becomes given
        // (0,0,1000,500).
        RectF given = rotate(new RectF(x, y, x + width, y + height), (360 - degrees) % 360, shownWidth(), shownHeight());
        return new int[]{Math.round(given.left), Math.round(given.top), Math.round(given.height()), Math.round(given.width())};
    }

    public void rotateImage(int degrees) {
        cropper.rotateImage(degrees);
        // Normalised so that negative turns also land in 0..359. Starting at 0, a turn of -90
        // gives 270.
        this.degrees = ((this.degrees + degrees) % 360 + 360) % 360;
    }

    /**
     * The rect turned clockwise with a bitmap of width x height.
     */
    private static RectF rotate(RectF rect, int degrees, float width, float height) {
        // The turned image is height wide for 90 and 270. Any other angle returns a copy of the
        // rect unchanged.
        switch (degrees) {
            case 90:
                return new RectF(height - rect.bottom, rect.left, height - rect.top, rect.right);
            case 180:
                return new RectF(width - rect.right, height - rect.bottom, width - rect.left, height - rect.top);
            case 270:
                return new RectF(rect.top, width - rect.right, rect.bottom, width - rect.left);
            default:
                return new RectF(rect);
        }
    }
}
