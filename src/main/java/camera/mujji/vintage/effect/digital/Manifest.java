/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package camera.mujji.vintage.effect.digital;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "camera.mujji.vintage.effect.digital.permission.C2D_MESSAGE";

    }
}
