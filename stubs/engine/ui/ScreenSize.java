/* Stand-in for the 2D engine's screen size: the game is laid out for 800 x 480. */
package engine.ui;

public final class ScreenSize {
    public static int width = 800;
    public static int height = 480;
}
