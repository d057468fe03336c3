/*
 * Pairs a filter's fixed name, background resource id and paid flag with a mutable preview bitmap.
 * The bitmap is null until setBitmap is called, so readers must check it before drawing.
 */
package camera.mujji.vintage.effect.digital.models.manual;

import android.graphics.Bitmap;

/**
 * A filter as the preview list shows it; the bitmap is the cached preview.
 */
public class PreviewFilter {
    private final String name;
    private final int backgroundResId;
    private final boolean paid;
    /**
     * This is the only mutable field, and the bitmap it holds stays in memory while this object is
     * reachable.
     */
    private Bitmap bitmap;

    public PreviewFilter(String name, int backgroundResId, boolean paid) {
        this.name = name;
        this.backgroundResId = backgroundResId;
        this.paid = paid;
    }

    public String getName() {
        return name;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public boolean isPaid() {
        return paid;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
