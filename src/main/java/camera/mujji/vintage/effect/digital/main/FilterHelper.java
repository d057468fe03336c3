/*
 * Develops a photo by building one ColorMatrix from a user filter plus brightness, contrast and
 * saturation, optionally chaining the fixed film look, and drawing the source through it into a
 * new ARGB bitmap. develop then paints a vignette, a tiled seeded grain and an optional date stamp
 * onto that new bitmap. filterBitmapMain reads per-picture settings from RealmDB, crops first and
 * then develops. The crop, rotate and scale helpers return either a new bitmap or the one they
 * were given, so callers must compare the two before recycling. The filter tables are parallel
 * arrays indexed by filter number.
 */
package camera.mujji.vintage.effect.digital.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;

import camera.mujji.vintage.effect.digital.R;
import camera.mujji.vintage.effect.digital.models.manual.AspectRatio;
import camera.mujji.vintage.effect.digital.models.manual.PictureSettings;
import camera.mujji.vintage.effect.digital.models.manual.PreviewFilter;
import camera.mujji.vintage.effect.digital.utils.RealmDB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Bitmap helpers and the film look: colour toning, lifted blacks, vignette, grain and a date stamp,
 * all computed in code.
 */
public class FilterHelper {
    /**
     * Slot 0 is replaced with the current picture's own ratio by the crop screen.
     */
    public static AspectRatio[] aspect_ratios = {new AspectRatio(1, 1), new AspectRatio(1, 1),
            new AspectRatio(4, 3), new AspectRatio(3, 4), new AspectRatio(3, 2), new AspectRatio(2, 3),
            new AspectRatio(16, 9), new AspectRatio(9, 16)};

    // Filter table: index 0 is no filter.
    private static final int[] FILTER_NAMES = {R.string.filter_none, R.string.filter_warm, R.string.filter_fade,
            R.string.filter_mono, R.string.filter_sepia, R.string.filter_cool};
    /**
     * FILTER_NAMES, FILTER_COLORS, FILTER_PAID and FILTERS are parallel: entry i of each describes
     * filter i, so all four must keep the same length and order.
     */
    private static final int[] FILTER_COLORS = {R.color.white, R.color.filter_warm, R.color.filter_fade,
            R.color.black, R.color.filter_sepia, R.color.filter_cool};
    /**
     * The paid flag only goes into PreviewFilter for the list; getMatrix applies any index
     * regardless of it.
     */
    private static final boolean[] FILTER_PAID = {false, false, false, false, true, true};
    /**
     * Each row is a 4x5 ColorMatrix in row-major order: output R, G, B and A are each a weighted
     * sum of input R, G, B and A plus an offset in 0..255 units.
     */
    private static final float[][] FILTERS = {null,
            {1.1f, 0, 0, 0, 10, 0, 1, 0, 0, 4, 0, 0, 0.85f, 0, -6, 0, 0, 0, 1, 0},
            {0.8f, 0.1f, 0.1f, 0, 30, 0.1f, 0.8f, 0.1f, 0, 30, 0.1f, 0.1f, 0.8f, 0, 30, 0, 0, 0, 1, 0},
            {0.3f, 0.59f, 0.11f, 0, 0, 0.3f, 0.59f, 0.11f, 0, 0, 0.3f, 0.59f, 0.11f, 0, 0, 0, 0, 0, 1, 0},
            {0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0},
            {0.9f, 0, 0, 0, -5, 0, 1, 0, 0, 3, 0, 0, 1.15f, 0, 12, 0, 0, 0, 1, 0}};

    // The base look: warm highlights and lifted blacks.
    private static final float[] LOOK = {0.93f, 0, 0, 0, 24, 0, 0.86f, 0, 0, 20, 0, 0, 0.76f, 0, 18, 0, 0, 0, 1, 0};

    /**
     * One PreviewFilter per table row, in table order, so a list position is a valid filterIndex.
     */
    public static List<PreviewFilter> getPreviewFilters(Context context) {
        List<PreviewFilter> filters = new ArrayList<>();
        for (int i = 0; i < FILTER_NAMES.length; i++)
            filters.add(new PreviewFilter(context.getString(FILTER_NAMES[i]), FILTER_COLORS[i], FILTER_PAID[i]));
        return filters;
    }

