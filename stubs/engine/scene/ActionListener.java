/* Stand-in for the 2D engine's action callback interface. */
package engine.scene;

public interface ActionListener {
    void onActionEvent(ActionEvent event, ActionData data);
}
