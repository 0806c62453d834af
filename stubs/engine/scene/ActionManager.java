/*
 * Stand-in for the 2D engine's action manager: steps the actions of every node that runs one,
 * once per frame, by the time that has passed since the last step.
 */
package engine.scene;

import android.os.SystemClock;

import java.util.ArrayList;

public final class ActionManager {
    private static ActionManager instance;
    private final ArrayList<Node> nodes = new ArrayList<Node>();
    private long lastTime = -1;

    public static ActionManager getInstance() {
        if (instance == null) {
            instance = new ActionManager();
        }
        return instance;
    }

    public void add(Node node) {
        if (!nodes.contains(node)) {
            nodes.add(node);
        }
    }

    public void update() {
        long now = SystemClock.uptimeMillis();
        float dt = lastTime < 0 ? 0 : (now - lastTime) / 1000.0f;
        lastTime = now;
        for (int i = nodes.size() - 1; i >= 0; i--) {
            Node node = nodes.get(i);
            for (int j = node.actions.size() - 1; j >= 0; j--) {
                if (node.actions.get(j).step(dt) >= 0) {
                    node.actions.remove(j);
                }
            }
            if (node.actions.isEmpty()) {
                nodes.remove(i);
            }
        }
    }
}