    /**
     * Filter i and the adjustments (-100..100, 0 neutral) as one colour matrix.
     */
    private static ColorMatrix getMatrix(int filterIndex, int brightness, int contrast, int saturation) {
        // setSaturation replaces this identity matrix with the saturation matrix; later steps are
        // post-concatenated, so they act on its output.
        ColorMatrix matrix = new ColorMatrix();
        // Saturation -100 gives 0, which is grey, and 100 gives 2, which doubles the colour.
        matrix.setSaturation(1 + saturation / 100f);
        float scale = 1 + contrast / 100f;
        // Contrast scales each channel about mid-grey 128, and brightness adds up to ±80. Example:
        // contrast 50 gives scale 1.5 and offset 128 * -0.5 = -64, so 128 stays 128 and 200
        // becomes 236; brightness 100 then raises the offset to 16.
        float offset = 128 * (1 - scale) + brightness * 0.8f;
        matrix.postConcat(new ColorMatrix(new float[]{scale, 0, 0, 0, offset, 0, scale, 0, 0, offset, 0, 0, scale, 0, offset, 0, 0, 0, 1, 0}));
        // Indices that are negative or past the table are ignored rather than failing, so the
        // picture then gets only the adjustments.
        if (filterIndex > 0 && filterIndex < FILTERS.length)
            matrix.postConcat(new ColorMatrix(FILTERS[filterIndex]));
        return matrix;
    }

