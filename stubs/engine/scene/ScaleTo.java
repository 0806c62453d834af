/* Stand-in for the 2D engine's scale action: scales a node to a value over a duration. */
package engine.scene;

public class ScaleTo extends Action {
    private final float to;
    private float from;

    public ScaleTo(float duration, float scale) {
        super(duration);
        to = scale;
    }

    public Action copy() {
        return new ScaleTo(duration, to);
    }

    public void start(Node target) {
        super.start(target);
        from = target.scale;
    }

    protected void apply(float t) {
        target.scale = from + (to - from) * t;
    }
}
