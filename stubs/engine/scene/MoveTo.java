/* Stand-in for the 2D engine's move action: moves a node to a point over a duration. */
package engine.scene;

public class MoveTo extends Action {
    private final float toX;
    private final float toY;
    private float fromX;
    private float fromY;

    public MoveTo(float duration, float x, float y) {
        super(duration);
        toX = x;
        toY = y;
    }

    public Action copy() {
        return new MoveTo(duration, toX, toY);
    }

    public void start(Node target) {
        super.start(target);
        fromX = target.x;
        fromY = target.y;
    }

    protected void apply(float t) {
        target.x = fromX + (toX - fromX) * t;
        target.y = fromY + (toY - fromY) * t;
    }
}
