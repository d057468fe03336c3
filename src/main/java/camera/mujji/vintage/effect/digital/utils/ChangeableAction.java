/*
 * Holds one OnBaseAction that callers can swap at any time; it is null until setAction is called.
 */
package camera.mujji.vintage.effect.digital.utils;

public class ChangeableAction {
    OnBaseAction action;

    public void setAction(OnBaseAction action) {
        this.action = action;
    }

    public OnBaseAction getAction () {
        return this.action;
    }
}
