/*
 * Stand-in for the 2D engine's scene graph node (the real engine is not available). A node keeps
 * position, anchor, scale, rotation, alpha and visibility, runs actions and draws its children to
 * the Canvas it is given.
 */
package engine.scene;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Vector;

public class Node {
    protected float x;
    protected float y;
    protected float anchorX = 0.5f;
    protected float anchorY = 0.5f;
    protected float scale = 1.0f;
    protected float flip = 1.0f;
    protected float rotation;
    protected float alpha = 1.0f;
    protected boolean visible = true;
    protected Node parent;
    private final Vector children = new Vector();
    final ArrayList<Action> actions = new ArrayList<Action>();

    /** Builds the node's content; subclasses override it and call super.setup() first. */
    public void setup() {
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /** -1 mirrors the node horizontally, 1 draws it as it is. */
    public void setFlip(float flip) {
        this.flip = flip;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Visible itself and through every parent. */
    public boolean isShown() {
        for (Node n = this; n != null; n = n.parent) {
            if (!n.visible) {
                return false;
            }
        }
        return true;
    }

    public float getWidth() {
        return 0;
    }

    public float getHeight() {
        return 0;
    }

    /** Position of this node's origin on the screen, following the parents' positions. */
    public float getWorldX() {
        return parent == null ? x : parent.getWorldX() + x;
    }

    public float getWorldY() {
        return parent == null ? y : parent.getWorldY() + y;
    }

    public void addChild(Node child) {
        if (child.parent != null) {
            child.parent.removeChild(child);
        }
        child.parent = this;
        children.add(child);
    }

    public void removeChild(Node child) {
        if (children.remove(child)) {
            child.parent = null;
            child.release();
        }
    }

    public Vector getChildren() {
        return children;
    }

    public void runAction(Action action) {
        Action running = action.copy();
        running.start(this);
        actions.add(running);
        ActionManager.getInstance().add(this);
    }

    public void stopAllActions() {
        actions.clear();
    }

    /** Per-frame work of the node itself; actions are run by the ActionManager. */
    public void update() {
    }

    public void release() {
        stopAllActions();
        for (int i = 0; i < children.size(); i++) {
            ((Node) children.get(i)).release();
        }
    }

    public void draw(Canvas canvas, Paint paint) {
        if (!visible || alpha <= 0) {
            return;
        }
        int oldAlpha = paint.getAlpha();
        paint.setAlpha(Math.round(oldAlpha * Math.min(alpha, 1.0f)));
        canvas.save();
        canvas.translate(x, y);
        if (rotation != 0) {
            canvas.rotate(rotation);
        }
        if (scale != 1 || flip != 1) {
            canvas.scale(scale * flip, scale);
        }
        onDraw(canvas, paint);
        for (int i = 0; i < children.size(); i++) {
            ((Node) children.get(i)).draw(canvas, paint);
        }
        canvas.restore();
        paint.setAlpha(oldAlpha);
    }

    /** Draws the node's own content with its origin at the node's position. */
    public void onDraw(Canvas canvas, Paint paint) {
    }
}
