/*
 * Realm-persisted record of the manual edits for one picture, one row per id. Every setting is
 * boxed, so null can stand for a value never set. The class only stores and returns values:
 * nothing here checks ranges or ties the crop edges to the actualCrop rectangle, so code that
 * writes one set leaves the other as it was. Reading an unset value into an int unboxes null and
 * throws NullPointerException.
 */
package camera.mujji.vintage.effect.digital.models.manual;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Manual choices for one picture, keyed by the picture's id. actualCrop* are in the unfiltered
 * bitmap's pixels.
 */
public class PictureSettings extends RealmObject {
    /**
     * Realm primary key. An update-style insert with an existing id replaces that row, while a
     * plain insert of a duplicate id fails.
     */
    @PrimaryKey
    private Long id;
    /**
     * Crop edge values are stored apart from the actualCrop rectangle below, and in this class
     * they are only written through setters.
     */
    private Integer cropTop;
    private Integer cropBottom;
    private Integer cropRight;
    private Integer cropLeft;
    /**
     * Each effect is an index paired with its own alpha, so a choice and its strength change
     * independently. Beside the indexes, filterId and grainId keep a String, and nothing here ties
     * the two forms together.
     */
    private Integer filterIndex;
    private Integer filterAlpha;
    private Integer grainIndex;
    private Integer grainAlpha;
    private Integer colorFilterIndex;
    private Integer colorFilterAlpha;
    private Integer dateStampIndex;
    private Boolean dateStampAtBottom;
    private Integer brightnessValue;
    private Integer contrastValue;
    private Integer saturationValue;
    private Integer shadowsValue;
    private Integer highlightsValues;
    private Integer noiseValues;
    private Integer vignetteValues;
    private Integer effect3d;
    private Integer dateStampRotation;
    private Float dateStampScale;
    private String filterId;
    private String grainId;
    private Long customDateStamp;
    /**
     * X and Y pair with Width and Height. Code that rebuilds the rectangle needs all four
     * non-null, since unboxing a null Integer throws.
     */
    private Integer actualCropX;
    private Integer actualCropY;
    private Integer actualCropHeight;
    private Integer actualCropWidth;

    public void setId(Long id) {
        this.id = id;
    }

    public void setCropTop(Integer cropTop) {
        this.cropTop = cropTop;
    }

    public void setCropBottom(Integer cropBottom) {
        this.cropBottom = cropBottom;
    }

    public void setCropRight(Integer cropRight) {
        this.cropRight = cropRight;
    }

    public void setCropLeft(Integer cropLeft) {
        this.cropLeft = cropLeft;
    }

    public Integer getFilterIndex() {
        return filterIndex;
    }

    public void setFilterIndex(Integer filterIndex) {
        this.filterIndex = filterIndex;
    }

    public Integer getBrightnessValue() {
        return brightnessValue;
    }

    public void setBrightnessValue(Integer brightnessValue) {
        this.brightnessValue = brightnessValue;
    }

    public Integer getContrastValue() {
        return contrastValue;
    }

    public void setContrastValue(Integer contrastValue) {
        this.contrastValue = contrastValue;
    }

    public Integer getSaturationValue() {
        return saturationValue;
    }

    public void setSaturationValue(Integer saturationValue) {
        this.saturationValue = saturationValue;
    }

    public Integer getActualCropX() {
        return actualCropX;
    }

    public void setActualCropX(Integer actualCropX) {
        this.actualCropX = actualCropX;
    }

    public Integer getActualCropY() {
        return actualCropY;
    }

    public void setActualCropY(Integer actualCropY) {
        this.actualCropY = actualCropY;
    }

    public Integer getActualCropHeight() {
        return actualCropHeight;
    }

    public void setActualCropHeight(Integer actualCropHeight) {
        this.actualCropHeight = actualCropHeight;
    }

    public Integer getActualCropWidth() {
        return actualCropWidth;
    }

    public void setActualCropWidth(Integer actualCropWidth) {
        this.actualCropWidth = actualCropWidth;
    }
}
