/* Stand-in for the 2D engine's delay: waits for a duration and changes nothing. */
package engine.scene;

public class DelayAction extends Action {
    public DelayAction(float duration) {
        super(duration);
    }

    public Action copy() {
        return new DelayAction(duration);
    }

    protected void apply(float t) {
    }
}
