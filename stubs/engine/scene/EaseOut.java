/* Stand-in for the 2D engine's ease-out: runs another action fast first and slowing at the end. */
package engine.scene;

public class EaseOut extends Action {
    private final Action inner;
    private final float rate;

    public EaseOut(Action inner) {
        this(inner, 2.0f);
    }

    public EaseOut(Action inner, float rate) {
        super(inner.duration);
        this.inner = inner;
        this.rate = rate;
    }

    public Action copy() {
        return new EaseOut(inner.copy(), rate);
    }

    public void start(Node target) {
        super.start(target);
        inner.start(target);
    }

    protected void apply(float t) {
        inner.apply(1 - (float) Math.pow(1 - t, rate));
    }
}
