/*
 * Selection callback that receives a Long key together with its value of type E.
 */
package camera.mujji.vintage.effect.digital.utils;

public interface OnSelectDictionaryValueAction<E> {
    void onSelect(Long key, E value);
}
