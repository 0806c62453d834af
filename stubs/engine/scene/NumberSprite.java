/*
 * Stand-in for the 2D engine's number sprite: draws a value with a strip of ten digit cells, 0 to
 * 9 from left to right. Align 0 starts at the position, 1 centres on it, 2 ends at it.
 */
package engine.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class NumberSprite extends Node {
    private final Bitmap digits;
    private int value;
    private byte align;

    public NumberSprite(int value, Bitmap digits) {
        this.value = value;
        this.digits = digits;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setAlign(byte align) {
        this.align = align;
    }

    public float getWidth() {
        return Integer.toString(value).length() * digits.getWidth() / 10.0f;
    }

    public void onDraw(Canvas canvas, Paint paint) {
        String text = Integer.toString(value);
        float cell = digits.getWidth() / 10.0f;
        float h = digits.getHeight();
        float left = align == 1 ? -getWidth() / 2 : align == 2 ? -getWidth() : 0;
        for (int i = 0; i < text.length(); i++) {
            int d = text.charAt(i) - '0';
            if (d < 0 || d > 9) {
                continue;
            }
            Rect src = new Rect(Math.round(d * cell), 0, Math.round((d + 1) * cell), (int) h);
            canvas.drawBitmap(digits, src, new RectF(left + i * cell, -h / 2, left + (i + 1) * cell, h / 2), paint);
        }
    }
}
