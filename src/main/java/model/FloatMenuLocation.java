/*
 * Immutable value set once; the constructor takes yRatio as given, without clamping it to 0..1.
 */
package model;

/**
 * Where the game wants the float menu button: on the right or left edge, at a height given as a
 * fraction (0 top .. 1 bottom) of the screen.
 */
public class FloatMenuLocation {
    private final boolean right;
    private final float yRatio;

    public FloatMenuLocation(boolean right, float yRatio) {
        this.right = right;
        this.yRatio = yRatio;
    }

    public boolean isRight() {
        return right;
    }

    public float getYRatio() {
        return yRatio;
    }
}
