/*
 * Stand-in for the 2D engine's text label. The anchor takes the engine's flags: 1 centre, 4 left,
 * 8 right across; 2 centre, 16 top, 32 bottom down. A wrap width breaks the text into lines.
 */
package engine.scene;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

public class Text extends Node {
    private String text;
    private final int size;
    private final int anchor;
    private int color = 0xFFFFFFFF;
    private int wrapWidth;
    private int lineSpacing;

    public Text(String text, int size, int anchor) {
        this.text = text;
        this.size = size;
        this.anchor = anchor;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setWrapWidth(int wrapWidth) {
        this.wrapWidth = wrapWidth;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    private ArrayList<String> lines(Paint paint) {
        ArrayList<String> lines = new ArrayList<String>();
        for (String part : (text == null ? "" : text).split("\n", -1)) {
            while (wrapWidth > 0 && part.length() > 1 && paint.measureText(part) > wrapWidth) {
                int n = paint.breakText(part, true, wrapWidth, null);
                lines.add(part.substring(0, Math.max(1, n)));
                part = part.substring(Math.max(1, n));
            }
            lines.add(part);
        }
        return lines;
    }

    public void onDraw(Canvas canvas, Paint paint) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(size);
        textPaint.setColor(color);
        textPaint.setAlpha(Math.round(Color.alpha(color) * paint.getAlpha() / 255.0f));
        ArrayList<String> lines = lines(textPaint);
        float lineHeight = size + lineSpacing;
        float top = (anchor & 2) != 0 ? -lines.size() * lineHeight / 2 : (anchor & 32) != 0 ? -lines.size() * lineHeight : 0;
        for (int i = 0; i < lines.size(); i++) {
            float w = textPaint.measureText(lines.get(i));
            float left = (anchor & 1) != 0 ? -w / 2 : (anchor & 8) != 0 ? -w : 0;
            canvas.drawText(lines.get(i), left, top + i * lineHeight + size * 0.85f, textPaint);
        }
    }
}
