/* Stand-in for the 2D engine's action event type; the project reads nothing from it. */
package engine.scene;

public class ActionEvent {
}
