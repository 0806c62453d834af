/* Stand-in for the 2D engine's endless repeat: runs an action again each time it ends. */
package engine.scene;

public class RepeatForever extends Action {
    private final Action inner;

    public RepeatForever(Action inner) {
        super(Float.MAX_VALUE);
        this.inner = inner;
    }

    public Action copy() {
        return new RepeatForever(inner.copy());
    }

    public void start(Node target) {
        super.start(target);
        inner.start(target);
    }

    public float step(float dt) {
        float left = inner.step(dt);
        // an action of no length would loop without end within one frame
        while (left >= 0 && inner.duration > 0) {
            inner.start(target);
            left = inner.step(left);
        }
        return -1;
    }

    protected void apply(float t) {
    }
}
