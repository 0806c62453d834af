/* Stand-in for the 2D engine's button event: the id a button reports. */
package engine.ui;

public final class ButtonEvent {
    private final int id;

    public ButtonEvent(Object source, int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
