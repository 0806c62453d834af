/* Stand-in for the 2D engine's show action: makes a node visible at once. */
package engine.scene;

public class VisibleAction extends Action {
    public VisibleAction() {
        super(0);
    }

    public Action copy() {
        return new VisibleAction();
    }

    protected void apply(float t) {
        target.visible = true;
    }
}
