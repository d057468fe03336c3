/*
 * Holds two ints fixed at construction and returns them as they are, with no reduction to lowest
 * terms and no check that they are positive.
 */
package camera.mujji.vintage.effect.digital.models.manual;

/**
 * A width-to-height ratio such as 4:3.
 */
public class AspectRatio {
    private final int x;
    private final int y;

    public AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
