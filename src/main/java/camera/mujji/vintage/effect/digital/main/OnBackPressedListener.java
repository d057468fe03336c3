/*
 * Hooks an activity calls so that a fragment can take over Back.
 */
package camera.mujji.vintage.effect.digital.main;

public interface OnBackPressedListener {

    boolean isActive();
    void preBackPressedAction();
    void doBack();

}
