/* Stand-in for the 2D engine's button listener. */
package engine.ui;

public interface ButtonListener {
    void onEvent(ButtonEvent event);
}
