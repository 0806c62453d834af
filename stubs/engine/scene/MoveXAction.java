/* Stand-in for the 2D engine's horizontal move: moves a node right by an offset in half a second. */
package engine.scene;

public class MoveXAction extends Action {
    private final float offset;
    private float from;

    public MoveXAction(float offset) {
        super(0.5f);
        this.offset = offset;
    }

    public Action copy() {
        return new MoveXAction(offset);
    }

    public void start(Node target) {
        super.start(target);
        from = target.x;
    }

    protected void apply(float t) {
        target.x = from + offset * t;
    }
}
