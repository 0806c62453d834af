/* Stand-in for the 2D engine's sprite: draws a bitmap around its anchor (the centre by default). */
package engine.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import engine.ui.Graphics;

public class Sprite extends Node {
    protected Bitmap image;

    public Sprite() {
    }

    public Sprite(String path) {
        image = Graphics.loadBitmap(path);
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public float getWidth() {
        return image == null ? 0 : image.getWidth();
    }

    public float getHeight() {
        return image == null ? 0 : image.getHeight();
    }

    public void onDraw(Canvas canvas, Paint paint) {
        if (image != null) {
            canvas.drawBitmap(image, -anchorX * image.getWidth(), -anchorY * image.getHeight(), paint);
        }
    }
}
