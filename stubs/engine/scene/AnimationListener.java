/* Stand-in for the 2D engine's animation callbacks: each new frame, and the end of an action. */
package engine.scene;

public interface AnimationListener {
    void onAnimationEnd(AnimatedSprite sprite);

    void onAnimationFrame(AnimatedSprite sprite, int frame);
}
