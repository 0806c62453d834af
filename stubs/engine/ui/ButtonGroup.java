/* Stand-in for the 2D engine's button group: passes touches and frames to its buttons. */
package engine.ui;

import java.util.ArrayList;

public class ButtonGroup {
    private final ArrayList<Button> buttons = new ArrayList<Button>();

    public void add(Button button) {
        buttons.add(button);
    }

    public Button get(int index) {
        return buttons.get(index);
    }

    /** The last added button that takes the touch gets it; returns whether one did. */
    public boolean onTouch(TouchEvent e) {
        for (int i = buttons.size() - 1; i >= 0; i--) {
            if (buttons.get(i).onTouch(e)) {
                return true;
            }
        }
        return false;
    }

    public void update() {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).update();
        }
    }

    public void clear() {
        buttons.clear();
    }
}
