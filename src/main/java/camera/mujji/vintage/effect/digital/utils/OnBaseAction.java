/*
 * Callback with no arguments or result; RealmDB.update runs one inside a write transaction.
 */
package camera.mujji.vintage.effect.digital.utils;

public interface OnBaseAction {
    void onAction();
}
