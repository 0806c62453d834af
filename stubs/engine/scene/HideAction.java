/* Stand-in for the 2D engine's hide action: hides a node at once. */
package engine.scene;

public class HideAction extends Action {
    public HideAction() {
        super(0);
    }

    public Action copy() {
        return new HideAction();
    }

    protected void apply(float t) {
        target.visible = false;
    }
}
