/* Stand-in for the 2D engine's relative rotation: turns a node by an angle over a duration. */
package engine.scene;

public class RotateBy extends Action {
    private final float angle;
    private float from;

    public RotateBy(float duration, float angle) {
        super(duration);
        this.angle = angle;
    }

    public Action copy() {
        return new RotateBy(duration, angle);
    }

    public void start(Node target) {
        super.start(target);
        from = target.rotation;
    }

    protected void apply(float t) {
        target.rotation = from + angle * t;
    }
}
