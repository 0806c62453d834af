/* Stand-in for the 2D engine's sequence: runs actions one after another. */
package engine.scene;

public class Sequence extends Action {
    private final Action[] steps;
    private int index;

    public Sequence(Action... steps) {
        super(total(steps));
        this.steps = steps;
    }

    private static float total(Action[] steps) {
        float sum = 0;
        for (Action a : steps) {
            sum += a.duration;
        }
        return sum;
    }

    public Action copy() {
        Action[] copies = new Action[steps.length];
        for (int i = 0; i < steps.length; i++) {
            copies[i] = steps[i].copy();
        }
        return new Sequence(copies);
    }

    public void start(Node target) {
        super.start(target);
        index = 0;
        if (steps.length > 0) {
            steps[0].start(target);
        }
    }

    public float step(float dt) {
        while (index < steps.length) {
            float left = steps[index].step(dt);
            if (left < 0) {
                return -1;
            }
            dt = left;
            if (++index < steps.length) {
                steps[index].start(target);
            }
        }
        return dt;
    }

    protected void apply(float t) {
    }
}
