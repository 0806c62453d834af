/*
 * Stand-in for the 2D engine's animated sprite. Its frames follow the player's
 * action; the frames come from an AnimationSet, or from a sheet of equal cells read left to right.
 */
package engine.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import engine.anim.AnimationPlayer;
import engine.anim.AnimationSet;
import engine.ui.Graphics;

public class AnimatedSprite extends Sprite {
    private final AnimationPlayer player;
    private AnimationListener listener;
    private int columns = 1;
    private int rows = 1;

    public AnimatedSprite(AnimationSet set) {
        image = set.getTexture(0);
        player = new AnimationPlayer(set.getData().actionFrames, 1);
    }

    /** A sheet at path + ".png" of columns x rows frames, each held frameTicks updates, looping. */
    public AnimatedSprite(String path, int columns, int rows, int frameTicks) {
        image = Graphics.loadBitmap(path + ".png");
        this.columns = columns;
        this.rows = rows;
        player = new AnimationPlayer(new int[] {columns * rows}, frameTicks);
        player.setAction(0, true);
    }

    public AnimationPlayer getPlayer() {
        return player;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    public float getWidth() {
        return super.getWidth() / columns;
    }

    public float getHeight() {
        return super.getHeight() / rows;
    }

    public void update() {
        int before = player.frame;
        boolean ended = player.tick();
        if (listener != null && player.frame != before) {
            listener.onAnimationFrame(this, player.frame);
        }
        if (listener != null && ended) {
            listener.onAnimationEnd(this);
        }
    }

    public void onDraw(Canvas canvas, Paint paint) {
        if (image == null) {
            return;
        }
        float w = getWidth();
        float h = getHeight();
        int cell = player.frame % (columns * rows);
        int left = (int) ((cell % columns) * w);
        int top = (int) ((cell / columns) * h);
        Rect src = new Rect(left, top, (int) (left + w), (int) (top + h));
        canvas.drawBitmap(image, src, new RectF(-anchorX * w, -anchorY * h, (1 - anchorX) * w, (1 - anchorY) * h), paint);
    }
}
