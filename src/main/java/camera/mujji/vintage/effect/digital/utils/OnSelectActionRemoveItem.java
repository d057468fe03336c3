/*
 * Selection callback that receives the chosen item as an untyped Object.
 */
package camera.mujji.vintage.effect.digital.utils;

public interface OnSelectActionRemoveItem {
    void onSelect(Object e);
}
