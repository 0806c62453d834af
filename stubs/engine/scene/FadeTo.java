/* Stand-in for the 2D engine's fade action: takes a node's alpha to a value over a duration. */
package engine.scene;

public class FadeTo extends Action {
    private final float to;
    private float from;

    public FadeTo(float duration, float alpha) {
        super(duration);
        to = alpha;
    }

    public Action copy() {
        return new FadeTo(duration, to);
    }

    public void start(Node target) {
        super.start(target);
        from = target.alpha;
    }

    protected void apply(float t) {
        target.alpha = from + (to - from) * t;
    }
}
