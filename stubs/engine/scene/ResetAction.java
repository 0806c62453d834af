/* Stand-in for the 2D engine's reset action: puts a node's scale, rotation and alpha back at once. */
package engine.scene;

public class ResetAction extends Action {
    private final byte mode;

    public ResetAction(byte mode) {
        super(0);
        this.mode = mode;
    }

    public Action copy() {
        return new ResetAction(mode);
    }

    protected void apply(float t) {
        target.scale = 1;
        target.rotation = 0;
        target.alpha = 1;
    }
}