    private static Bitmap draw(Bitmap source, ColorMatrix matrix) {
        // The output is always a new ARGB_8888 bitmap of the same size, and the source is not
        // drawn into, so the caller still owns and recycles it.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    /**
     * Filter i and the adjustments only, without the film look: a new bitmap.
     */
    public static Bitmap applyFilter(Bitmap source, int filterIndex, int brightness, int contrast, int saturation) {
        return draw(source, getMatrix(filterIndex, brightness, contrast, saturation));
    }

    /**
     * Filter i, the adjustments, then the film look; the date is stamped when given. The grain is
     * seeded by the date, so the same picture develops the same way again.
     */
    public static Bitmap develop(Bitmap source, Date date, int filterIndex, int brightness, int contrast, int saturation) {
        // Order matters: the user's filter and adjustments act first, then the look desaturates
        // the result to 0.85 and applies LOOK to it.
        ColorMatrix matrix = getMatrix(filterIndex, brightness, contrast, saturation);
        ColorMatrix look = new ColorMatrix();
        look.setSaturation(0.85f);
        // LOOK multiplies red, green and blue by 0.93, 0.86 and 0.76 and adds 24, 20 and 18, so
        // black input comes out as (24, 20, 18) instead of 0.
        look.postConcat(new ColorMatrix(LOOK));
        matrix.postConcat(look);
        Bitmap result = draw(source, matrix);

        int width = result.getWidth();
        int height = result.getHeight();
        int shortSide = Math.min(width, height);
        Canvas canvas = new Canvas(result);

        Paint vignette = new Paint();
        // The gradient is centred with a radius of half the diagonal, so it reaches exactly the
        // corners. It is clear out to 55% of that radius and then darkens to black at alpha 0xA0.
        // For 4000x3000 the radius is 2500 and the fade starts 1375 px from the centre.
        vignette.setShader(new RadialGradient(width / 2f, height / 2f, (float) Math.hypot(width, height) / 2f,
                new int[]{0, 0, 0xA0000000}, new float[]{0f, 0.55f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, vignette);

        // A fixed seed makes the grain reproducible; every undated picture shares seed 0 and
        // therefore the same grain pattern.
        Random random = new Random(date != null ? date.getTime() : 0);
        int[] noise = new int[128 * 128];
        for (int i = 0; i < noise.length; i++)
            noise[i] = (random.nextInt(28) << 24) | (random.nextBoolean() ? 0xFFFFFF : 0);
        Bitmap tile = Bitmap.createBitmap(noise, 128, 128, Bitmap.Config.ARGB_8888);
        BitmapShader grainShader = new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Matrix grainScale = new Matrix();
        // The 128-pixel tile is scaled up on large images so the grain keeps a similar size
        // relative to the frame: a 3000-pixel short side gives 3.75, and anything under 800 stays
        // at 1.
        float grainSize = Math.max(1f, shortSide / 800f);
        grainScale.setScale(grainSize, grainSize);
        grainShader.setLocalMatrix(grainScale);
        Paint grain = new Paint();
        grain.setShader(grainShader);
        canvas.drawRect(0, 0, width, height, grain);
        // The grain has already been drawn onto the result, so the tile is freed at once.
        tile.recycle();

        if (date != null) {
            // The doubled quote is a literal apostrophe, followed by a two-digit year, month and
            // day separated by spaces; Locale.US keeps the digits ASCII.
            String text = new SimpleDateFormat("''yy MM dd", Locale.US).format(date);
            Paint stamp = new Paint(Paint.ANTI_ALIAS_FLAG);
            stamp.setColor(0xFFFF9A2E);
            stamp.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
            // Text size and margin scale with the short side at 5.5% and 5%, so a 3000-pixel short
            // side gives 165-px text placed 150 px from the right and bottom edges.
            stamp.setTextSize(shortSide * 0.055f);
            stamp.setShadowLayer(stamp.getTextSize() * 0.2f, 0, 0, 0xFFFF5A00);
            float margin = shortSide * 0.05f;
            // x is moved left by the measured width so the text ends at the margin; y is the
            // baseline.
            canvas.drawText(text, width - margin - stamp.measureText(text), height - margin, stamp);
        }
        return result;
    }

    public static Bitmap filterBitmap(Context context, Bitmap bitmap, Date date) {
        // No filter and neutral adjustments, so only the film look, vignette, grain and stamp
        // apply. The context is not used.
        return develop(bitmap, date, 0, 0, 0, 0);
    }

    /**
     * Follows the picture's stored crop, filter and adjustments; without settings the same as
     * filterBitmap. The source is left untouched.
     */
    public static Bitmap filterBitmapMain(Context context, Bitmap bitmap, Date date, RealmDB realm, Long pictureId) {
        PictureSettings settings = realm.getPictureSettings(pictureId);
        // A picture with no stored settings is developed plainly and left uncropped.
        if (settings == null)
            return filterBitmap(context, bitmap, date);

        Bitmap cropped = cropToSettings(bitmap, settings);
        // Null stored values become 0, which means no filter and neutral adjustments.
        Bitmap result = develop(cropped, date, valueOf(settings.getFilterIndex()), valueOf(settings.getBrightnessValue()),
                valueOf(settings.getContrastValue()), valueOf(settings.getSaturationValue()));
        // cropToSettings can hand back the input itself, so only a crop it made is recycled and
        // the caller's bitmap stays alive.
        if (cropped != bitmap)
            cropped.recycle();
        return result;
    }

    private static int valueOf(Integer value) {
        return value != null ? value : 0;
    }

    /**
     * The stored actual crop clamped to the bitmap, or the bitmap itself when there is none.
     */
    public static Bitmap cropToSettings(Bitmap bitmap, PictureSettings settings) {
        if (settings == null || settings.getActualCropX() == null || settings.getActualCropY() == null
                || settings.getActualCropWidth() == null || settings.getActualCropHeight() == null)
            return bitmap;
        // x and y are clamped into the bitmap, then width and height are clamped to what remains
        // past them, with a minimum of 1, so createBitmap always gets a rectangle inside the
        // bitmap. Example: x 3900 with width 500 on a 4000-wide bitmap gives width 100.
        int x = Math.max(0, Math.min(settings.getActualCropX(), bitmap.getWidth() - 1));
        int y = Math.max(0, Math.min(settings.getActualCropY(), bitmap.getHeight() - 1));
        int width = Math.max(1, Math.min(settings.getActualCropWidth(), bitmap.getWidth() - x));
        int height = Math.max(1, Math.min(settings.getActualCropHeight(), bitmap.getHeight() - y));
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap, boolean recycleSource) {
        // Any multiple of 360, negatives included, returns the same object, so recycleSource has
        // no effect and nothing is freed.
        if (degrees % 360 == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the source itself, so the source is recycled only when a new
        // bitmap came back.
        if (recycleSource && rotated != bitmap)
            bitmap.recycle();
        return rotated;
    }

    public static Bitmap scaleImageWithMaxSize(Bitmap bitmap, float maxSize) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // There is no upscaling: a bitmap already within maxSize is returned as is, so callers
        // must check before recycling both.
        if (longest <= maxSize)
            return bitmap;
        // Both sides scale by the same factor, which keeps the ratio: 4000x3000 with maxSize 400
        // gives 0.1 and therefore 400x300.
        float scale = maxSize / longest;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static int getScreenWidth() {
        // System resources give the display metrics without needing a Context.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * True when the heap holds a 4000x3000 ARGB picture three times over.
     */
    public static boolean deviceHaveMemoryForLargeImage() {
        // One ARGB_8888 picture of 4000x3000 is 48,000,000 bytes, so the bar is 144,000,000 bytes;
        // maxMemory is the heap ceiling, not the memory that is free right now.
        return Runtime.getRuntime().maxMemory() >= 3L * 4000 * 3000 * 4;
    }
}
