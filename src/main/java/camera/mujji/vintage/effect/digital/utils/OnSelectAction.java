/*
 * Generic selection callback that receives the chosen element of type E.
 */
package camera.mujji.vintage.effect.digital.utils;

public interface OnSelectAction<E> {
    void onSelect(E e);
}
