/*
 * Stand-in for the 2D engine's animation player: plays one action's frames, each held for a
 * number of ticks, once or looping, unless paused.
 */
package engine.anim;

public class AnimationPlayer {
    public boolean paused;
    public int currentAction;
    public int frame;
    private final int[] actionFrames;
    private final int frameTicks;
    private boolean loop;
    private int ticks;
    private boolean ended;

    public AnimationPlayer(int[] actionFrames, int frameTicks) {
        this.actionFrames = actionFrames;
        this.frameTicks = frameTicks;
    }

    public void setAction(int action) {
        setAction(action, false);
    }

    public void setAction(int action, boolean loop) {
        currentAction = action;
        this.loop = loop;
        frame = 0;
        ticks = 0;
        ended = false;
    }

    /** Steps one tick; returns true on the tick the action reaches its end. */
    public boolean tick() {
        if (paused || ended) {
            return false;
        }
        if (++ticks < frameTicks) {
            return false;
        }
        ticks = 0;
        if (frame + 1 < actionFrames[currentAction]) {
            frame++;
            return false;
        }
        if (loop) {
            frame = 0;
            return false;
        }
        ended = true;
        return true;
    }
}
