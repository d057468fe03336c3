/*
 * Callback that receives a boxed checked state, which may therefore be null.
 */
package camera.mujji.vintage.effect.digital.utils;

public interface OnBaseCheckedAction {
    void onAction(Boolean checked);
}
