/*
 * Three shared instances hold the current slider values for brightness, contrast and saturation,
 * each in -100..100 with 0 as neutral. Because they are static, every screen sees one set of
 * values. load fills them from a PictureSettings, store writes them back, and init resets all
 * three to neutral. ProcessPictureFragment's sliders write them directly, and its save stores
 * them.
 */
package camera.mujji.vintage.effect.digital.models.manual;

import camera.mujji.vintage.effect.digital.R;

import java.util.Arrays;
import java.util.List;

/**
 * The manual adjustments and their current values, stored in PictureSettings as
 * brightnessValue, contrastValue and saturationValue.
 */
public class Adjustment {
    public static final Adjustment BRIGHTNESS = new Adjustment(R.string.manual_brightness, -100, 100, 0);
    public static final Adjustment CONTRAST = new Adjustment(R.string.manual_contrast, -100, 100, 0);
    public static final Adjustment SATURATION = new Adjustment(R.string.manual_saturation, -100, 100, 0);
    /**
     * Fixed order, which is also the order in which the sliders are built.
     */
    private static final List<Adjustment> list = Arrays.asList(BRIGHTNESS, CONTRAST, SATURATION);

    private final int nameResId;
    private final int min;
    private final int max;
    private final int neutral;
    private int value;

    private Adjustment(int nameResId, int min, int max, int neutral) {
        this.nameResId = nameResId;
        this.min = min;
        this.max = max;
        this.neutral = neutral;
        // Each value starts at neutral until load or setValue changes it.
        this.value = neutral;
    }

    public static List<Adjustment> getList() {
        return list;
    }

    public static void init() {
        for (Adjustment adjustment : list)
            adjustment.value = adjustment.neutral;
    }

    /**
     * Unset stored values read as neutral.
     */
    public static void load(PictureSettings settings) {
        BRIGHTNESS.value = valueOr(settings.getBrightnessValue(), BRIGHTNESS.neutral);
        CONTRAST.value = valueOr(settings.getContrastValue(), CONTRAST.neutral);
        SATURATION.value = valueOr(settings.getSaturationValue(), SATURATION.neutral);
    }

    public static void store(PictureSettings settings) {
        settings.setBrightnessValue(BRIGHTNESS.value);
        settings.setContrastValue(CONTRAST.value);
        settings.setSaturationValue(SATURATION.value);
    }

    private static int valueOr(Integer value, int fallback) {
        return value != null ? value : fallback;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getValue() {
        return value;
    }

    /**
     * No range check is made here. Values stay within min..max only because the sliders produce
     * min plus a progress of at most max minus min.
     */
    public void setValue(int value) {
        this.value = value;
    }
}
