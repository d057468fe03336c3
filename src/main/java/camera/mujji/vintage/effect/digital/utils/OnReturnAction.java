/*
 * Generic callback that receives a single value of type T and returns nothing.
 */
package camera.mujji.vintage.effect.digital.utils;

public interface OnReturnAction<T> {
    void onAction(T value);
}
