/*
 * Supplier-style callback that produces and returns a value of type T on demand.
 */
package camera.mujji.vintage.effect.digital.utils;

public interface OnSourceAction<T> {
    T onAction();
}
