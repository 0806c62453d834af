/* Stand-in for the 2D engine's vertical move: moves a node down by an offset in half a second. */
package engine.scene;

public class MoveAction extends Action {
    private final float offset;
    private float from;

    public MoveAction(float offset) {
        super(0.5f);
        this.offset = offset;
    }

    public Action copy() {
        return new MoveAction(offset);
    }

    public void start(Node target) {
        super.start(target);
        from = target.y;
    }

    protected void apply(float t) {
        target.y = from + offset * t;
    }
}
