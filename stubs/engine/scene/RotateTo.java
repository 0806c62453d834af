/* Stand-in for the 2D engine's rotate action: turns a node to an angle in half a second. */
package engine.scene;

public class RotateTo extends Action {
    private final float to;
    private float from;

    public RotateTo(float angle) {
        super(0.5f);
        to = angle;
    }

    public Action copy() {
        return new RotateTo(to);
    }

    public void start(Node target) {
        super.start(target);
        from = target.rotation;
    }

    protected void apply(float t) {
        target.rotation = from + (to - from) * t;
    }
}
