/*
 * Stand-in for the 2D engine's curve move: moves a node along a cubic curve through two control
 * offsets to an end offset, all relative to where it starts, in 0.3 seconds.
 */
package engine.scene;

public class CurveMoveAction extends Action {
    private final int[] points;
    private float fromX;
    private float fromY;

    public CurveMoveAction(int c1x, int c1y, int c2x, int c2y, int endX, int endY) {
        super(0.3f);
        points = new int[] {c1x, c1y, c2x, c2y, endX, endY};
    }

    public Action copy() {
        return new CurveMoveAction(points[0], points[1], points[2], points[3], points[4], points[5]);
    }

    public void start(Node target) {
        super.start(target);
        fromX = target.x;
        fromY = target.y;
    }

    protected void apply(float t) {
        float u = 1 - t;
        float a = 3 * u * u * t;
        float b = 3 * u * t * t;
        float c = t * t * t;
        target.x = fromX + a * points[0] + b * points[2] + c * points[4];
        target.y = fromY + a * points[1] + b * points[3] + c * points[5];
    }
}
