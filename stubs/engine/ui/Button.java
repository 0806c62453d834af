/*
 * Stand-in for the 2D engine's button: a sprite (or a bare area) anchored at its top-left corner
 * until setup, which centres an image button on its position. A touch that goes down and up
 * inside it reports the button's id to its listener.
 */
package engine.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import engine.scene.Sprite;

public class Button extends Sprite {
    private int id;
    private ButtonListener listener;
    private boolean enabled = true;
    private boolean pressed;
    private float pressScale = 1.1f;
    private float width;
    private float height;
    private float[] hitArea;

    private Button() {
        anchorX = 0;
        anchorY = 0;
    }

    public static Button create(String path) {
        Button button = new Button();
        button.setImage(Graphics.loadBitmap(path));
        return button;
    }

    /** An image-less button covering the given screen rectangle. */
    public static Button create(int x, int y, int w, int h) {
        Button button = new Button();
        button.setPosition(x, y);
        button.width = w;
        button.height = h;
        return button;
    }

    public void setup() {
        enabled = true;
        if (image != null) {
            centerAnchor();
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        pressed = false;
    }

    public void centerAnchor() {
        setAnchor(0.5f, 0.5f);
    }

    /** The touch area, relative to the top-left corner of the image. */
    public void setHitArea(int x, int y, int w, int h) {
        hitArea = new float[] {x, y, w, h};
    }

    public void setPressScale(float pressScale) {
        this.pressScale = pressScale;
    }

    public float getWidth() {
        return image != null ? super.getWidth() : width;
    }

    public float getHeight() {
        return image != null ? super.getHeight() : height;
    }

    public int getBoundsX() {
        return Math.round(getWorldX() - anchorX * getWidth());
    }

    public int getBoundsY() {
        return Math.round(getWorldY() - anchorY * getHeight());
    }

    public int getBoundsWidth() {
        return Math.round(getWidth());
    }

    public int getBoundsHeight() {
        return Math.round(getHeight());
    }

    private boolean hit(TouchEvent e) {
        float left = getBoundsX();
        float top = getBoundsY();
        if (hitArea != null) {
            return e.x >= left + hitArea[0] && e.x < left + hitArea[0] + hitArea[2]
                    && e.y >= top + hitArea[1] && e.y < top + hitArea[1] + hitArea[3];
        }
        return e.x >= left && e.x < left + getWidth() && e.y >= top && e.y < top + getHeight();
    }

    /** Returns true when the touch was taken by this button. */
    public boolean onTouch(TouchEvent e) {
        if (!enabled || !isShown()) {
            pressed = false;
            return false;
        }
        boolean inside = hit(e);
        if (e.action == TouchEvent.DOWN) {
            pressed = inside;
            return inside;
        }
        if (e.action == TouchEvent.UP) {
            boolean fire = pressed && inside;
            pressed = false;
            if (fire && listener != null) {
                listener.onEvent(new ButtonEvent(this, id));
            }
            return fire;
        }
        return pressed;
    }

    /** Drops a press whose button was hidden or disabled in the meantime. */
    public void update() {
        if (pressed && (!enabled || !isShown())) {
            pressed = false;
        }
    }

    public void onDraw(Canvas canvas, Paint paint) {
        if (image == null) {
            return;
        }
        int oldAlpha = paint.getAlpha();
        if (!enabled) {
            paint.setAlpha(oldAlpha / 3);
        }
        canvas.save();
        if (pressed) {
            canvas.scale(pressScale, pressScale, (0.5f - anchorX) * getWidth(), (0.5f - anchorY) * getHeight());
        }
        super.onDraw(canvas, paint);
        canvas.restore();
        paint.setAlpha(oldAlpha);
    }
}
