/*
 * Stand-in for the 2D engine's timed action: changes a node over a duration in seconds while the
 * ActionManager steps it.
 */
package engine.scene;

public abstract class Action {
    protected final float duration;
    protected float elapsed;
    protected Node target;

    protected Action(float duration) {
        this.duration = duration;
    }

    /** A fresh copy to run, so one action can be handed to several nodes. */
    public abstract Action copy();

    public void start(Node target) {
        this.target = target;
        elapsed = 0;
    }

    /** Advances by dt seconds; returns the time left over once the action is done, or -1. */
    public float step(float dt) {
        elapsed += dt;
        float t = duration <= 0 ? 1 : Math.min(1, elapsed / duration);
        apply(t);
        return elapsed >= duration ? elapsed - duration : -1;
    }

    /** Sets the node to progress t, 0 to 1. */
    protected abstract void apply(float t);
}
