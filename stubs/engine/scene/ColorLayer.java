/* Stand-in for the 2D engine's colour layer: a filled rectangle from the node's position. */
package engine.scene;

import android.graphics.Canvas;
import android.graphics.Paint;

import engine.ui.Graphics;

public class ColorLayer extends Node {
    private final int width;
    private final int height;
    private final int color;

    public ColorLayer(int width, int height, int color) {
        this.width = width;
        this.height = height;
        this.color = color;
    }

    public void onDraw(Canvas canvas, Paint paint) {
        Graphics.fillRect(canvas, 0, 0, width, height, color, paint.getAlpha() / 255.0f);
    }
}
