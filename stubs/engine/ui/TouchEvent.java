/* Stand-in for the 2D engine's touch event: an action (down, move, up) at a screen point. */
package engine.ui;

public final class TouchEvent {
    public static final int DOWN = 0;
    public static final int UP = 1;
    public static final int MOVE = 2;

    public final int action;
    public final float x;
    public final float y;

    public TouchEvent(int action, float x, float y) {
        this.action = action;
        this.x = x;
        this.y = y;
    }
}
