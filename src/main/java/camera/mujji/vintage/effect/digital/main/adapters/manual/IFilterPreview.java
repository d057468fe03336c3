/*
 * Lets a filter list ask its owner for one filter's preview bitmap, given the filter, its list
 * position and the source bitmap.
 */
package camera.mujji.vintage.effect.digital.main.adapters.manual;

import android.content.Context;
import android.graphics.Bitmap;

import camera.mujji.vintage.effect.digital.models.manual.PreviewFilter;

/**
 * Renders the preview of one filter from the list's source bitmap.
 */
public interface IFilterPreview {
    Bitmap getFilterPreview(Context context, PreviewFilter filter, int position, Bitmap source);
}
